/*
 * Shows a ViewNewsList for the "clothes" category, passing a LIMIT of 20, wrapped in a
 * LinearLayout. On a first entry it refreshes the content, otherwise it selects the list, and
 * every resume selects it again. The list is destroyed inside finish, which both back and fling
 * call.
 */
package com.netease.pangu.tysite.view.activity.toolbox;

import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity;
import com.netease.pangu.tysite.view.views.news.ViewNewsList;

public class ShizhuangActivity extends ActionBarActivity {
	private ViewNewsList mViewList;
	
	private static final int LIMIT = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar(R.string.toolbox_toolname_shizhuang, new int[] {}, new int[] {});
		
		mViewList = ViewNewsList.create(this, "clothes", null, false, false, true, LIMIT);
		LinearLayout contanerView = new LinearLayout(this);
		contanerView.addView(mViewList, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Only on API 19 exactly, the container gets top padding equal to the system_total_height
		// dimension.
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT){
			contanerView.setPadding(0, (int) getResources().getDimensionPixelSize(R.dimen.system_total_height), 0 , 0);
		}
		setContentView(contanerView);
		
		mViewList.init();
		// The extra defaults to true, so an intent without it triggers a refresh.
		if (getIntent().getBooleanExtra("IS_FIRST_ENTER", true)) {
			mViewList.refreshContent();
		}
		else {
			mViewList.selected();
		}

	}

	@Override
	protected void onActionBarBackClick() {
		finish();
	}

	@Override
	protected boolean onFlingFinish() {
		finish();
		return true;
	}
	
	@Override
	public void finish() {
		// Releasing here means the back and fling paths both release the list before the activity
		// closes.
		mViewList.destroy();
		super.finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		mViewList.selected();
	}
}
