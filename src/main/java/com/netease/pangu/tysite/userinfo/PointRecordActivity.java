/*
 * Shows the points-history screen. It inflates the layout, sets the action bar title and leaves
 * loading to the ViewPointRecord view's init().
 */
package com.netease.pangu.tysite.userinfo;

import android.os.Bundle;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.toolbox.view.ViewPointRecord;

/**
 * 描述：我的积分历史界面
 */
public class PointRecordActivity extends ActionBarActivity {

    private ViewPointRecord mViewPointRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pointrecord);
        initActionBar(R.string.title_ticketdetail, new int[]{}, new int[]{});
        mViewPointRecord = (ViewPointRecord) findViewById(R.id.view_pointrecord);
        mViewPointRecord.init();
    }

    @Override
    protected void onActionBarBackClick() {
        super.onActionBarBackClick();
        finish();
    }

    /**
     * A finished fling reuses the back-button path, so both close the activity the same way, and
     * returns true to mark it handled.
     */
    @Override
    protected boolean onFlingFinish() {
        onActionBarBackClick();
        return true;
    }
}
