/*
 * Holds one incoming message as a plain mutable bean: the sender's id, avatar URL, nickname, sex
 * code, distance, a same-server flag and the message text, plus an id and a timestamp. Every
 * getter returns its field unchanged and every setter stores its argument without checks, so null
 * strings pass straight through.
 */
package com.netease.pangu.tysite.userinfo.model;

public class GoudaMsgInfo {
	
	private long id;
	private long time;

	private String fromGbId;
	private String appAvatarUrl;
	private String appNickName;
	private int appSex;
	/**
	 * Distance is kept as a String, so callers must parse it before comparing or sorting by it
	 * numerically.
	 */
	private String distance;
	private boolean isSameServer;// 是否是同服的
	private String messageInfo;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}	
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public String getFromGbId() {
		return fromGbId;
	}
	public void setFromGbId(String fromGbId) {
		this.fromGbId = fromGbId;
	}
	public String getAppAvatarUrl() {
		return appAvatarUrl;
	}
	public void setAppAvatarUrl(String appAvatarUrl) {
		this.appAvatarUrl = appAvatarUrl;
	}
	public String getAppNickName() {
		return appNickName;
	}
	public void setAppNickName(String appNickName) {
		this.appNickName = appNickName;
	}
	public int getAppSex() {
		return appSex;
	}
	public void setAppSex(int appSex) {
		this.appSex = appSex;
	}
	public boolean getIsSameServer() {
		return isSameServer;
	}
	public void setIsSameServer(boolean isSameServer) {
		this.isSameServer = isSameServer;
	}
	public String getMessageInfo() {
		return messageInfo;
	}
	public void setMessageInfo(String messageInfo) {
		this.messageInfo = messageInfo;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
}
