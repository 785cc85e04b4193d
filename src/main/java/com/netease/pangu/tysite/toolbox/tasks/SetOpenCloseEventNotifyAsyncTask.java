/*
 * Switches event reminders on or off without blocking the UI thread. It shows a progress dialog,
 * sends the request through NewsInfoService in the background, then dismisses the dialog and
 * reports the outcome. A null result shows a network-error tip, and a server error toasts its
 * reason. Only a successful call stores the option in the setting preferences. The listener is
 * called in every case with the result and the option.
 */
package com.netease.pangu.tysite.toolbox.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.news.service.NewsInfoService;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;

public class SetOpenCloseEventNotifyAsyncTask extends AsyncTask<Void, Void, HttpResult> {

    public interface OpenCloseNotifyListener {
        void onOpenCloseResult(HttpResult res, int option);
    }

    /**
     * A value of 1 means open, and any other value is shown as close in the dialog text.
     */
    private int mOption;
    private Context mCtx;
    private ProgressDialog mProgressDialog;
    private OpenCloseNotifyListener mListener;

    public SetOpenCloseEventNotifyAsyncTask(Context ctx, int option, OpenCloseNotifyListener listener) {
        mCtx = ctx;
        mOption = option;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        String msg = mOption == 1 ? "正在开启活动提醒..." : "正在关闭活动提醒...";
        mProgressDialog = DialogUtils.showProgressDialog(mCtx, "", msg);
    }

    @Override
    protected HttpResult doInBackground(Void... params) {
        // Runs on a background thread; onPostExecute then treats a null return as a network
        // problem.
        return NewsInfoService.getInstance().setEventNotifyStatus(mOption);
    }

    @Override
    protected void onPostExecute(HttpResult res) {
        DialogUtils.dismissDialog(mProgressDialog);

        if (res == null) {
            HttpUpDownUtil.checkAndTipsNetworkError();
        } else if (res.resCode != Constants.RES_CODE_SUCC) {
            ToastUtil.showToast(res.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);
        } else {
            // Saved only on success, so the stored tag matches what the server accepted.
            SystemContext.getInstance().getSettingPreferences().edit().
                    putInt("event_notify_open_or_close_tag", mOption).apply();
        }

        // Called on failure too, so the listener must cope with a null or unsuccessful res.
        if (mListener != null) {
            mListener.onOpenCloseResult(res, mOption);
        }
    }
}
