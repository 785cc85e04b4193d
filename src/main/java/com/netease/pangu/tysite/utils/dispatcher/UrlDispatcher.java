/*
 * Contract each dispatcher implements: handle one URL with optional extra string parameters.
 */
package com.netease.pangu.tysite.utils.dispatcher;

import android.content.Context;

interface UrlDispatcher {
    void dispatch(Context context,String urlString, String... params);
}
