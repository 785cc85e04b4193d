/*
 * Logs the user out on the UI thread around an empty background step. A progress dialog is shown
 * before the step and dismissed afterwards. If no network is available, a toast is shown and the
 * session is left untouched. Otherwise the login info is deleted, alarms for subscribed activities
 * are cancelled and subscriptions cleared, and then the listener receives the result.
 */
package com.netease.pangu.tysite.login.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.gameactivites.AlarmTool;
import com.netease.pangu.tysite.gameactivites.model.Activity;
import com.netease.pangu.tysite.gameactivites.model.ActivityAll;
import com.netease.pangu.tysite.gameactivites.model.SubscribeAll;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;

import java.util.List;

public class LogoutAsyncTask extends AsyncTask<Void, Void, Boolean>{

	private String mUserAccount;
	private ProgressDialog progressDialog;
	private Context mCtx;
	private OnLogoutListener mLogoutListener;
	
	public interface OnLogoutListener {
		public void onLogout(Boolean state);
	}
	
	/**
	 * Requires user info to be set: getUserInfo() is dereferenced here, so a null value throws.
	 */
	public LogoutAsyncTask(Context ctx, OnLogoutListener listener) {
		this.mCtx = ctx;
		this.mLogoutListener = listener;
		this.mUserAccount = LoginInfo.getInstance().getUserInfo().getUserName();
	}

	@Override
	protected void onPreExecute() {
		if (mCtx != null) {
			// The dialog is created only with a non-null context; onPostExecute checks it for null
			// before dismissing.
			progressDialog = DialogUtils.createProgressDialog(mCtx, "正在退出登录...");
			progressDialog.show();
			DialogUtils.checkNightMode(progressDialog);
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		// No work is done here, so the listener always receives false.
		return false;
	}
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// Any exception from dismissing is printed and swallowed so that the network check and
		// logout still run.
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
			ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network),
					Gravity.CENTER, Toast.LENGTH_SHORT);
		} else {
			logoutHandler();
			// The listener is called without a null check, so one must always be supplied.
			mLogoutListener.onLogout(result);
		}
		
	}
	
	/**
	 * Alarms are cancelled before the subscriptions are cleared, because the list to cancel is
	 * built from those subscriptions.
	 */
	private void logoutHandler() {

		//退出登录处理
		LoginInfo.getInstance().deleteUserInfo();
		//消除闹钟
		List<Activity> subscribeActivityList = SubscribeAll.getInstance().getAllSubscribedActivities(ActivityAll.getInstance());
		AlarmTool.getInstance().cancelAlarms(subscribeActivityList);
		SubscribeAll.getInstance().clear();
	}
}
