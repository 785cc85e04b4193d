// Stand-in for the Weibo SDK's sign-in through the Weibo app. It acts as if the Weibo app is installed and
// the user agrees: the listener gets, on the main looper, the values the Weibo app returns (access_token,
// expires_in in seconds, uid) for a fresh token valid for 30 days.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {
    private static final long EXPIRES_IN_SECONDS = 30L * 24 * 3600;

    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public void authorize(final WeiboAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle values = new Bundle();
                values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
                values.putString("expires_in", String.valueOf(EXPIRES_IN_SECONDS));
                values.putString("uid", String.valueOf(Math.abs(authInfo.hashCode())));
                listener.onComplete(values);
            }
        });
    }
}
