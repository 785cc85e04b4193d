/*
 * Contract for one link action, which receives the URL plus any parameter values taken from it.
 */
package com.netease.pangu.tysite.common.dispatcher;

import android.content.Context;

interface UrlDispatcher {

    void dispatch(Context context, String url, String... params);
}
