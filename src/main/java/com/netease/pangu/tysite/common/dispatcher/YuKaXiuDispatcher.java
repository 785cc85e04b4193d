/*
 * Parses a theme id from the first parameter and starts GetAndShowYukaThemeAsyncTask for that id
 * on the shared SystemContext executor.
 */
package com.netease.pangu.tysite.common.dispatcher;

import android.content.Context;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.yukaxiu.tasks.GetAndShowYukaThemeAsyncTask;

class YuKaXiuDispatcher extends BaseDispatcher {
    @Override
    public void dispatch(Context context, String url, String... params) {
        try {
            // An empty or non-numeric value throws here, before the task is built, so nothing runs
            // and the error is only printed.
            long themeId = Long.parseLong(getFirstParam(params));
            GetAndShowYukaThemeAsyncTask asyncTask = new GetAndShowYukaThemeAsyncTask(context, themeId);
            asyncTask.executeOnExecutor(SystemContext.getInstance().getExecutor());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
