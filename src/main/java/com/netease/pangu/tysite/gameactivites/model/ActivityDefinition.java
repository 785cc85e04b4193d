/*
 * Describes an activity shared by its daily runs: its names, its daily time window and reminder
 * time as strings, and integer code lists for game types, tags and props, plus a map of level text
 * per type. decodeJson reads it from the activityDefinition object nested in an Activity's JSON,
 * and Activity's prop checks scan the props list built here.
 */
package com.netease.pangu.tysite.gameactivites.model;

import com.netease.pangu.tysite.utils.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动定义
 *
 */
public class ActivityDefinition {
    /**
    id 	Long 	活动ID
    sort 	int 	活动分类
    name 	String 	活动名称
    description 	String 	活动描述
    serverNameShowContent 	String */

    public long id;
    public int sort;
    public String name;
    public String description;
    public String serverNameShowContent;

    /**
    participateType 	int 	行为触发类型
    startTime 	String 	每日活动开始时间
    endTime 	String 	每日活动结束时间
    startTimeForRemind 	String 	订阅开始时间
    types 	int[] 	游戏种类 */

    public int participateType;
    public String startTime;
    public String endTime;
    public String startTimeForRemind;
    public List<Integer> types;
    /**
     * Maps a type code to level text, decoded from the typeLvs object, whose names are integer
     * strings.
     */
    public Map<Integer,String> typeLvs;

    /**
    tags 	int[] 	活动标签
    props */
    public List<Integer> tags;
    public List<Integer> props;

    public static ActivityDefinition decodeJson(JSONObject jsonActivityDefObject) throws JSONException,
            NumberFormatException {
        // The collections are created first, so a decoded definition never has null lists, even
        // when the JSON arrays are empty.
        ActivityDefinition result=new ActivityDefinition();

        result.types=new ArrayList<Integer>();
        result.typeLvs=new HashMap<Integer,String>();
        result.tags=new ArrayList<Integer>();
        result.props=new ArrayList<Integer>();

        // Every key is required; a missing one throws JSONException and no definition is returned.
        result.id = jsonActivityDefObject.getLong("id");
        result.sort = jsonActivityDefObject.getInt("sort");
        result.name = jsonActivityDefObject.getString("name");
        result.description = jsonActivityDefObject.getString("description");
        result.serverNameShowContent = jsonActivityDefObject.getString("serverNameShowContent");
        result.participateType = jsonActivityDefObject.getInt("participateType");
        result.startTime = jsonActivityDefObject.getString("startTime");
        result.endTime = jsonActivityDefObject.getString("endTime");
        result.startTimeForRemind = jsonActivityDefObject.getString("startTimeForRemind");

        JSONArray jsonTypes = jsonActivityDefObject.getJSONArray("types");
        for (int i = 0; i < jsonTypes.length(); i++) {
            int oneType = jsonTypes.getInt(i);
            result.types.add(oneType);
        }

        JSONArray jsonTags = jsonActivityDefObject.getJSONArray("tags");
        for (int i = 0; i < jsonTags.length(); i++) {
            int oneTag = jsonTags.getInt(i);
            result.tags.add(oneTag);
        }

        JSONArray jsonProps = jsonActivityDefObject.getJSONArray("props");
        for (int i = 0; i < jsonProps.length(); i++) {
            int oneProp = jsonProps.getInt(i);
            result.props.add(oneProp);
        }

        JSONObject jsonLvs = jsonActivityDefObject.getJSONObject("typeLvs");
        Iterator<String> typeLvsIt = jsonLvs.keys();
        while (typeLvsIt.hasNext()) {
            String key = typeLvsIt.next();
            String value = jsonLvs.getString(key).toString();
            // A non-numeric name such as "x" throws NumberFormatException, which decodeJson passes
            // on to its caller.
            result.typeLvs.put(Integer.parseInt(key),value);
        }

        return result;
    }

    public static JSONObject encodeJson(ActivityDefinition activityDef) throws JSONException, IllegalAccessException,
            IllegalArgumentException {
        return JSONUtils.encodeObjectToJson(activityDef);
    }

    public String toString(){
        // For example id 12, name N, description D and content C gives "12_N_D_C".
        return id+"_"+name+"_"+description+"_"+serverNameShowContent;
    }
}
