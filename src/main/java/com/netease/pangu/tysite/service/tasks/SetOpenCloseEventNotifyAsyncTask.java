/*
 * Turns event notification on or off through NewsInfoService.setEventNotifyStatus on a worker
 * thread, with a progress dialog around the request. The dialog shows the enabling text when
 * mOption is 1 and the disabling text for any other value. A zero result code saves the option in
 * the setting preferences, and the listener is called after every outcome.
 */
package com.netease.pangu.tysite.service.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.po.HttpResult;
import com.netease.pangu.tysite.service.http.NewsInfoService;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;

public class SetOpenCloseEventNotifyAsyncTask extends
		AsyncTask<Void, Void, HttpResult> {

	private Context mCtx;
	private ProgressDialog mProgressDialog;
	private int mOption;
	private OpenCloseNotifyListener mListener;
	
	public SetOpenCloseEventNotifyAsyncTask(Context mCtx, int mOption,
			OpenCloseNotifyListener mListener) {
		super();
		this.mCtx = mCtx;
		this.mOption = mOption;
		this.mListener = mListener;
	}

	@Override
	protected void onPreExecute() {
		String msg = mOption==1?"正在开启活动提醒...":"正在关闭活动提醒...";
		mProgressDialog = DialogUtils.showProgressDialog(mCtx, "", msg);
	}
	@Override
	protected HttpResult doInBackground(Void... params) {
		return NewsInfoService.getInstance().setEventNotifyStatus(mOption);
	}
	@Override
	protected void onPostExecute(HttpResult result) {
		DialogUtils.dismissDialog(mProgressDialog);
		// A null result means the request did not return, so only the network tip is shown; a
		// nonzero code shows the server's reason.
		if(result==null){
			HttpUpDownUtil.checkAndTipsNetworkError();
		}else if(result.resCode!=0){
			ToastUtil.showToast(result.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);
		}else{
			// The option is stored only on success, under "event_notify_open_or_close_tag"; apply
			// writes SharedPreferences in the background without blocking the UI thread.
			SystemContext.getInstance().getSettingPreferences().edit().putInt("event_notify_open_or_close_tag", mOption).apply();;
		}
		// The listener runs after every outcome, including null and failures, and gets the
		// requested option rather than a confirmed one, so it has to check result itself.
		if(mListener!=null){
			mListener.onOpenCloseResult(result,mOption);
		}
	}
	
	public interface OpenCloseNotifyListener{
		void onOpenCloseResult(HttpResult result, int opt);
	}
}
