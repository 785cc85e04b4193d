/*
 * Posts a reply to an answer comment on a background thread and reports the outcome with toasts.
 * onPreExecute shows a progress dialog. doInBackground calls CommentService.addAnswer unless the
 * last comment was under 10 seconds ago. onPostExecute dismisses the dialog, rechecks that
 * cooldown, then sorts the result into network error, server error or success. The cooldown
 * timestamp in SystemEnvirment is shared with PublishCommentAsyncTask, so a reply also delays the
 * next comment and the other way round.
 */
package com.netease.pangu.tysite.comment.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.base.tuple.ThreeTuple;
import com.netease.pangu.tysite.comment.model.AnswerComment;
import com.netease.pangu.tysite.comment.service.CommentService;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;

public class PublishAnswerAsyncTask extends AsyncTask<Void, Void, ThreeTuple<HttpResult, AnswerComment, Integer>> {
    /**
     * Optional, and notified only on a successful reply.
     */
    OnAnswerListener mListener;

    Context mContext;
    ProgressDialog mProgressDialog;
    long mAnswerId;
    long mCommentId;
    String mToUrs;
    String mContent;

    public PublishAnswerAsyncTask(Context context, long answerId, long commentId, String toUrs, String content,
                                  OnAnswerListener listener) {
        mContext = context;
        mAnswerId = answerId;
        mCommentId = commentId;
        mToUrs = toUrs;
        mContent = content;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog = DialogUtils.showProgressDialog(mContext, null, mContext.getString(R.string.comment_tips_publishing));
    }

    @Override
    protected ThreeTuple<HttpResult, AnswerComment, Integer> doInBackground(Void... params) {
        long time = System.currentTimeMillis();
        // 10 * 1000 is the cooldown in milliseconds: if the last comment was stamped 4 000 ms ago,
        // 4 000 < 10 000 and no request is sent.
        if (time - SystemEnvirment.getLastCommentTime() < 10 * 1000) {
            //尚在频繁评论范围之内
            return null;
        }
        return CommentService.getInstance().addAnswer(mAnswerId, mCommentId, mToUrs, mContent);
    }

    @Override
    protected void onPostExecute(ThreeTuple<HttpResult, AnswerComment, Integer> result) {
        DialogUtils.dismissDialog(mProgressDialog);

        long time = System.currentTimeMillis();
        // Repeating the cooldown test makes a throttled null from doInBackground show the
        // try-later toast instead of falling through to the network-error branch below.
        if (time - SystemEnvirment.getLastCommentTime() < 10 * 1000) {
            //尚在频繁评论范围之内
            ToastUtil.showToast("请稍后再评论~", Gravity.CENTER, Toast.LENGTH_SHORT);
            return;
        }

        if (result == null) {
            HttpUpDownUtil.checkAndTipsNetworkError();
            return;
        }

        // result.first carries the server status; the comment-deleted code gets a fixed resource
        // message rather than the server's reason.
        if (result.first.resCode == Constants.RES_CODE_APPCOMMENT_DELETE) {
            ToastUtil.showToast(mContext.getString(R.string.comment_cannot_comment_deleted), Gravity.CENTER, Toast.LENGTH_SHORT);
        } else if (result.first.resCode != Constants.RES_CODE_SUCC) {
            ToastUtil.showToast(result.first.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);
        } else {
            //回复成功了
            //统计入库
            SystemContext.getInstance().trackComment("answer_" + result.second.getId());

            // The time is stamped only here, so a failed attempt never starts the cooldown.
            SystemEnvirment.setLastCommentTime(System.currentTimeMillis());
            if (mListener != null) {
                mListener.onCommentSuccess(result);
            }
            // The third element is a reward count: a value of 3 shows the success text followed by
            // +3 and the unit text, while 0 or less shows no toast.
            Integer integer = result.third;
            if (integer > 0) {
                ToastUtil.showAddYupiaoToast(mContext.getString(R.string.comment_answer_success) + "+" + integer + "点谕票", Gravity.CENTER, Toast.LENGTH_SHORT);
            }
        }
    }

    public interface OnAnswerListener {
        void onCommentSuccess(ThreeTuple<HttpResult, AnswerComment, Integer> result);
    }
}
