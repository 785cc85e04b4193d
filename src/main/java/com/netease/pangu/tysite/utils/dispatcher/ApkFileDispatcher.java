/*
 * Starts a download of the given link on the shared app executor through Config.DownloadAsyncTask;
 * any extra params are ignored.
 */
package com.netease.pangu.tysite.utils.dispatcher;

import android.content.Context;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.constant.Config;

/**
 * 直接文件下载
 */

class ApkFileDispatcher extends BaseDispatcher{
    @Override
    public void dispatch(Context context, String url, String... params) {
        new Config.DownloadAsyncTask(false, context).executeOnExecutor(SystemContext.getInstance().getExecutor(), url);
    }
}
