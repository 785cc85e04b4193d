/*
 * Holds a game role's profile data (identity, server, levels, scores, rankings, binding and friend
 * details) as plain fields behind getters and setters. A few methods derive answers from the
 * stored ints: friendType is read as a bit mask of relation flags, and friendOnlineStatus and
 * timeStatus are compared against the remind constants. isValid checks that a server identifier is
 * present, and cloneFrom copies a fixed set of profile fields from another instance and returns
 * this so the call can be chained.
 */
package com.netease.pangu.tysite.po.roles;

import com.netease.pangu.tysite.utils.StringUtil;

import java.io.Serializable;

public class RoleInfo implements Serializable{
	/**
	 * Java serialization compares this value when reading an instance back, so changing it breaks
	 * deserializing previously stored RoleInfo objects.
	 */
	private static final long serialVersionUID = -814291002290475729L;
	public static final int SORT_TYPE_0 = 0;
	public static final int SORT_TYPE_1 = 1;

	public static final int FILTER_DEFAULT = 0;
	public static final int FILTER_NOT_SAME_SERVER = 1;

    public static final int UNBIND = 0;
    public static final int BIND = 1;
	public static final int MAINACTOR = 2;

	/**
	 * The binding and main-role status pairs reuse the values 0 and 1, so a stored int cannot tell
	 * by itself which group it belongs to.
	 */
	public static final int STATUS_BINDING_COMPLETE = 0;
	public static final int STATUS_BINDING = 1;
	public static final int STATUS_SET_MAIN_ROLE_COMPLETE = 0 ;
	public static final int STATUS_SET_MAIN_ROLE = 1 ;

    /**
     * isFriendRemindOpen compares friendOnlineStatus against STATUS_REMIND_OPEN.
     */
    public static final int STATUS_REMIND_OPEN = 1;
    /**
     * Any friendOnlineStatus other than 1, including this value and the default 0, makes
     * isFriendRemindOpen return false.
     */
    public static final int STATUS_REMIND_CLOSE = 2;
    /** 绑定角色勾选了setBind得字段 */
    private int settingBind = 0 ;
    /** 绑定角色勾选了setRole设为主角色得字段*/
    private int settingRole = 0 ;

    private String gbId, playerName, server, serverName, schoolName ,title;
    private int sex, school;
    private int lv, capacity;
    /**
     * friendOnlineStatus and timeStatus have setters but no getters; they are read only through
     * isFriendRemindOpen and isRemindOnNight.
     */
    private int dwLevel, gameStatus, bindStatus, friendType, friendOnlineStatus, timeStatus;

    private int intimacy;
    private String headSnapshot;
    private long equipScore, newsId, bindTime;
    private String guildName, intimacyText;

    private int globalRank, globalSchoolRank, serverSchoolRank, serverRank ; //总身法排名
    private int arenaGlobalRank, arenaGlobalSchoolRank, arenaServerRank, arenaScore; //竞技排名
    private int combatScore ;//风云录分数
    private boolean isFriend;

    public int getGameStatus() {
        return gameStatus;
    }

    public void setGameStatus(int gameStatus) {
        this.gameStatus = gameStatus;
    }

    public String getGbId() {
        return gbId;
    }

