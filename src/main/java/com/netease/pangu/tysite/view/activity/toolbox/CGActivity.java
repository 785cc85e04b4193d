/*
 * Shows the static activity_cg layout under an action bar titled from a string resource, and
 * closes on back or fling.
 */
package com.netease.pangu.tysite.view.activity.toolbox;

import android.os.Bundle;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity;

public class CGActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_cg);
		
		initActionBar(R.string.toolbox_toolname_cg, new int[]{}, new int[]{});
	}

	@Override
	protected void onActionBarBackClick() {
		super.onActionBarBackClick();
		finish();
	}	

	@Override
	protected boolean onFlingFinish() {
		// A fling goes through the back handler, so the base class's back handling runs before
		// finish.
		onActionBarBackClick();
		return true;
	}
}
