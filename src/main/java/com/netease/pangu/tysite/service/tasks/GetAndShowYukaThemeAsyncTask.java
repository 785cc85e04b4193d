/*
 * Loads one Yuka theme by id off the main thread and opens its detail screen. onPreExecute
 * registers the task with AsyncTaskManager and shows a progress dialog. doInBackground asks
 * YukaShowService for the theme. onPostExecute unregisters the task, closes the dialog, then
 * either shows a network tip or opens YukaThemeDetailActivity with the theme.
 */
package com.netease.pangu.tysite.service.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.po.yukashow.YukaThemeInfo;
import com.netease.pangu.tysite.service.http.YukaShowService;
import com.netease.pangu.tysite.utils.AsyncTaskManager;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.view.activity.yukashow.YukaThemeDetailActivity;

public class GetAndShowYukaThemeAsyncTask extends AsyncTask<Void, Void, YukaThemeInfo> {
    private Context mContext;
    private ProgressDialog mProgressDialog;
    private long mYukaThemeId;

    public GetAndShowYukaThemeAsyncTask(Context context, long themeId) {
        mContext = context;
        mYukaThemeId = themeId;
    }

    @Override
    protected void onPreExecute() {
        // Registration here is undone at the start of onPostExecute, before the result is looked
        // at.
        AsyncTaskManager.addAsyncTask(GetAndShowYukaThemeAsyncTask.this);
        mProgressDialog = DialogUtils.showProgressDialog(mContext, "",mContext.getString(R.string.yukashow_geting_theme) );
    }

    @Override
    protected YukaThemeInfo doInBackground(Void... params) {
        YukaThemeInfo yukaThemeInfo = YukaShowService.getInstance().getThemeByThemeId(mYukaThemeId);
        return yukaThemeInfo;
    }

    @Override
    protected void onPostExecute(YukaThemeInfo result) {
        AsyncTaskManager.removeAsyncTask(GetAndShowYukaThemeAsyncTask.this);
        DialogUtils.dismissDialog(mProgressDialog);

        // A null theme is treated as a network failure, and checkAndTipsNetworkError decides what
        // to tell the user.
        if (result == null) {
            HttpUpDownUtil.checkAndTipsNetworkError();
        } else {
            // The event is tracked only when a theme was actually loaded, just before the detail
            // screen starts.
            SystemContext.getInstance().trackEvent("ykshow_suv");
            Intent intent = new Intent(mContext, YukaThemeDetailActivity.class);
            intent.putExtra("tag_theme_info", result);
            mContext.startActivity(intent);
        }
    }
}
