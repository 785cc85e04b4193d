/*
 * Hosts a ViewEvents screen under the action bar. The view is found after setContentView and
 * inited in onCreate, then destroyed in onDestroy before the base teardown; a back tap or a fling
 * finishes the activity.
 */
package com.netease.pangu.tysite.toolbox;

import android.os.Bundle;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.toolbox.view.ViewEvents;

public class EventsActivity extends ActionBarActivity {
    ViewEvents mViewEvents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar("活动中心", new int[0], new int[0]);
        
        setContentView(R.layout.activity_events);
        
        mViewEvents = (ViewEvents)findViewById(R.id.view_event);
        // Only init() is called here; unlike the similar screens, no selected() follows.
        mViewEvents.init();
    }

    @Override
    protected void onDestroy() {
        mViewEvents.destroy();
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
