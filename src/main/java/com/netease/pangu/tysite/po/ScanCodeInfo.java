/*
 * Holds the information about one scanned QR code and builds it from a JSON object.
 */
package com.netease.pangu.tysite.po;

import org.json.JSONObject;

/**
 * 扫描二维码信息
 *
 */
public class ScanCodeInfo {
    /**
     * A long, while serverId and the other ids below are strings.
     */
    private long id;
    //扫码人昵称
    private String playerName;
    //扫码人区服名
    private String serverName;
    private String fileKey;
	private String gbId;
	private String qrShareId;
	private String serverId;
	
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
	 * A null object gives null. Otherwise each field is read with an opt method, so a missing key
	 * gives "" for the strings and 0 for the id instead of throwing. Example: {"id":12} gives id
	 * 12, and playerName, fileKey and the rest become "".
	 */
	public static ScanCodeInfo parse(JSONObject jo) {
		if (jo == null) return null;

		ScanCodeInfo scanCodeInfo = new ScanCodeInfo();

		scanCodeInfo.fileKey = jo.optString("fileKey");
		scanCodeInfo.playerName = jo.optString("playerName");
		scanCodeInfo.serverName = jo.optString("serverName");
		scanCodeInfo.id = jo.optLong("id");
		scanCodeInfo.serverId = jo.optString("serverId");
		scanCodeInfo.qrShareId = jo.optString("qrShareId");
		scanCodeInfo.gbId = jo.optString("gbId");

		return scanCodeInfo;
	}
}
