/*
 * Second step of binding a phone: the user enters the SMS code for the number passed in the
 * 'phone' extra. A 60-second countdown starts when the screen is created; when it ends, the
 * countdown row gives way to a resend button, whose task asks the server for a new code and
 * restarts the countdown. The bind button sends the trimmed code through BindPhoneTask, which on
 * success refreshes the stored user info in the background and then opens BindSuccessActivity with
 * the same number. onDestroy cancels the running timer.
 */
package com.netease.pangu.tysite.view.activity;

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
import com.netease.pangu.tysite.AppConfig;
import com.netease.pangu.tysite.common.ChannelUtil;
import com.netease.pangu.tysite.net.api.UserApi;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.utils.NetworkUtil;
import com.netease.pangu.tysite.utils.ToastUtils;
import com.netease.pangu.tysite.view.widget.AutoCompleteTextWithDel;

import java.util.TimerTask;

public class BindPhNumActivity extends BaseActivity {

	private TextView phoneText;//显示手机号码
	private TextView countdownText;//显示倒计时
	private AutoCompleteTextWithDel verifyCodeInput;//验证码输入框
	private ImageView overlimitImage;//超限图片
	private ImageButton repostButton;
	private Button bindButton;
	private LinearLayout repostLayout;
	private LinearLayout countdownLayout;
	private String phoneNumber;
	private String verifyCode;
	/**
	 * Changed only by countdownHandler; the label shown by startCountdown is driven by the
	 * CountDownTimer instead.
	 */
	private int secondsLeft;
	/**
	 * Kept so onDestroy can cancel it and stop further onTick and onFinish calls on this screen's
	 * views.
	 */
	private CountDownTimer countdownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindphnum);
		bindViews();

		phoneNumber = getIntent().getStringExtra("phone");

		setTitle(getString(R.string.title_bindphone));
		setLeftIcon(R.drawable.ic_back);

		setupViews();

		com.netease.a.a.a(this, "YOUR_MA_APP_KEY", ChannelUtil.getChannel(this), "Download");
		AppConfig.getInstance().recordEvent("phone2_uv");

	}

	@Override
	protected void navigateBack() {
		this.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.netease.a.a.b().d();
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.netease.a.a.b().c();
	}

	@Override
	protected void onDestroy() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		super.onDestroy();
	}

	private void bindViews() {
		bindButton = (Button) findViewById(R.id.btn_bindphnum);
		verifyCodeInput = (AutoCompleteTextWithDel) findViewById(R.id.input_vercode);
		overlimitImage = (ImageView) findViewById(R.id.img_overlimit);
		repostButton = (ImageButton) findViewById(R.id.btn_repost);
		phoneText = (TextView) findViewById(R.id.text_phone);
		countdownText = (TextView) findViewById(R.id.text_time);
		repostLayout = (LinearLayout) findViewById(R.id.layout_repost);
		countdownLayout = (LinearLayout) findViewById(R.id.layout_countdown);
	}

	private void setupViews() {
		phoneText.setText("您的手机号：" + phoneNumber);
		bindButton.setOnClickListener(bindClickListener);
		repostButton.setOnClickListener(repostClickListener);
		startCountdown();
	}

	private View.OnClickListener bindClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			verifyCode = verifyCodeInput.getText().toString().trim();
			if (verifyCode.equalsIgnoreCase("")) {
				// 是否缺少验证码
				ToastUtils.show(getResources().getString(R.string.tips_no_verify_code), Gravity.CENTER, Toast.LENGTH_SHORT);
			} else {
				// The network check runs on the main thread before the task starts; without a
				// connection only a toast is shown.
				if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
					new BindPhoneTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, verifyCode);// 调绑定接口
				} else// 网络链接失败
					ToastUtils.show(getResources().getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
			}
		}
	};

	class BindPhoneTask extends AsyncTask<String, Void, Integer> {

		ProgressDialog progressDialog;

		@Override
		protected Integer doInBackground(String... params) {
			return bindPhone(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onBindResult(result);
		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			progressDialog = new ProgressDialog(BindPhNumActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("正在绑定手机...");
			progressDialog.show();
		}

		/**
		 * Returns 99 when the call throws, which onBindResult handles like any unknown code. On
		 * success it fetches fresh user info and copies the locally stored password into it before
		 * it replaces the LoginInfo copy, so the password survives the replacement.
		 */
		protected Integer bindPhone(String... params) {
			String mcode = params[0];
			int resCode = 99;
			try {
				resCode = UserApi.getInstance().bindPhone(mcode);
				if (resCode == 0) {
					UserInfo userInfo = UserApi.getUserInfo();
					if (userInfo != null) {
						if (LoginInfo.getInstance().getUserInfo() != null && LoginInfo.getInstance().getUserInfo().getPassword() != null)
							userInfo.setPassword(LoginInfo.getInstance().getUserInfo().getPassword());
						LoginInfo.getInstance().setUserInfo(userInfo);
					} else {
						//刷新登录信息失败时，自行给积分加50
						int orignPoints = LoginInfo.getInstance().getUserInfo().getPoints();
						LoginInfo.getInstance().getUserInfo().setPoints(orignPoints + 50);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return Integer.valueOf(resCode);
		}

		/**
		 * Runs on the main thread. 2103 does nothing; 2104 reveals the over-limit image; 0 opens
		 * the success screen with the phone number and closes this one; every other code,
		 * including 99 from a failed call, shows the generic error toast.
		 */
		protected void onBindResult(Integer resCode) {
			super.onPostExecute(resCode);
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			switch (resCode) {
			case 2103:
				break;
			case 2104:// 超限
				overlimitImage.setVisibility(View.VISIBLE);
				break;
			case 0:// 绑定成功，跳转绑定成功页面
				Intent intent = new Intent();
				intent.setClass(BindPhNumActivity.this, com.netease.pangu.tysite.view.activity.BindSuccessActivity.class);
				Bundle data = new Bundle();
				data.putString("phone", phoneNumber);
				intent.putExtras(data);
				startActivity(intent);
				finish();
				break;
			default:
				ToastUtils.show(BindPhNumActivity.this.getResources().getString(R.string.title_errorcode), Gravity.CENTER, Toast.LENGTH_SHORT);
				break;
			}
		}
	}

	// 再次发送验证码
	private View.OnClickListener repostClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The resend row is hidden and the countdown row shown before the request returns,
			// which keeps the resend button out of reach while it runs.
			if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
				repostLayout.setVisibility(View.GONE);
				countdownLayout.setVisibility(View.VISIBLE);
				new SendVerifyCodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, phoneNumber);
			} else
				ToastUtils.show(getResources().getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
		}
	};

	class SendVerifyCodeTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			return sendVerifyCode(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onSendCodeResult(result);
		}

		/**
		 * Returns 99 if the call throws.
		 */
		protected Integer sendVerifyCode(String... params) {
			String phone = params[0];
			int resCode = 99;
			try {
				resCode = UserApi.getInstance().sendVerifyCode(phone);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resCode;
		}

		/**
		 * 2103 and 2104 leave the layouts as they are; every other result, including 0 and 99,
		 * restarts the 60-second countdown.
		 */
		protected void onSendCodeResult(Integer resCode) {
			super.onPostExecute(resCode);
			switch (resCode) {
			case 2103:
			case 2104:
				break;
			case 0:// 发送成功
				startCountdown();
				break;
			default:
				startCountdown();
				break;
			}
		}
	}

	/**
	 * Ticks every second for 60 seconds, showing whole seconds left: 59400 ms remaining shows
	 * '59秒'. On finish the label is reset to '60秒' for the next round, and the resend row replaces
	 * the countdown row. Each call stores its new timer in countdownTimer.
	 */
	private void startCountdown() {
		// 新建一个CountDownTimer对象
		// 第一个参数表示总时间，第二个参数表示间隔时间（原本是以毫秒为单位，onTick会根据传递的间隔时间回调）
		CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				countdownText.setText(millisUntilFinished / 1000 + "秒");
			}

			@Override
			public void onFinish() {
				countdownText.setText("60秒");
				countdownLayout.setVisibility(View.GONE);
				repostLayout.setVisibility(View.VISIBLE);
			}
		};
		// 调用start，倒计时开始。
		timer.start();
		countdownTimer = timer;
	}

	/**
	 * Decrements secondsLeft for each message with what == 1 and shows it; other messages are
	 * ignored. It is created while the activity is constructed, so it handles messages on the main
	 * thread and can update the label for countdownTask.
	 */
	Handler countdownHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				secondsLeft -= 1;
				countdownText.setText(String.valueOf(secondsLeft) + "秒");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Each run posts a what == 1 message to countdownHandler, which makes the label change on the
	 * handler's thread.
	 */
	TimerTask countdownTask = new TimerTask() {
		@Override
		public void run() {
			android.os.Message msg = new android.os.Message();
			msg.what = 1;
			countdownHandler.sendMessage(msg);
		}
	};
}
