/*
 * Parses a JSON payload into a flat list of Channel entries, each pairing an integer type with a
 * description string. The public constructor also takes a gbId, but parse uses the private
 * two-argument one, so parsed channels never carry a gbId.
 */
package com.netease.pangu.tysite.toolbox.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Channel implements Serializable{

    public static final int TYPE_FRIEND = 0;

    private static final long serialVersionUID = 6368790219241282032L;

    private int type;
    private String description;
    private String gbId;

    public Channel(int type,String gbId,String description) {
        this.type = type;
        this.description = description;
        this.gbId = gbId;
    }

    private Channel(int type,String description) {
        this.type = type;
        this.description = description;
    }

    public int getType() {
        return type;
    }

    public String getGbId() {
        // Returns the string "0" in place of a null or empty gbId, so every channel built by parse
        // reports "0".
        return TextUtils.isEmpty(gbId)?"0":gbId;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Expects {"pindaoMap": [ {"<type>": "<description>", ...}, ... ]}. Every non-empty key of
     * every array object becomes one Channel, so {"0":"a","1":"b"} yields two. Empty input, a
     * missing array or a JSONException returns the list built so far, which may be empty but is
     * never null.
     */
    public static List<Channel> parse(String content) {
        List<Channel> list = new ArrayList<>();
        if(!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                JSONArray jsonArray = jsonObject.optJSONArray("pindaoMap");
                if(jsonArray != null) {
                    int length = jsonArray.length();
                    for(int i=0;i<length;i++) {
                        JSONObject obj = jsonArray.optJSONObject(i);
                        Iterator<String> iterator = obj.keys();
                        while(iterator.hasNext()) {
                            String key = iterator.next();
                            if(!TextUtils.isEmpty(key)) {
                                list.add(new Channel(Integer.valueOf(key),obj.getString(key)));
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
