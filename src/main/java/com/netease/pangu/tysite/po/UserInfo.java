/*
 * UserInfo holds one user's profile, sign-in counters, delivery address and player settings, and
 * is built from a server JSON object by parseUserInfo. parseUserInfo copies each key that is
 * present, through a setter or a direct field write, and turns the literal text "null" into an
 * empty string for most text fields. Player settings live in a sparse integer map in which any
 * missing key reads as 1. Three accessor pairs read and write keys 1, 2 and 3 of that map, and the
 * setters create the map on first use. equals and hashCode look only at username, and clone makes
 * a shallow copy.
 */
package com.netease.pangu.tysite.po;

import android.text.TextUtils;

import com.netease.pangu.tysite.utils.JSONUtils;
import com.netease.pangu.tysite.utils.annotation.JSONStrDefaultValue;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable with a fixed serialVersionUID, so every field type added here must also be
 * serializable for instances to round-trip.
 */
public class UserInfo implements Serializable, Cloneable {

    /**
     * The empty-string default stays in place whenever parseUserInfo finds no matching key, so the
     * getter never returns null unless a caller sets null.
     */
    private String signature = "";
    private String birthland = "";
    private int activityCall;
    private int appSeduce;
    private int distanceDisplay;
    private int mVoiceSync;
    /**
     * Null until parseUserInfo sees a playerSetting key or one of the setVoiceSync, setShowMengMei
     * or setShowNielian setters runs; keys 1, 2 and 3 are the ones read here.
     */
    private Map<Integer, Integer> playerSetting;


    @Override
    public String toString() {
        // Includes the delivery-address fields but leaves out password, signature, birthland,
        // avatarStatus and the player settings.
        return "userid=" + userId +
                " username=" + username +
                " points=" + points +
                " totalsingnindays=" + totalSigninDays +
                " continuoussignindays=" + continuousSigninDays +
                " ischeckintoday=" + isCheckinToday +
                " avatar=" + avatar +
                " avatarid=" + avatarId +
                " nickname=" + nickname +
                " gender=" + gender +
                " birthday=" + birthday +
                " qqacount=" + qqAcount +
                " bindphonenum=" + bindPhoneNum +
                " receiverName=" + receiverName +
                " receiverProvince=" + receiverProvince +
                " receiverCity=" + receiverCity +
                " receiverAddress=" + receiverAddress +
                " receiverPostcode=" + receiverPostcode +
                " receiverPhoneNum=" + receiverPhoneNum +
                " receiverEmail=" + receiverEmail + "hasYuKaShow=" + hasYuKaShow;
    }

