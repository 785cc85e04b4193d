/*
 * Opens the full URL in ToolboxWebActivity; the center chooses it for paths containing /yubashuo/.
 */
package com.netease.pangu.tysite.utils.dispatcher;

import android.content.Context;

import com.netease.pangu.tysite.view.activity.web.ToolboxWebActivity;

class YuBaShuoDispatcher extends BaseDispatcher{
    @Override
    public void dispatch(Context context, String url, String... params) {
        ToolboxWebActivity.show(context, url);
    }
}
