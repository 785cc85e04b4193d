/*
 * Hosts a ViewBeauty screen under the action bar. onCreate inits and then selects the view,
 * onDestroy releases it before the base teardown, and both a back tap and a fling close the
 * activity.
 */
package com.netease.pangu.tysite.toolbox;

import android.os.Bundle;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.news.view.ViewBeauty;

public class BeautyActivity extends ActionBarActivity {

	ViewBeauty mViewBeauty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar("颜控", new int[0], new int[0]);
		setContentView(R.layout.activity_beauty);
		// The view is looked up only after setContentView, since before it findViewById has no
		// layout to search.
		mViewBeauty = (ViewBeauty) findViewById(R.id.view_beauty);
		// init() runs before selected(), the same order the other toolbox screens use.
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
		// Returning true reports the fling as handled.
		return true;
	}
}
