/*
 * Lets the user claim the points for a task. It reads the task id, name and point count from the
 * intent, shows the name in quotes with the points, and sends the claim request in the background
 * when the button is pressed. On result code 0 it opens the success screen with the same name and
 * points and closes itself; otherwise it shows the server's reason, or a generic failure when no
 * result came back.
 */
package com.netease.pangu.tysite.ticketsystem;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.userinfo.service.PointsService;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.base.ActionBarActivity;

public class GetTaskPointActivity extends ActionBarActivity {
    /**
     * These keys are also read by GetPointSuccessActivity, so the two screens must use the same
     * constants.
     */
    public final static String EXTRA_TASKID    = "extra_taskid";
    public final static String EXTRA_TASKNAME  = "extra_taskname";
    public final static String EXTRA_POINTCOUNT = "extra_pointcount";

    private int mTaskId;
    private String mTaskName;
    private int mPointCount;

    private TextView mTvAlreaddo;
    private TextView mTvPoints;

    private Button mBtnGetTicket;

    View.OnClickListener mOnGetBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tap starts a new request on the shared executor.
            new AsyncTaskGetPoint().executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_get_taskticket);

        Intent intent = getIntent();
        // A missing id becomes 0 and is still sent to the server on claim.
        mTaskId = intent.getIntExtra(EXTRA_TASKID, 0);
        mTaskName = intent.getStringExtra(EXTRA_TASKNAME);
        mPointCount = intent.getIntExtra(EXTRA_POINTCOUNT, 0);

        initActionBar(mTaskName, new int[0], new int[0]);

        initViews();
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

    private void initViews() {
        mTvAlreaddo = (TextView) findViewById(R.id.tv_tips);
        mTvPoints = (TextView) findViewById(R.id.tv_points);
        mBtnGetTicket = (Button) findViewById(R.id.btn_getticket);

        mBtnGetTicket.setOnClickListener(mOnGetBtnClick);

        // The name is wrapped in double quotes before being inserted into the format, so "Sign in"
        // appears as "\"Sign in\"".
        String tips = String.format(getString(R.string.getticket_tips_alreadydo), "\"" + mTaskName + "\"");
        mTvAlreaddo.setText(tips);
        // The count is joined to the suffix 点, so 10 shows as "10点".
        mTvPoints.setText(mPointCount + "点");
    }

    private class AsyncTaskGetPoint extends AsyncTask<Void, Void, HttpResult> {
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            mProgressDialog = DialogUtils.showProgressDialog(GetTaskPointActivity.this, "提示", "正在领取...");
        }

        @Override
        protected HttpResult doInBackground(Void... params) {
            // Runs off the main thread; the id comes from the intent read in onCreate.
            return PointsService.getInstance().getPoints(mTaskId);
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            DialogUtils.dismissDialog(mProgressDialog);

            // The dialog is dismissed first, so it closes on every outcome.
            if (null == result) {
                ToastUtil.showToast("领取失败", Gravity.CENTER, Toast.LENGTH_SHORT);
            }
            else {
                // A code of 0 means success; the success screen shows the point count from this
                // screen's intent, not from the server response.
                if (0 == result.resCode) {
                    Intent intent = new Intent(GetTaskPointActivity.this, GetPointSuccessActivity.class);
                    intent.putExtra(GetTaskPointActivity.EXTRA_TASKNAME, mTaskName);
                    intent.putExtra(GetTaskPointActivity.EXTRA_POINTCOUNT, mPointCount);
                    startActivity(intent);
                    // Finishing here means pressing back on the success screen does not return to
                    // this claim page.
                    finish();
                }
                else {
                    ToastUtil.showToast(result.resReason + "", Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            }
        }
    }
}
