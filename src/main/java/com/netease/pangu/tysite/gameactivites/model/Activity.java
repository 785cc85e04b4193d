/*
 * Holds one scheduled run of an activity on a given day, decoded from a server JSON object
 * together with its nested ActivityDefinition. The status and prop constants are the codes the
 * server sends. hasActivityOver compares status, and the two hasProp methods scan the definition's
 * props list for a code. encodeJson writes the object back in the shape decodeJson reads, which is
 * how ActivityAll caches activities on disk.
 */
package com.netease.pangu.tysite.gameactivites.model;

import com.netease.pangu.tysite.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动
 *
 */
public class Activity {
    public static final int ACTIVITY_STATUS_NOT_OVER=1;
    public static final int ACTIVITY_STATUS_OVER=2;
    public static final int ACTIVITY_STATUS_RUNNING=3;

    public static final int ACTIVITY_PROP_SUBSCRIBE=1; //订阅
    public static final int ACTIVITY_PROP_RESULT=2; //可以查看结算
    /**
    id 	Long 	活动id
    definitionId 	Long 	活动定义
    startTime 	Long 	活动开始时间
    endTime 	Long 	活动结束时间
    date 	Long 	开始日期 00:00:00
    detailUrl 	String 	详情链接地址
    resultUrl 	String 	结算链接地址
    status 	int 	活动状态,2:  活动已经结束
    activityDefinition 	Object 	具体的活动*/

    public long id;
    public long definitionId;
    public long startTime;
    public long endTime;
    public long date; // 所在日期,00:00:00的时间
    public String detailUrl;
    public String resultUrl;
    public int status;

    public ActivityDefinition  activityDefinition;

    /**
     * 是否有订阅选项
     */
    public boolean hasPropSubscribe(){
        // Needs activityDefinition to be set, which decodeJson always does, along with a non-null
        // props list; an empty list gives false.
        boolean result=false;

        for(int item:activityDefinition.props){
            if(item==ACTIVITY_PROP_SUBSCRIBE){
                result=true;
                break;
            }
        }

        return result;
    }

    /**
     * Same scan as hasPropSubscribe, looking for the result code 2 instead.
     */
    public boolean hasPropResult(){
        boolean result=false;

        for(int item:activityDefinition.props){
            if(item==ACTIVITY_PROP_RESULT){
                result=true;
                break;
            }
        }

        return result;
    }

    /**
     * 活动是否结束
     */
    public boolean hasActivityOver(){
        return status==ACTIVITY_STATUS_OVER;
    }


    /**
     * 从json解析出
     */
    public static Activity decodeJson(JSONObject jsonObject) throws JSONException,
            NumberFormatException{
        // Each getX call throws JSONException when its key is missing or has the wrong type, so a
        // partial object yields no Activity at all.
        Activity result=new Activity();
        result.id=jsonObject.getLong("id");
        result.definitionId=jsonObject.getLong("definitionId");
        result.startTime=jsonObject.getLong("startTime");
        result.endTime=jsonObject.getLong("endTime");
        result.date=jsonObject.getLong("date");
        result.detailUrl=jsonObject.getString("detailUrl");
        result.resultUrl=jsonObject.getString("resultUrl");
        result.status=jsonObject.getInt("status");

        JSONObject jsonActivityDefObject=jsonObject.getJSONObject("activityDefinition");
        result.activityDefinition=ActivityDefinition.decodeJson(jsonActivityDefObject);

        return result;
    }

    public static JSONObject encodeJson(Activity activity) throws JSONException,
            IllegalAccessException, IllegalArgumentException {
        JSONObject jsonObjectActivity=JSONUtils.encodeObjectToJson(activity);

        // Overwrites the activityDefinition key with the definition encoded on its own, giving the
        // nested object that decodeJson reads back with getJSONObject.
        jsonObjectActivity.put("activityDefinition",
                JSONUtils.encodeObjectToJson(activity.activityDefinition));
        return jsonObjectActivity;
    }

    public String toString(){
        // For example definitionId 7 with a definition of id 12, name N, description D and content
        // C gives "7_12_N_D_C".
        return definitionId+"_"+activityDefinition;
    }
}
