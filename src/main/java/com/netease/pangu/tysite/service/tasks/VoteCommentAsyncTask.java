/*
 * Sends a vote for one comment through CommentService.voteComment on a worker thread, with a
 * progress dialog around the call. There is no throttle, so each execution sends a request. Only a
 * zero result code records the vote with trackFavorite and calls VoteListener with the comment id.
 */
package com.netease.pangu.tysite.service.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.po.HttpResult;
import com.netease.pangu.tysite.service.http.CommentService;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;

public class VoteCommentAsyncTask extends AsyncTask<Void, Void, HttpResult> {

	Context mContext;
	long mCommentId;
	ProgressDialog mDialog;
	
	VoteListener mVoteListener;
	
	public VoteCommentAsyncTask(Context ctx,long commentId,VoteListener voteListener) {
		this.mContext = ctx;
		this.mCommentId = commentId;
		this.mVoteListener = voteListener;
	}

	@Override
	protected void onPreExecute() {
		mDialog = DialogUtils.showProgressDialog(mContext, "", "正在点赞...");
	}

	@Override
	protected HttpResult doInBackground(Void... params) {
		HttpResult result = CommentService.getInstance().voteComment(mCommentId);
		return result;
	}
	
	@Override
	protected void onPostExecute(HttpResult result) {
		DialogUtils.dismissDialog(mDialog);
		if(result==null){
			// Null means no response came back, so the network tip is shown and the listener is
			// not called.
			HttpUpDownUtil.checkAndTipsNetworkError();
		}else if(result.resCode!=0){
			ToastUtil.showToast(result.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);
		}else{
			// The id is turned into its decimal text for tracking; for example 42 becomes "42".
			SystemContext.getInstance().trackFavorite(mCommentId+"");
			if(mVoteListener!=null){
				mVoteListener.onVoteSuccess(mCommentId);
			}
		}
	}
	
	public interface VoteListener{
		void onVoteSuccess(long commentId);
	}
	
}
