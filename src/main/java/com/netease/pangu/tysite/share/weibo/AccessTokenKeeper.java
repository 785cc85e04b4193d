/*
 * Persists a Weibo OAuth token in a private SharedPreferences file and rebuilds it on demand. Only
 * the token string and the expiry time are stored. Each write overwrites the previous values, and
 * a read without a stored token yields null.
 */
package com.netease.pangu.tysite.share.weibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 微博access token的本地保存与读取，WBAuthActivity授权后写入，WBShareHelper发微博前读取
 */
public class AccessTokenKeeper {

    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_TIME = "expires_time";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        // A null context or token is ignored silently, and nothing is written.
        if (context == null || token == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_ACCESS_TOKEN, token.getToken());
        editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
        // apply commits to memory at once and writes to disk in the background, so an immediate
        // read sees the new values.
        editor.apply();
    }

    /**
     * 没有保存过token时返回null
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String token = pref.getString(KEY_ACCESS_TOKEN, null);
        if (token == null) {
            return null;
        }
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        accessToken.setToken(token);
        // The rebuilt token carries only these two fields. A missing expiry reads as 0.
        accessToken.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
        return accessToken;
    }
}
