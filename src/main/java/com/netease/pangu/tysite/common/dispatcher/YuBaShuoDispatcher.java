/*
 * Opens the full URL in ToolboxWebActivity and ignores any parameters; it is chosen for paths
 * containing /yubashuo/.
 */
package com.netease.pangu.tysite.common.dispatcher;

import android.content.Context;

import com.netease.pangu.tysite.web.ToolboxWebActivity;

class YuBaShuoDispatcher extends BaseDispatcher {

    @Override
    public void dispatch(Context context, String url, String... params) {
        ToolboxWebActivity.show(context,url);
    }
}
