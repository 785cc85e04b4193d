/*
 * Hands the URL to Config.DownloadAsyncTask, which runs on the shared SystemContext executor with
 * the URL as its only argument; extra params are ignored.
 */
package com.netease.pangu.tysite.common.dispatcher;

import android.content.Context;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.constant.Config;

class ApkFileDispatcher extends BaseDispatcher {

    @Override
    public void dispatch(Context context, String url, String... params) {
        new Config.DownloadAsyncTask(false, context)
                .executeOnExecutor(SystemContext.getInstance().getExecutor(), url);
    }
}
