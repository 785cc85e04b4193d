/*
 * Shows a ViewMyCollection under an action bar with the my-collection title. It calls the view's
 * init after the layout is set and its destroy when the activity is destroyed. The back button and
 * a fling both finish the screen.
 */
package com.netease.pangu.tysite.view.activity.myinfo;

import android.os.Bundle;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity;
import com.netease.pangu.tysite.view.views.myzone.ViewMyCollection;

public class MyCollectionActivity extends ActionBarActivity {
    private ViewMyCollection mViewMycollection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycollection);
        initActionBar(R.string.title_mycollection, new int[]{}, new int[]{});
        mViewMycollection = (ViewMyCollection) findViewById(R.id.view_mycollection);
        mViewMycollection.init();
    }

    @Override
    protected void onActionBarBackClick() {
        super.onActionBarBackClick();
        finish();
    }

    @Override
    protected boolean onFlingFinish() {
        // A fling takes the same path as the back button, so both call the superclass handler and
        // then finish.
        onActionBarBackClick();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Pairs with init() from onCreate and runs before the superclass teardown.
        mViewMycollection.destroy();
        super.onDestroy();
    }

}
