/*
 * Hosts a ViewGameLibrary under an action bar with one search action; onCreate calls init on the
 * view and finish calls destroy after super.finish. Back and fling-to-finish both go through
 * finish.
 */
package com.netease.pangu.tysite.toolbox;

import android.os.Bundle;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.common.DataBaseSearch;
import com.netease.pangu.tysite.gameactivites.view.ViewGameLibrary;

public class ZLZActivity extends ActionBarActivity {

    private ViewGameLibrary mViewZLZ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zlz);

        // One action slot, pairing the search label with a grey icon; onActionBarActionFirstClick
        // handles it.
        initActionBar(R.string.toolbox_toolname_zlz, new int[] { R.string.search }, new int[] { R.drawable.icon_search_grey});
        mViewZLZ = (ViewGameLibrary) findViewById(R.id.view_zlz);
        mViewZLZ.init();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish call, after the superclass has begun finishing.
        mViewZLZ.destroy();
    }

    @Override
    protected void onActionBarActionFirstClick() {
        // Logs the search event, then opens the search screen.
        SystemContext.getInstance().trackEvent("search_zl_c");
        DataBaseSearch.start(this);
    }

    @Override
    protected void onActionBarBackClick() {
        finish();
    }

    @Override
    protected boolean onFlingFinish() {
        onActionBarBackClick();
        return true;
    }
}
