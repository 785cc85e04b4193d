/*
 * Loads a yukashow theme by its numeric id in the background and opens the theme detail screen
 * with it. The task registers itself with AsyncTaskManager and always shows a progress dialog in
 * onPreExecute, then unregisters and closes the dialog in onPostExecute. A null theme gives a
 * network error tip; otherwise an entry event is tracked and the theme is passed to
 * YukaThemeDetailActivity.
 */
package com.netease.pangu.tysite.yukaxiu.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.utils.AsyncTaskManager;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.yukaxiu.YukaThemeDetailActivity;
import com.netease.pangu.tysite.yukaxiu.model.YukaThemeInfo;
import com.netease.pangu.tysite.yukaxiu.service.YukaShowService;

/**
 * 获取yukashow主题，并跳转到yukashow主题详情页面
 */
public class GetAndShowYukaThemeAsyncTask extends AsyncTask<Void, Void, YukaThemeInfo> {

    private Context mContext;
    private long mYukaThemeId;
    private ProgressDialog mProgressDialog;

    public GetAndShowYukaThemeAsyncTask(Context ctx, long yukaThemeId) {
        mContext = ctx;
        mYukaThemeId = yukaThemeId;
    }

    @Override
    protected void onPreExecute() {
        AsyncTaskManager.addAsyncTask(this);
        mProgressDialog = DialogUtils.showProgressDialog(mContext, "", mContext.getString(R.string.yukashow_geting_theme));
    }

    @Override
    protected YukaThemeInfo doInBackground(Void... params) {
        return YukaShowService.getInstance().getThemeByThemeId(mYukaThemeId);
    }

    @Override
    protected void onPostExecute(YukaThemeInfo result) {
        // Unregistering before the null check means the task leaves AsyncTaskManager on both the
        // failure and the success path.
        AsyncTaskManager.removeAsyncTask(this);
        DialogUtils.dismissDialog(mProgressDialog);
        if (result == null) {
            HttpUpDownUtil.checkAndTipsNetworkError();
            return;
        } else {
            // SUV埋点(yukashow主题进入)
            SystemContext.getInstance().trackEvent("ykshow_suv");

            Intent intent = new Intent(mContext, YukaThemeDetailActivity.class);
            // This putExtra call compiles only because YukaThemeInfo is Serializable or
            // Parcelable, so the whole theme object goes to the next screen.
            intent.putExtra("tag_theme_info", result);
            mContext.startActivity(intent);
        }
    }
}
