/*
 * Hosts one ViewBeauty, inflated from the activity_beauty layout, under an action bar titled 颜控
 * with empty action arrays. The view is initialised and then selected in onCreate, and destroyed
 * in onDestroy before the base teardown. Back and fling both close the screen.
 */
package com.netease.pangu.tysite.view.activity.toolbox;

import android.os.Bundle;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity;
import com.netease.pangu.tysite.view.views.news.ViewBeauty;

public class BeautyActivity extends ActionBarActivity {

	ViewBeauty mViewBeauty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initActionBar("颜控", new int[]{}, new int[]{});

		// 初始化数据
		setContentView(R.layout.activity_beauty);

		mViewBeauty = (ViewBeauty) findViewById(R.id.view_beauty);
		// init runs before selected, the same order the other toolbox screens use for their
		// content views.
		mViewBeauty.init();

		mViewBeauty.selected();
		
	}
	
	@Override
	protected void onDestroy() {
		mViewBeauty.destroy();
		super.onDestroy();
	}

	@Override
	protected void onActionBarBackClick() {
		super.onActionBarBackClick();
		finish();
	}

	@Override
	protected boolean onFlingFinish() {
		finish();
		return true;
	}
}
