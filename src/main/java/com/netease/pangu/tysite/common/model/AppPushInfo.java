/*
 * Keeps one process-wide AppPushInfo holding the expireTime, nonce and signature from a JSON
 * response. The string overload parses the text and hands the result to the JSONObject overload.
 * That overload overwrites the singleton's fields and logs them. The getters then return whatever
 * was last parsed, or empty strings if nothing has been parsed yet.
 */
package com.netease.pangu.tysite.common.model;

import android.text.TextUtils;

import com.netease.pangu.tysite.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPushInfo {

    private String expireTime = "";
    private String nonce = "";
    private String signature = "";

    /**
     * Created on the first getInstance call; the parse methods replace its fields in place instead
     * of creating a new instance.
     */
    private static AppPushInfo mInstance = null;

    public static AppPushInfo getInstance() {
        if (null == mInstance) {
            mInstance = new AppPushInfo();
        }
        return mInstance;
    }

    public static void parseAppPushInfo(String userJson) {
        mInstance = getInstance();
        // Null or empty text leaves the previous values untouched, and invalid JSON is only
        // printed.
        if (!TextUtils.isEmpty(userJson)) {
            try {
                JSONObject json = new JSONObject(userJson);
                parseAppPushInfo(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void parseAppPushInfo(JSONObject json) {
        mInstance = getInstance();
        try {
            // getString throws when a key is missing, so the fields before that key are updated
            // and the later ones keep their old values. For example, if nonce is missing, only
            // expireTime changes and nothing is logged.
            mInstance.expireTime = json.getString("expireTime");
            mInstance.nonce = json.getString("nonce");
            mInstance.signature = json.getString("signature");
            LogUtil.i("PushMessageServiceTyite", "switch account,set newest signature");
            LogUtil.i("PushMessageServiceTyite", "nonce=" + AppPushInfo.getInstance().getNonce());
            LogUtil.i("PushMessageServiceTyite", "expiteTime=" + AppPushInfo.getInstance().getExpireTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getNonce() {
        return nonce;
    }

    public String getSignature() {
        return signature;
    }
}
