/*
 * Builds requests for the location-based encounter feature and sends them through
 * HttpUpDownUtil.httpGetTY, each with the login cookie as tycredidential. updateLocation and
 * clearLocation return the raw HttpResult. Both list calls share the private getList, which logs
 * the parameters without the credential, sends only when the network is available, and parses the
 * response into a tuple of point, player list, isMeetYecha and step. A null from any method except
 * updateYechaStep can mean no network, a failed response or unparsable data.
 */
package com.netease.pangu.tysite.ouyu.service;

import android.util.Log;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.tuple.FourTuple;
import com.netease.pangu.tysite.base.tuple.Tuple;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.ouyu.model.OuyuDataItem;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OuyuService {

    /**
     * Created lazily on the first getInstance call; the service holds no per-call state.
     */
    private static OuyuService mInstance;
    private static String TAG = "OuyuService";

    public static OuyuService getInstance() {
        if (mInstance == null) {
            mInstance = new OuyuService();
        }
        return mInstance;
    }


    /**
     * 更新位置
     */
    public HttpResult updateLocation(String gbId, double x, double y) {
        Map<String, String> params = new HashMap<String, String>();

        // String concatenation turns a null cookie into the text "null" rather than leaving the
        // parameter out.
        params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
        params.put("gbId", gbId);

        // Here x is sent as lng and y as lat.
        params.put("lng", "" + x);
        params.put("lat", "" + y);


        // The double negation reduces to this: send only when the network is available, otherwise
        // return null without a request.
        if (!(HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext()) == false)) {
            return HttpUpDownUtil.httpGetTY("https://api.example/appLbs/updateLocation.json", params);
        }
        return null;
    }

    /**
     * 清除位置
     */
    public HttpResult clearLocation() {
        Map<String, String> params = new HashMap<String, String>();

        params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());

        if (!(HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext()) == false)) {
            return HttpUpDownUtil.httpGetTY("https://api.example/appLbs/clearLocation.json", params);
        }

        return null;
    }

    /**
     * 获取偶遇列表
     */
    public FourTuple<Integer,List<OuyuDataItem>, Boolean, Integer> getList(int gender, int serverId) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());

        params.put("gender", "" + gender);
        params.put("serverId", "" + serverId);

        return getList(params, "https://api.example/appLbs/getComeAcrossList.json");
    }


    public FourTuple<Integer,List<OuyuDataItem>, Boolean, Integer> getListAndUpdateLocation(String gbId,double x, double y, int gender, int serverId) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());

        params.put("gbId", gbId);


        // In this request x is sent as lat and y as lng.
        params.put("lat", "" + x);
        params.put("lng", "" + y);
        params.put("gender", "" + gender);
        params.put("serverId", "" + serverId);

        return getList(params, "https://api.example/appLbs/getComeAcrossListAndUpdate.json");
    }

    private FourTuple<Integer,List<OuyuDataItem>, Boolean, Integer> getList(Map<String, String> params, String url) {
        HttpResult httpResult = null;
        // 日志中不输出登录凭证
        Map<String, String> loggedParams = params == null ? null : new HashMap<String, String>(params);
        if (loggedParams != null) {
            loggedParams.remove("tycredidential");
        }
        Log.d("network_framework", loggedParams == null ? "param null" : loggedParams.toString());
        // Without network, httpResult stays null and the method falls through to return null.
        if(!(HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext()) == false)) {
            httpResult = HttpUpDownUtil.httpGetTY(url, params);
        }
        // A missing result, or any result code other than RES_CODE_SUCC, yields null.
        if (httpResult != null && httpResult.resCode == Constants.RES_CODE_SUCC) {
            List<OuyuDataItem> ouyuDataList = new ArrayList<OuyuDataItem>();
            try {
                JSONObject dataJson = new JSONObject(httpResult.data);
                // point and appLbsList are required, so a response missing either throws and ends
                // in null. isMeetYecha and step fall back to false and 0. An exception from any
                // single entry also discards the whole list.
                int point = dataJson.getInt("point");
                boolean isMeetYecha = dataJson.optBoolean("isMeetYecha", false);
                int yechaStep = dataJson.optInt("step", 0);
                JSONArray dataListJson = dataJson.getJSONArray("appLbsList");
                for (int i = 0; i < dataListJson.length(); i++) {
                    JSONObject data = dataListJson.getJSONObject(i);
                    ouyuDataList.add(parseOuyuDataItem(data));
                }
                // The tuple order is point, list, isMeetYecha, step, matching the FourTuple type
                // parameters.
                return Tuple.tuple(point, ouyuDataList, isMeetYecha, yechaStep);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        return null;
    }

    public HttpResult updateYechaStep(int yechaStep) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
        params.put("step", "" + yechaStep);
        // Unlike the other calls, this one sends without checking network availability.
        return HttpUpDownUtil.httpGetTY("https://api.example/app/lbsgift/updateStep.json", params);
    }

    /**
     * Strings go through getStringNotNull, while sameGameServer, appSex and gbId use the throwing
     * getters. An entry missing one of those three makes the whole getList call return null.
     */
    private OuyuDataItem parseOuyuDataItem(JSONObject person) throws JSONException {
        OuyuDataItem ouyuDataItem = new OuyuDataItem();
        ouyuDataItem.setDistance(JSONUtils.getStringNotNull(person, "distance"));
        ouyuDataItem.setIsSameGameServer(person.getBoolean("sameGameServer"));
        ouyuDataItem.setAppNickName(JSONUtils.getStringNotNull(person, "appNickName"));
        ouyuDataItem.setGameNickName(JSONUtils.getStringNotNull(person, "gameNickName"));
        ouyuDataItem.setServerName(JSONUtils.getStringNotNull(person, "serverName"));
        ouyuDataItem.setSchoolName(JSONUtils.getStringNotNull(person, "schoolName"));
        ouyuDataItem.setAppSex(person.getInt("appSex"));
        ouyuDataItem.setAppSex(person.getInt("appSex"));
        ouyuDataItem.setAppSex(person.getInt("appSex"));
        ouyuDataItem.setAppAvatarUrl(JSONUtils.getStringNotNull(person, "appAvatarUrl"));
        ouyuDataItem.setGbId(person.getString("gbId"));
        // A missing gameStatus becomes 0, which OuyuDataItem.isOnline reports as offline.
        ouyuDataItem.setGameStatus(person.optInt("gameStatus",0));
        List<Integer> cardList = new ArrayList<>();
        // The card array is parsed in its own try, so a missing or non-integer card only shortens
        // this entry's card list and does not drop the entry. Cards read before the failing one
        // are kept.
        try {
            JSONArray cards = person.getJSONArray("card");
            for (int cardIndex = 0; cardIndex < cards.length(); cardIndex++) {
                cardList.add(cards.getInt(cardIndex));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ouyuDataItem.setCards(cardList);
        return ouyuDataItem;
    }
}
