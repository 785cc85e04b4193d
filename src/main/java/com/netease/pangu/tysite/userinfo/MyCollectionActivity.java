/*
 * Hosts a ViewMyCollection under an action bar titled title_mycollection with no extra buttons.
 * The view is initialised right after the layout is set and destroyed before super.onDestroy runs.
 * Tapping back and finishing a fling both call the base back handler and then finish the activity.
 */
package com.netease.pangu.tysite.userinfo;

import android.os.Bundle;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.userinfo.view.ViewMyCollection;

public class MyCollectionActivity extends ActionBarActivity{


	private ViewMyCollection mViewMycollection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycollection);
		initActionBar(R.string.title_mycollection,new int[]{},new int[]{});
		mViewMycollection=(ViewMyCollection) findViewById(R.id.view_mycollection);
		mViewMycollection.init();

	}

	@Override
	protected void onActionBarBackClick() {
		super.onActionBarBackClick();
		finish();
	}

	@Override
	protected boolean onFlingFinish() {
		// Routes the fling through the back handler so both exits behave the same, and returns
		// true.
		onActionBarBackClick();
		return true;
	}
	
	@Override
	protected void onDestroy() {
		mViewMycollection.destroy();
		super.onDestroy();
	}
}
