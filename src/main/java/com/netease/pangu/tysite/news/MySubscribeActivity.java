/*
 * Hosts a ViewMySubscribe that is set up in onCreate, refreshed on every onResume and destroyed in
 * finish(). The action-bar item opens AlltagsActivity, and the refresh on resume picks up any
 * changes made there after the user returns.
 */
package com.netease.pangu.tysite.news;

import android.content.Intent;
import android.os.Bundle;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.userinfo.view.ViewMySubscribe;

public class MySubscribeActivity extends ActionBarActivity{
	private ViewMySubscribe mViewMysubscribe;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysubscribe);
		// One action item is defined by parallel label and icon arrays. Its click arrives in
		// onActionBarActionFirstClick.
		initActionBar(R.string.title_mysubscribe, new int[]{R.string.menu_manager_subscribe}, new int[]{R.drawable.ic_more_strategy});
		mViewMysubscribe=(ViewMySubscribe)findViewById(R.id.view_mysubscribe);
		mViewMysubscribe.init();
	}

	@Override
	protected void onActionBarBackClick() {
		super.onActionBarBackClick();
		finish();
	}

	@Override
	protected boolean onFlingFinish() {
		onActionBarBackClick();
		return true;
	}
	
	@Override
	public void finish() {
		// Back clicks and flings both end in finish(), so on those paths the view is destroyed
		// before the activity closes.
		mViewMysubscribe.destroy();
		super.finish();
	}
	
	@Override
	protected void onActionBarActionFirstClick() {
		super.onActionBarActionFirstClick();
		startActivity(new Intent(this,AlltagsActivity.class));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mViewMysubscribe.refresh();
	}
	
}
