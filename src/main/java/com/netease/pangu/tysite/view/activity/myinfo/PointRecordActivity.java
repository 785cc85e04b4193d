/*
 * Shows a ViewPointRecord panel under an action bar titled with R.string.title_ticketdetail.
 * onCreate inflates the layout, then finds the panel and initializes it. The back button runs the
 * base handler and then finishes, and a fling takes that same path.
 */
package com.netease.pangu.tysite.view.activity.myinfo;

import android.os.Bundle;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity;
import com.netease.pangu.tysite.view.views.ViewPointRecord;

/****************************************************************************
 * 积分流水Activity
 ****************************************************************************/
public class PointRecordActivity extends ActionBarActivity{

	private ViewPointRecord mViewPointRecord;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pointrecord);
		
		initActionBar(R.string.title_ticketdetail, new int[0], new int[0]);
		
		mViewPointRecord = (ViewPointRecord) findViewById(R.id.view_pointrecord);
		mViewPointRecord.init();
	}
	
	@Override
	protected void onActionBarBackClick() {
		// The base back handling runs first, then finish() closes the screen.
		super.onActionBarBackClick();
		finish();
	}
	
	@Override
	protected boolean onFlingFinish() {
		// Routing the fling through onActionBarBackClick also runs the base back handling.
		onActionBarBackClick();
		return true;
	}
}
