/*
 * Screen for binding the phone number passed in the "phone" extra to the logged-in account with a
 * verification code. On creation a 60-second CountDownTimer runs, and when it ends the countdown
 * row is swapped for a resend button. A resend click requests a new code in the background and
 * restarts the timer, unless the service returns one of the two phone error codes. The bind button
 * checks for a non-empty code and a network, then runs the bind on the app's shared executor. On
 * success the cached login user is refreshed, BindSuccessActivity opens with the same phone, and
 * this screen finishes.
 */
package com.netease.pangu.tysite.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.userinfo.service.MineInfoService;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.widget.AutoCompleteTextWithDel;

import java.util.TimerTask;

public class BindPhNumActivity extends ActionBarActivity {

    private Button mBtnBindphnum;
    private AutoCompleteTextWithDel mInputVercode;
    private ImageButton mBtnRepost;
    private LinearLayout mLlCountdown;
    private ImageView mIvLimit;
    private TextView mTvPhone;
    private TextView mTvTime;
    /**
     * Counted down by the message handler; the CountDownTimer path does not use it.
     */
    private int mTimeCount;
    private String mVerifyCode;
    private String mPhone;
    private LinearLayout mLlRepost;
    /**
     * The most recently started countdown, cancelled in onDestroy so its callbacks stop updating
     * views of a finished screen.
     */
    private CountDownTimer mTimer;

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Also kept in the field; an input of only spaces trims to "" and is rejected below.
            mVerifyCode = mInputVercode.getText().toString().trim();
            if (mVerifyCode.equalsIgnoreCase("")) {
                ToastUtil.showToast(getResources().getString(R.string.tips_no_verify_code), Gravity.CENTER, Toast.LENGTH_SHORT);
                return;
            }
            if (!HttpUpDownUtil.isNetworkAvailable(getApplicationContext())) {
                ToastUtil.showToast(getResources().getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
                return;
            }
            // Runs on SystemContext's executor rather than AsyncTask's default serial one, with
            // the code passed as the task's only param.
            new BindPhNumAsyncTask()
                    .executeOnExecutor(
                            SystemContext.getInstance().getExecutor(),
                            mVerifyCode);
        }
    };
    /**
     * Created on the thread that builds the activity, so messages are handled on its looper. A
     * message with what 1 lowers mTimeCount by one and shows it; other values are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mTimeCount--;
                    mTvTime.setText(String.valueOf(mTimeCount) + "秒");
                    if (mTimeCount == 0) {

                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Posts what 1 to handler, which moves the count update from the timer thread to the handler's
     * thread.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };
    private View.OnClickListener repostOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!HttpUpDownUtil.isNetworkAvailable(getApplicationContext())) {
                ToastUtil.showToast(getResources().getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
                return;
            }
            // The rows are swapped before the request, so the resend button is gone while a code
            // is being requested; onPostExecute then either restarts the timer or swaps the rows
            // back.
            mLlRepost.setVisibility(View.GONE);
            mLlCountdown.setVisibility(View.VISIBLE);
            new ReGetVerifyCodeAsyncTask()
                    .executeOnExecutor(
                            SystemContext.getInstance().getExecutor(),
                            mPhone);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindphnum);
        findAllViews();
        // Read before initView, which shows it; a missing extra leaves mPhone null, and the label
        // then shows "null".
        mPhone = getIntent().getStringExtra("phone");
        initActionBar(R.string.title_bindphone, new int[0], new int[0]);
        initView();
    }

    @Override
    protected void onActionBarBackClick() {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected boolean onFlingFinish() {
        onActionBarBackClick();
        return true;
    }

    private void findAllViews() {
        mBtnBindphnum = (Button) findViewById(R.id.btn_bindphnum);
        mInputVercode = (AutoCompleteTextWithDel) findViewById(R.id.input_vercode);
        mIvLimit = (ImageView) findViewById(R.id.img_overlimit);
        mBtnRepost = (ImageButton) findViewById(R.id.btn_repost);
        mTvPhone = (TextView) findViewById(R.id.text_phone);
        mTvTime = (TextView) findViewById(R.id.text_time);
        mLlRepost = (LinearLayout) findViewById(R.id.layout_repost);
        mLlCountdown = (LinearLayout) findViewById(R.id.layout_countdown);

    }

    private void initView() {
        mTvPhone.setText("您的手机号：" + mPhone);
        mBtnBindphnum.setOnClickListener(itemClickListener);
        mBtnRepost.setOnClickListener(repostOnClickListener);
        startCountDown();

    }

    private void startCountDown() {
        // 60 000 ms in total with 1 000 ms ticks. onTick shows the whole seconds left by integer
        // division, e.g. 45 300 ms shows "45秒".
        CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                mTvTime.setText(millisUntilFinished / 1000 + "秒");
            }

            public void onFinish() {
                // Resets the label before the row is hidden, so the next start shows a full minute
                // until its first tick.
                mTvTime.setText("60秒");
                mLlCountdown.setVisibility(View.GONE);
                mLlRepost.setVisibility(View.VISIBLE);
            }
        };

        mTimer = timer;
        timer.start();

    }

    class ReGetVerifyCodeAsyncTask extends
            AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            // 99 is returned when the request throws
            int ret = 99;
            String phone = params[0];
            try {
                ret = MineInfoService.getInstance().getVerifyCode(
                        phone);
            } catch (Exception e) {
                e.printStackTrace();
                return ret;
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Success, the 99 failure value and any unlisted code all restart the countdown, which
            // keeps the countdown row visible.
            switch (result) {
                case 0:
                    startCountDown();
                    break;
                // For 2103 and 2104 no timer starts. The countdown row is hidden again and the
                // resend button is shown.
                case Constants.RES_CODE_POINTS_PHONE_BINDOTHER:
                case Constants.RES_CODE_POINTS_PHONE_LIMIT:
                    mLlCountdown.setVisibility(View.GONE);
                    mLlRepost.setVisibility(View.VISIBLE);
                    break;

                default:
                    startCountDown();
                    break;
            }
        }
    }

    class BindPhNumAsyncTask extends
            AsyncTask<String, Void, Integer> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = DialogUtils.createProgressDialog(
                    BindPhNumActivity.this, "正在绑定手机...");
            progressDialog.show();
            DialogUtils.checkNightMode(progressDialog);
        }

        @Override
        protected Integer doInBackground(String... params) {
            // 99 is returned when the request throws
            int ret = 99;
            String verifyCode = params[0];
            try {
                ret = MineInfoService.getInstance().bindPhoneNum(verifyCode);
                // An exception after this point, e.g. while fetching user info, still returns the
                // 0 already stored in ret, so the screen reports success.
                if (ret == 0) {

                    // Reloads the user after binding. The fetched record is given the locally held
                    // password, when one exists, before it replaces the cached user, so the stored
                    // password is kept.
                    UserInfo userInfo = MineInfoService.getUserInfo();
                    if (userInfo != null) {
                        if (LoginInfo.getInstance().getUserInfo() != null && LoginInfo.getInstance().getUserInfo().getPassword() != null) {
                            userInfo.setPassword(LoginInfo.getInstance().getUserInfo().getPassword());
                        }
                        LoginInfo.getInstance().setUserInfo(userInfo);
                    } else {
                        // When no fresh record comes back, the cached user's points are raised by
                        // 50 locally instead; this expects a cached user to exist.
                        int points = LoginInfo.getInstance().getUserInfo().getPoints();
                        LoginInfo.getInstance().getUserInfo().setPoints(points + 50);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                return ret;
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            try {
                // Dismiss errors are ignored so the result is still handled.
                progressDialog.dismiss();
            } catch (Exception e) {

            }
            switch (result) {
                case 0:
                    Intent nextIntent = new Intent();
                    nextIntent.setClass(BindPhNumActivity.this,
                            BindSuccessActivity.class);
                    Bundle mBundle = new Bundle();
                    // BindSuccessActivity reads this same "phone" key.
                    mBundle.putString("phone", mPhone);
                    nextIntent.putExtras(mBundle);
                    startActivity(nextIntent);
                    finish();
                    break;
                case Constants.RES_CODE_POINTS_PHONE_BINDOTHER:
                    // No visible reaction for this code; the progress dialog is already gone.
                    break;
                case Constants.RES_CODE_POINTS_PHONE_LIMIT:
                    mIvLimit.setVisibility(View.VISIBLE);
                    break;

                default:
                    // Covers 99 from a failed request as well as any unlisted service code.
                    ToastUtil.showToast(getResources().getString(R.string.title_errorcode), Gravity.CENTER, Toast.LENGTH_SHORT);
                    break;
            }
        }
    }


}
