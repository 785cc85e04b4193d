/*
 * Fetches the signed-in user's point tasks, point history and award history from the server, and
 * claims the points for a task. Every request sends the login cookie as the credential parameter
 * through HttpUpDownUtil.httpGetTY. Three methods parse the response data into model objects and
 * return null when the result is missing, has a non-zero resCode or fails to parse, while
 * getPoints hands back the raw HttpResult for the caller to inspect.
 */
package com.netease.pangu.tysite.service.http;

import com.netease.pangu.tysite.po.HttpResult;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.points.AwardRecord;
import com.netease.pangu.tysite.po.points.PointRecordAll;
import com.netease.pangu.tysite.po.points.PointTaskAll;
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

    /**
     * Creates the single shared instance on the first call; the class holds no other state, so
     * every caller works with the same helper.
     */
    public static PointsService getInstance(){
        if(mInstance == null){
            mInstance = new PointsService();
        }
        return mInstance;
    }


    public PointTaskAll getPointTasks(){

        PointTaskAll pointTaskAll = null;
        Map<String, String> queryMap = new HashMap<>();
        // Concatenating with an empty string turns a null cookie into the text "null" rather than
        // dropping the parameter.
        queryMap.put("tycredidential", LoginInfo.getInstance().getUrsCookie()+"");
        HttpResult httpResult = HttpUpDownUtil.httpGetTY("https://hd.game.example/m/points/tasks.json", queryMap);
        if(httpResult != null && httpResult.resCode == 0){
            try {
                pointTaskAll = PointTaskAll.parsePointTask(new JSONObject( httpResult.data));
            } catch(JSONException e){
                e.printStackTrace();
            }

        }

        return pointTaskAll;


    }

    /**
     * Returns the raw result, possibly null, so the caller decides from resCode and data whether
     * the task's points were granted.
     */
    public HttpResult getPoints(int taskid){
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("tycredidential", LoginInfo.getInstance().getUrsCookie()+"");
        queryMap.put("taskId", taskid+"");
        HttpResult httpResult = HttpUpDownUtil.httpGetTY("https://hd.game.example/m/points/gettaskpoints.json", queryMap);

        return httpResult;

    }

    /**
     * The argument order is limit, then offset; both are sent as decimal strings, so limit 20 and
     * offset 40 become "20" and "40".
     */
    public PointRecordAll getPointRecord(int limit, int offset){


        PointRecordAll pointRecordAll = null;
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("tycredidential", LoginInfo.getInstance().getUrsCookie()+"");
        queryMap.put("limit", limit+"");
        queryMap.put("offset", offset+"");
        HttpResult httpResult = HttpUpDownUtil.httpGetTY("https://hd.game.example/m/points/pointrecords.json", queryMap);
        if(httpResult != null && httpResult.resCode == 0){
            try {
                pointRecordAll = PointRecordAll.parsePointRecords(new JSONObject( httpResult.data));
            } catch(JSONException e){
                e.printStackTrace();
            }

        }

        return pointRecordAll;
    }

    public List<AwardRecord> getAwardRecord(int limit, int offset){

        List<AwardRecord> records = null;
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("tycredidential", LoginInfo.getInstance().getUrsCookie()+"");
        queryMap.put("limit", limit+"");
        queryMap.put("offset", offset+"");
        HttpResult httpResult = HttpUpDownUtil.httpGetTY("https://hd.game.example/m/points/getAwardList.json", queryMap);
        if(httpResult != null && httpResult.resCode == 0){
            try {
                // The list is created inside the try, so a successful response with an empty
                // awardList yields an empty list, not null.
                records = new ArrayList<>();
                JSONObject json = new JSONObject(httpResult.data);
                JSONArray list = json.getJSONArray("awardList");
                for(int i=0; i< list.length(); i++){
                    AwardRecord record = new AwardRecord();
                    JSONObject j= list.getJSONObject(i);
                    // Each entry must carry issuedTime, awardCode and awardName; a missing or
                    // mistyped field throws and aborts the whole list.
                    record.setTime(j.getLong("issuedTime"));
                    record.setCode(j.getString("awardCode"));
                    record.setGoodsName(j.getString("awardName"));
                    records.add(record);
                }

            } catch(JSONException e){
                e.printStackTrace();
                // Discards any entries already parsed, so callers get either the full page or
                // null, never a partial list.
                records = null;
            }

        }

        return records;
    }
}
