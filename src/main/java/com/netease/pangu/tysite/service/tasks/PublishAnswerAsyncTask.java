/*
 * Posts a reply under an answer on a worker thread, using the usual AsyncTask steps: a progress
 * dialog opens on the UI thread, doInBackground calls CommentService.addAnswer, and onPostExecute
 * closes the dialog and reports the outcome on the UI thread. A last-comment time kept in
 * SystemEnvirment allows one successful post per ten seconds and is checked both before the
 * request and when the result arrives. Only a zero result code moves that time forward and passes
 * the tuple to OnAnswerListener.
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
import com.netease.pangu.tysite.po.comment.AnswerComment;
import com.netease.pangu.tysite.po.tuple.ThreeTuple;
import com.netease.pangu.tysite.service.http.CommentService;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;

public class PublishAnswerAsyncTask extends AsyncTask<Void, Void, ThreeTuple<HttpResult, AnswerComment, Integer>>{
	Context mContext;
	long mAnswerId;
	long mCommentId;
	String mToUrs;
	String mContent;
	OnAnswerListener mListener;
	ProgressDialog mProgressDialog;
	
	public PublishAnswerAsyncTask(Context ctx,long answerId, long commentId,
			String toUrs, String content,OnAnswerListener listener) {
		super();
		this.mContext = ctx;
		this.mAnswerId = answerId;
		this.mCommentId = commentId;
		this.mToUrs = toUrs;
		this.mContent = content;
		this.mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		mProgressDialog = DialogUtils.showProgressDialog(mContext, null, mContext.getString(R.string.comment_tips_publishing));
	}
	
	@Override
	protected ThreeTuple<HttpResult, AnswerComment, Integer> doInBackground(Void... params) {
		// A post within 10*1000 ms of the last successful one is skipped; for example last time
		// 100000 and now 105000 gives 5000, under 10000, so null is returned and no request is
		// sent.
		if(System.currentTimeMillis()-SystemEnvirment.getLastCommentTime()<10*1000){
			return null;
		}
		ThreeTuple<HttpResult, AnswerComment, Integer> tuple = CommentService.getInstance().addAnswer(mAnswerId, mCommentId, mToUrs, mContent);
		return tuple;
	}
	
	@Override
	protected void onPostExecute(ThreeTuple<HttpResult, AnswerComment, Integer> tuple) {
		DialogUtils.dismissDialog(mProgressDialog);
		// The throttle test comes before the null test, so a skipped run shows the wait toast
		// instead of the network tip that its null result would otherwise trigger.
		if(System.currentTimeMillis()-SystemEnvirment.getLastCommentTime()<10*1000){
			ToastUtil.showToast("请稍后再评论~", Gravity.CENTER, Toast.LENGTH_SHORT);
		}else if(null==tuple){
			HttpUpDownUtil.checkAndTipsNetworkError();
		}else if(tuple.first.resCode==40008){
			ToastUtil.showToast(mContext.getString(R.string.comment_cannot_comment_deleted), Gravity.CENTER, Toast.LENGTH_SHORT);
		}else if(tuple.first.resCode != 0){
			ToastUtil.showToast(tuple.first.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);
		}else{
			// Tracking and the new timestamp are set before the listener runs, so the next
			// ten-second window starts at this success.
			SystemContext.getInstance().trackComment("answer_"+tuple.second.getId());
			SystemEnvirment.setLastCommentTime(System.currentTimeMillis());
			
			if(mListener!=null){
				mListener.onCommentSuccess(tuple);
			}
			int yupiao = tuple.third;
			// A positive yupiao count is added to the success toast; zero or less shows no toast
			// here.
			if(yupiao > 0){
				ToastUtil.showAddYupiaoToast(mContext.getString(R.string.comment_answer_success)+"+"+yupiao+"点谕票", Gravity.CENTER, Toast.LENGTH_SHORT);
			}
		}
	}
	
	public interface OnAnswerListener{
		void onCommentSuccess(ThreeTuple<HttpResult, AnswerComment, Integer> tuple);
	}
	
}
