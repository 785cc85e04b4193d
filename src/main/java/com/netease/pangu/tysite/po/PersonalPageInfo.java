/*
 * Serializable container for one personal page: voice, user, role and main-role info, distance,
 * three string lists, friend, canSeduce and display flags, bind status, login URS, a card list, a
 * message count, a comment and an event chronicle. The three string lists start as empty
 * ArrayLists, so their getters return non-null unless a setter stores null. The card list starts
 * null, and the three card checks treat null as having no card.
 */
package com.netease.pangu.tysite.po;

import com.netease.pangu.tysite.po.roles.RoleInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Java serialization also writes each non-null field, so VoiceInfo, UserInfo, RoleInfo,
 * YuBaShuoComment, EventChronicle and the list contents must be Serializable for it to succeed.
 */
public class PersonalPageInfo implements Serializable {
    /**
     * Fixed so objects written earlier can still be read after the class changes; changing the
     * value makes such data fail to load.
     */
    private static final long serialVersionUID = 9131001740821883336L;
    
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

    private VoiceInfo voiceInfo;
    private UserInfo userInfo;
    private RoleInfo roleInfo;
    private RoleInfo mainRoleInfo;
    private String distance;
    /**
     * Starting empty lets callers add to or loop over these lists without a null check.
     */
    private List<String> listYukaShows = new ArrayList<String>();    
    private List<String> listGirlGod = new ArrayList<String>();
    private List<String> listNielian = new ArrayList<String>();
    private boolean needShowPlayerInfo;
    
    public boolean isFriend() {
        return isFriend;
    }

    public void setIsFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    /**
     * An int with no assigned value, so it reads 0 until setBindStatus is called.
     */
    private int bindStatus;
    private boolean isFriend;
    private boolean canSeduce;

    public String getLoginUrs() {
		return loginUrs;
	}

	public void setLoginUrs(String loginUrs) {
		this.loginUrs = loginUrs;
	}

	private String loginUrs;


    public List<Integer> getCards() {
		return cards;
	}

	public void setCards(List<Integer> cards) {
		this.cards = cards;
	}

    /**
     * True only if the non-null card list contains 1.
     */
    public boolean hasCardStudent(){
    	if (cards == null)
    		return false;
    	else return cards.contains(1);
    }

    /**
     * Same check as hasCardStudent, but for the value 2.
     */
    public boolean hasCardYushiMengmei(){
    	if (cards == null)
    		return false;
    	else return cards.contains(2);
    }
    
    /**
     * Same check again, for the value 3.
     */
    public boolean hasCardYuncuiMengzhu(){
    	if (cards == null)
    		return false;
    	else return cards.contains(3);
    }
    
	public int getMsgCount() {
		return msgCount;
	}

	public void setMsgCount(int msgCount) {
		this.msgCount = msgCount;
	}

	public YuBaShuoComment getYuBaShuoComment() {
		return yuBaShuoComment;
	}

	public void setYuBaShuoComment(YuBaShuoComment yuBaShuoComment) {
		this.yuBaShuoComment = yuBaShuoComment;
	}

	/**
	 * Starts null, unlike the string lists, which is why each card check tests for null first.
	 */
	private List<Integer> cards;
	private int msgCount;
	private YuBaShuoComment yuBaShuoComment;
	
	public void setEventChronicle(EventChronicle eventChronicle) {
	    this.eventChronicle = eventChronicle;
    }
	
	public EventChronicle getEventChronicle() {
	    return this.eventChronicle;
    }
	
	private EventChronicle eventChronicle;

	private int friendOnlineStatus;

}
