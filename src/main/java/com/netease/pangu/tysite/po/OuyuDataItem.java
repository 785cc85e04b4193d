/*
 * Serializable bean for one item: app profile (sex, avatar URL, nick name), game nick name,
 * server, school, gbId, distance text, a same-server flag and a list of card codes.
 */
package com.netease.pangu.tysite.po;

import java.io.Serializable;
import java.util.List;

public class OuyuDataItem implements Serializable{

	/**
	 * Four distinct status codes, 1 to 4, declared for callers to compare against.
	 */
	public static final int OUYU_STATUS_NO_LOGIN = 1;
	public static final int OUYU_STATUS_NO_ROLES = 2;
	public static final int OUYU_STATUS_NO_BIND_ROLE = 3;
	public static final int OUYU_STATUS_HAS_MAIN_ROLE = 4;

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

	private int appSex;
	private String appAvatarUrl;
	private String gbId;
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

	private String appNickName;
	private String gameNickName;
	private String serverName;
	private String schoolName;
	/**
	 * May stay null; hasCardStudent treats null as holding no cards.
	 */
	private List<Integer> cards;

	/**
	 * Kept as text, not as a number, so it is shown as received.
	 */
	private String distance;//距离
	private boolean isSameGameServer;//是不是同一游戏服

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	/**
	 * True only when cards is non-null and contains the Integer 1; contains uses equals, so the
	 * boxed 1 matches any stored 1, and a null list returns false instead of throwing.
	 */
	public boolean hasCardStudent(){
		if (cards == null)
			return false;
		else return cards.contains(1);
	}

	public boolean isSameGameServer() {
		return isSameGameServer;
	}

	/**
	 * The setter is named setIsSameGameServer while the getter is isSameGameServer.
	 */
	public void setIsSameGameServer(boolean isSameGameServer) {
		this.isSameGameServer = isSameGameServer;
	}


}
