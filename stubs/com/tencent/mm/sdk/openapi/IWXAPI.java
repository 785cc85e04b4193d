// Stand-in for the WeChat SDK's API object. It acts as if WeChat is installed and accepts every request: the
// request is kept in lastRequest (a run reads it there), and WeChat's answer is given the way WeChat gives
// it, by starting the app's <package>.wxapi.WXEntryActivity with an intent whose handleIntent delivers a
// BaseResp with errCode 0 (success).
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IWXAPI {
    private static final String TAG = "IWXAPI";
    private static final String EXTRA_ERR_CODE = "_stand_in_wxapi_errcode";
    private static final String EXTRA_TRANSACTION = "_stand_in_wxapi_transaction";
    /** WeChat API level 0x21020001, the first one that shares to the timeline. */
    private static final int SUPPORT_API = 0x21020001;

    /** The last request sent to WeChat. */
    public static volatile BaseReq lastRequest;

    private final Context context;
    private String appId;

    IWXAPI(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public boolean registerApp(String appId) {
        this.appId = appId;
        return true;
    }

    public boolean isWXAppInstalled() {
        return true;
    }

    public int getWXAppSupportAPI() {
        return SUPPORT_API;
    }

    public boolean sendReq(BaseReq req) {
        lastRequest = req;
        Log.d(TAG, "sendReq " + req.getClass().getSimpleName() + " transaction=" + req.transaction + " app=" + appId);
        String pkg = context.getPackageName();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"));
        intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        intent.putExtra(EXTRA_TRANSACTION, req.transaction);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            Log.w(TAG, "no entry activity to answer", e);
            return false;
        }
    }

    /** Delivers WeChat's answer carried by the intent; false when the intent carries none. */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
            return false;
        }
        BaseResp resp = new BaseResp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResp(resp);
        return true;
    }
}
