/*
 * Handles URS errors of the IO category: it logs the API, error code and extra data through Trace,
 * and then returns true for every such error.
 */
package com.netease.pangu.tysite.account;

import android.content.Context;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSErrorHandler;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.util.Trace;

class IOErrorHandler implements URSErrorHandler {
    @Override
    public int getErrorType() {
        return URSException.IO;
    }

    @Override
    public boolean handle(Context context, URSAPI api, int category, int code, Object extra) {
        Trace.p(getClass(), "[%s] IO Error:%s, %s", api, code, extra);
        return true;
    }
}
