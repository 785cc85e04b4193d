/*
 * Serializable bean for one player listed on the home page. Five fields carry @JSONFieldName with
 * a key that differs from the field name; for example, avatarUrl is tagged "avatarId" and roleLv
 * is tagged "lv". Only the first seven fields have setters. gameStatus, gender, roleLv, birthday,
 * signature and birthland have getters alone, so code outside this class cannot assign them
 * through its methods.
 */
package com.netease.pangu.tysite.homepage.model;

import com.netease.pangu.tysite.utils.annotation.JSONFieldName;

import java.io.Serializable;

/**
 * @ClassName: HomePlayerInfo
 * 
 */
public class HomePlayerInfo implements Serializable {

    /**
     * Fixed stream version; changing it breaks reading previously serialized instances.
     */
    private static final long serialVersionUID = 4883409504465317039L;

    private String gbId;
    private String playerId;

    @JSONFieldName("avatarId")
    private String avatarUrl;

    @JSONFieldName("nickName")
    private String playNickName;

    @JSONFieldName("serverName")
    private String roleServer;
    @JSONFieldName("schoolName")
    private String roleSchool;

    // 游戏人物名
    private String roleNickName;

    /**
     * The int fields default to 0 while unset, so a 0 cannot be told apart from a value that never
     * arrived.
     */
    private int gameStatus;
    private int gender;
    /**
     * Tagged "lv", so the field name and the JSON key differ here.
     */
    @JSONFieldName("lv")
    private int roleLv;
    private String birthday;
    private String signature;
    private String birthland;

    public String getGbId() {
        return gbId;
    }

    public void setGbId(String gbId) {
        this.gbId = gbId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getPlayNickName() {
        return playNickName;
    }

    public void setPlayNickName(String playNickName) {
        this.playNickName = playNickName;
    }

    public String getRoleServer() {
        return roleServer;
    }

    public void setRoleServer(String roleServer) {
        this.roleServer = roleServer;
    }

    public String getRoleSchool() {
        return roleSchool;
    }

    public void setRoleSchool(String roleSchool) {
        this.roleSchool = roleSchool;
    }

    public String getRoleNickName() {
        return roleNickName;
    }

    public void setRoleNickName(String roleNickName) {
        this.roleNickName = roleNickName;
    }

    public int getGameStatus() {
        return gameStatus;
    }

    public int getGender() {
        return gender;
    }

    public int getRoleLv() {
        return roleLv;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getSignature() {
        return signature;
    }

    public String getBirthland() {
        return birthland;
    }
}
