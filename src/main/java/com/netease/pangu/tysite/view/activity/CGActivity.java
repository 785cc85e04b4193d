/*
 * Static screen: shows the activity_cg layout with a back icon and a title, and back navigation
 * closes it.
 */
package com.netease.pangu.tysite.view.activity;

import android.os.Bundle;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.common.ChannelUtil;

public class CGActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cg);
		setLeftIcon(R.drawable.ic_back);
		setTitle(getString(R.string.toolbox_toolname_cg));
		com.netease.a.a.a(this, "YOUR_MA_APP_KEY", ChannelUtil.getChannel(this), "Download");
	}

	@Override
	protected void navigateBack() {
		// Finishes only after the base class's own back handling has run.
		super.navigateBack();
		this.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.netease.a.a.b().d();
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.netease.a.a.b().c();
	}

}
