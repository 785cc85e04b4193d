/*
 * Shows the ViewOfflineVideos panel under an action bar, and closes the screen on both the back
 * button and a fling. onCreate inflates the layout, sets the title with empty icon arrays, and
 * then calls init(). init() finds and initializes the panel, marks both offline video config flags
 * as newest, and refreshes the main screen's unread flag. Resume is forwarded to the panel, and
 * destroy releases it before calling super.
 */
package com.netease.pangu.tysite.view.activity.myinfo;

import android.os.Bundle;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.service.TianyuConfig;
import com.netease.pangu.tysite.view.activity.MainActivity;
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity;
import com.netease.pangu.tysite.view.views.ViewOfflineVideos;

/*****************************************************************************
 * 下载的视频
 *****************************************************************************/
public class OfflineVideoActivity extends ActionBarActivity {

	/**
	 * Assigned in init() during onCreate. onResume uses it without a null check, so it relies on
	 * onCreate running before onResume.
	 */
	private ViewOfflineVideos mVideoOfflines;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offlinevideos);
		
		initActionBar(R.string.title_myofflinevideos, new int[0], new int[0]);
		
		init();
	}
	
	@Override
	protected void onActionBarBackClick() {
		finish();
	}
	
	@Override
	protected boolean onFlingFinish() {
		// A fling reuses the back-button path and returns true.
		onActionBarBackClick();
		return true;
	}
	
	@Override
	protected void onDestroy() {
		// The null guard covers the case where onCreate never reached init().
		if (mVideoOfflines != null) {
			mVideoOfflines.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mVideoOfflines.onActivityResume();//Activity Resume时回调
	}
	
	private void init() {
		mVideoOfflines = (ViewOfflineVideos)findViewById(R.id.view_offlinevideos);		
		mVideoOfflines.init();
		
		// Both flags are set before refreshUnreadFlagByLocal, so the refresh reads the updated
		// local values.
		TianyuConfig.setOfflineVideoCGIsNewest(true);
		TianyuConfig.setOfflineVideoStrategyIsNewest(true);
		MainActivity.refreshUnreadFlagByLocal();
	}

}
