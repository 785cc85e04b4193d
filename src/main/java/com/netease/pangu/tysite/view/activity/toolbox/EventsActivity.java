/*
 * Hosts one ViewEvents, from the activity_events layout, under an action bar titled 活动中心. The view
 * is initialised in onCreate, with no selected call here, and destroyed in onDestroy before the
 * base teardown. Back and fling both finish the screen.
 */
package com.netease.pangu.tysite.view.activity.toolbox;

import android.os.Bundle;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity;
import com.netease.pangu.tysite.view.views.ViewEvents;

public class EventsActivity extends ActionBarActivity {

	ViewEvents mViewEvents;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initActionBar("活动中心", new int[]{}, new int[]{});

		// 初始化数据
		setContentView(R.layout.activity_events);

		mViewEvents = (ViewEvents) findViewById(R.id.view_event);
		mViewEvents.init();
	}
	
	@Override
	protected void onDestroy() {
		mViewEvents.destroy();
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
