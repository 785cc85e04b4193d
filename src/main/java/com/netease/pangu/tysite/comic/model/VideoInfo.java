/*
 * Holds one video's names, description, thumbnail and source address, and turns JSON into these
 * objects. The array parse walks a JSON array and hands each element to the object parse, which
 * copies fields by key. src has a getter but no setter, so it is only filled during parsing.
 */
package com.netease.pangu.tysite.comic.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoInfo implements Serializable {

    private static final long serialVersionUID = 4894673677054429132L;

    private String videoName;

    private String shortName;

    private String description;

    private String thumbnail;

    private String src;

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getSrc() {
        return src;
    }

    /**
     * Returns null for empty input or when the text is not a valid JSON array. Elements that are
     * not objects give null from optJSONObject and are skipped, so a three-element array holding
     * one number yields a list of two.
     */
    public static List<VideoInfo> parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        List<VideoInfo> videos = null;
        JSONArray array;
        try {
            array = new JSONArray(json);
            videos = new ArrayList<VideoInfo>();
            int size = array.length();
            VideoInfo video;
            for (int index = 0; index < size; index++) {
                video = parse(array.optJSONObject(index));
                if (video != null) {
                    videos.add(video);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The list is cleared and dropped so that a failure yields null rather than a partly
            // filled list.
            if (videos != null) {
                videos.clear();
            }
            videos = null;
        }

        return videos;
    }

    /**
     * Absent keys become empty strings through optString, so a returned VideoInfo has no null
     * string fields.
     */
    public static VideoInfo parse(JSONObject object) {
        if (object == null) {
            return null;
        }

        VideoInfo video = null;
        try {
            video = new VideoInfo();
            video.description = object.optString("description");
            video.shortName = object.optString("shortName");
            video.videoName = object.optString("videoName");
            // The JSON key poster fills the thumbnail field, while the other keys match their
            // field names.
            video.thumbnail = object.optString("poster");
            video.src = object.optString("src");

        } catch (Exception e) {
            e.printStackTrace();
            video = null;
        }

        return video;
    }
}
