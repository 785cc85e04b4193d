/*
 * Turns a raw network result into an HttpResult, but only when the HTTP status is 200; a null
 * source or any other status gives null. An empty body keeps the status as resCode, and a
 * non-empty body is parsed as JSON with a default for each field. A non-empty newTycredidential
 * value in the body may replace the URS cookie held by the LoginInfo singleton, so each converted
 * response can refresh the login credential.
 */
package com.netease.pangu.tysite.base.converter;

import android.text.TextUtils;

import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.lib.network.BaseResult;
import com.netease.pangu.tysite.lib.network.converter.Converter;
import com.netease.pangu.tysite.login.model.LoginInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把请求结果BaseResult转换成HttpResult对象
 */

public class HttpResultConverter implements Converter<HttpResult> {

    @Override
    public HttpResult convert(BaseResult src) {
        HttpResult httpResult = null;
        if (src != null && src.getRawCode() == 200) {
            httpResult = new HttpResult();
            // With no body there is no JSON to read, so resCode becomes 200 and resReason keeps
            // the raw empty or null text.
            if (TextUtils.isEmpty(src.getRaw())) {
                httpResult.resCode = src.getRawCode();
                httpResult.resReason = src.getRaw();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(src.getRaw());
                    // When the body has no resCode field, the HTTP status is used, so it falls
                    // back to 200.
                    httpResult.resCode = jsonObject.optInt("resCode", src.getRawCode());
                    httpResult.resReason = jsonObject.optString("resReason");
                    httpResult.data = jsonObject.optString("data");
                    // A missing flag counts as available (true).
                    httpResult.tyAvailable = jsonObject.optBoolean("tycredidentialAvailable", true);
                    String ty = jsonObject.optString("newTycredidential");
                    checkAndUpdateTy(ty);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return httpResult;
    }

    private static void checkAndUpdateTy(String newTy) {
        // The cookie is replaced only when the value is non-empty, is not the text "null" in any
        // case or with surrounding spaces, and differs from the stored cookie.
        if (!TextUtils.isEmpty(newTy)
                && !TextUtils.equals(newTy.toLowerCase().trim(), "null")
                && !TextUtils.equals(newTy, LoginInfo.getInstance().getUrsCookie())) {
            LoginInfo.getInstance().setUrsCookie(newTy);
        }
    }
}
