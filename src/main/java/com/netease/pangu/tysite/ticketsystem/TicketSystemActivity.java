/*
 * Hosts three tabs: daily tasks, point history and a promotions web page. The views are built in
 * init and handed to the TabView through a page adapter whose getter maps each tab index to one of
 * them. Selecting the web tab calls selected() and selecting the history tab calls init(). A flag
 * set in onPause makes the next onResume refresh the daily task list if that tab is showing. A
 * rightward fling closes the screen only on the daily-task tab.
 */
package com.netease.pangu.tysite.ticketsystem;

import android.os.Bundle;
import android.view.View;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.common.adapter.TYContentPageAdapter;
import com.netease.pangu.tysite.toolbox.view.ViewPointRecord;
import com.netease.pangu.tysite.common.view.TabView;
import com.netease.pangu.tysite.common.view.ViewWebInfo;

public class TicketSystemActivity extends ActionBarActivity {
    /**
     * These indices are used by the adapter getter, the tab-select callback, the resume refresh
     * and the fling check.
     */
    private static final int INDEX_DAILTY_TASK = 0;
    private static final int INDEX_POINTRECORD = 1;
    private static final int INDEX_TICKET_ACTIVITYHALL = 2;

    private static final int VIEW_COUNT = 3;
    private ViewDailyTasks mViewDailyTasks;
    private ViewPointRecord mViewPointRecord;
    private ViewWebInfo mViewTicketActivity;

    private TabView mTabView;

    TYContentPageAdapter.TYContentViewGeter mTYContentViewGeter = new TYContentPageAdapter.TYContentViewGeter() {
        @Override
        public View getView(int index) {
            View retView = null;
            switch (index) {
                case INDEX_DAILTY_TASK:
                    retView = mViewDailyTasks;
                    break;
                case INDEX_POINTRECORD:
                    retView = mViewPointRecord;
                    break;
                case INDEX_TICKET_ACTIVITYHALL:
                    retView = mViewTicketActivity;
                    break;
            }
            return retView;
        }

        @Override
        public int getCount() {
            return VIEW_COUNT;
        }

        @Override
        public int indexOf(View view) {
            // Finds the page by reference, checking each slot; a view that is not one of the three
            // gives -1.
            for (int i = 0; i < VIEW_COUNT; i++) {
                if (getView(i) == view) {
                    return i;
                }
            }
            return -1;
        }
    };

    TabView.OnTabSelectListener mOnTabSelectListener = new TabView.OnTabSelectListener() {
        @Override
        public void onTabSelect(int index) {
            // Runs on every selection of these tabs; selecting the daily-task tab triggers
            // nothing.
            if (index == INDEX_TICKET_ACTIVITYHALL) {
                mViewTicketActivity.selected();
            }
            else if (index == INDEX_POINTRECORD) {
                mViewPointRecord.init();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ticketsystem);

        initActionBar(R.string.toolbox_toolname_ticketsystem, new int[0], new int[0]);

        init();
    }


    /**
     * False on the first resume, so the list is not refreshed when the screen first opens.
     */
    private boolean bNeedRefreshViewTask = false;

    @Override
    public void onResume() {
        super.onResume();

        // Only the daily-task tab is refreshed, and only when it is current; the flag is cleared
        // either way, so returning on another tab skips the refresh.
        if (bNeedRefreshViewTask) {
            if (mTabView.getCurrentItem() == INDEX_DAILTY_TASK) {
                if (null != mViewDailyTasks) {
                    mViewDailyTasks.refresh();
                }
            }
        }

        bNeedRefreshViewTask = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        bNeedRefreshViewTask = true;
    }

    /**
     * The three views must exist before setAdapter, because the getter returns these fields
     * directly.
     */
    private void init() {
        mViewDailyTasks = new ViewDailyTasks(this);
        mViewPointRecord = new ViewPointRecord(this);
        mViewTicketActivity = ViewWebInfo.create(this, "http://promo.example/app/points/Promotions/index.html");

        mTabView = (TabView) findViewById(R.id.view_tabs);
        String[] strTabs = getResources().getStringArray(R.array.ticket_system_array);
        mTabView.initTabs(strTabs);
        mTabView.setAdapter(new TYContentPageAdapter(mTYContentViewGeter));
        mTabView.setOnTabSelectListener(mOnTabSelectListener);
    }

    @Override
    protected void onActionBarBackClick() {
        super.onActionBarBackClick();
        finish();
    }

    @Override
    protected boolean onFlingFinish() {
        boolean bFinish = false;

        // On the other tabs false is returned, so the fling is not consumed and passes on to the
        // page content.
        if (mTabView.getCurrentItem() == INDEX_DAILTY_TASK) {
            bFinish = true;
            onActionBarBackClick();
        }

        return bFinish;
    }
}
