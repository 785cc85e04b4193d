/*
 * Switches MainActivity to the page whose id is the first parameter. A missing or non-numeric id
 * makes parseInt throw, and the exception is printed and logged to Crashlytics instead of
 * crashing.
 */
package com.netease.pangu.tysite.utils.dispatcher;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.netease.pangu.tysite.view.activity.MainActivity;

class ChangeTabDispatcher extends BaseDispatcher{

    @Override
    public void dispatch(Context context, String url, String... params) {
        try {
            int id = Integer.parseInt(getFirstParam(params));
            MainActivity.toPage(context,id);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
