/*
 * Error handler for the login SDK that claims only SDK initialization failures. It logs them
 * through Trace with the event type description, the code and the result, and returns true; errors
 * from any other API return false.
 */
package com.netease.pangu.tysite.account;

import android.content.Context;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSErrorHandler;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.util.Trace;

/**
*     工具类，SDK自身可以处理的错误
 */
public class WildcardErrorHandler implements URSErrorHandler{
    @Override
    public int getErrorType() {
        return 7;
    }

    @Override
    public boolean handle(Context cx, URSAPI api, int eventType, int what, Object result) {
        boolean handled = false;
        if(api == URSAPI.SDK_INIT){
            // 初始化错误
            Trace.p(getClass() , "SDK初始化失败[%s%s]%s",
                    URSException.typeDescription(eventType), what, result);
            handled = true;
        }
        return handled;
    }
}
