/*
 * Records a user's subscription to one activity run, decoded from server JSON;
 * ActivityAll.getActivity finds the matching Activity by its date and activityId.
 */
package com.netease.pangu.tysite.gameactivites.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Subscribe {
    public long id;
    public long activityId;
    public String urs;
    public long date;
    public String serverId;

    public static Subscribe decodeJson(JSONObject jsonSubscribeObject) throws JSONException{
        Subscribe result=new Subscribe();
        result.id=jsonSubscribeObject.getLong("id");
        result.activityId = jsonSubscribeObject.getLong("activityId");
        result.urs = jsonSubscribeObject.getString("urs");
        result.date = jsonSubscribeObject.getLong("date");
        result.serverId = jsonSubscribeObject.getString("serverId");

        // The text null in any letter case, or an empty string, becomes Java null, so callers only
        // need to test for null.
        if(result.serverId.equalsIgnoreCase("null")||result.serverId.equalsIgnoreCase("")){
            result.serverId=null;
        }

        return result;
    }
}
