/*
 * Holds one nearby player entry as OuyuService builds it from a server list, with plain getters
 * and setters for the profile fields. The raw game status and card codes are stored as received
 * and read through the derived checks isOnline and hasCardStudent. The class implements
 * Serializable under a fixed serialVersionUID.
 */
package com.netease.pangu.tysite.ouyu.model;

import java.io.Serializable;
import java.util.List;

public class OuyuDataItem implements Serializable {

    private static final long serialVersionUID = 5661798594976538797L;

    //距离描述
    private String distance;

    private boolean isSameGameServer;
    //用户昵称
    private String appNickName;

    // 在线状态 0 离线，非0 在线
    private int gameStatus;

    //角色昵称
    private String gameNickName;

    //角色服务器名称
    private String serverName;

    //学校名称
    private String schoolName;

    //性别
    private int appSex;

    //头像地址
    private String appAvatarUrl;

    //角色的gbid
    private String gbId;

    /**
     * Card codes from the JSON array card. OuyuService sets an empty list when that array is
     * missing or malformed, and hasCardStudent also treats null as no cards.
     */
    private List<Integer> cards;

    /**
     * These int constants are separate from gameStatus, which isOnline only compares against 0.
     */
    public static final int OUYU_STATUS_NO_LOGIN = 1;
    public static final int OUYU_STATUS_NO_ROLES = 2;
    public static final int OUYU_STATUS_NO_BIND_ROLE = 3;
    public static final int OUYU_STATUS_HAS_MAIN_ROLE = 4;

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * True only when the list exists and holds the code 1. contains(1) autoboxes to Integer and
     * matches by value, so cards [3, 1] gives true, while [] or null gives false.
     */
    public boolean hasCardStudent() {
        return cards != null && cards.contains(1);
    }

    public boolean isSameGameServer() {
        return isSameGameServer;
    }

    public void setIsSameGameServer(boolean isSameGameServer) {
        this.isSameGameServer = isSameGameServer;
    }

    public String getAppNickName() {
        return appNickName;
    }

    public void setAppNickName(String appNickName) {
        this.appNickName = appNickName;
    }

    public String getGameNickName() {
        return gameNickName;
    }

    public void setGameNickName(String gameNickName) {
        this.gameNickName = gameNickName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public int getAppSex() {
        return appSex;
    }

    public void setAppSex(int appSex) {
        this.appSex = appSex;
    }

    public String getAppAvatarUrl() {
        return appAvatarUrl;
    }

    public void setAppAvatarUrl(String appAvatarUrl) {
        this.appAvatarUrl = appAvatarUrl;
    }

    public String getGbId() {
        return gbId;
    }

    public void setGbId(String gbId) {
        this.gbId = gbId;
    }

    public List<Integer> getCards() {
        return cards;
    }

    public void setCards(List<Integer> cards) {
        this.cards = cards;
    }

    public void setGameStatus(int gameStatus) {
        this.gameStatus = gameStatus;
    }

    /**
     * Any non-zero status counts as online. 0, which is also the parse default when gameStatus is
     * absent, means offline, and 2 means online.
     */
    public boolean isOnline() {
        return gameStatus != 0;
    }
}
