/*
 * Carries the fields read from a scanned code's JSON result: player, server, share and file
 * identifiers. Instances come either from parse or from the default constructor plus setters.
 * Unlike GamePhotoShareInfo, serverId and qrShareId are kept only as strings.
 */
package com.netease.pangu.tysite.toolbox.model;

import org.json.JSONObject;

public class ScanCodeInfo{

    private long id;
    private String gbId;
    private String playerName;
    private String serverName;
    private String serverId;
    private String qrShareId;
    private String fileKey;

    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public String getPlayerName() {
        return playerName;
    }
    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }
    public String getServerName() {
        return serverName;
    }
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public String getGbId() {
        return gbId;
    }

    public void setGbId(String gbId) {
        this.gbId = gbId;
    }
    public String getQrShareId() {
        return qrShareId;
    }

    public void setQrShareId(String qrShareId) {
        this.qrShareId = qrShareId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * Returns null for a null object, otherwise a fully populated instance. org.json's optString
     * turns each missing key into "" and optLong turns a missing or non-numeric id into 0, so none
     * of the string fields is null and no JSONException can escape.
     */
    public static ScanCodeInfo parse(JSONObject jsonObject) {
        ScanCodeInfo info = null;
        if(jsonObject != null) {
            info = new ScanCodeInfo();
            info.fileKey = jsonObject.optString("fileKey");
            info.playerName = jsonObject.optString("playerName");
            info.serverName = jsonObject.optString("serverName");
            info.id = jsonObject.optLong("id");
            info.serverId = jsonObject.optString("serverId");
            info.qrShareId = jsonObject.optString("qrShareId");
            info.gbId = jsonObject.optString("gbId");
        }
        return info;
    }
}
