/*
 * Sends and fetches statement data for the current user, adding the login cookie to each request
 * and skipping the request when the device is offline.
 */
package com.netease.pangu.tysite.userinfo.service;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class StatementService {
    private static String TAG = "StatementService";
    private static StatementService mInstance;

    public static StatementService getInstance() {
        if (mInstance == null) {
            mInstance = new StatementService();
        }
        return mInstance;
    }

    /**
     * Posts the caller's eventsReq text together with the device id. Returns null when offline;
     * otherwise the raw result is returned without checking its code.
     */
    public HttpResult sendMessage(String eventsReq) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tycredidential", LoginInfo.getInstance().getUrsCookie() + "");
        params.put("device", SystemContext.getInstance().getDeviceId());
        params.put("eventsReq", eventsReq);
        // the credential stays out of the log
        LogUtil.d("tytrack", "statement    eventsReq ---> " + eventsReq);
        HttpResult callBack = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            callBack = HttpUpDownUtil.httpPostTY("https://api.game.example/v1/double/statement/upload", params);
        }
        return callBack;
    }

    /**
     * Unlike sendMessage, this filters out failures: null covers offline, a missing result and any
     * non-success code, so a non-null return always carries the success code.
     */
    public HttpResult getMessages(String timeStamp) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tycredidential", LoginInfo.getInstance().getUrsCookie() + "");
        params.put("device", timeStamp + "");
        HttpResult callBack = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            callBack = HttpUpDownUtil.httpGetTY("https://api.game.example/v1/double/statement/link", params);
        }
        if (callBack == null || callBack.resCode != Constants.RES_CODE_SUCC) {
            return null;
        }
        return callBack;
    }

}
