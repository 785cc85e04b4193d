/*
 * Looks up the result of a scanned share code by sending the file key, share id, gbId and login
 * credential, then pairs the raw HTTP result with the parsed scan details.
 */
package com.netease.pangu.tysite.service.http;

import android.support.annotation.NonNull;

import com.netease.pangu.tysite.po.HttpResult;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.ScanCodeInfo;
import com.netease.pangu.tysite.po.tuple.Tuple;
import com.netease.pangu.tysite.po.tuple.TwoTuple;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanService {

    /**
     * Always returns a tuple. The second element is null when the request fails, resCode is
     * non-zero or the body is not valid JSON, and the first element is itself null if no result
     * came back.
     */
    @NonNull
    public static TwoTuple<HttpResult, ScanCodeInfo> getScanCodeMessage(String fileKey, String qrShareId, String gbId) {

        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("tycredidential", LoginInfo.getInstance().getUrsCookie() + "");
        queryMap.put("qrShareId", qrShareId);
        queryMap.put("fileKey", fileKey);
        queryMap.put("gbId", gbId);
        HttpResult httpResult = HttpUpDownUtil.httpGetTY("https://hd.game.example/appScanCode/getScanCodeResult.json", queryMap);

        TwoTuple<HttpResult, ScanCodeInfo> result = null;
        if (httpResult != null && httpResult.resCode == 0) {
            try {
                JSONObject jsonObject = new JSONObject(httpResult.data);
                // optJSONObject yields null instead of throwing when "sc" is absent, so a missing
                // key alone does not reach the catch.
                ScanCodeInfo scanCodeInfo = ScanCodeInfo.parse(jsonObject.optJSONObject("sc"));
                result = Tuple.tuple(httpResult, scanCodeInfo);
            } catch (JSONException e) {
                e.printStackTrace();
                result = Tuple.tuple(httpResult, (ScanCodeInfo) null);
            }
        } else {
            result = Tuple.tuple(httpResult, (ScanCodeInfo) null);
        }
        return result;
    }

}
