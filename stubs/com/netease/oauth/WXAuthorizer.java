// Stand-in for the sign-in SDK's WeChat sign-in: it only logs. The app registers no WeChat sign-in, so
// URSOauth hands out no authorizer and WXAuthHandleActivity closes before using one.
package com.netease.oauth;

import android.content.Intent;

import com.netease.loginapi.util.Trace;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXAuthorizer {
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Trace.p(WXAuthorizer.class, "handleIntent:%s", intent);
        return false;
    }

    public void requestWXToken(String code) {
        Trace.p(WXAuthorizer.class, "requestWXToken:%s", code);
    }

    public void sendResult(AuthResult result) {
        Trace.p(WXAuthorizer.class, "sendResult:%s", result);
    }
}
