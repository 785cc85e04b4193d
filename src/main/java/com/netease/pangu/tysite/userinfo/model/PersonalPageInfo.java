/*
 * Collects the data for a personal page: account and role info, voice, posts and event records,
 * several string lists, distance, friend and bind status, message counts and owned card types. It
 * is a plain Serializable bean whose getters hand out the stored objects and lists themselves, so
 * a caller that changes a returned list changes this object.
 */
package com.netease.pangu.tysite.userinfo.model;

import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.model.EventChronicle;
import com.netease.pangu.tysite.yubashuo.model.YuBaShuoInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PersonalPageInfo implements Serializable {
	private static final long serialVersionUID = 9131001740821883336L;
	private UserInfo userInfo;
	private RoleInfo mainRoleInfo;
	/**
	 * A second RoleInfo slot beside mainRoleInfo; nothing here ties the two together, so callers
	 * set each one on its own.
	 */
	private RoleInfo roleInfo;
	private VoiceInfo voiceInfo;
	private YuBaShuoInfo yuBaShuoInfo;
	private EventChronicle eventChronicle;
	/**
	 * The four string lists start empty, so their getters return non-null until a setter replaces
	 * them, and the setters accept null.
	 */
	private List<String> listYukaShows = new ArrayList<String>();
	private List<String> playerPhotos = new ArrayList<String>();
	private List<String> listGirlGod = new ArrayList<String>();
	private List<String> listNielian = new ArrayList<String>();
	private String distance;
	private boolean canSeduce;
	private int bindStatus;
	private int friendOnlineStatus;
	private int msgCount;
	private int goudaCount;
	private boolean needShowPlayerInfo;
	private boolean isFriend;
	private String loginUrs;
	/**
	 * Unlike the lists above, cards starts null, which is why each hasCard check tests for null
	 * first.
	 */
	private List<Integer> cards;//卡类型
	
	/**
	 * True only when cards is non-null and holds the code 1; the two methods below do the same for
	 * codes 2 and 3. contains boxes the int literal to Integer, so matching is by value.
	 */
	public boolean hasCardStudent(){
		return cards!=null&&cards.contains(1);
	}
	public boolean hasCardYushiMengmei(){
		return cards!=null&&cards.contains(2);
	}
	public boolean hasCardYuncuiMengzhu(){
		return cards!=null&&cards.contains(3);
	}

	public VoiceInfo getVoiceInfo() {
		return voiceInfo;
	}
	public void setVoiceInfo(VoiceInfo voiceInfo) {
		this.voiceInfo = voiceInfo;
	}
	public UserInfo getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}	
	public RoleInfo getRoleInfo() {
		return roleInfo;
	}

	public void setRoleInfo(RoleInfo roleInfo) {
		this.roleInfo = roleInfo;
	}
	public RoleInfo getMainRoleInfo() {
		return mainRoleInfo;
	}
	public void setMainRoleInfo(RoleInfo mainRoleInfo) {
		this.mainRoleInfo = mainRoleInfo;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public List<String> getListYukaShows() {
		return listYukaShows;
	}
	public void setListYukaShows(List<String> listYukaShows) {
		this.listYukaShows = listYukaShows;
	}
	/**
	 * Stores the given list itself, not a copy.
	 */
	public void setPlayerPhotos(List<String> eventPic) {
		this.playerPhotos = eventPic;
	}

	public List<String> getPlayerPhotos(){
		return playerPhotos;
	}
	public List<String> getListGirlGod() {
		return listGirlGod;
	}
	public void setListGirlGod(List<String> listGirlGod) {
		this.listGirlGod = listGirlGod;
	}

	public List<String> getListNielian() {
		return listNielian;
	}
	public void setListNielian(List<String> listNielian) {
		this.listNielian = listNielian;
	}

	public boolean isCanSeduce() {
		return canSeduce;
	}
	public void setCanSeduce(boolean canSeduce) {
		this.canSeduce = canSeduce;
	}
	public int getBindStatus() {
		return bindStatus;
	}
	public void setBindStatus(int bindStatus) {
		this.bindStatus = bindStatus;
	}
	public boolean isNeedShowPlayerInfo() {
		return needShowPlayerInfo;
	}
	public void setNeedShowPlayerInfo(boolean needShowPlayerInfo) {
		this.needShowPlayerInfo = needShowPlayerInfo;
	}
	public boolean isFriend() {
		return isFriend;
	}
	public void setIsFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}
	public String getLoginUrs() {
		return loginUrs;
	}
	public void setLoginUrs(String loginUrs) {
		this.loginUrs = loginUrs;
	}
	public List<Integer> getCards() {
		return cards;
	}
	public void setCards(List<Integer> cards) {
		this.cards = cards;
	}
	public int getMsgCount() {
		return msgCount;
	}
	public void setMsgCount(int msgCount) {
		this.msgCount = msgCount;
	}
    public void setGoudaCount(int pCount){
        this.goudaCount = pCount;
    }
    public int getGoudaCount(){
        return goudaCount;
    }
	public YuBaShuoInfo getYuBaShuoInfo() {
		return yuBaShuoInfo;
	}
	public void setYuBaShuoInfo(YuBaShuoInfo pYuBaShuoInfo) {
		yuBaShuoInfo = pYuBaShuoInfo;
	}
	public void setEventChronicle(EventChronicle event){
		eventChronicle = event;
	}
	public EventChronicle getEventChronicle(){
		return eventChronicle;
	}
}
