/*
 * Holds one chronicle entry received as JSON. It pairs an app-side user (nickname, avatar, sex)
 * with a game-side role (nickname, avatar, gbId, server, school), plus content, message count and
 * time. parse copies each JSON value in as a string, and the numeric getters convert it on every
 * call, turning an empty or absent value into 0. getUserInfo and getRoleInfo split the stored
 * fields into new UserInfo and RoleInfo objects for the rest of the app.
 */
package com.netease.pangu.tysite.role.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;

import java.io.Serializable;

import org.json.JSONObject;

public class EventChronicle implements Serializable {

    /**
     * Every field keeps the raw string from the JSON, and numeric meaning is applied only in the
     * getters, so no setter validates its input.
     */
    private String id;
    private String serverId;
    private String serverName;
    private String schoolId;
    private String schoolName;
    private String msgCount;
    private String content;
    private String gameNickName;
    private String gameAvatarUrl;
    private String appNickName;
    private String appAvatarUrl;
    private String time;
    private String gbId;
    private String appSex;
    /**
     * A fixed version id lets Java serialization accept instances written by another build of this
     * class, as long as its fields are compatible.
     */
    private static final long serialVersionUID = 5336266745417313275L;

    /**
     * Parsed on every call: an id of "1024" gives 1024L, while null or "" gives 0.
     */
    public long getId() {
        return convertToLong(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGbId() {
        return gbId;
    }

    public void setGbId(String gbId) {
        this.gbId = gbId;
    }

    //获取并转化时间
    public long getTime() {
        return convertToLong(time);
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setAppAvatarUrl(String appAvatarUrl) {
        this.appAvatarUrl = appAvatarUrl;
    }

    public String getAppAvatarUrl() {
        return appAvatarUrl;
    }

    public String getAppNickName() {
        return appNickName;
    }
    public void setAppNickName(String appNickName) {
        this.appNickName = appNickName;
    }

    public int getAppSex() {
        return convertToInt(this.appSex);
    }

    public void setAppSex(String appSex) {
        this.appSex = appSex;
    }
    public String getGameAvatarUrl() {
        return gameAvatarUrl;
    }

    public void setGameAvatarUrl(String gameAvatarUrl) {
        this.gameAvatarUrl = gameAvatarUrl;
    }

    public String getGameNickName() {
        return gameNickName;
    }

    public void setGameNickName(String gameNickName) {
        this.gameNickName = gameNickName;
    }

    public int getSchoolId() {
        return convertToInt(this.schoolId);
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public int getServerId() {
        return convertToInt(this.serverId);
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMsgCount() {
        return convertToInt(this.msgCount);
    }

    public void setMsgCount(String msgCount) {
        this.msgCount = msgCount;
    }

    /**
     * Both null and empty map to 0, which also covers keys missing from the JSON, because parse
     * stores "" for them through optString. Other non-numeric text such as "abc" makes
     * Integer.valueOf throw NumberFormatException to whoever called the getter.
     */
    private static int convertToInt(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        } else {
            return Integer.valueOf(str);
        }
    }

    /**
     * Follows the same rule as convertToInt but with long range, which id and time use so that
     * values such as 1500000000000 fit.
     */
    private static long convertToLong(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        return Long.valueOf(str);
    }
    /**
     * Builds a new UserInfo on each call from the app-side fields only; gender goes through
     * getAppSex, so a missing appSex becomes 0.
     */
    @NonNull
    public UserInfo getUserInfo(){
        UserInfo userInfo = new UserInfo();
        userInfo.setNickname(this.appNickName);
        userInfo.setGender(getAppSex());
        userInfo.setAvatar(this.appAvatarUrl);
        return userInfo;
    }

    /**
     * Builds a new RoleInfo on each call from the game-side fields; the server id is passed on as
     * its raw string, while the school id is first converted to an int.
     */
    @NonNull
    public RoleInfo getRoleInfo(){
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setPlayerName(this.gameNickName);
        roleInfo.setGbId(this.gbId);
        roleInfo.setHeadSnapshot(this.gameAvatarUrl);
        roleInfo.setServerName(this.serverName);
        roleInfo.setServer(this.serverId);
        roleInfo.setSchool(getSchoolId());
        roleInfo.setSchoolName(this.schoolName);
        return roleInfo;
    }
    /**
     * Reads each field with optString, so a missing key leaves an empty string instead of failing;
     * the JSON key messageCount fills msgCount. A null object returns null, and any exception is
     * printed, logged to Crashlytics and also turned into null, so callers have to check the
     * result.
     */
    public static EventChronicle parse(JSONObject object) {
        try {
            if (object != null) {
                EventChronicle result = new EventChronicle();
                result.serverId = object.optString("serverId");
                result.serverName = object.optString("serverName");
                result.msgCount = object.optString("messageCount");
                result.content = object.optString("content");
                result.schoolId = object.optString("schoolId");
                result.schoolName = object.optString("schoolName");
                result.gameNickName = object.optString("gameNickName");
                result.gameAvatarUrl = object.optString("gameAvatarUrl");
                result.appNickName = object.optString("appNickName");
                result.appAvatarUrl = object.optString("appAvatarUrl");
                result.time = object.optString("time");
                result.gbId = object.optString("gbId");
                result.appSex = object.optString("appSex");
                result.id = object.optString("id");
                return result;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return null;
        }
    }


}
