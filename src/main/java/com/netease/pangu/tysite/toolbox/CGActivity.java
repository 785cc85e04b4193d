/*
 * Shows a fixed layout under an action bar whose title comes from a string resource. A back tap
 * closes the activity, and a fling goes through the same back handler and reports the gesture as
 * handled.
 */
package com.netease.pangu.tysite.toolbox;

import android.os.Bundle;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.ActionBarActivity;

public class CGActivity extends ActionBarActivity{

	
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
		onActionBarBackClick();
		return true;
	}
}
