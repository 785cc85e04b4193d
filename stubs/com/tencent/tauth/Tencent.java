// Stand-in for the QQ SDK. It acts as if QQ is installed and accepts every share: the parameters are kept in
// lastShareParams (and the target, "qq" or "qzone", in lastShareTarget) for a run to read, and QQ's answer
// comes back on the main looper as IUiListener.onComplete with {"ret":0}, as QQ answers a share that went
// through. The answer goes straight to the listener, so onActivityResultData has nothing left to deliver.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private static final String TAG = "Tencent";

    /** The parameters of the last share. */
    public static volatile Bundle lastShareParams;
    /** Where the last share went: "qq" or "qzone". */
    public static volatile String lastShareTarget;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("qq", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share("qzone", params, listener);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private void share(String target, Bundle params, final IUiListener listener) {
        lastShareParams = params;
        lastShareTarget = target;
        Log.d(TAG, "share to " + target + " app=" + appId + " " + params);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject response = new JSONObject();
                try {
                    response.put("ret", 0);
                } catch (JSONException e) {
                    // cannot happen with a plain int
                }
                if (listener != null) {
                    listener.onComplete(response);
                }
            }
        });
    }
}
