/*
 * Hosts the news information view under the action bar. onCreate inits and selects the view, then
 * switches to a tab if an intent extra asks for it. onDestroy releases the view before the base
 * teardown, and a back tap or a fling finishes the activity.
 */
package com.netease.pangu.tysite.toolbox;

import android.os.Bundle;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.news.view.ViewNewsInformation;

public class InformationActivity extends ActionBarActivity {
	/**
	 * Intent extra key; a true boolean under it makes onCreate switch to tab index 4 after the
	 * view is selected.
	 */
	public static final String TAG_INIT_TAB_YULE = "tag_init_tab_yule";
	
	ViewNewsInformation mViewNewsInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar("资讯", new int[0], new int[0]);
        
        setContentView(R.layout.activity_information);
        
        mViewNewsInformation = (ViewNewsInformation)findViewById(R.id.view_information);
        mViewNewsInformation.init(null);
        mViewNewsInformation.selected();
        // A missing extra defaults to false, which leaves the view on whatever tab selected()
        // shows.
        boolean showYuleTab = getIntent().getBooleanExtra(TAG_INIT_TAB_YULE, false);
        if(showYuleTab){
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
