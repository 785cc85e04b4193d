/*
 * Posts a new comment of a given type on an article in the background, with the same dialog,
 * cooldown and result handling as PublishAnswerAsyncTask. doInBackground skips
 * CommentService.addComment while the shared last-comment time is under 10 seconds old.
 * onPostExecute dismisses the dialog before rechecking that window, so a throttled null is not
 * taken for a network failure. On success it records a comment_ tracking key, restarts the
 * cooldown, notifies the listener and may show a reward toast.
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
import com.netease.pangu.tysite.comment.model.Comment;
import com.netease.pangu.tysite.comment.service.CommentService;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;

public class PublishCommentAsyncTask extends AsyncTask<Void, Void, ThreeTuple<HttpResult, Comment, Integer>> {
    OnCommentListener mListener;

    Context mContext;
    ProgressDialog mProgressDialog;
    String mToUrs;
    String mContent;
    String mArticleId;
    /**
     * Comment type, passed to the service unchanged.
     */
    int mType;

    public PublishCommentAsyncTask(Context context, int type, String articleId, String toUrs, String content,
                                   OnCommentListener listener) {
        mContext = context;
        mType = type;
        mArticleId = articleId;
        mToUrs = toUrs;
        mContent = content;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog = DialogUtils.showProgressDialog(mContext, null, mContext.getString(R.string.comment_tips_publishing));
    }

    @Override
    protected ThreeTuple<HttpResult, Comment, Integer> doInBackground(Void... params) {
        long time = System.currentTimeMillis();
        // Returning null here sends no request; the matching check in onPostExecute turns it into
        // the try-later toast.
        if (time - SystemEnvirment.getLastCommentTime() < 10 * 1000) {
            //尚在频繁评论范围之内
            return null;
        }
        return CommentService.getInstance().addComment(mType, mArticleId, mToUrs, mContent);
    }

    @Override
    protected void onPostExecute(ThreeTuple<HttpResult, Comment, Integer> result) {
        DialogUtils.dismissDialog(mProgressDialog);
        long time = System.currentTimeMillis();
        if (time - SystemEnvirment.getLastCommentTime() < 10 * 1000) {
            //尚在频繁评论范围之内
            ToastUtil.showToast("请稍后再评论~", Gravity.CENTER, Toast.LENGTH_SHORT);
            return;
        }

        if (result == null) {
            HttpUpDownUtil.checkAndTipsNetworkError();
        } else if (result.first.resCode == Constants.RES_CODE_NO_LOGIN) {
            ToastUtil.showToast(mContext.getString(R.string.system_lost_retry), Gravity.CENTER, Toast.LENGTH_SHORT);
        } else if (result.first.resCode != Constants.RES_CODE_SUCC) {
            ToastUtil.showToast(result.first.resReason, Gravity.CENTER, Toast.LENGTH_LONG);
        } else {
            //回复成功了
            //统计入库
            SystemContext.getInstance().trackComment("comment_" + result.second.getId());

            // Set only on success, so a failed post can be retried at once.
            SystemEnvirment.setLastCommentTime(System.currentTimeMillis());
            if (mListener != null) {
                mListener.onCommentSuccess(result);
            }
            Integer integer = result.third;
            // A reward of 2 appends +2 and the unit text to the sent message; a count of zero or
            // less shows nothing.
            if (integer > 0) {
                ToastUtil.showAddYupiaoToast(mContext.getString(R.string.comment_send_success) + "+" + integer + "点谕票", Gravity.CENTER, Toast.LENGTH_SHORT);
            }
        }
    }

    public interface OnCommentListener {
        void onCommentSuccess(ThreeTuple<HttpResult, Comment, Integer> result);
    }
}
