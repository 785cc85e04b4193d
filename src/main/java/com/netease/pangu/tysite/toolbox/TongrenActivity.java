/*
 * Hosts a tongren view under an action bar with a fixed title and no actions. The view is
 * initialized and selected once in onCreate and destroyed in onDestroy, and the activity closes on
 * back or fling.
 */
package com.netease.pangu.tysite.toolbox;

import android.os.Bundle;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.news.view.ViewTongren;

public class TongrenActivity extends ActionBarActivity {
	ViewTongren mViewTongren;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar("同人", new int[0], new int[0]);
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
		finish();
		return true;
	}
}
