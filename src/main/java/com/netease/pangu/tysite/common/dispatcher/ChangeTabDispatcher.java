/*
 * Switches MainActivity to the tab whose index is given as the first parameter.
 */
package com.netease.pangu.tysite.common.dispatcher;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.netease.pangu.tysite.common.MainActivity;

class ChangeTabDispatcher extends BaseDispatcher {
    @Override
    public void dispatch(Context context, String url, String... params) {
        // An empty or non-numeric parameter throws NumberFormatException here, so no tab changes
        // and the error is printed and sent to Crashlytics.
        try {
            MainActivity.toPage(context, Integer.parseInt(getFirstParam(params)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
