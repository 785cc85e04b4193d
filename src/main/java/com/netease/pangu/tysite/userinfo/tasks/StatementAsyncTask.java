/*
 * Fetches the statement data for a device in the background while a loading dialog is shown.
 * onPostExecute closes the dialog and shows a network tip when the result is null. It then hands
 * the result, null included, to the listener if one was given.
 */
package com.netease.pangu.tysite.userinfo.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.userinfo.service.StatementService;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;

/**
 * 获取“个人信息收集清单”的页面地址，结果交给 ResultListener（失败时为 null）。
 */
public class StatementAsyncTask extends AsyncTask<Void, Void, HttpResult> {
    /**
     * Called on the UI thread after the dialog is closed; implementations must handle a null
     * result.
     */
    public interface ResultListener {
        void onResult(HttpResult result);
    }

    private Context mCtx;
    private String mDevice;
    private ResultListener mListener;
    private ProgressDialog mProgressDialog;

    public StatementAsyncTask(Context ctx, String device, ResultListener listener) {
        mCtx = ctx;
        mDevice = device;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog = DialogUtils.showProgressDialog(mCtx, "", mCtx.getString(R.string.loading));
    }

    @Override
    protected HttpResult doInBackground(Void... params) {
        return StatementService.getInstance().getMessages(mDevice);
    }

    @Override
    protected void onPostExecute(HttpResult result) {
        DialogUtils.dismissDialog(mProgressDialog);
        // There is no return here, so the listener still runs with null after the tip.
        if (result == null) {
            HttpUpDownUtil.checkAndTipsNetworkError();
        }
        if (mListener != null) {
            mListener.onResult(result);
        }
    }
}
