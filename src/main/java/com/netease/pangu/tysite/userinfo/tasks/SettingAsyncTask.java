/*
 * Sends one on/off style setting to the server on a worker thread and reports the outcome.
 * mSettingType picks the service: event notification, Gouda app seduce and distance display have
 * their own calls, and any other type goes with its value to
 * CommonHttpService.openClosePlayerSetting. The listener gets the raw result before any error
 * toast, and a successful change shows no toast from this task.
 */
package com.netease.pangu.tysite.userinfo.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.common.service.CommonHttpService;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.userinfo.service.GoudaService;
import com.netease.pangu.tysite.news.service.NewsInfoService;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;

public class SettingAsyncTask extends AsyncTask<Void, Void, HttpResult> {

	/**
	 * These constants only pick the service call; other type values are passed to the server
	 * unchanged as player setting types.
	 */
	public static final int SETTING_TYPE_EVENT = 100;
	public static final int SETTING_TYPE_GOUDA = 101;
	public static final int SETTING_TYPE_DISTANCE_DISPLAY = 102;
	
	private Context mCtx;
	private ProgressDialog mProgressDialog;
	private int mSettingType;
	private int mSettingValue;
	private SettingResultListener mListener;
	
	public SettingAsyncTask(Context mCtx, int mSettingType, int mSettingValue,
			SettingResultListener mListener) {
		super();
		this.mCtx = mCtx;
		this.mSettingType = mSettingType;
		this.mSettingValue = mSettingValue;
		this.mListener = mListener;
	}

	@Override
	protected void onPreExecute() {
		mProgressDialog = DialogUtils.showProgressDialog(mCtx, "", "正在设置...");
	}
	
	@Override
	protected HttpResult doInBackground(Void... params) {
		HttpResult result;
		switch (mSettingType) {
		case SETTING_TYPE_EVENT:
			result = NewsInfoService.getInstance().setEventNotifyStatus(mSettingValue);
			break;
		case SETTING_TYPE_GOUDA:
			result = GoudaService.getInstance().openCloseAppSeduce(mSettingValue);
			break;
		case SETTING_TYPE_DISTANCE_DISPLAY:
			result = GoudaService.getInstance().openCloseDistanceDisplay(mSettingValue);
			break;
		default:
			// Here mSettingType itself is sent as the setting kind, so callers can use server-side
			// type codes directly.
			result = CommonHttpService.getInstance().openClosePlayerSetting(mSettingType, mSettingValue);
			break;
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(HttpResult result) {
		mProgressDialog.dismiss();
		// The listener runs first and may get null, so it must handle a failed request as well.
		if(mListener!=null){
			mListener.onSettingResult(result);
		}
		if(result==null){
			// A null result is split by network state: with no network the error_network string is
			// shown, otherwise a generic failure toast.
			if(!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())){
				ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
			}else{
				ToastUtil.showToast("设置失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
			}
		}else if(result.resCode != Constants.RES_CODE_SUCC){
			ToastUtil.showToast(result.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);
		}
	}
		
	public interface SettingResultListener{
		void onSettingResult(HttpResult result);
	}
}
