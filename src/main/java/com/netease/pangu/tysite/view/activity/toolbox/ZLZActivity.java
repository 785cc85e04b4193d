/*
 * Hosts a ViewGameLibrary view under an action bar with one search action, which logs an event and
 * opens DataBaseSearch. The view is initialised in onCreate and destroyed when the screen
 * finishes.
 */
package com.netease.pangu.tysite.view.activity.toolbox;

import android.os.Bundle;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.view.activity.DataBaseSearch;
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity;
import com.netease.pangu.tysite.view.views.gamelibrary.ViewGameLibrary;

public class ZLZActivity extends ActionBarActivity {

    private ViewGameLibrary mViewZLZ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zlz);

        // The label and icon arrays each hold one entry, the search action handled in
        // onActionBarActionFirstClick.
        initActionBar(R.string.toolbox_toolname_zlz, new int[]{R.string.search}, new int[]{R.drawable.icon_search_grey});
        mViewZLZ = (ViewGameLibrary) findViewById(R.id.view_zlz);
        mViewZLZ.init();
    }

    @Override
    public void finish() {
        super.finish();
        // destroy runs after super.finish, so the view is released however the screen closes
        // through finish, including the back button and the fling.
        mViewZLZ.destroy();
    }

    @Override
    protected void onActionBarActionFirstClick() {
        SystemContext.getInstance().trackEvent("search_zl_c");
        DataBaseSearch.start(this);
    }

    @Override
    protected void onActionBarBackClick() {
        finish();
    }

    @Override
    protected boolean onFlingFinish() {
        // A finishing fling goes the same way as the back button, so both paths end in finish and
        // its view cleanup.
        onActionBarBackClick();
        return true;
    }
}
