/*
 * Second step of phone binding. It shows the number passed in the "phone" extra, runs a 60-second
 * countdown before a resend control appears, and submits the typed verification code. Submitting
 * and resending each run an AsyncTask on the shared SystemContext executor. A zero result from
 * binding refreshes the cached user in LoginInfo and moves on to BindSuccessActivity with the same
 * phone. A resend restarts the countdown unless it returns 2103 or 2104. The countdown and resend
 * layouts replace each other on screen, and mCountDownTimer keeps the latest timer so onDestroy
 * can cancel it.
 */
package com.netease.pangu.tysite.view.activity.urs;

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
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.service.http.MineInfoService;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity;
import com.netease.pangu.tysite.view.widget.AutoCompleteTextWithDel;

import java.util.TimerTask;

public class BindPhNumActivity extends ActionBarActivity {
    private Button mBtnBindphnum;
    private AutoCompleteTextWithDel mInputVercode;
    private ImageView mIvLimit;
    private ImageButton mBtnRepost;
    private TextView mTvPhone;
    private String mPhone;
    private String mVerifyCode;
    private TextView mTvTime;
    private LinearLayout mLlRepost;
    private LinearLayout mLlCountdown;
    private int mTimeCount;
    private CountDownTimer mCountDownTimer;
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The input is trimmed first, so a code of only spaces counts as empty. The empty
            // check and then the network check each stop with a toast before any request is made.
            mVerifyCode = mInputVercode.getText().toString().trim();
            if (mVerifyCode.equalsIgnoreCase("")) {
                ToastUtil.showToast(getResources().getString(R.string.tips_no_verify_code), Gravity.CENTER, Toast.LENGTH_SHORT);
            } else {
                if (!HttpUpDownUtil.isNetworkAvailable(getApplicationContext())) {
                    ToastUtil.showToast(getResources().getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
                } else {
                    new BindPhNumAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor(), mVerifyCode);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindphnum);
        findAllViews();
        // Read before initView, which prints it and uses it as the resend target; it is also
        // forwarded to BindSuccessActivity on success.
        mPhone = getIntent().getStringExtra("phone");
        initActionBar(R.string.title_bindphone, new int[]{}, new int[]{});

        initView();
    }

    @Override
    protected void onDestroy() {
        if (mCountDownTimer != null) {
            // Cancelling stops pending ticks and onFinish from updating this screen's views after
            // it is destroyed.
            mCountDownTimer.cancel();
        }
        super.onDestroy();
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

    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };

    private void initView() {
        mTvPhone.setText("您的手机号：" + mPhone);
        mBtnBindphnum.setOnClickListener(itemClickListener);
        mBtnRepost.setOnClickListener(repostOnClickListener);
        // The countdown starts at once because this screen is opened by GetVerCodeActivity only
        // after a code request has succeeded.
        startCountDown();
    }

    private void startCountDown(){
        // Runs for 60 000 ms with a tick every 1 000 ms. Each tick shows whole seconds left by
        // integer division, so 59 500 ms remaining shows 59.
        CountDownTimer countDownTime = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTvTime.setText(millisUntilFinished / 1000L + "秒");
            }

            @Override
            public void onFinish() {
                // On expiry the label is reset to the full 60 for the next run, and the countdown
                // layout is swapped for the resend one.
                mTvTime.setText("60秒");
                mLlCountdown.setVisibility(View.GONE);
                mLlRepost.setVisibility(View.VISIBLE);

            }
        };
        countDownTime.start();
        // Only the latest timer is kept, and this is the one onDestroy cancels.
        mCountDownTimer = countDownTime;
    }

    /**
     * Submits the code off the UI thread and returns the server's result code, or 99 when
     * bindPhoneNum throws; onPostExecute picks the screen's reaction from that number.
     */
    class BindPhNumAsyncTask extends AsyncTask<String, Void, Integer> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The dialog stays up until onPostExecute dismisses it.
            progressDialog = DialogUtils.createProgressDialog(BindPhNumActivity.this, "正在绑定手机...");
            progressDialog.show();
            DialogUtils.checkNightMode(progressDialog);

        }

        @Override
        protected Integer doInBackground(String... params) {
            String verifyCode = params[0];
            // Starts at 99, so a failure inside bindPhoneNum returns 99. An exception after a
            // successful bind still returns the 0 already stored.
            int result = 99;
            try {
                result = MineInfoService.getInstance().bindPhoneNum(verifyCode);
                if (result == 0) {
                    // On success the user record is reloaded. The cached password, if any, is
                    // copied onto the fresh record before it replaces the cached one, so the
                    // replacement keeps it.
                    UserInfo userInfo = MineInfoService.getUserInfo();
                    if (userInfo != null) {
                        if (LoginInfo.getInstance().getUserInfo() != null && LoginInfo.getInstance().getUserInfo().getPassword() != null) {
                            userInfo.setPassword(LoginInfo.getInstance().getUserInfo().getPassword());
                        }
                        LoginInfo.getInstance().setUserInfo(userInfo);
                    } else {
                        // If the reload gives null, the cached user is kept and its points are
                        // raised by 50 locally, e.g. 120 becomes 170. This branch expects a cached
                        // user to exist.
                        int score = LoginInfo.getInstance().getUserInfo().getPoints();
                        LoginInfo.getInstance().getUserInfo().setPoints(score + 50);
                    }
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            try {
                // Dismiss errors are swallowed so the result is still handled.
                progressDialog.dismiss();
            } catch (Exception e) {
                //ignore
            }
            // 0 opens BindSuccessActivity with the phone and closes this screen. 2104 reveals the
            // limit image, 2103 changes nothing, and any other code, including 99, shows a generic
            // error toast.
            switch (result) {
                case 0:
                    Intent intent = new Intent();
                    intent.setClass(BindPhNumActivity.this, BindSuccessActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("phone", mPhone);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                    break;
                case 2103:
                    break;
                case 2104:
                    mIvLimit.setVisibility(View.VISIBLE);
                    break;
                default:
                    ToastUtil.showToast(getResources().getString(R.string.title_errorcode), Gravity.CENTER, Toast.LENGTH_SHORT);
            }
        }
    }

    private View.OnClickListener repostOnClickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!HttpUpDownUtil.isNetworkAvailable(getApplicationContext())) {
                ToastUtil.showToast(getResources().getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
            } else {
                // The layouts are swapped before the request, so the hidden resend control can't
                // be pressed again while it runs; only a missing network leaves them unchanged.
                mLlRepost.setVisibility(View.GONE);
                mLlCountdown.setVisibility(View.VISIBLE);
                new ReGetVerifyCodeAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor(), mPhone);
            }
        }
    };

    class ReGetVerifyCodeAsyncTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            String phoneNum = params[0];
            int result;
            try {
                result = MineInfoService.getInstance().getVerifyCode(phoneNum);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception becomes 99, which onPostExecute treats like an ordinary code and
                // answers with a new countdown.
                return 99;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // 0 and any code without its own case, including 99, start a fresh 60-second countdown
            // that later brings the resend control back. 2103 and 2104 restore the resend control
            // at once.
            switch (result) {
                case 0:
                    startCountDown();
                    break;
                case 2103:
                case 2104:
                    mLlCountdown.setVisibility(View.GONE);
                    mLlRepost.setVisibility(View.VISIBLE);
                    break;
                default:
                    startCountDown();
                    break;
            }
        }
    }
}
