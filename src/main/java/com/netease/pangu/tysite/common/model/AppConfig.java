/*
 * Holds app-wide settings read from a JSON string by parse, and is Serializable so the whole
 * object can be stored or passed on. parse fills each field from optional keys with defaults. It
 * returns null for empty input or for text that is not valid JSON. Equality compares only the yuba
 * URL and title.
 */
package com.netease.pangu.tysite.common.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class AppConfig implements Serializable{

    private static final long serialVersionUID = -4340999771579298599L;

    /**
     * Null or empty means the yuba feature reads as off in isYubaTurnOn.
     */
    private String yubaUrl;
    private String yubaTitle;
    private long yukaRefreshInterval;
    private boolean shouldClearCookies;
    private boolean bindPhoneEntryVisible;
    private String yunchuiUrl;
    private String yunchuiTitle;

    private void setYubaUrl(String yubaUrl) {
        this.yubaUrl = yubaUrl;
    }

    public String getYubaUrl() {
        return yubaUrl;
    }

    /**
     * True for any non-empty URL; when the yubashuonew object is absent the URL stays null, which
     * counts as off.
     */
    public boolean isYubaTurnOn() {
        return !TextUtils.isEmpty(yubaUrl);
    }

    public void setYubaTitle(String yubaTitle){
        this.yubaTitle = yubaTitle;
    }

    public void setYukaRefreshInterval(long yukaRefreshInterval){
        this.yukaRefreshInterval = yukaRefreshInterval;
    }

    public long getYukaRefreshInterval(){
        return yukaRefreshInterval;
    }

    public void setShouldClearCookies(boolean shouldClearCookies) {
        this.shouldClearCookies = shouldClearCookies;
    }

    public boolean shouldClearCookies() {
        return shouldClearCookies;
    }

    public boolean isBindPhoneEntryVisible() {
        return bindPhoneEntryVisible;
    }

    public String getYubaTitle() {
        return yubaTitle;
    }

    public String getYunchuiUrl() {
        return yunchuiUrl;
    }

    public String getYunchuiTitle() {
        return yunchuiTitle;
    }

    public static AppConfig parse(String appConfig){
        if(!TextUtils.isEmpty(appConfig)) {
            try {
                AppConfig appConfigObject = new AppConfig();
                JSONObject appConfigJson = new JSONObject(appConfig);
                // optJSONObject returns null for a missing key or a non-object value, so the yuba
                // fields stay null instead of making parse fail.
                JSONObject yubaConfig = appConfigJson.optJSONObject("yubashuonew");
                if (yubaConfig != null) {
                    // optString gives an empty string when url or title is missing inside the
                    // object, which turns yuba off just as a null would.
                    appConfigObject.setYubaUrl(yubaConfig.optString("url"));
                    appConfigObject.setYubaTitle(yubaConfig.optString("title"));
                }
                // Handled like yubashuonew: if the object is missing, the URL and title stay null.
                JSONObject yunchuiRank = appConfigJson.optJSONObject("yunchui_rank");
                if(yunchuiRank!=null){
                    appConfigObject.yunchuiUrl = yunchuiRank.optString("url");
                    appConfigObject.yunchuiTitle = yunchuiRank.optString("title");
                }
                // A missing or non-numeric interval becomes 0.
                appConfigObject.yukaRefreshInterval = appConfigJson.optLong("yuka_refresh_interval");
                // The JSON key says hidden, so its value is inverted; when the key is absent the
                // entry is visible.
                appConfigObject.bindPhoneEntryVisible = !appConfigJson.optBoolean("bind_phone_entry_hidden", false);
                // Defaults to true, so cookies are cleared unless the JSON sets this to false.
                appConfigObject.shouldClearCookies = appConfigJson.optBoolean("shouldClearCookies", true);

                return appConfigObject;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof AppConfig && TextUtils.equals(yubaUrl, ((AppConfig) o).getYubaUrl()) && TextUtils.equals(yubaTitle, ((AppConfig) o).getYubaTitle()));
    }
}
