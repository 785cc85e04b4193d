/*
 * Shows the result after points were claimed: it reads the task name and point count passed by
 * GetTaskPointActivity under that class's extra keys, uses the name as the action bar title and
 * fills the formatted point text. The back button and a rightward fling both finish the screen.
 */
package com.netease.pangu.tysite.ticketsystem;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.ActionBarActivity;

public class GetPointSuccessActivity extends ActionBarActivity {
    private TextView mTvPoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_getpoint_success);

        Intent intent = getIntent();
        String taskName = intent.getStringExtra(GetTaskPointActivity.EXTRA_TASKNAME);
        // A missing extra shows 0 points.
        int pointCount = intent.getIntExtra(GetTaskPointActivity.EXTRA_POINTCOUNT, 0);

        initActionBar(taskName, new int[0], new int[0]);

        mTvPoints = (TextView) findViewById(R.id.tv_points);

        String strPoint = String.format(getString(R.string.getticket_tips_success_pointcount), pointCount);
        mTvPoints.setText(strPoint);
    }

    @Override
    protected void onActionBarBackClick() {
        super.onActionBarBackClick();
        finish();
    }

    @Override
    protected boolean onFlingFinish() {
        onActionBarBackClick();
        // Returning true consumes the fling so the touch goes no further.
        return true;
    }
}
