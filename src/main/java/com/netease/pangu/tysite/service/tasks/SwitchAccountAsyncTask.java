/*
 * Leads to the account manager screen through an AsyncTask whose background step only returns
 * true. setInitInfo must be called before execute, because onPostExecute reads mCtx and
 * mNeedFinish from it. When the task finishes, the UI thread may close the calling activity and
 * then starts AccountManagerActivity.
 */
package com.netease.pangu.tysite.service.tasks;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.netease.pangu.tysite.gameactivites.AlarmTool;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.gameactivites.Activity;
import com.netease.pangu.tysite.po.gameactivites.ActivityAll;
import com.netease.pangu.tysite.po.gameactivites.SubscribeAll;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.view.activity.AccountManagerActivity;
import com.netease.pangu.tysite.view.activity.base.BaseActivity;
import com.netease.pangu.tysite.view.activity.urs.LoginActivity;

import java.util.List;

public class SwitchAccountAsyncTask extends AsyncTask<Void, Void, Boolean> {

	ProgressDialog progressDialog;
	int mStartFrom;
	boolean mNeedFinish;
	BaseActivity mCtx;
	String mUserAccount;

	public SwitchAccountAsyncTask() {
		super();
	}

	/**
	 * Returns this so the setup can be chained straight into execute on one expression.
	 */
	public SwitchAccountAsyncTask setInitInfo(
			BaseActivity ctx, int startFrom,boolean needFinish) {
		this.mCtx = ctx;
		this.mStartFrom = startFrom;
		this.mNeedFinish = needFinish;
		return this;
	}

	@Override
	protected void onPreExecute() {
		
	}
	
	@Override
	protected Boolean doInBackground(Void... arg0) {
		// No background work is done; the result is always true and onPostExecute ignores it.
		return true;
	}
	
	private void logoutHandler() {
		LoginInfo.getInstance().deleteUserInfo();
		LoginInfo.getInstance().setAvatarBitmap(null);

		List<Activity> allWatchings = SubscribeAll.getInstance().getAllSubscribedActivities(
				ActivityAll.getInstance());
		AlarmTool.getInstance().cancelAlarms(allWatchings);
		SubscribeAll.getInstance().clear();
		
		Intent i = new Intent(mCtx, LoginActivity.class);
		i.putExtra("start_from", mStartFrom);
		mCtx.startActivity(i);
		
		if(mNeedFinish){
			mCtx.finish();
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// With needFinish true the caller is finished first, so it does not stay in the back stack
		// beneath the account manager screen.
		if(mNeedFinish){
			mCtx.finish();
		}
		// The account manager screen is started whatever the result value is.
		UIUtil.startActivity(mCtx,AccountManagerActivity.class);
	}

}
