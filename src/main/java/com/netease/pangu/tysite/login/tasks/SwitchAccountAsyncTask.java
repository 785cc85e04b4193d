/*
 * Switches accounts by optionally finishing the current activity and then opening the account
 * manager screen. setInitInfo must be called before execute, since onPostExecute uses the stored
 * activity. The background step does no work and returns true.
 */
package com.netease.pangu.tysite.login.tasks;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.netease.pangu.tysite.base.BaseActivity;
import com.netease.pangu.tysite.gameactivites.AlarmTool;
import com.netease.pangu.tysite.gameactivites.model.Activity;
import com.netease.pangu.tysite.gameactivites.model.ActivityAll;
import com.netease.pangu.tysite.gameactivites.model.SubscribeAll;
import com.netease.pangu.tysite.login.AccountManagerActivity;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.utils.UIUtil;

import java.util.List;

public class SwitchAccountAsyncTask extends AsyncTask<Void, Void, Boolean>{

	int mStartFrom;
	String mUserAccount;
	ProgressDialog progressDialog;
	boolean mNeedFinish;
	BaseActivity mCtx;

	/**
	 * Returns this so that it can be chained straight into execute().
	 */
	public SwitchAccountAsyncTask setInitInfo(BaseActivity ctx, int startFrom, boolean needFinish) {
		this.mCtx = ctx;
		this.mStartFrom = startFrom;
		this.mNeedFinish = needFinish;
		return this;
	}
	
	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Boolean doInBackground(Void... params) {

		return true;
	}
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// mCtx must be non-null here, whether or not it is finished, because the next line starts
		// the account manager from it.
		if (mNeedFinish) {
			mCtx.finish();
		}
		
		UIUtil.startActivity(mCtx, AccountManagerActivity.class);
	}
	
	private void logoutHandler() {

		//退出登录处理
		LoginInfo.getInstance().deleteUserInfo();
		//消除闹钟
		List<Activity> subscribeActivityList = SubscribeAll.getInstance().getAllSubscribedActivities(ActivityAll.getInstance());
		AlarmTool.getInstance().cancelAlarms(subscribeActivityList);
		SubscribeAll.getInstance().clear();

		//跳转至登陆页
		Intent loginIntent = new Intent(mCtx, LoginActivity.class);
		loginIntent.putExtra("start_from", mStartFrom);
		mCtx.startActivity(loginIntent);
		if (mNeedFinish) {
			mCtx.finish();
		}
	}
}
