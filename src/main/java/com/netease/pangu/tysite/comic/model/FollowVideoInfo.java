/*
 * Builds a serializable bundle of video-page content from one JSON string. parse reads an ad
 * thumbnail, three NewsInfo lists through NewsInfoService and a VideoInfo list through
 * VideoInfo.parse. lastPosition starts at the video count and can later be moved with
 * setLastPosition, and its getter never returns a negative value.
 */
package com.netease.pangu.tysite.comic.model;

import android.support.annotation.Size;
import android.text.TextUtils;

import com.netease.pangu.tysite.news.model.NewsInfo;
import com.netease.pangu.tysite.news.service.NewsInfoService;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class FollowVideoInfo implements Serializable {

    private static final long serialVersionUID = -7109868554944686735L;

    private String adThumbnail;

    private List<NewsInfo> lectures;

    private List<NewsInfo> otherVideos;

    private List<VideoInfo> videos;

    private List<NewsInfo> characters;

    private int lastPosition;

    /**
     * Returns null for null or empty input, and also when any step throws, so callers get either a
     * fully built object or nothing. Keys that are absent become empty strings through optString
     * before they reach the sub-parsers.
     */
    public static FollowVideoInfo parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        FollowVideoInfo videos = null;
        try {
            videos = new FollowVideoInfo();
            JSONObject object = new JSONObject(json);
            videos.adThumbnail = object.optString("ad");
            videos.lectures = NewsInfoService.parseNewsInfo(object.optString("tydjt"), "dmzx", false);
            videos.otherVideos = NewsInfoService.parseNewsInfo(object.optString("xgsp"), "dmzx", false);
            videos.videos = VideoInfo.parse(object.optString("donghuaUrl"));
            videos.characters = NewsInfoService.parseNewsInfo(object.optString("rwjs"), "dmzx", false);
            // With three parsed videos lastPosition becomes 3, one past the last index; a null
            // video list gives 0.
            videos.lastPosition = videos.videos != null ? videos.videos.size() : 0;

        } catch (Exception e) {
            e.printStackTrace();
            videos = null;
        }
        return videos;
    }

    public String getAdThumbnail() {
        return adThumbnail;
    }

    public List<NewsInfo> getLectures() {
        return lectures;
    }

    public List<NewsInfo> getCharacters() {
        return characters;
    }

    public List<NewsInfo> getOtherVideos() {
        return otherVideos;
    }

    public List<VideoInfo> getVideos() {
        return videos;
    }

    @Size(min = 0)
    public int getLastPosition() {
        // Clamps stored negatives to zero, so setLastPosition(-2) reads back as 0.
        return lastPosition < 0 ? 0 : lastPosition;
    }

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }
}
