/*
 * Files a tip about one item, given by mType and mId, through CommentService.tip on a worker
 * thread, with a progress dialog shown meanwhile. It has its own ten-second throttle in
 * SystemEnvirment's last-tips time, separate from the comment time. Only a successful tip restarts
 * that window.
 */
package com.netease.pangu.tysite.service.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.po.HttpResult;
import com.netease.pangu.tysite.service.http.CommentService;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;

public class TipsCommentAsyncTask extends AsyncTask<Void, Void, HttpResult>{
	Context mContext;
	int mType;
	long mId;
	ProgressDialog mProgressDialog;

	
	public TipsCommentAsyncTask(Context context, int type, long id) {
		super();
		this.mContext = context;
		this.mType = type;
		this.mId = id;
	}


	@Override
	protected void onPreExecute() {
		mProgressDialog = DialogUtils.showProgressDialog(mContext, "", "正在举报...");
	}
	
	@Override
	protected HttpResult doInBackground(Void... arg0) {
		// Within ten seconds of the last successful tip the request is skipped; for example a gap
		// of 3000 ms returns null without calling tip.
		if(System.currentTimeMillis()-SystemEnvirment.getLastTipsCommentTime()<10*1000){
			return null;
		}
		return CommentService.getInstance().tip(mType, mId);
	}
	
	@Override
	protected void onPostExecute(HttpResult result) {
		DialogUtils.dismissDialog(mProgressDialog);
		// The throttle test comes first so a skipped run shows the too-frequent toast instead of a
		// network tip.
		if(System.currentTimeMillis()-SystemEnvirment.getLastTipsCommentTime()<10*1000){
			ToastUtil.showToast("操作太频繁，举报失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
		}else if(null==result){
			HttpUpDownUtil.checkAndTipsNetworkError();
		}else if(result.resCode != 0){
			ToastUtil.showToast(result.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);
		}else{
			// A failed or null result leaves the last-tips time unchanged, so the user can retry
			// at once.
			SystemEnvirment.setLastTipsCommentTime(System.currentTimeMillis());
			ToastUtil.showToast("已举报", Gravity.CENTER, Toast.LENGTH_SHORT);
		}
	}
	
}
