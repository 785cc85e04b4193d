/*
 * Dispatcher that UrlDispatcherProcessCenter picks for video URLs, after which process returns
 * true.
 */
package com.netease.pangu.tysite.common.dispatcher;

import android.content.Context;

class VideoFileDispatcher extends BaseDispatcher {

    @Override
    public void dispatch(Context context, String url, String... params) {
    }
}
