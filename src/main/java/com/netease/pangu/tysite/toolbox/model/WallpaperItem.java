/*
 * Holds the poster and thumbnail URLs of one wallpaper and parses a JSON array of them.
 */
package com.netease.pangu.tysite.toolbox.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallpaperItem implements Serializable{

    private static final long serialVersionUID = 2367364045922912205L;

    public String poster;
    public String thumbnail;

    /**
     * A null array gives null rather than an empty list. Non-object elements are skipped, and a
     * missing poster or thumbnail becomes "" through optString.
     */
    public static List<WallpaperItem> parse(JSONArray jsonArray) {
        List<WallpaperItem> items = null;
        if(jsonArray != null) {
            items = new ArrayList<>();
            int lenght = jsonArray.length();
            for(int i=0;i<lenght;i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                if(obj != null) {
                    WallpaperItem item = new WallpaperItem();
                    item.poster = obj.optString("poster");
                    item.thumbnail = obj.optString("thumbnail");
                    items.add(item);
                }
            }
        }
        return items;
    }
}
