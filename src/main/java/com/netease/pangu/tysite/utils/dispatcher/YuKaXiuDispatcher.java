/*
 * Parses the first parameter as a long id and runs GetAndShowYukaThemeAsyncTask for it on the
 * shared app executor; a missing or non-numeric id is printed and no task starts.
 */
package com.netease.pangu.tysite.utils.dispatcher;

import android.content.Context;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.service.tasks.GetAndShowYukaThemeAsyncTask;

class YuKaXiuDispatcher extends BaseDispatcher{
    @Override
    public void dispatch(Context context, String url, String... params) {
        try{
            long id = Long.parseLong(getFirstParam(params));
            new GetAndShowYukaThemeAsyncTask(context,id).executeOnExecutor(SystemContext.getInstance().getExecutor());
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

    }
}
