/*
 * Parses the first parameter as a long news id and opens NewsWebActivity with the flag set to
 * true; a missing or non-numeric id is printed and dropped.
 */
package com.netease.pangu.tysite.utils.dispatcher;

import android.content.Context;

import com.netease.pangu.tysite.view.activity.web.NewsWebActivity;

class GlNewsDispatcher extends BaseDispatcher{
    @Override
    public void dispatch(Context context, String url, String... params) {
        try{
        long newsId = Long.parseLong(getFirstParam(params));
            NewsWebActivity.show(context, newsId, true);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
    }
}
