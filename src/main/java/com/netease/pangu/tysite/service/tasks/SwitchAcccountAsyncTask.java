/*
 * Logs the current user out on a background thread while a non-cancelable progress dialog covers
 * the screen, then clears local session data and opens the login screen. The username is read on
 * the UI thread before the request, so push unbinding can still use it after the user info has
 * been deleted. setInitInfo must be called before the task runs, because onPreExecute builds its
 * dialog from that context. If the server call fails or throws, the local logout still happens
 * unless no network is available, in which case only a toast is shown.
 */
package com.netease.pangu.tysite.service.tasks;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.gameactivites.AlarmTool;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.gameactivites.Activity;
import com.netease.pangu.tysite.po.gameactivites.ActivityAll;
import com.netease.pangu.tysite.po.gameactivites.SubscribeAll;
import com.netease.pangu.tysite.service.PushMessageService;
import com.netease.pangu.tysite.service.http.LoginService;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.view.activity.BaseActivity;
import com.netease.pangu.tysite.view.activity.urs.LoginActivity;

import java.util.List;

public class SwitchAcccountAsyncTask extends
		AsyncTask<Void, Void, Boolean> {
    BaseActivity mCtx;
    ProgressDialog progressDialog;
    int mStartFrom;
    String mUserAccount;
    
    /**
     * Must be called before executing. It returns this so it can be chained straight into
     * executeOnExecutor, and startfrom is forwarded to LoginActivity as the "start_from" extra.
     */
    public SwitchAcccountAsyncTask setInitInfo(BaseActivity ctx, int startfrom){
        mCtx = ctx;
        mStartFrom = startfrom;
        return this;
    }

    @Override
    protected void onPreExecute() {
    	// Captured now because logoutHandler deletes the user info before it unbinds the push
    	// account. If nobody is logged in, the field stays null and unbinding is skipped.
    	if (LoginInfo.getInstance().getUserInfo()!=null){
    		mUserAccount = LoginInfo.getInstance().getUserInfo().getUsername();
    	}
        progressDialog = new ProgressDialog(mCtx);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("正在退出登录...");
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean loginOutSuccess = false;
        try{
            // An exception leaves the value false, so onPostExecute handles it the same way as a
            // refused logout.
            loginOutSuccess = LoginService.getInstance().loginOut();
        } catch (Exception e){
            e.printStackTrace();
        }
        return loginOutSuccess;
    }

    private void logoutHandler() {
        LoginInfo.getInstance().deleteUserInfo();
        LoginInfo.getInstance().setAvatarBitmap(null);
        // Subscribed activities are read and their alarms cancelled before SubscribeAll is
        // cleared. If the order were reversed, the list would be empty and the alarms would stay
        // scheduled.
        List<Activity> listactivity = SubscribeAll.getInstance().getAllSubscribedActivities(ActivityAll.getInstance());
        AlarmTool.getInstance().cancelAlarms(listactivity);
        SubscribeAll.getInstance().clear();
        //解绑注册
		if (mUserAccount != null){
			PushMessageService.getInstance().cancelBindAccount(SystemContext.getInstance().getContext(), mUserAccount);
		}
        Intent intent = new Intent(mCtx, LoginActivity.class);
        intent.putExtra("start_from", mStartFrom);
        mCtx.startActivity(intent);
        mCtx.finish();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Any exception from dismiss is ignored, so the logout result is still handled.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
        if (result) {
            logoutHandler();
        } else {
        	// A failed logout with a working network still clears the local session. Only when the
        	// device is offline does the user stay logged in.
        	if (!HttpUpDownUtil.isNetworkAvailable(mCtx)){
        	    ToastUtil.showToast(mCtx.getResources().getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
                return;
        	}
            logoutHandler();
        }
    }
}
