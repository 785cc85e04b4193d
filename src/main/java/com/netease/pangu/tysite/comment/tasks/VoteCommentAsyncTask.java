/*
 * Likes a comment in the background. onPreExecute shows a progress dialog, and doInBackground
 * calls CommentService.voteComment with no cooldown. onPostExecute dismisses the dialog, then
 * reports a network error on null or the server's reason on a failed status. On success it tracks
 * the vote and notifies the listener.
 */
package com.netease.pangu.tysite.comment.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.comment.service.CommentService;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;

public class VoteCommentAsyncTask extends AsyncTask<Void, Void, HttpResult> {
    Context mContext;
    ProgressDialog mDialog;

    long mCommentId;
    VoteListener mVoteListener;

    public VoteCommentAsyncTask(Context context, long commentId, VoteListener listener) {
        mContext = context;
        mCommentId = commentId;
        mVoteListener = listener;
    }

    @Override
    protected void onPreExecute() {
        mDialog = DialogUtils.showProgressDialog(mContext, "", "正在点赞...");
    }

    @Override
    protected HttpResult doInBackground(Void... params) {
        return CommentService.getInstance().voteComment(mCommentId);
    }

    @Override
    protected void onPostExecute(HttpResult result) {
        DialogUtils.dismissDialog(mDialog);
        if (result == null) {
            HttpUpDownUtil.checkAndTipsNetworkError();
        } else if (result.resCode != Constants.RES_CODE_SUCC) {
            ToastUtil.showToast(result.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);
        } else {
            //统计入库
            SystemContext.getInstance().trackFavorite(mCommentId + "");
            if (mVoteListener != null) {
                // The listener gets the id passed to the constructor; a null listener is skipped.
                mVoteListener.onVoteSuccess(mCommentId);
            }
        }
    }

    public interface VoteListener {
        void onVoteSuccess(long commentId);
    }
}
