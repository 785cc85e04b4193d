/*
 * Shows the offline video list through ViewOfflineVideos. Opening the activity marks both
 * offline-video config flags as newest and then triggers a local refresh of the main screen's
 * unread flags. Resume events are forwarded to the view, and the view is destroyed with the
 * activity.
 */
package com.netease.pangu.tysite.userinfo;

import android.os.Bundle;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.common.service.TianyuConfig;
import com.netease.pangu.tysite.userinfo.view.ViewOfflineVideos;

public class OfflineVideoActivity extends ActionBarActivity {

	private ViewOfflineVideos mVideoOfflines;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offlinevideos);
		initActionBar(R.string.title_myofflinevideos,new int[]{},new int[]{});
		init();
	}
	/**
	 * Finishes without calling the base back handler, unlike a plain pass-through override.
	 */
	@Override
	protected void onActionBarBackClick() {
		finish();
	}
	
	@Override
	protected boolean onFlingFinish() {
		onActionBarBackClick();
		return true;
	}
	
	@Override
	protected void onDestroy() {
		// Guards against init never having run.
		if(mVideoOfflines != null){
			mVideoOfflines.destroy();
		}
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// There is no null check here, so this relies on onCreate having called init before the
		// first onResume.
		mVideoOfflines.onActivityResume();
	}

	private void init(){
		mVideoOfflines=(ViewOfflineVideos) findViewById(R.id.view_offlinevideos);
		mVideoOfflines.init();
		// Both flags are set before refreshUnreadFlagByLocal is called.
		TianyuConfig.setOfflineVideoCGIsNewest(true);
		TianyuConfig.setOfflineVideoStrategyIsNewest(true);
		MainActivity.refreshUnreadFlagByLocal();
	}
}
