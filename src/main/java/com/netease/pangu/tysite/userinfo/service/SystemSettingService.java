/*
 * Submits user feedback with device and app details attached, and reports only whether the server
 * accepted it.
 */
package com.netease.pangu.tysite.userinfo.service;

import android.os.Build;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;

import java.util.HashMap;
import java.util.Map;

public class SystemSettingService {

    private static SystemSettingService mInstance;

    public static SystemSettingService getInstance() {
        if (mInstance == null) {
            mInstance = new SystemSettingService();
        }
        return mInstance;
    }

    /**
     * Collects the content, phone model, OS release, app version and credential, plus from as
     * category and type as networkType, and sends them as a GET. Returns true only for a success
     * code; being offline, a thrown request, or any other code all give false.
     */
    public Boolean submitFeedback(String content, int from, String type) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("content", content);
        params.put("phoneModel", Build.MODEL);
        params.put("systemVersion", Build.VERSION.RELEASE);
        params.put("appVersion", Config.getAppVersion(SystemContext.getInstance().getContext()));
        params.put("tycredidential", LoginInfo.getInstance().getUrsCookie() + "");
        params.put("category", from + "");
        params.put("networkType", type);
        HttpResult callBack = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            try {
                callBack = HttpUpDownUtil.httpGetTY("https://api.game.example/hotline/addFromApp", params);
            } catch (Exception e) {
                // 检测到网络异常的情况，catch住错误并继续
            }
        }
        if (callBack != null && callBack.resCode == Constants.RES_CODE_SUCC) {
            return true;
        }
        return false;
    }
}
