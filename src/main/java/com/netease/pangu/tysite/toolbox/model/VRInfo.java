/*
 * Describes one VR video offered in four resolution tiers, each with a size label and a URL, and
 * picks the tier that suits the current screen. parseVRInfo fills the two parallel arrays from the
 * JSON keys "640", "960", "1024" and "2048". The public getters measure the screen and apply the
 * same thresholds, so for a given screen the returned size and URL come from the same tier.
 * Equality depends only on the URL array.
 */
package com.netease.pangu.tysite.toolbox.model;

import android.os.Build;
import android.util.DisplayMetrics;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.utils.StringUtil;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class VRInfo implements Serializable{
    /**
     * Number of tiers; both arrays are indexed 0 to 3 in the key order used by getVideoKey.
     */
    public static final int VR_VIDEO_SORT_COUNT =  4;
    private static final long serialVersionUID = 6558142220833310914L;
    private String videoName;
    private String posterUrl;
    private String[] videoSize;
    private String[] videoUrl;
    public VRInfo() {
        super();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VRInfo vrInfo = (VRInfo) o;
        return Arrays.equals(videoUrl, vrInfo.videoUrl);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(videoUrl);
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    /**
     * Both setters expect arrays of VR_VIDEO_SORT_COUNT entries, because tier selection reads up
     * to index 3.
     */
    public void setVideoSize(String[] videoSize) {
        this.videoSize = videoSize;
    }

    public void setVideoUrl(String[] videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * The height adds the navigation bar height to the display metrics height, giving the full
     * screen height used to choose a tier.
     */
    public String getVideoSize()
    {
        DisplayMetrics dm = SystemContext.getInstance().getSystemMetric();
        return getVideoSize(dm.widthPixels,dm.heightPixels+SystemContext.getInstance().getNavigationBarHeight());
    }
    public String getVideoUrl()
    {
        DisplayMetrics dm = SystemContext.getInstance().getSystemMetric();
        return getVideoUrl(dm.widthPixels, dm.heightPixels+SystemContext.getInstance().getNavigationBarHeight());
    }

    /**
     * The listed device models always get tier 3. Otherwise the first threshold that either
     * dimension falls below wins. For example, 1080 wide and 1794 + 126 = 1920 high passes the
     * first test (neither is below 1920 or 960) and fails the second (1920 < 2048), giving index
     * 1.
     */
    private String getVideoSize(int width, int height) {
        if(StringUtil.equals("E6883",Build.MODEL) || Build.MODEL.startsWith("SM-G930") || Build.MODEL.startsWith("SM-G920") || Build.MODEL.startsWith("SM-N920"))
            return videoSize[3];
        if(height < 1920 || width < 960)
            return videoSize[0];
        if(height < 2048 || width < 1024)
            return videoSize[1];
        if(height < 4096 || width < 2048)
            return videoSize[2];
        return videoSize[3];
    }

    private String getVideoUrl(int width, int height) {
        if(StringUtil.equals("E6883",Build.MODEL) || Build.MODEL.startsWith("SM-G930") || Build.MODEL.startsWith("SM-G920") || Build.MODEL.startsWith("SM-N920"))
            return videoUrl[3];
        if(height < 1920 || width < 960)
            return videoUrl[0];
        if(height < 2048 || width < 1024)
            return videoUrl[1];
        if(height < 4096 || width < 2048)
            return videoUrl[2];
        return videoUrl[3];
    }

    /**
     * Throws JSONException when videoName, imageUrl, any of the four tier objects, or a tier's
     * size or videoUrl is missing; no partly filled instance is returned.
     */
    public static VRInfo parseVRInfo(JSONObject json) throws JSONException {
        VRInfo vrInfo = new VRInfo();
        vrInfo.videoName = json.getString("videoName");
        vrInfo.posterUrl = json.getString("imageUrl");
        vrInfo.videoSize = new String[VR_VIDEO_SORT_COUNT];
        vrInfo.videoUrl = new String[VR_VIDEO_SORT_COUNT];
        for(int i = 0; i < VR_VIDEO_SORT_COUNT; ++i) {
            JSONObject jObject = json.getJSONObject(getVideoKey(i));
            vrInfo.videoSize[i] = jObject.getString("size");
            vrInfo.videoUrl[i] = jObject.getString("videoUrl");
        }
        return vrInfo;
    }

    /**
     * Indexes 0 to 3 map to the keys "640", "960", "1024" and "2048"; any other index falls back
     * to "640".
     */
    private static String getVideoKey(int sort) {
        switch(sort) {
            case 0:
                return "640";
            case 1:
                return "960";
            case 2:
                return "1024";
            case 3:
                return "2048";
        }
        return "640";
    }

}
