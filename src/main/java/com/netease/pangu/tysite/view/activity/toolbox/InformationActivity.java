/*
 * Hosts a ViewNewsInformation from the activity_information layout, initialising and selecting it
 * on create and destroying it on destroy. An intent extra can make it open on a particular tab.
 */
package com.netease.pangu.tysite.view.activity.toolbox;

import android.os.Bundle;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity;
import com.netease.pangu.tysite.view.views.news.ViewNewsInformation;

public class InformationActivity  extends ActionBarActivity {

	/**
	 * Intent extra key. When its boolean value is true, onCreate switches the news view to tab
	 * index 4.
	 */
	public static final String TAG_INIT_TAB_YULE = "tag_init_tab_yule";
	
	ViewNewsInformation mViewNewsInformation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initActionBar("资讯", new int[]{}, new int[]{});
		
		// 初始化数据
		setContentView(R.layout.activity_information);
		
		mViewNewsInformation = (ViewNewsInformation) findViewById(R.id.view_information);
		mViewNewsInformation.init(null);

		mViewNewsInformation.selected();
		
		// A missing extra reads as false, so the default tab stays. The switch happens only after
		// init and selected have run.
		boolean initYuleTab = getIntent().getBooleanExtra(TAG_INIT_TAB_YULE, false);
		if (initYuleTab) {
			mViewNewsInformation.showTab(4);
		}
	}
	
	@Override
	protected void onDestroy() {
		mViewNewsInformation.destroy();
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
