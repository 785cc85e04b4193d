/*
 * Posts a comment on an article in the background, sending mType, mArticleId, mToUrs and mContent
 * through CommentService.addComment. It runs in the same order as the answer task: a dialog in
 * onPreExecute, the request in doInBackground, and the outcome handled on the UI thread. It shares
 * the same SystemEnvirment last-comment time, so a post here also throttles answers for ten
 * seconds.
 */
package com.netease.pangu.tysite.service.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.po.HttpResult;
import com.netease.pangu.tysite.po.comment.Comment;
import com.netease.pangu.tysite.po.tuple.ThreeTuple;
import com.netease.pangu.tysite.service.http.CommentService;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;

public class PublishCommentAsyncTask extends AsyncTask<Void, Void, ThreeTuple<HttpResult, Comment, Integer>>{
	Context mContext;
	int mType;
	String mArticleId;
	String mToUrs;
	String mContent;
	OnCommentListener mListener;
	ProgressDialog mProgressDialog;
	
	public PublishCommentAsyncTask(Context context, int type,
			String articleId, String toUrs, String content, OnCommentListener listener) {
		super();
		this.mContext = context;
		this.mType = type;
		this.mArticleId = articleId;
		this.mToUrs = toUrs;
		this.mContent = content;
		this.mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		mProgressDialog = DialogUtils.showProgressDialog(mContext, null, mContext.getString(R.string.comment_tips_publishing));
	}
	
	@Override
	protected ThreeTuple<HttpResult, Comment, Integer> doInBackground(Void... params) {
		// This is the same 10-second window that answer posting uses; if it is hit, doInBackground
		// returns null without a network call.
		if(System.currentTimeMillis()-SystemEnvirment.getLastCommentTime()<10*1000){
			return null;
		}
		ThreeTuple<HttpResult, Comment, Integer> tuple = CommentService.getInstance().addComment(mType, mArticleId, mToUrs, mContent);
		return tuple;
	}
	
	@Override
	protected void onPostExecute(ThreeTuple<HttpResult, Comment, Integer> tuple) {
		DialogUtils.dismissDialog(mProgressDialog);
		// The window is checked again first, so a throttled null result shows the wait toast
		// rather than a network tip.
		if(System.currentTimeMillis()-SystemEnvirment.getLastCommentTime()<10*1000){
			ToastUtil.showToast("请稍后再评论~", Gravity.CENTER, Toast.LENGTH_SHORT);
		}else if(null==tuple){
			HttpUpDownUtil.checkAndTipsNetworkError();
		}else if(tuple.first.resCode==11){
			ToastUtil.showToast(mContext.getString(R.string.system_lost_retry), Gravity.CENTER, Toast.LENGTH_SHORT);
		}else if(tuple.first.resCode != 0){
			ToastUtil.showToast(tuple.first.resReason, Gravity.CENTER, Toast.LENGTH_LONG);
		}else{
			// On success the id is tracked with a "comment_" prefix and the timestamp is updated
			// before the listener sees the tuple.
			SystemContext.getInstance().trackComment("comment_"+tuple.second.getId());
			SystemEnvirment.setLastCommentTime(System.currentTimeMillis());
			if(mListener!=null){
				mListener.onCommentSuccess(tuple);
			}
			int yupiao = tuple.third;
			// The success toast appears only when tuple.third is above zero.
			if(yupiao > 0){
				ToastUtil.showAddYupiaoToast(mContext.getString(R.string.comment_send_success)+"+"+yupiao+"点谕票", Gravity.CENTER, Toast.LENGTH_SHORT);
			}
		}
	}
	
	public interface OnCommentListener{
		void onCommentSuccess(ThreeTuple<HttpResult, Comment, Integer> tuple);
	}
	
}