    @Override
    public Object clone() {
        // Starts as null so the method still has a value to return if the catch branch runs.
        UserInfo userInfo = null;
        try {
            // Object.clone copies field values only, so the copy shares the same playerSetting
            // map, and a setter called on either object changes the settings of both once the map
            // exists.
            userInfo = (UserInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this exception is not expected here.
            e.printStackTrace();
        }
        return userInfo;
    }


    public static final String DEFAULT_NICKNAME = "天谕玩家";
    /**
     * Changing this value makes previously serialized UserInfo objects fail to deserialize.
     */
    private static final long serialVersionUID = -1214490222439468069L;
    private String userId;
    /**
     * parseUserInfo itself does not use this annotation; it leaves username null when the "urs"
     * key is absent.
     */
    @JSONStrDefaultValue(DEFAULT_NICKNAME)
    private String username;
    private int points;
    private int totalSigninDays;
    private int continuousSigninDays;
    private boolean isCheckinToday;
    private String avatar;
    private String avatarId;
    private String nickname;
    private int gender;
    private String birthday;
    private String qqAcount;
    private String bindPhoneNum;
    private boolean isAllMustTodoListDone;
    private String password;
    /**
     * These fields start empty, and parseUserInfo also maps the text "null" to empty, so callers
     * can test them with isEmpty instead of checking for null.
     */
    private String receiverName = "";
    private String receiverProvince = "";
    private String receiverCity = "";
    private String receiverAddress = "";
    private String receiverPostcode = "";
    private String receiverPhoneNum = "";
    private String receiverEmail = "";
    /**
     * A freshly constructed object has 0 here, but parseUserInfo stores 1 when the JSON lacks
     * avatarStatus.
     */
    private int avatarStatus;
    /**
     * Starts as true, and parseUserInfo only overrides it when hasyukaShow is present and not JSON
     * null.
     */
    private boolean hasYuKaShow = true;
    private long updateTime;

    // Settings that are not present default to 1 (enabled)
    public int getPlayerSetting(int settingKey) {
        // Checks that the map exists and has the key before reading it. For a map of {2:0}, key 2
        // returns 0 and key 1 falls through to the default 1.
        if (playerSetting != null && playerSetting.containsKey(settingKey)) {
            return playerSetting.get(settingKey);
        }
        return 1;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getAvatarStatus() {
        return avatarStatus;
    }

    public void setAvatarStatus(int avatarStatus) {
        this.avatarStatus = avatarStatus;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public boolean hasYuKaShow() {
        return hasYuKaShow;
    }

    public void setHasYuKaShow(boolean hasYuKaShow) {
        this.hasYuKaShow = hasYuKaShow;
    }

    public int getTotalSigninDays() {
        return totalSigninDays;
    }

    public void setTotalSigninDays(int totalSigninDays) {
        this.totalSigninDays = totalSigninDays;
    }

    public int getContinuousSigninDays() {
        return continuousSigninDays;
    }

    public void setContinuousSigninDays(int continuousSigninDays) {
        this.continuousSigninDays = continuousSigninDays;
    }

    public boolean getIsCheckinToday() {
        return isCheckinToday;
    }

    public void setIsCheckinToday(boolean isCheckinToday) {
        this.isCheckinToday = isCheckinToday;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getQqAcount() {
        return qqAcount;
    }

    public void setQqAcount(String qqAcount) {
        this.qqAcount = qqAcount;
    }

    public String getBindPhoneNum() {
        return bindPhoneNum;
    }

    // Masks all but the first three and last four characters
    public String getSecretBindPhone() {
        String secrectPhone;
        // Null or empty input is returned unchanged, so the masking loop never runs on null.
        if (TextUtils.isEmpty(bindPhoneNum)) {
            secrectPhone = bindPhoneNum;
        } else {
            char[] b = bindPhoneNum.toCharArray();
            // Positions 3 through length-5 become '*'. For "13812345678" (11 characters), indices
            // 3 to 6 are masked, giving "138****5678". A value of 7 characters or fewer has no
            // index in that range and is returned as is.
            for (int i = 0; i < b.length; i++) {
                if (i >= 3 && i < b.length - 4) {
                    b[i] = '*';
                }
            }
            secrectPhone = new String(b);
        }
        return secrectPhone;
    }

    public void setBindPhoneNum(String bindPhoneNum) {
        this.bindPhoneNum = bindPhoneNum;
    }

    /**
     * This flag has no setter; only parseUserInfo writes it.
     */
    public boolean getIsAllMustTodoDone() {
        return isAllMustTodoListDone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getReceiverPhonenum() {
        return receiverPhoneNum;
    }

    public void setReceiverPhonenum(String receiverPhoneNum) {
        this.receiverPhoneNum = receiverPhoneNum;
    }

    public String getReceiverPostcode() {
        return receiverPostcode;
    }

    public void setReceiverPostcode(String receiverPostcode) {
        this.receiverPostcode = receiverPostcode;
    }

    public String getReceiverEmail() {
        return receiverEmail;
    }

    public void setReceiverEmail(String receiverEmail) {
        this.receiverEmail = receiverEmail;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverProvince() {
        return receiverProvince;
    }

    public void setReceiverProvince(String receiverProvince) {
        this.receiverProvince = receiverProvince;
    }

    public String getReceiverCity() {
        return receiverCity;
    }

    public void setReceiverCity(String receiverCity) {
        this.receiverCity = receiverCity;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public void setReceiverAddress(String receiverAddress) {
        this.receiverAddress = receiverAddress;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getBirthland() {
        return birthland;
    }

    public void setBirthland(String birthland) {
        this.birthland = birthland;
    }

    public int getActivityCall() {
        return activityCall;
    }

    public void setActivityCall(int activityCall) {
        this.activityCall = activityCall;
    }

    public int getAppSeduce() {
        return appSeduce;
    }

    public void setAppSeduce(int appSeduce) {
        this.appSeduce = appSeduce;
    }

    public int getDistanceDisplay() {
        return distanceDisplay;
    }

    public void setDistanceDisplay(int distanceDisplay) {
        this.distanceDisplay = distanceDisplay;
    }

    public boolean isVoiceSync() {
        // Only the stored value 1, or a missing key, counts as true; 0, 2 or any other number
        // gives false.
        return getPlayerSetting(1) == 1;
    }

    public boolean isShowMengMei() {
        return getPlayerSetting(2) == 1;
    }

    public boolean isShowNielian() {
        return getPlayerSetting(3) == 1;
    }

    public void setVoiceSync(int sync) {
        // The map is created on first write so that setters work on a new object or after
        // parseUserInfo saw no playerSetting key.
        if (playerSetting == null) {
            playerSetting = new HashMap<Integer, Integer>();
        }
        playerSetting.remove(1);
        // Any int is stored as given, but the is-accessors treat only 1 as enabled.
        playerSetting.put(1, sync);
    }

    public void setShowMengMei(int show) {
        if (playerSetting == null) {
            playerSetting = new HashMap<Integer, Integer>();
        }
        playerSetting.remove(2);
        playerSetting.put(2, show);
    }

    public void setShowNielian(int show) {
        if (playerSetting == null) {
            playerSetting = new HashMap<Integer, Integer>();
        }
        playerSetting.remove(3);
        playerSetting.put(3, show);
    }

    /**
     * Returns the live map, or null, rather than a copy, so changes made by the caller show up in
     * this object.
     */
    public Map<Integer, Integer> getPlayerSetting() {
        return playerSetting;
    }

    public void setPlayerSetting(Map<Integer, Integer> playerSetting) {
        // Keeps the caller's map reference, so later changes to that map affect this object's
        // settings.
        this.playerSetting = playerSetting;
    }

    public boolean isBindPhoneNum() {
        // Because parseUserInfo turns a "null" phone into "", this returns false both for a
        // missing phone and for a null phone from the server.
        return bindPhoneNum != null && bindPhoneNum.length() != 0;
    }

    /**
     * Returns null for null input or when any JSONException reaches the outer catch, for example a
     * key whose value has the wrong type. Keys that are absent leave the object's defaults in
     * place.
     */
    public static UserInfo parseUserInfo(JSONObject jobj) {

        if (jobj == null)
            return null;

        UserInfo ui = new UserInfo();
        try {
            if (jobj.has("id"))
                ui.setUserId(jobj.getString("id"));
            if (jobj.has("urs"))
                ui.setUsername(jobj.getString("urs"));
            // A missing avatarStatus is stored as 1 rather than left at the int default of 0.
            if (jobj.has("avatarStatus"))
                ui.setAvatarStatus(jobj.getInt("avatarStatus"));
            else
                ui.setAvatarStatus(1);
            if (jobj.has("points"))
                ui.setPoints(jobj.getInt("points"));
            if (jobj.has("totalSigninDays"))
                ui.setTotalSigninDays(jobj.getInt("totalSigninDays"));
            if (jobj.has("continuousSigninDays"))
                ui.setContinuousSigninDays(jobj.getInt("continuousSigninDays"));
            if (jobj.has("signInToday"))
                ui.setIsCheckinToday(jobj.getBoolean("signInToday"));
            if (jobj.has("avatar"))
                ui.setAvatar(jobj.getString("avatar"));
            if (jobj.has("avatarId"))
                ui.setAvatarId(jobj.getString("avatarId").equalsIgnoreCase("null") ? "" : jobj
                        .getString("avatarId"));
            if (jobj.has("nickname"))
                ui.setNickname(jobj.getString("nickname").equalsIgnoreCase("null") ? "" : jobj
                        .getString("nickname"));
            if (jobj.has("gender"))
                ui.setGender(jobj.getInt("gender"));
            if (jobj.has("birthday"))
                ui.setBirthday(jobj.getString("birthday"));
            if (jobj.has("qq"))
                ui.setQqAcount(jobj.getString("qq").equalsIgnoreCase("null") ? "" : jobj.getString("qq"));
            if (jobj.has("phone"))
                ui.setBindPhoneNum(jobj.getString("phone").equalsIgnoreCase("null") ? "" : jobj.getString("phone"));
            if (jobj.has("receiverName"))
                ui.setReceiverName(jobj.getString("receiverName").equalsIgnoreCase("null") ? "" : jobj
                        .getString("receiverName"));
            if (jobj.has("receiverProvince"))
                ui.setReceiverProvince(jobj.getString("receiverProvince").equalsIgnoreCase("null") ? "" : jobj
                        .getString("receiverProvince"));
            if (jobj.has("receiverCity"))
                ui.setReceiverCity(jobj.getString("receiverCity").equalsIgnoreCase("null") ? "" : jobj
                        .getString("receiverCity"));
            if (jobj.has("receiverAddress"))
                ui.setReceiverAddress(jobj.getString("receiverAddress").equalsIgnoreCase("null") ? "" : jobj
                        .getString("receiverAddress"));
            if (jobj.has("receiverPostcode"))
                ui.setReceiverPostcode(jobj.getString("receiverPostcode").equalsIgnoreCase("null") ? "" : jobj
                        .getString("receiverPostcode"));
            if (jobj.has("receiverPhoneNum"))
                ui.setReceiverPhonenum(jobj.getString("receiverPhoneNum").equalsIgnoreCase("null") ? "" : jobj
                        .getString("receiverPhoneNum"));
            if (jobj.has("receiverEmail"))
                ui.setReceiverEmail(jobj.getString("receiverEmail").equalsIgnoreCase("null") ? "" : jobj
                        .getString("receiverEmail"));
            if (jobj.has("isAllMustTodoListDone"))
                ui.isAllMustTodoListDone = jobj.getBoolean("isAllMustTodoListDone");
            if (jobj.has("signature")) {
                ui.signature = JSONUtils.getStringNotNull(jobj, "signature");
            }
            if (jobj.has("birthland")) {
                ui.birthland = JSONUtils.getStringNotNull(jobj, "birthland");
            }
            if (jobj.has("activityCall")) {
                ui.activityCall = jobj.getInt("activityCall");
            }
            if (jobj.has("appSeduce")) {
                ui.appSeduce = jobj.getInt("appSeduce");
            }
            if (jobj.has("distanceDisplay")) {
                ui.distanceDisplay = jobj.getInt("distanceDisplay");
            }
            if (jobj.has("appVoice")) {
                ui.mVoiceSync = jobj.getInt("appVoice");
            }
            if (jobj.has("playerSetting")) {
                // Filled here and stored even if reading stops partway, so settings read before an
                // error are kept.
                Map<Integer, Integer> playerSettingMap = new HashMap<Integer, Integer>();
                try {
                    // If playerSetting is not a JSON object, getJSONObject throws, the catch below
                    // handles it, and an empty map is stored. Every setting then reads as the
                    // default 1.
                    JSONObject jsonObject = jobj.getJSONObject("playerSetting");
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // Keys must be decimal integers. A key such as "x" raises
                        // NumberFormatException, which ends the loop without failing the whole
                        // parse.
                        playerSettingMap.put(Integer.parseInt(key), jsonObject.getInt(key));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                ui.setPlayerSetting(playerSettingMap);
            }
            if (jobj.has("hasyukaShow")) {
                // The explicit null check keeps the default true, because getBoolean throws on a
                // JSON null, which would otherwise drop the whole result.
                if (!jobj.isNull("hasyukaShow")) {
                    ui.hasYuKaShow = jobj.getBoolean("hasyukaShow");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A type error on any field discards the partly built object instead of returning it
            // with some fields filled.
            return null;
        }
        return ui;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (o instanceof UserInfo) {
            UserInfo that = (UserInfo) o;
            // TextUtils.equals treats two null usernames as equal, so two objects that both lack a
            // username compare equal whatever their other fields hold.
            if (!TextUtils.equals(username, that.getUserName())) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes only username, with 0 for null, which keeps it consistent with equals because
        // equal objects always share a username.
        return username == null ? 0 : username.hashCode();
    }
}
