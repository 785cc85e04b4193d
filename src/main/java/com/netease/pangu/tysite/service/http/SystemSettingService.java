/*
 * Sends a user feedback entry together with the device model, OS release, app version, category
 * and login credential, and reports whether the server accepted it.
 */
package com.netease.pangu.tysite.service.http;

import android.os.Build;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.po.HttpResult;
import com.netease.pangu.tysite.po.LoginInfo;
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
     * Returns true only for a result with resCode 0; no network, a thrown exception or a non-zero
     * code all give false, so the Boolean is never null.
     */
    public Boolean submitFeedback(String content, int cat_value, String userFlag){
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("content", content);
        queryMap.put("phoneModel", android.os.Build.MODEL);
        queryMap.put("systemVersion", Build.VERSION.RELEASE);
        queryMap.put("appVersion", Config.getAppVersion(SystemContext.getInstance().getContext()));
        queryMap.put("tycredidential", LoginInfo.getInstance().getUrsCookie() + "");
        queryMap.put("category", cat_value + "");
        // The userFlag argument travels under the networkType key.
        queryMap.put("networkType", userFlag);


        HttpResult result = null;
        // Skips the request entirely when the device reports no network, which leaves result null.
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            try {
                result = HttpUpDownUtil.httpGetTY("https://hd.game.example/hotline/addFromApp", queryMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (result != null && result.resCode == 0) {
            return true;
        }
        return false;
    }
}
