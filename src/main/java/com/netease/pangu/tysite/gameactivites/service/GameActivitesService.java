/*
 * Client for the calendar web service. Each public method builds a parameter map carrying the
 * login cookie as credential, sends it through HttpUpDownUtil.httpGetTY, and either returns the
 * raw HttpResult or parses the body. Before its request, every public method calls
 * tryGetAllGameActivitiesConstants, which fetches the constants endpoint until one fetch succeeds
 * and then stops. getAllActivities and getAllSubscribes pass the body to the ActivityAll and
 * SubscribeAll decoders and report only whether decoding succeeded. The day and multi-subscribe
 * queries return freshly parsed lists, or null on any failure.
 */
package com.netease.pangu.tysite.gameactivites.service;

import com.crashlytics.android.Crashlytics;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.gameactivites.model.Activity;
import com.netease.pangu.tysite.gameactivites.model.ActivityAll;
import com.netease.pangu.tysite.gameactivites.model.ActivityConstants;
import com.netease.pangu.tysite.gameactivites.model.Subscribe;
import com.netease.pangu.tysite.gameactivites.model.SubscribeAll;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameActivitesService {

    private static final String TAG = "GameActivitesService";
    private static final String KEY_TYCREDIDENTIAL = "tycredidential";
    private static final String KEY_TIME = "time";
    private static final String KEY_ACTIVITYID = "activityId";
    private static final String KEY_SERVERID = "serverId";
    private static final String KEY_DEFID = "activityDefinitionId";
    private static final String KEY_STARTTIME = "startTimemil";
    private static final String KEY_ENDTIME = "endTimemil";

    private static GameActivitesService mInstance;
    /**
     * This flag stays false until one constants fetch succeeds, and no code sets it back to false
     * after that.
     */
    private boolean mHasGetActivitiesConstants;

    public static GameActivitesService getInstance() {
        if (mInstance == null) {
            mInstance = new GameActivitesService();
        }
        return mInstance;
    }

    /**
     * Returns true only when the request succeeds and ActivityAll decodes the body. The decoded
     * object is not kept or returned here.
     */
    public boolean getAllActivities() {
        tryGetAllGameActivitiesConstants();
        boolean result = false;
        Map<String, String> req_params = new HashMap<String, String>();
        // Concatenating with "" turns a null cookie into the text "null" instead of putting a null
        // value in the map.
        req_params.put(KEY_TYCREDIDENTIAL, LoginInfo.getInstance().getUrsCookie() + "");
        LogUtil.d(TAG, "getAllActivities");
        HttpResult callBack = HttpUpDownUtil.httpGetTY(
                "https://calendar.example/m/tools/calendar/allActivities.json", req_params);
        // A null result and a non-success code both take the error branch; the log prints "null"
        // in the first case.
        if (callBack != null && callBack.resCode == Constants.RES_CODE_SUCC) {
            ActivityAll ac = ActivityAll.decodeJSONString(callBack.data);
            if (ac != null) {
                result = true;
            }
        } else {
            LogUtil.e(TAG, "getAllActivities fail callBack=" + callBack);
            result = false;
        }
        return result;
    }

    /**
     * The time is sent as a decimal string. The result is null when the request fails or any
     * element fails to parse, and a partly filled list is dropped; an empty "activities" array
     * gives an empty list.
     */
    public List<Activity> getDayActivities(long time) {
        tryGetAllGameActivitiesConstants();
        List<Activity> result = null;
        Map<String, String> req_params = new HashMap<String, String>();
        req_params.put(KEY_TIME, time + "");
        req_params.put(KEY_TYCREDIDENTIAL, LoginInfo.getInstance().getUrsCookie() + "");
        LogUtil.d(TAG, "getDayActivities timemils=" + time);
        HttpResult callBack = HttpUpDownUtil.httpGetTY(
                "https://calendar.example/m/tools/calendar/dayActivities.json", req_params);
        if (callBack != null && callBack.resCode == Constants.RES_CODE_SUCC) {
            result = new ArrayList<Activity>();
            try {
                JSONObject json = new JSONObject(callBack.data);
                JSONArray jarray = json.getJSONArray("activities");
                for (int i = 0; i < jarray.length(); i++) {
                    result.add(Activity.decodeJson(jarray.getJSONObject(i)));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                result = null;
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                result = null;
            }
        } else {
            LogUtil.e(TAG, "getDayActivities fail callBack=" + callBack);
            result = null;
        }
        return result;
    }

    /**
     * On success, SubscribeAll.decodeJSONString has already replaced the shared SubscribeAll
     * instance, so callers read the data through SubscribeAll.getInstance().
     */
    public boolean getAllSubscribes() {
        tryGetAllGameActivitiesConstants();
        boolean result = false;
        Map<String, String> req_params = new HashMap<String, String>();
        req_params.put(KEY_TYCREDIDENTIAL, LoginInfo.getInstance().getUrsCookie() + "");
        LogUtil.d(TAG, "getAllSubscribes");
        HttpResult callBack = HttpUpDownUtil.httpGetTY(
                "https://calendar.example/m/tools/calendar/allSubscribes.json", req_params);
        if (callBack != null && callBack.resCode == Constants.RES_CODE_SUCC) {
            SubscribeAll sa = SubscribeAll.decodeJSONString(callBack.data);
            if (sa != null) {
                result = true;
            }
        } else {
            LogUtil.e(TAG, "getAllSubscribes fail callBack=" + callBack);
            result = false;
        }
        return result;
    }

    /**
     * Expects a body object with a "subscribes" array. Error handling matches getDayActivities:
     * null on failure, never a partial list.
     */
    public List<Subscribe> getDaySubscribes(long time) {
        tryGetAllGameActivitiesConstants();
        List<Subscribe> result = null;
        Map<String, String> req_params = new HashMap<String, String>();
        req_params.put(KEY_TYCREDIDENTIAL, LoginInfo.getInstance().getUrsCookie() + "");
        req_params.put(KEY_TIME, time + "");
        LogUtil.d(TAG, "getDaySubscribes timemils=" + time);
        HttpResult callBack = HttpUpDownUtil.httpGetTY(
                "https://calendar.example/m/tools/calendar/daySubscribes.json", req_params);
        if (callBack != null && callBack.resCode == Constants.RES_CODE_SUCC) {
            result = new ArrayList<Subscribe>();
            try {
                JSONObject json = new JSONObject(callBack.data);
                JSONArray jarray = json.getJSONArray("subscribes");
                for (int i = 0; i < jarray.length(); i++) {
                    result.add(Subscribe.decodeJson(jarray.getJSONObject(i)));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                result = null;
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                result = null;
            }
        } else {
            LogUtil.e(TAG, "getDaySubscribes fail callBack=" + callBack);
            result = null;
        }
        return result;
    }

    /**
     * Returns the raw HttpResult, which may be null, so callers must check resCode themselves. The
     * local SubscribeAll is not updated here.
     */
    public HttpResult addSubscribe(long activityId) {
        tryGetAllGameActivitiesConstants();
        Map<String, String> req_params = new HashMap<String, String>();
        req_params.put(KEY_TYCREDIDENTIAL, LoginInfo.getInstance().getUrsCookie() + "");
        req_params.put(KEY_ACTIVITYID, activityId + "");
        LogUtil.d(TAG, "addSubscribe activityId=" + activityId);
        HttpResult callBack = HttpUpDownUtil.httpGetTY(
                "https://calendar.example/m/tools/calendar/addSubscribe.json", req_params);
        LogUtil.d(TAG, "addSubscribe callBack=" + callBack);
        return callBack;

    }

    /**
     * Like addSubscribe, this only sends the request; removing the entry from SubscribeAll is left
     * to the caller.
     */
    public HttpResult removeSubscribe(long activityId) {
        tryGetAllGameActivitiesConstants();
        Map<String, String> req_params = new HashMap<String, String>();
        req_params.put(KEY_TYCREDIDENTIAL, LoginInfo.getInstance().getUrsCookie() + "");
        req_params.put(KEY_ACTIVITYID, activityId + "");
        LogUtil.d(TAG, "removeSubscribe activityId=" + activityId);
        HttpResult callBack = HttpUpDownUtil.httpGetTY(
                "https://calendar.example/m/tools/calendar/removeSubscribe.json", req_params);
        LogUtil.d(TAG, "removeSubscribe callBack=" + callBack);
        return callBack;
    }

    /**
     * Unlike the day queries, this response body is a top-level JSON array rather than an object
     * wrapping one. The definition id and the start and end times are sent as decimal strings.
     */
    public List<Subscribe> addMultiSubscribe(long defid, long starttime, long endtime) {
        tryGetAllGameActivitiesConstants();
        Map<String, String> req_params = new HashMap<String, String>();
        req_params.put(KEY_TYCREDIDENTIAL, LoginInfo.getInstance().getUrsCookie() + "");
        req_params.put(KEY_DEFID, defid + "");
        req_params.put(KEY_STARTTIME, starttime + "");
        req_params.put(KEY_ENDTIME, endtime + "");
        LogUtil.d(TAG, "addMultiSubscribe defid=" + defid + " starttime=" + starttime + " endtime="
                + endtime);
        HttpResult callBack = HttpUpDownUtil.httpGetTY(
                "https://calendar.example/m/tools/calendar/addMultiSubscribe.json", req_params);
        List<Subscribe> result = null;
        if (callBack != null && callBack.resCode == Constants.RES_CODE_SUCC) {
            result = new ArrayList<Subscribe>();
            try {
                JSONArray json = new JSONArray(callBack.data);
                for (int i = 0; i < json.length(); i++) {
                    result.add(Subscribe.decodeJson(json.getJSONObject(i)));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                result = null;
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                result = null;
            }
        } else {
            LogUtil.e(TAG, "addMultiSubscribe fail callBack=" + callBack);
            result = null;
        }
        return result;
    }

    /**
     * Uses the same update endpoint as removeResultSubscribe; the two differ only in the serverId
     * value they send.
     */
    public HttpResult addResultSubscribe(long id, String serverId) {
        tryGetAllGameActivitiesConstants();
        Map<String, String> req_params = new HashMap<String, String>();
        req_params.put(KEY_TYCREDIDENTIAL, LoginInfo.getInstance().getUrsCookie() + "");
        req_params.put(KEY_ACTIVITYID, id + "");
        req_params.put(KEY_SERVERID, serverId);
        LogUtil.d(TAG, "addResultSubscribe activityId=" + id + " serverId=" + serverId);
        HttpResult callBack = HttpUpDownUtil.httpGetTY("https://calendar.example/m/tools/calendar/updateSubscribeServer.json",
                req_params);
        LogUtil.d(TAG, "addResultSubscribe callBack=" + callBack);
        return callBack;
    }

    /**
     * Sends the batch form of addResultSubscribe, sharing the definition id and time-range keys
     * with addMultiSubscribe, and returns the raw result without parsing it.
     */
    public HttpResult addMultiResultSubscribe(long defid, String serverId, long starttime, long endtime) {
        tryGetAllGameActivitiesConstants();
        Map<String, String> req_params = new HashMap<String, String>();
        req_params.put(KEY_TYCREDIDENTIAL, LoginInfo.getInstance().getUrsCookie() + "");
        req_params.put(KEY_DEFID, defid + "");
        req_params.put(KEY_SERVERID, serverId);
        req_params.put(KEY_STARTTIME, starttime + "");
        req_params.put(KEY_ENDTIME, endtime + "");
        LogUtil.d(TAG, "addMultiResultSubscribe defid=" + defid + " starttime=" + starttime + " endtime="
                + endtime);
        HttpResult callBack = HttpUpDownUtil
                .httpGetTY("https://calendar.example/m/tools/calendar/updateMultiSubscribeServer.json",
                        req_params);
        LogUtil.d(TAG, "addMultiResultSubscribe callBack=" + callBack);
        return callBack;
    }

    public HttpResult removeResultSubscribe(long id) {
        tryGetAllGameActivitiesConstants();
        Map<String, String> req_params = new HashMap<String, String>();
        req_params.put(KEY_TYCREDIDENTIAL, LoginInfo.getInstance().getUrsCookie() + "");
        req_params.put(KEY_ACTIVITYID, id + "");
        // Here serverId is deliberately null, which separates this request from
        // addResultSubscribe, which sends a real value.
        req_params.put(KEY_SERVERID, null);
        LogUtil.d(TAG, "removeResultSubscribe activityId=" + id);
        HttpResult callBack = HttpUpDownUtil.httpGetTY("https://calendar.example/m/tools/calendar/updateSubscribeServer.json",
                req_params);
        LogUtil.d(TAG, "removeResultSubscribe callBack=" + callBack);
        return callBack;
    }

    /**
     * Runs on every public call until one fetch succeeds, so while the constants endpoint keeps
     * failing, each service call makes one extra request first.
     */
    private void tryGetAllGameActivitiesConstants() {
        if (!mHasGetActivitiesConstants) {
            if (getAllGameActivitesConstants() != null) {
                mHasGetActivitiesConstants = true;
            } else {
                mHasGetActivitiesConstants = false;
            }
        }
        return;
    }

    /**
     * Returns the shared ActivityConstants instance when the response parses, and null on a
     * transport or parse failure.
     */
    private ActivityConstants getAllGameActivitesConstants() {
        ActivityConstants result = null;
        Map<String, String> req_params = new HashMap<String, String>();
        req_params.put(KEY_TYCREDIDENTIAL, LoginInfo.getInstance().getUrsCookie() + "");
        LogUtil.d(TAG, "getAllGameActivitesConstants");
        HttpResult callBack = HttpUpDownUtil.httpGetTY(
                "https://calendar.example/m/tools/calendar/constants.json", req_params);
        if (callBack != null && callBack.resCode == Constants.RES_CODE_SUCC) {
            // The parser's boolean only decides whether the shared instance is returned; nothing
            // is built or read from the response here.
            ActivityConstants ac = ActivityConstants.parseNewworkJSON(callBack.data) ?
                    ActivityConstants.getInstance() : null;
            if (ac != null) {
                result = ac;
            }
        } else {
            LogUtil.e(TAG, "getAllGameActivitesConstants fail callBack=" + callBack);
            result = null;
        }
        return result;
    }
}
