/*
 * Sends a report on an item identified by type and id, with its own 10-second cooldown kept in
 * SystemEnvirment apart from the comment one. doInBackground returns null without calling
 * CommentService.tip while the window is open. onPostExecute dismisses the progress dialog,
 * rechecks the window to show a too-frequent message, then reports a network error, the server's
 * reason, or success.
 */
package com.netease.pangu.tysite.comment.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.comment.service.CommentService;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;

public class TipsCommentAsyncTask extends AsyncTask<Void, Void, HttpResult> {
    Context mContext;
    ProgressDialog mProgressDialog;

    int mType;
    long mId;

    public TipsCommentAsyncTask(Context context, int type, long id) {
        mContext = context;
        mType = type;
        mId = id;
    }


    @Override
    protected void onPreExecute() {
        mProgressDialog = DialogUtils.showProgressDialog(mContext, "", "正在举报...");
    }

    @Override
    protected HttpResult doInBackground(Void... params) {
        long time = System.currentTimeMillis();
        // A report 9 999 ms after the last successful one is refused; at 10 000 ms it goes
        // through.
        if (time - SystemEnvirment.getLastTipsCommentTime() < 10 * 1000) {
            //尚在频繁举报范围之内
            return null;
        }

        return CommentService.getInstance().tip(mType, mId);
    }

    @Override
    protected void onPostExecute(HttpResult result) {
        DialogUtils.dismissDialog(mProgressDialog);
        long time = System.currentTimeMillis();
        // Without this recheck, the throttled null would be reported as a network error.
        if (time - SystemEnvirment.getLastTipsCommentTime() < 10 * 1000) {
            //尚在频繁举报范围之内
            ToastUtil.showToast("操作太频繁，举报失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
            return;
        }

        if (result == null) {
            HttpUpDownUtil.checkAndTipsNetworkError();
            return;
        }

        if (result.resCode != Constants.RES_CODE_SUCC) {
            ToastUtil.showToast(result.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);
        } else {
            // Only a successful report restarts the cooldown.
            SystemEnvirment.setLastTipsCommentTime(System.currentTimeMillis());
            ToastUtil.showToast("已举报", Gravity.CENTER, Toast.LENGTH_SHORT);
        }
    }
}
