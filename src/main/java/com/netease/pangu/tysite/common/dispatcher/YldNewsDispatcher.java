/*
 * Opens NewsWebActivity for the numeric id in the first parameter, passing false as the flag; an
 * id that cannot be parsed is only printed.
 */
package com.netease.pangu.tysite.common.dispatcher;

import android.content.Context;

import com.netease.pangu.tysite.web.NewsWebActivity;

class YldNewsDispatcher extends BaseDispatcher {

    @Override
    public void dispatch(Context context, String url, String... params) {
        try {
            NewsWebActivity.show(context, Long.parseLong(getFirstParam(params)), false);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
