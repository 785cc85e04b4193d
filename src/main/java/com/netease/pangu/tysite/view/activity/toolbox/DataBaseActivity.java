/*
 * Shows a single ViewWebInfo page, flagged as the database page, that fills a plain LinearLayout
 * container. Unlike most sibling screens, the action bar is set up after the content view, and the
 * page is selected last. Back closes the screen, while a fling does not.
 */
package com.netease.pangu.tysite.view.activity.toolbox;

import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity;
import com.netease.pangu.tysite.view.views.common.ViewWebInfo;

public class DataBaseActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ViewWebInfo viewWebInfo = ViewWebInfo.create(this, "https://site.example/wap/index.html", null);
		viewWebInfo.setIsDatabasePage(true);
		LinearLayout contanerView = new LinearLayout(this);
		contanerView.addView(viewWebInfo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Only on API 19 exactly, the container gets top padding equal to the system_total_height
		// dimension.
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT){
			contanerView.setPadding(0, (int) getResources().getDimensionPixelSize(R.dimen.system_total_height), 0, 0);
		}
		setContentView(contanerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		initActionBar(R.string.toolbox_toolname_database, new int[]{}, new int[]{});
		
		viewWebInfo.selected();
		
	}

	@Override
	protected void onActionBarBackClick() {
		// Finishes directly without calling the base back handler.
		finish();
	}
	
	@Override
	protected boolean onFlingFinish() {
		// Makes no finish call on a fling and reports false to the base class.
		return false;
	}
	
}
