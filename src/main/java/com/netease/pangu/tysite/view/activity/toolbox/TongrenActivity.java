/*
 * Hosts one ViewTongren, from the activity_tongren layout, under an action bar titled 同人. The view
 * is initialised and selected in onCreate and destroyed in onDestroy before the base teardown.
 * Back and fling both finish the screen.
 */
package com.netease.pangu.tysite.view.activity.toolbox;

import android.os.Bundle;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity;
import com.netease.pangu.tysite.view.views.news.ViewTongren;

public class TongrenActivity extends ActionBarActivity {

	ViewTongren mViewTongren;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initActionBar("同人", new int[]{}, new int[]{});

		// 初始化数据
		setContentView(R.layout.activity_tongren);

		mViewTongren = (ViewTongren) findViewById(R.id.view_tongren);
		mViewTongren.init();

		mViewTongren.selected();
	}
	
	@Override
	protected void onDestroy() {
		mViewTongren.destroy();
		super.onDestroy();
	}

	@Override
	protected void onActionBarBackClick() {
		super.onActionBarBackClick();
		finish();
	}

	@Override
	protected boolean onFlingFinish() {
		// A fling closes the screen directly and reports true to the base class.
		finish();
		return true;
	}
}
