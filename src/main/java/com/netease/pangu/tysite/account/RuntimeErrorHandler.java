/*
 * Handles URS errors of the runtime category in the same way as the IO handler: it logs the API,
 * error code and extra data through Trace, and it always returns true.
 */
package com.netease.pangu.tysite.account;

import android.content.Context;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSErrorHandler;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.util.Trace;

/**
 * 错误处理器
 */
public class RuntimeErrorHandler implements URSErrorHandler {
    @Override
    public int getErrorType() {
        return URSException.RUNTIME;
    }

    @Override
    public boolean handle(Context context, URSAPI api, int type, int code, Object extra) {
        Trace.p(getClass(), "[%s] Runtime Error:%s, %s", api, code, extra);
        return true;
    }
}
