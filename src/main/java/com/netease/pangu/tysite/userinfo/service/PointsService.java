/*
 * Client for the points system of the signed-in player: it lists point tasks, claims points for a
 * task, and pages through point and award records. Each call sends the login cookie as
 * tycredidential. The list-type calls parse the body only on a success result code and return null
 * on any failure. The result of a claim is passed back raw to the caller. None of these calls
 * checks network availability first.
 */
package com.netease.pangu.tysite.userinfo.service;

import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.userinfo.model.AwardRecord;
import com.netease.pangu.tysite.userinfo.model.PointRecordAll;
import com.netease.pangu.tysite.userinfo.model.PointTaskAll;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointsService {
    private static PointsService mInstance;

    public static PointsService getInstance() {
        if (mInstance == null) {
            mInstance = new PointsService();
        }
        return mInstance;
    }

    /**
     * Hands parsing of the whole response object to PointTaskAll; a JSON error is printed and null
     * is returned, the same as for a failed request.
     */
    public PointTaskAll getPointTasks() {
        PointTaskAll pointTaskAll = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("tycredidential", LoginInfo.getInstance().getUrsCookie() + "");
        HttpResult callBackTask = HttpUpDownUtil.httpGetTY("https://api.game.example/m/points/tasks.json", params);
        if (callBackTask != null && callBackTask.resCode == Constants.RES_CODE_SUCC) {
            try {
                JSONObject object = new JSONObject(callBackTask.data);
                pointTaskAll = PointTaskAll.parsePointTask(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return pointTaskAll;
    }

    public HttpResult getPoints(int taskId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tycredidential", LoginInfo.getInstance().getUrsCookie() + "");
        // The task id is sent as decimal text, so 7 becomes "7".
        params.put("taskId", taskId + "");
        return HttpUpDownUtil.httpGetTY("https://api.game.example/m/points/gettaskpoints.json", params);
    }

    /**
     * Pages by limit and offset. For example, limit 20 with offset 40 skips the first 40 records
     * and asks for the next 20. Null means the request failed or the body could not be parsed.
     */
    public PointRecordAll getPointRecord(int limit, int offset) {
        PointRecordAll pointRecordAll = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("tycredidential", LoginInfo.getInstance().getUrsCookie() + "");
        params.put("limit", limit + "");
        params.put("offset", offset + "");
        HttpResult callBack = HttpUpDownUtil.httpGetTY("https://api.game.example/m/points/pointrecords.json", params);
        if (callBack != null && callBack.resCode == Constants.RES_CODE_SUCC) {
            try {
                JSONObject object = new JSONObject(callBack.data);
                pointRecordAll = PointRecordAll.parsePointRecords(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return pointRecordAll;
    }

    public List<AwardRecord> getAwardRecord(int limit, int offset) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tycredidential", LoginInfo.getInstance().getUrsCookie() + "");
        params.put("limit", limit + "");
        params.put("offset", offset + "");
        HttpResult callBack = HttpUpDownUtil.httpGetTY("https://api.game.example/m/points/getAwardList.json", params);
        List<AwardRecord> list = null;
        if (callBack != null && callBack.resCode == Constants.RES_CODE_SUCC) {
            // The list is created only after a success code, so null still means failure, while an
            // empty awardList gives an empty list.
            list = new ArrayList<AwardRecord>();
            try {
                JSONObject object = new JSONObject(callBack.data);
                JSONArray array = object.getJSONArray("awardList");
                for (int i = 0; i < array.length(); i++) {
                    AwardRecord record = new AwardRecord();
                    JSONObject rObject = array.getJSONObject(i);
                    // Each entry must have issuedTime, awardCode and awardName; any missing key
                    // throws and ends the loop.
                    record.setTime(rObject.getLong("issuedTime"));
                    record.setCode(rObject.getString("awardCode"));
                    record.setGoodsName(rObject.getString("awardName"));
                    list.add(record);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Discards the records already added, so a partly parsed page is never returned.
                list = null;
            }
        }
        return list;
    }
}
