/*
 * Logs the user out locally behind a progress dialog. doInBackground does no work, so the real
 * steps happen in onPostExecute on the main thread. If the device is offline, only a network toast
 * is shown. Otherwise logoutHandler clears the stored user, the avatar and the activity
 * subscriptions, and then the listener is told.
 */
package com.netease.pangu.tysite.service.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.gameactivites.AlarmTool;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.gameactivites.Activity;
import com.netease.pangu.tysite.po.gameactivites.ActivityAll;
import com.netease.pangu.tysite.po.gameactivites.SubscribeAll;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;

import java.util.List;

public class LogoutAsyncTask extends AsyncTask<Void, Void, Boolean> {

	private Context mCtx;

	private ProgressDialog progressDialog;

	private OnLogoutListener mLogoutListener;

	private String mUserAccount;

	public LogoutAsyncTask(Context ctx, OnLogoutListener logoutListener) {
		mCtx = ctx;
		mLogoutListener = logoutListener;
		// The account name is read when the task is built, so LoginInfo must already hold user
		// info at that point.
		mUserAccount = LoginInfo.getInstance().getUserInfo().getUserName();
	}

	@Override
	protected void onPreExecute() {
		// Without a context no dialog is created, which is why onPostExecute checks progressDialog
		// for null.
		if (mCtx != null) {
			progressDialog = DialogUtils.createProgressDialog(mCtx, "正在退出登录...");
			progressDialog.show();
			DialogUtils.checkNightMode(progressDialog);
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// This false is the value that onLogout later receives.
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// Dismissal is wrapped so that an exception from the dialog, such as one raised when its
		// window is already gone, does not stop the logout.
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The check uses the application context from SystemContext, not mCtx, so it still runs
		// when mCtx is null. When offline the listener is not called at all.
		if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
			ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network),
					Gravity.CENTER, 0);
		} else {
			logoutHandler();

			mLogoutListener.onLogout(result);
		}

	}

	private void logoutHandler() {
		LoginInfo.getInstance().deleteUserInfo();
		LoginInfo.getInstance().setAvatarBitmap(null);

		// 退出登录后将取消所有的活动订阅
		List<Activity> list = SubscribeAll.getInstance().getAllSubscribedActivities(ActivityAll.getInstance());
		AlarmTool.getInstance().cancelAlarms(list);
		SubscribeAll.getInstance().clear();
	}

	public interface OnLogoutListener {
		public void onLogout(Boolean result);
	}

}
