/*
 * Receives the WeChat authorization callback. The activity fetches the WEIXIN authorizer from
 * URSOauth and passes it each incoming intent, and the authorizer dispatches the result back here
 * through onReq or onResp. In onResp, a successful code is exchanged for a token; any other code
 * is reported as an error AuthResult. The activity then closes.
 */
package com.netease.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.util.Trace;
import com.netease.oauth.expose.AuthConfig;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXAuthHandleActivity extends Activity implements IWXAPIEventHandler {
    private WXAuthorizer authorizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If no authorizer is registered, the activity finishes at once and never handles the
        // intent.
        authorizer = (WXAuthorizer) URSOauth.obtain().getAuthorizer(AuthConfig.AuthChannel.WEIXIN);
        if (authorizer != null) {
            authorizer.handleIntent(getIntent(), this);
            Trace.p(getClass(), "onCreate:%s", getIntent());
        }
        else
        {
            Trace.p(getClass(), "onCreate:Null");
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Trace.p(getClass(), "onNewIntent:%s", getIntent());
        // Uses the authorizer fetched in onCreate.
        authorizer.handleIntent(getIntent(), this);
        // Finishes only when the flags equal exactly FLAG_ACTIVITY_CLEAR_TOP; any other flag set
        // together with it keeps the activity open.
        if (intent.getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Trace.p(getClass(), "onReq:%s", getIntent());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // The cast assumes that a successful response is a SendAuth.Resp.
                String code = ((SendAuth.Resp) baseResp).code;
                authorizer.requestWXToken(code);
                Trace.p(getClass(), "OK:%s", code);
                break;
            default:
                // Any non-OK errCode becomes a business URSException that carries the SDK's code
                // and message.
                authorizer.sendResult(AuthResult.ofError(URSException.ofBisuness(baseResp.errCode, baseResp.errStr)));
                Trace.p(getClass(), "onError[%s]:%s", baseResp.errCode, baseResp.errStr);
                break;
        }

        // Runs after both branches, so the token request continues inside the authorizer after
        // this activity is gone.
        finish();
    }
}
