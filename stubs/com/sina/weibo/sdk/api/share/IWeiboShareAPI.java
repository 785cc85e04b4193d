// Stand-in for the Weibo SDK's share API. It acts as if the Weibo app is installed and accepts every request:
// the request is kept in lastRequest for a run to read, and the Weibo app's answer is given as the Weibo app
// gives it, by bringing the calling activity back with an intent; handleWeiboResponse then hands the
// response handler a BaseResponse with errCode 0 (success).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class IWeiboShareAPI {
    private static final String TAG = "IWeiboShareAPI";
    private static final String EXTRA_ERR_CODE = "_stand_in_weibo_errcode";
    private static final String EXTRA_TRANSACTION = "_stand_in_weibo_transaction";

    /** The last request sent to the Weibo app. */
    public static volatile BaseRequest lastRequest;

    private final String appKey;

    IWeiboShareAPI(String appKey) {
        this.appKey = appKey;
    }

    public boolean registerApp() {
        return true;
    }

    public boolean isWeiboAppInstalled() {
        return true;
    }

    public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
                               WeiboAuthListener listener) {
        lastRequest = request;
        Log.d(TAG, "sendRequest transaction=" + request.transaction + " app=" + appKey);
        Intent answer = new Intent(activity, activity.getClass());
        answer.putExtra(EXTRA_ERR_CODE, 0);
        answer.putExtra(EXTRA_TRANSACTION, request.transaction);
        answer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(answer);
        return true;
    }

    /** Delivers the Weibo app's answer carried by the intent; false when it carries none. */
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
            return false;
        }
        BaseResponse response = new BaseResponse();
        response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
        response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResponse(response);
        return true;
    }
}