    public void setGbId(String gbId) {
        this.gbId = gbId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public int getSchool() {
        return school;
    }

    public void setSchool(int school) {
        this.school = school;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /* 门派名称 */
    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public int getLv() {
        return lv;
    }

    public void setLv(int lv) {
        this.lv = lv;
    }

    public int getDwLevel() {
        return dwLevel;
    }

    public void setDwLevel(int dwLevel) { this.dwLevel = dwLevel;  }

    public long getEquipScore() {
        return equipScore;
    }

    public void setEquipScore(long equipScore) {
        this.equipScore = equipScore;
    }

    public String getGuildName() {
        return guildName;
    }

    public void setGuildName(String guildName) {
        this.guildName = guildName;
    }

    public int getGlobalRank() {
        return globalRank;
    }

    public void setGlobalRank(int globalRank) {
        this.globalRank = globalRank;
    }

    public int getGlobalSchoolRank() {
        return globalSchoolRank;
    }

    public void setGlobalSchoolRank(int globalSchoolRank) {
        this.globalSchoolRank = globalSchoolRank;
    }

    public int getServerSchoolRank() {
        return serverSchoolRank;
    }

    public void setServerSchoolRank(int serverSchoolRank) {
        this.serverSchoolRank = serverSchoolRank;
    }

    public int getServerRank() {
        return serverRank;
    }

    public void setServerRank(int serverRank) {
        this.serverRank = serverRank;
    }

    public int getBindStatus() {
        return bindStatus;
    }

    public void setBindStatus(int bindStatus) {
        this.bindStatus = bindStatus;
    }

    public long getBindTime() {
        return bindTime;
    }

    public void setBindTime(long bindTime) {
        this.bindTime = bindTime;
    }


    public void setSettingBind(int settingBind) {
        this.settingBind = settingBind;
    }

    public void setSettingRole(int settingRole) {
        this.settingRole = settingRole;
    }

    public int getSettingBind() {
        return settingBind;
    }

    public int getSettingRole() {
        return settingRole;
    }

    public int getCombatScore() {
        return combatScore;
    }

    public void setCombatScore(int combatScore) {
        this.combatScore = combatScore;
    }

    public int getArenaGlobalRank() {
        return arenaGlobalRank;
    }

    public void setArenaGlobalRank(int arenaGlobalRank) {
        this.arenaGlobalRank = arenaGlobalRank;
    }

    public int getArenaServerRank() {
        return arenaServerRank;
    }

    public void setArenaServerRank(int arenaServerRank) {
        this.arenaServerRank = arenaServerRank;
    }

    public int getArenaGlobalSchoolRank() {
        return arenaGlobalSchoolRank;
    }

    public void setArenaGlobalSchoolRank(int arenaGlobalSchoolRank) {
        this.arenaGlobalSchoolRank = arenaGlobalSchoolRank;
    }

    public int getArenaScore() { return arenaScore; }

    public void setArenaScore(int arenaScore) { this.arenaScore = arenaScore; }
    
	public String getTitle() { return title; }
	
	public void setTitle(String title) { this.title = title; }

    public long getNewsId() {
        return newsId;
    }

    public void setNewsId(long newsId) {
        this.newsId = newsId;
    }

    public String getHeadSnapshot() {
        return headSnapshot;
    }

    public void setHeadSnapshot(String headSnapshot) {
        this.headSnapshot = headSnapshot;
    }

    public int getIntimacy() {
        return intimacy;
    }

    public void setIntimacy(int intimacy) {
        this.intimacy = intimacy;
    }

    public String getIntimacyText() {
        return intimacyText;
    }

    public void setIntimacyText(String intimacyText) {
        this.intimacyText = intimacyText;
    }

    /**
     * The values are powers of two, so friendType can hold several relations at once as a bit
     * mask; for example 5 means flags 1 and 4 are both set.
     */
    public static final int FRIEND_TYPE_TUDI = 1;
    public static final int FRIEND_TYPE_SHIFU = 2;
    public static final int FRIEND_TYPE_JIEQI = 4;
    public static final int FRIEND_TYPE_ZHENCHUAN = 8;

    public int getFriendType() {
        return friendType;
    }

    public void setFriendType(int friendType) {
        this.friendType = friendType;
    }

    public boolean hasFriendTypeJieqi(){
        // Tests the same bit as FRIEND_TYPE_JIEQI, independent of any other bits; for example
        // friendType 6 gives true.
        return (friendType & 4) != 0;
    }

    public boolean hasFriendTypeShimen(){
        // True when bit 1 or bit 2 is set; for example friendType 2 or 10 gives true, while 4 or 8
        // gives false.
        return  (friendType & 2) != 0 || (friendType & 1) != 0;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    public boolean isFriendRemindOpen() { return friendOnlineStatus == STATUS_REMIND_OPEN; }

    public void setFriendOnlineStatus(int friendOnlineStatus) {
        this.friendOnlineStatus = friendOnlineStatus;
    }

    public static final int TYPE_REMIND_NIGHT = 1;
    public static final int TYPE_REMIND_ALL = 2;

    /**
     * Matches the int default, so a RoleInfo whose gameStatus was never set reads as this value.
     */
    public static final int GAME_STATUS_OFFLINE = 0;

    public boolean isRemindOnNight(){
        // Only 1 counts as night; TYPE_REMIND_ALL (2) and the default 0 both return false.
        return timeStatus == TYPE_REMIND_NIGHT;
    }

    public void setTimeStatus(int timeStatus){
        this.timeStatus = timeStatus;
    }

    public void setCapacity(int capacity){
        this.capacity = capacity;
    }

    public int getCapacity(){
        return capacity;
    }

    public boolean isValid(){
        // Valid as long as at least one of server and serverName is not blank according to
        // StringUtil.isBlank; a RoleInfo with neither set is invalid.
        return !StringUtil.isBlank(server) || !StringUtil.isBlank(serverName);
    }

    /**
     * Copies eleven profile fields and leaves the rest, such as server, serverName, the binding
     * fields and the rankings, as they were. A null source changes nothing, and this is returned
     * in both cases so the call can be chained.
     */
    public RoleInfo cloneFrom (RoleInfo info){
        if(info != null){
            setPlayerName(info.playerName);
            setSchool(info.school);
            setGbId(info.gbId);
            setHeadSnapshot(info.headSnapshot);
            setEquipScore(info.equipScore);
            setSchoolName(info.schoolName);
            setCombatScore(info.combatScore);
            setIntimacy(info.intimacy);
            setDwLevel(info.dwLevel);
            setLv(info.lv);
	        setCapacity(info.capacity);
        }
        return this;
    }

    @Override
    public String toString() {
        // Includes only gbId, playerName, equipScore and headSnapshot; a string field that is null
        // appears as the text null.
        return " [ gbid:" + gbId + " name:" + playerName + "equipScore:" + equipScore +  " headsnapshot:" +headSnapshot + " ] " ;
    }

}
