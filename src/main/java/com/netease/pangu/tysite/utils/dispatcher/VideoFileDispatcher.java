/*
 * Receives video links from the dispatch center; its dispatch body takes no action.
 */
package com.netease.pangu.tysite.utils.dispatcher;

import android.content.Context;

class VideoFileDispatcher extends BaseDispatcher{
    @Override
    public void dispatch(Context context, String url, String... params) {
    }
}
