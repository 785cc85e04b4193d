package com.netease.pangu.tysite.common.service;

import android.text.TextUtils;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.StringUtil;

public class TianyuConfig {
	private static final String TAG = "TianyuConfig";
	private static final boolean DEBUG = false; 
	
	private static final String USERMSG_TAG_NEWEST_USERMSGID = "usermsg_tag_newest_usermsgid";
	private static final String USERMSG_TAG_SERVER_NEWEST_USERMSGID = "usermsg_tag_server_newest_usermsgid";
	private static final String USERMSG_TAG_NEWEST_BROADMSGID = "usermsg_tag_newest_broadmsgid";
	private static final String USERMSG_TAG_SERVER_NEWEST_BROADMSGID = "usermsg_tag_server_newest_broadmsgid";
	private static final String USERMSG_TAG_IS_NEWEST_USERMSG = "usermsg_tag_is_newest_usermsg";
	private static final String USERMSG_TAG_IS_NEWEST_BROADMSG = "usermsg_tag_is_newest_broadmsg";
	private static final String USERMSG_TAG_HASNEW_TOOLBOX = "usermsg_hasnew_toolbox"; 
	
	private static final String MYSUBSCRIBE_NEWESTID_TAG = "mysubscribe_newestid_tag";
	private static final String MYSUBSCRIBE_SERVER_NEWESTID_TAG = "mysubscribe_server_newestid_tag";
	private static final String MYSUBSCRIBE_ISNEWEST_TAG = "mysubscribe_isnewest_tag";
	
	private static final String OFFLINEVIDEO_NEWEST_CG_TAG = "offlinevideo_newest_cg_tag";
	private static final String OFFLINEVIDEO_NEWEST_STRATEGY_TAG = "offlinevideo_newest_strategy_tag";

	private static final String NEWS_LATEST_NEWEST_TAG = "news_latest_newest_tag";
	private static final String NEWS_LATEST_NEWEST_NEWSID_TAG = "news_latest_newest_newsid_tag";
	
	private static final String NEWS_YLD_NEWEST_TAG = "news_yld_newest_tag";
	private static final String NEWS_YLD_NEWEST_NEWSID_TAG = "news_yld_newest_newsid_tag";
	
	private static final String NEWS_NVSHEN_NEWEST_TAG = "news_nvshen_newest_tag";
	private static final String NEWS_NVSHEN_NEWEST_NEWSID_TAG = "news_nvshen_newest_newsid_tag";
	
	private static final String NEWS_CAIFANG_NEWEST_TAG = "news_caifang_newest_tag";
	private static final String NEWS_CAIFANG_NEWEST_NEWSID_TAG = "news_caifang_newest_newsid_tag";
	
	private static final String NEWS_NANSHEN_NEWEST_TAG = "news_nanshen_newest_tag";
	private static final String NEWS_NANSHEN_NEWEST_NEWSID_TAG = "news_nanshen_newest_newsid_tag";
	
	private static final String APP_ACTIVITY_NEWEST_TAG = "app_activity_is_newest_tag";
	
	private static final String APP_ACTIVITY_NEWEST_PUBLISHTIME_TAG = "app_activity_newest_publictime_tag";
	private static final String APP_ACTIVITY_NEWEST_ID_TAG = "app_activity_newest_id_tag";
	
	private static final String YUKA_SHOW_THEMES_DETECT_OVER_TAG = "yuka_show_themes_detact_ovet_tag";
	
	private static final String COMMENT_MSG_ID_PREFIX = "comment_message_id_prefix_";
	private static final String COMMENT_MSG_SERVER_ID_PREFIX = "comment_server_message_id_prefix_";
	private static final String COMMENT_MSG_ISNEWEST_PREFIX = "comment_message_isnewest_prefix_";
	
	private static final String GOUDA_MSG_ID_PREFIX = "gouda_message_msgid_";
	private static final String GOUDA_MSG_TIME_PREFIX = "gouda_message_msgtime_";
	private static final String GOUDA_MSG_GBID_PREFIX = "gouda_message_gbid_";
	private static final String GOUDA_MSG_IS_NEWEST_PREFIX = "gouda_message_isnewest_";
	
	private static final String GOUDA_MSG_SERVER_ID_PREFIX = "gouda_server_message_msgid_";
	private static final String GOUDA_MSG_SERVER_TIME_PREFIX = "gouda_server_message_msgtime_";

	private static final String LEAVE_MSG_TIME_PREFIX = "leave_message_msgtime_";
	private static final String LEAVE_MSG_TIME_MILS_PREFIX = "leave_message_msgtime_mils_";
	private static final String LEAVE_MSG_ID_PREFIX = "leave_message_msgid_";	
	private static final String LEAVE_MSG_GBID_PREFIX = "leave_message_gbid_";
	private static final String LEAVE_MSG_SERVER_TIME_PREFIX = "leave_message_server_msgtime_";
	private static final String LEAVE_MSG_SERVER_ID_PREFIX = "leave_message_server_msgid_";
	
	private static final String LEAVE_MSG_IS_NEWEST_PREFIX = "leave_message_isnewest_";

	private static final String MSGBOARD_MSG_ID_PREFIX = "msgboard_msgid_";	
	private static final String MSGBOARD_MSG_TIME_PREFIX = "msgboard_msgtime_";
	private static final String MSGBOARD_MSG_GBID_PREFIX = "msgboard_gbid_";
	private static final String MSGBOARD_MSG_SERVER_TIME_PREFIX = "msgboard_server_msgtime_";
	private static final String MSGBOARD_MSG_SERVER_ID_PREFIX = "msgboard_server_msgid_";

	private static final String FRIEND_ACTIONS_ID_PREFIX = "friend_actions_msgid_"; 
	private static final String FRIEND_ACTIONS_GBID_PREFIX = "friend_actions_gbid_";
	
	private static final String EVENT_CHRONICLE_ID_PREFIX = "event_chronicle_msgid_"; 
	private static final String EVENT_CHRONICLE_GBID_PREFIX = "event_chronicle_gbid_";

	private static final String YUBASHUO_ID_PREFIX = "yubashuo_msgid_";
	
	private static final String TIPS_SHOW_TAG = "tips_show_tag_prefix_"; 
	
	private static final String TIPS_FRIEND_ONLINE_SHOW_TAG = "tips_friend_online_show_tag";
	
	public static final int TIPS_TYPE_HOME_PAGE = 0;
	public static final int TIPS_TYPE_DISCOVER = 1;
	public static final int TIPS_TYPE_TOOLBOX = 2;
	
	public static final int TIPS_TYPE_PERSONALCENTER_1 = 3;
	public static final int TIPS_TYPE_PERSONALCENTER_2 = 4;
	public static final int TIPS_TYPE_PERSONALCENTER_3 = 5;
	public static final int TIPS_TYPE_PERSONALCENTER_SWITCH_ACCOUNT = 6;
	
	public static final int TIPS_TYPE_GAME_PAGE_CHANGE = 20;
	public static final int TIPS_TYPE_COMIC_HOME = 21;
	
	public static final int TIPS_TYPE_EQUIPMENT_SHARE = 22;
	public static final int TIPS_TYPE_EQUIPMENT_ENTER = 23;
	
	public static final int TIPS_TYPE_DELETE_BATCH_PHOTOS = 24;
	public static final int TIPS_TYPE_MANAGE_PHOTO_CAPACITY = 25;
	
	public static final int TIPS_TYPE_ZLZ = 26;
	
	public static final int TIPS_TYPE_RANK = 27;
	public static final int TIPS_TYPE_QR_SCAN = 28;
	public static final int TIPS_TYPE_FRIEND_ACTIONS = 29;
	public static final int TIPS_TYPE_VOICE_MESSAGE = 30;
	
	public static final int TIPS_TYPE_MY_QR = 31;
	public static final int TIPS_TYPE_FRIENDS_YUBASHUO = 32;
	public static final int TIPS_TYPE_AUCTION = 33;
	public static final int TIPS_TYPE_USER_ALBUM = 34;
	public static final int TIPS_TYPE_DAILY_RECOMMEND = 35;
	
	public static final int TIPS_TYPE_SWITCH_FASHION = 36;
	public static final int TIPS_TYPE_ROLE_MENU_MORE = 37;
	
	public static final int TYPE_FRIEND_ONLINE = 60;
	/**
	 * 设置最新的用户消息ID（同时写入服务器最新ID）
	 * @param id
	 */
	public static void setNewestUserMsg(String gbId ,long id) {
		SystemContext.getInstance().getSettingPreferences()
				.edit().putLong(USERMSG_TAG_NEWEST_USERMSGID + gbId, id).apply();
		
		SystemContext.getInstance().getSettingPreferences()
		.edit().putLong(USERMSG_TAG_SERVER_NEWEST_USERMSGID + gbId, id).apply();
	}
	/**
	 * 设置服务器最新的用户消息ID
	 * @param id
	 */
	public static void setServerNewestUserMsg(String gbId ,long id){
		SystemContext.getInstance().getSettingPreferences()
		.edit().putLong(USERMSG_TAG_SERVER_NEWEST_USERMSGID + gbId, id).apply();
		
		// 本地尚无记录时，以服务端ID初始化本地ID
		if(!SystemContext.getInstance().getSettingPreferences().contains(USERMSG_TAG_NEWEST_USERMSGID + gbId)){
			setNewestUserMsg(gbId, id);
		}
	}
	
	
	/**
	 * 获得最新的用户消息ID
	 * @return
	 */
	public static long getNewestUserMsg(String gbId) {
		return SystemContext.getInstance().getSettingPreferences()
				.getLong(USERMSG_TAG_NEWEST_USERMSGID + gbId, -1);
	}
	
	/**
	 * 当前已拉取的最新的消息是否是服务器的最新的消息
	 * @param gbId
	 * @return
	 */
	public static boolean isNewestUserMsg(String gbId) {
		boolean rs = true;
		if(!TextUtils.isEmpty(gbId)) {
			long clientnewest = getNewestUserMsg(gbId);
			long servernewest = SystemContext.getInstance().getSettingPreferences()
				.getLong(USERMSG_TAG_SERVER_NEWEST_USERMSGID + gbId, -1);
			if((servernewest != -1) && (clientnewest != servernewest))
				rs = false;
		}
		
		return rs;
	}
	
	
	/**
	 * 设置最新的具名广播消息ID（同时写入服务器最新ID）
	 * @param id
	 */
	public static void setNewestBroadcastMsg(long id) {
		SystemContext.getInstance().getSettingPreferences()
				.edit().putLong(USERMSG_TAG_NEWEST_BROADMSGID, id).apply();
		
		SystemContext.getInstance().getSettingPreferences()
		.edit().putLong(USERMSG_TAG_SERVER_NEWEST_BROADMSGID, id).apply();
	}
	
	/**
	 * 设置服务器最新的具名广播消息ID
	 * @param id
	 */
	public static void setServerNewestBroadcastMsg(long id){
		SystemContext.getInstance().getSettingPreferences()
		.edit().putLong(USERMSG_TAG_SERVER_NEWEST_BROADMSGID, id).apply();
		
		// 本地尚无记录时，以服务端ID初始化本地ID
		if(!SystemContext.getInstance().getSettingPreferences().contains(USERMSG_TAG_NEWEST_BROADMSGID)){
			setNewestBroadcastMsg(id);
		}
	}
	
	
	/**
	 * 获得最新的具名广播消息ID
	 * @return
	 */
	public static long getNewestBroadcastMsg() {
		return SystemContext.getInstance().getSettingPreferences()
				.getLong(USERMSG_TAG_NEWEST_BROADMSGID, -1);
	}
	
	
	public static boolean isNewestBroadMsg() {
		boolean rs = true;
		long clientnewest = getNewestBroadcastMsg();
		long servernewest = SystemContext.getInstance().getSettingPreferences()
				.getLong(USERMSG_TAG_SERVER_NEWEST_BROADMSGID, -1);
		
		if((servernewest != -1) && (clientnewest != servernewest))
			rs = false;
		
		return rs;
	}
	
	
	/**
	 * 推送：广播消息与用户消息是否都是最新的
	 * @param gbId
	 * @return
	 */
	public static boolean isNewestPushMsg(String gbId) {
		boolean rs = true;
		if(!isNewestBroadMsg())
			return false;
		
		if(!isNewestUserMsg(gbId))
			return false;
		
		return rs;
	}
	
	
	public static boolean getHasNewToolbox() {
		boolean rs = false;
		rs = SystemContext.getInstance().getSettingPreferences()
				.getBoolean(USERMSG_TAG_HASNEW_TOOLBOX, false);
		return rs; 
	}
	
	public static void setHasNewToolbox(boolean hasNew) {
		SystemContext.getInstance().getSettingPreferences()
		.edit().putBoolean(USERMSG_TAG_HASNEW_TOOLBOX, hasNew).apply();
	}
	
	/**
	 * 我的订阅是否是最新的
	 * @param gbId
	 * @return
	 */
	public static boolean isMysubscribeNewest(String gbId) {
		boolean rs = true;
		String nid = "";
		long ni = -1;
		String snid = "";
		long sni = -1;
		
		if(!TextUtils.isEmpty(gbId)) {
			nid = getMysubscribeNewestNewsid(gbId);
			ni = Long.valueOf(nid);
			
			snid = SystemContext.getInstance().getSettingPreferences()
					.getString(MYSUBSCRIBE_SERVER_NEWESTID_TAG + gbId, "-1");
			sni = Long.valueOf(snid);
			if((sni != -1) && (ni!=sni))
				rs = false;
		}
		
		return rs;
	}

	public static String getMysubscribeNewestNewsid(String gbId) {
		String rs = SystemContext.getInstance().getSettingPreferences()
				.getString(MYSUBSCRIBE_NEWESTID_TAG + gbId, "-1");
		return rs;
	}
	
	public static void setMysubscribeNewestNewsid(String gbId, String newsId) {
		SystemContext.getInstance().getSettingPreferences()
				.edit().putString(MYSUBSCRIBE_NEWESTID_TAG + gbId, newsId).apply();
		SystemContext.getInstance().getSettingPreferences()
		.edit().putString(MYSUBSCRIBE_SERVER_NEWESTID_TAG + gbId, newsId).apply();
	}
	
	public static void setServerMysubscribeNewestNewsid(String gbId, String newsId){
		SystemContext.getInstance().getSettingPreferences()
		.edit().putString(MYSUBSCRIBE_SERVER_NEWESTID_TAG + gbId, newsId).apply();
		// 本地尚无记录时，以服务端ID初始化本地ID
		if(!SystemContext.getInstance().getSettingPreferences().contains(MYSUBSCRIBE_NEWESTID_TAG + gbId)){
			setMysubscribeNewestNewsid(gbId, newsId);
		}
	}
	
	public static boolean getOfflineVideoStragegyIsNewest() {
		boolean rs = SystemContext.getInstance().getSettingPreferences()
				.getBoolean(OFFLINEVIDEO_NEWEST_STRATEGY_TAG, true);
		return rs;
	}
	
	public static boolean getOfflineVideoCGIsNewest() {
		boolean rs = SystemContext.getInstance().getSettingPreferences()
				.getBoolean(OFFLINEVIDEO_NEWEST_CG_TAG, true);
		return rs;
	}
	
	
	public static void setOfflineVideoStrategyIsNewest(boolean isnewest) {
		SystemContext.getInstance().getSettingPreferences()
		.edit().putBoolean(OFFLINEVIDEO_NEWEST_STRATEGY_TAG, isnewest).apply();
	}
	
	public static void setOfflineVideoCGIsNewest(boolean isnewest) {
		SystemContext.getInstance().getSettingPreferences()
		.edit().putBoolean(OFFLINEVIDEO_NEWEST_CG_TAG, isnewest).apply();
	}
	
	public static void setNewsLatestIsNewest(boolean isnewest) {
		SystemContext.getInstance().getSettingPreferences()
		.edit().putBoolean(NEWS_LATEST_NEWEST_TAG, isnewest).apply();
	}
	
	public static boolean getNewsLatestIsNewest() {
		boolean rs = SystemContext.getInstance().getSettingPreferences()
				.getBoolean(NEWS_LATEST_NEWEST_TAG, true);
		return rs;
	}
	
	public static void setNewsLatestNewsid(String newsId) {
		SystemContext.getInstance().getSettingPreferences()
		.edit().putString(NEWS_LATEST_NEWEST_NEWSID_TAG, newsId).apply();
	}
	
	public static String getNewsLatestNewsid() {
		String nid = SystemContext.getInstance().getSettingPreferences()
				.getString(NEWS_LATEST_NEWEST_NEWSID_TAG, "-1");
		return nid;
	}
	
	public static void setNewsYldIsNewest(boolean isnewest) {
		SystemContext.getInstance().getSettingPreferences()
		.edit().putBoolean(NEWS_YLD_NEWEST_TAG, isnewest).apply();
	}
	
	public static boolean getNewsYldIsNewest(String anylasisId) {
		boolean rs = SystemContext.getInstance().getSettingPreferences()
				.getBoolean(NEWS_YLD_NEWEST_TAG, true);
		return rs;
	}
	
	public static void setNewsYldNewsid(String newsId) {
		SystemContext.getInstance().getSettingPreferences()
		.edit().putString(NEWS_YLD_NEWEST_NEWSID_TAG, newsId).apply();
	}
	
	public static String getNewsYldNewsid() {
		String nid = SystemContext.getInstance().getSettingPreferences()
				.getString(NEWS_YLD_NEWEST_NEWSID_TAG, "-1");
		return nid;
	}
	
	public static void setNewsNvshenIsNewest(boolean isnewest) {
		SystemContext.getInstance().getSettingPreferences()
		.edit().putBoolean(NEWS_NVSHEN_NEWEST_TAG, isnewest).apply();
	}
	
	public static boolean getNewsNvshenIsNewest() {
		boolean rs = SystemContext.getInstance().getSettingPreferences()
				.getBoolean(NEWS_NVSHEN_NEWEST_TAG, true);
		return rs;
	}
	
	public static void setNewsNvshenNewsid(String newsId) {
		SystemContext.getInstance().getSettingPreferences()
		.edit().putString(NEWS_NVSHEN_NEWEST_NEWSID_TAG, newsId).apply();
	}
	
	public static String getNewsNvshenNewsid() {
		String nid = SystemContext.getInstance().getSettingPreferences()
				.getString(NEWS_NVSHEN_NEWEST_NEWSID_TAG, "-1");
		return nid;
	}
	
	public static void setNewsCaifangIsNewest(boolean isnewest) {
		SystemContext.getInstance().getSettingPreferences()
		.edit().putBoolean(NEWS_CAIFANG_NEWEST_TAG, isnewest).apply();
	}
	
	public static boolean getNewsCaifangIsNewest() {
		boolean rs = SystemContext.getInstance().getSettingPreferences()
				.getBoolean(NEWS_CAIFANG_NEWEST_TAG, true);
		return rs;
	}
	
	public static void setNewsCaifangNewsid(String newsId) {
		SystemContext.getInstance().getSettingPreferences()
		.edit().putString(NEWS_CAIFANG_NEWEST_NEWSID_TAG, newsId).apply();
	}
	
	public static String getNewsCaifangNewsid() {
		String nid = SystemContext.getInstance().getSettingPreferences()
				.getString(NEWS_CAIFANG_NEWEST_NEWSID_TAG, "-1");
		return nid;
	}
	
	public static void setNewsNanshenIsNewest(boolean isnewest) {
		SystemContext.getInstance().getSettingPreferences()
		.edit().putBoolean(NEWS_NANSHEN_NEWEST_TAG, isnewest).apply();
	}
	
	public static boolean getNewsNanshenIsNewest() {
		boolean rs = SystemContext.getInstance().getSettingPreferences()
				.getBoolean(NEWS_NANSHEN_NEWEST_TAG, true);
		return rs;
	}
	
	public static void setNewsNanshenNewsid(String newsId) {
		SystemContext.getInstance().getSettingPreferences()
		.edit().putString(NEWS_NANSHEN_NEWEST_NEWSID_TAG, newsId).apply();
	}
	
	public static String getNewsNanshenNewsid() {
		String nid = SystemContext.getInstance().getSettingPreferences()
				.getString(NEWS_NANSHEN_NEWEST_NEWSID_TAG, "-1");
		return nid;
	}
	
//////////////	活动消息 /////////	
	public static void setAppActivityIsNewest(boolean isnewest) {
		SystemContext.getInstance().getSettingPreferences()
		.edit().putBoolean(APP_ACTIVITY_NEWEST_TAG, isnewest).apply();
	}
	
	public static void setAppActivityNewestTimeAndId(long publishTime, long id) {
		SystemContext.getInstance().getSettingPreferences()
		.edit().putLong(APP_ACTIVITY_NEWEST_PUBLISHTIME_TAG, publishTime).apply();
		SystemContext.getInstance().getSettingPreferences()
		.edit().putLong(APP_ACTIVITY_NEWEST_ID_TAG, id).apply();
	}
	
	public static boolean getAppActivityIsNewest(String anylasisId) {
		boolean rs = !(TextUtils.isEmpty(anylasisId))||SystemContext.getInstance().getSettingPreferences()
				.getBoolean(APP_ACTIVITY_NEWEST_TAG+anylasisId, false);
		return rs;
	}
	
	public static long getAppActivityNewestPublishTime(){
		return SystemContext.getInstance().getSettingPreferences().getLong(APP_ACTIVITY_NEWEST_PUBLISHTIME_TAG, 0);
	}
	
	public static long getAppActivityNewestId(){
		return SystemContext.getInstance().getSettingPreferences().getLong(APP_ACTIVITY_NEWEST_ID_TAG, -1);
	}
	
	public static void setYukaShowThemesDectectOver(boolean isover) {
		SystemContext.getInstance().getSettingPreferences()
		.edit().putBoolean(YUKA_SHOW_THEMES_DETECT_OVER_TAG, isover).apply();
	}
	
	public static boolean getYukaShowThemesDetectOver(){
		return SystemContext.getInstance().getSettingPreferences().getBoolean(YUKA_SHOW_THEMES_DETECT_OVER_TAG, false);
	}
	
//////////////	评论消息 /////////	
	public static void setNewestCommentMsg(String key,long id) {
		SystemContext.getInstance().getSettingPreferences()
				.edit().putLong(COMMENT_MSG_ID_PREFIX+key, id).apply();
		SystemContext.getInstance().getSettingPreferences()
				.edit().putLong(COMMENT_MSG_SERVER_ID_PREFIX+key, id).apply();
	}
	
	public static void setServerNewestCommentMsg(String key,long id) {
		boolean write = SystemContext.getInstance().getSettingPreferences()
				.edit().putLong(COMMENT_MSG_SERVER_ID_PREFIX+key, id).commit();
		if (!write) {
			LogUtil.e(TAG, "setServerNewestCommentMsg#error to write in");
			SystemContext.getInstance().getSettingPreferences()
			.edit().putLong(COMMENT_MSG_SERVER_ID_PREFIX + key, id).apply();
		}
		
		// 如果本地还没有存储过该用户的ID，以服务端ID初始化本地ID
		if (!SystemContext.getInstance().getSettingPreferences()
				.contains(COMMENT_MSG_ID_PREFIX + key)) {
			setNewestCommentMsg(key, id);
		}
		
	}

	public static boolean isNewestCommentMsg(String key) {
		boolean rs = true;
		
		long sid = SystemContext.getInstance().getSettingPreferences()
				.getLong(COMMENT_MSG_SERVER_ID_PREFIX+key, -1);
		
		if (StringUtil.isBlank(key) || sid == -1)
			return rs;
		
		long id = SystemContext.getInstance().getSettingPreferences()
				.getLong(COMMENT_MSG_ID_PREFIX+key, -1);

		if (id == -1) {
			setNewestCommentMsg(key, sid);
			return rs;
		}
		
		if(sid != id)
			rs = false;

		return rs;
	}
	
	/**
	 * 设置最新的互动拍消息
	 * @param clueNo
	 * @param msgId
	 * @param msgTime
	 */
	public static void setNewestGoudaMessage(String clueNo,long msgId,long msgTime) {
		SystemContext.getInstance().getSettingPreferences().edit().putString(GOUDA_MSG_GBID_PREFIX
				+ clueNo, clueNo).apply();
		SystemContext.getInstance().getSettingPreferences().edit().putLong(GOUDA_MSG_ID_PREFIX
				+ clueNo, msgId).apply();
		
		SystemContext.getInstance().getSettingPreferences().edit().putLong(GOUDA_MSG_TIME_PREFIX
				+ clueNo, msgTime).apply();
		SystemContext.getInstance().getSettingPreferences().edit().putLong(GOUDA_MSG_SERVER_ID_PREFIX
				+ clueNo, msgId).apply();
		SystemContext.getInstance().getSettingPreferences().edit().putLong(GOUDA_MSG_SERVER_TIME_PREFIX
				+ clueNo, msgTime).apply();
	}
	
	public static void setServerNewestGoudaMessage(String clueNo,long msgId,long msgTime) {
		SystemContext.getInstance().getSettingPreferences().edit().putString(GOUDA_MSG_GBID_PREFIX
				+ clueNo, clueNo).apply();
		
		SystemContext.getInstance().getSettingPreferences().edit().putLong(GOUDA_MSG_SERVER_ID_PREFIX
				+ clueNo, msgId).apply();
		SystemContext.getInstance().getSettingPreferences().edit().putLong(GOUDA_MSG_SERVER_TIME_PREFIX
				+ clueNo, msgTime).apply();
	}
	
	
	/**
	 * 最新的互动拍消息是否是服务器最新的
	 * 
	 * @return
	 */
	public static boolean isNewestGoudaMessage(String clueNo) {
		if(TextUtils.isEmpty(clueNo))	return true;
		
		long id = SystemContext.getInstance().getSettingPreferences().getLong(GOUDA_MSG_SERVER_ID_PREFIX
				+ clueNo, -1);
		
		long msgTime = SystemContext.getInstance().getSettingPreferences().getLong(GOUDA_MSG_SERVER_TIME_PREFIX
				+ clueNo, -1);
		
		return isNewestGoudaMessage(clueNo, id, msgTime);
	}
	/**
	 * 最新的互动拍消息是否是服务器最新的
	 * 
	 * @param clueNo
	 * @return
	 */
	public static boolean isNewestGoudaMessage(String clueNo,long id ,long msgTime) {
		boolean rs = true;
		if(StringUtil.isBlank(clueNo) || id == -1)	return rs;
		
		long clientid = SystemContext.getInstance().getSettingPreferences().getLong(GOUDA_MSG_ID_PREFIX
				+ clueNo, -1);
		
		if (clientid == -1 || msgTime == -1) {
			setNewestGoudaMessage(clueNo, id, msgTime);
			return rs;
		}
		
		long clientTime = SystemContext.getInstance().getSettingPreferences().getLong(GOUDA_MSG_TIME_PREFIX
				+ clueNo, -1);
		if (clientid != id || msgTime != clientTime) {
			rs = false;
		}
		
		return rs;
	}
	
	/**
	 * 设置最新的留言
	 * 
	 * @param clueNo
	 */
	public static void setNewestLeaveMessage(String clueNo,String msgId,long msgTime,long msgTimeMils) {
		SystemContext.getInstance().getSettingPreferences().edit().putString(LEAVE_MSG_GBID_PREFIX
				+ clueNo, clueNo).apply();
		SystemContext.getInstance().getSettingPreferences().edit().putString(LEAVE_MSG_ID_PREFIX
				+ clueNo, String.valueOf(msgId)).apply();
		SystemContext.getInstance().getSettingPreferences().edit().putLong(LEAVE_MSG_TIME_PREFIX
				+ clueNo, msgTime).apply();
		SystemContext.getInstance().getSettingPreferences().edit().putLong(LEAVE_MSG_TIME_MILS_PREFIX
				+ clueNo, msgTimeMils).apply();
		
		
		SystemContext.getInstance().getSettingPreferences().edit().putString(LEAVE_MSG_SERVER_ID_PREFIX
				+ clueNo, msgId).apply();
		SystemContext.getInstance().getSettingPreferences().edit().putLong(LEAVE_MSG_SERVER_TIME_PREFIX
				+ clueNo, msgTime).apply();
	}
	
	
	public static void setServerNewestLeaveMessage(String clueNo,String msgId,long msgTime) {
		boolean write = SystemContext.getInstance().getSettingPreferences()
				.edit().putString(LEAVE_MSG_SERVER_ID_PREFIX + clueNo, msgId)
				.commit();
		if (!write) {
			LogUtil.e(TAG, "setServerNewestLeaveMessage#error to write in");
			SystemContext.getInstance().getSettingPreferences().edit().putString(LEAVE_MSG_SERVER_ID_PREFIX + clueNo,
					msgId).apply();
		}

		write = SystemContext.getInstance().getSettingPreferences()
				.edit().putLong(LEAVE_MSG_SERVER_TIME_PREFIX + clueNo, msgTime)
				.commit();
		if (!write) {
			LogUtil.e(TAG, "setServerNewestLeaveMessage#error to write in");
			SystemContext.getInstance().getSettingPreferences().edit().putLong(LEAVE_MSG_SERVER_TIME_PREFIX + clueNo,
					msgTime).apply();
		}

		// 如果本地还没有存储过该用户的ID，以服务端ID初始化本地ID
		if (!SystemContext.getInstance().getSettingPreferences().contains(LEAVE_MSG_ID_PREFIX + clueNo)) {
			setNewestLeaveMessage(clueNo, msgId, msgTime, Long.MAX_VALUE);
		}

	}
	
	/*
	 * 留言是否是最新的
	 * 
	 * @param clueNo
	 * 
	 * @return
	 */
	public static boolean isNewestLeaveMessage(String clueNo) {
		boolean rs = true;
		if (TextUtils.isEmpty(clueNo))
			return rs;
		
		String id = SystemContext.getInstance().getSettingPreferences()
				.getString(LEAVE_MSG_SERVER_ID_PREFIX + clueNo, "-1");
		long time = SystemContext.getInstance().getSettingPreferences()
				.getLong(LEAVE_MSG_SERVER_TIME_PREFIX + clueNo, -1);
		
		
		if (StringUtil.isBlank(clueNo) || TextUtils.equals(id, "-1")) {
			return rs;
		}
		
		String eId = "-1";
		long eTime = -1;
		eId = SystemContext.getInstance().getSettingPreferences()
				.getString(LEAVE_MSG_ID_PREFIX + clueNo, "-1");
		eTime = SystemContext.getInstance().getSettingPreferences()
				.getLong(LEAVE_MSG_TIME_PREFIX + clueNo, -1);

		if ((TextUtils.equals(eId, "-1")) || eTime == -1) {
			setNewestLeaveMessage(clueNo, id, time, Long.MAX_VALUE);
			return rs;
		}

		if (TextUtils.equals(eId, id) && time == eTime) {
			return true;
		}

		return false;
	}

	public static long getNewestLeaveMessageTime(String clueNo) {
		long time = Long.MAX_VALUE;
		if (StringUtil.isBlank(clueNo))
			return time;

		time = SystemContext.getInstance().getSettingPreferences()
				.getLong(LEAVE_MSG_TIME_MILS_PREFIX + clueNo, Long.MAX_VALUE);

		return time;
	}
	
	
	
	/**
	 * 设置最近的留言板信息
	 * 
	 * @param clueNo
	 * @param msgId
	 * @param msgTime
	 */
	public static void setNewestMsgboard(String clueNo, String msgId,
			long msgTime) {
		SystemContext
				.getInstance()
				.getSettingPreferences()
				.edit()
				.putString(MSGBOARD_MSG_GBID_PREFIX + clueNo, clueNo)
				.apply();
		SystemContext
				.getInstance()
				.getSettingPreferences()
				.edit()
				.putString(MSGBOARD_MSG_ID_PREFIX + clueNo,
						msgId).apply();

		SystemContext
				.getInstance()
				.getSettingPreferences()
				.edit()
				.putLong(MSGBOARD_MSG_TIME_PREFIX + clueNo, msgTime)
				.apply();
		
		SystemContext
		.getInstance()
		.getSettingPreferences()
		.edit()
		.putString(MSGBOARD_MSG_SERVER_ID_PREFIX + clueNo,
				msgId).apply();
		
		
		SystemContext
		.getInstance()
		.getSettingPreferences()
		.edit()
		.putLong(MSGBOARD_MSG_SERVER_TIME_PREFIX + clueNo,
				msgTime).apply();
	}
	
	public static void setServerNewestMsgboard(String clueNo, String msgId,
			long msgTime) {
		boolean write = SystemContext
				.getInstance()
				.getSettingPreferences()
				.edit()
				.putString(MSGBOARD_MSG_GBID_PREFIX + clueNo, clueNo)
				.commit();

		if (!write) {
			LogUtil.e(TAG, "setServerNewestMsgboard#error to write in");
			SystemContext
					.getInstance()
					.getSettingPreferences()
					.edit()
					.putString(MSGBOARD_MSG_GBID_PREFIX + clueNo, clueNo)
					.apply();
		}

		write = SystemContext.getInstance()
				.getSettingPreferences()
				.edit()
				.putString(MSGBOARD_MSG_SERVER_ID_PREFIX + clueNo,
						msgId).commit();
		if (!write) {
			LogUtil.e(TAG, "setServerNewestMsgboard#error to write in");
			SystemContext
					.getInstance()
					.getSettingPreferences()
					.edit()
					.putString(MSGBOARD_MSG_SERVER_ID_PREFIX + clueNo,
							msgId).apply();
		}

		write = SystemContext
				.getInstance()
				.getSettingPreferences()
				.edit()
				.putLong(MSGBOARD_MSG_SERVER_TIME_PREFIX + clueNo,
						msgTime).commit();
		if (!write) {
			LogUtil.e(TAG, "setServerNewestMsgboard#error to write in");
			SystemContext
					.getInstance()
					.getSettingPreferences()
					.edit()
					.putLong(MSGBOARD_MSG_SERVER_TIME_PREFIX + clueNo,
							msgTime).apply();
		}
		
		// 如果本地还没有存储过该用户的ID，以服务端ID初始化本地ID
		if (!SystemContext.getInstance()
				.getSettingPreferences()
				.contains(MSGBOARD_MSG_ID_PREFIX + clueNo)) {
			SystemContext.getInstance()
					.getSettingPreferences()
					.edit()
					.putString(MSGBOARD_MSG_ID_PREFIX + clueNo,
							msgId).apply();

			SystemContext
					.getInstance()
					.getSettingPreferences()
					.edit()
					.putLong(MSGBOARD_MSG_TIME_PREFIX + clueNo,
							msgTime).apply();
		}

	}
	
	
	
	
	/**
	 * 留言板信息是否是最新的
	 * 
	 * @param clueNo
	 * @return
	 */
	public static boolean isNewestMsgboard(String clueNo) {
		boolean rs = true;
		if (TextUtils.isEmpty(clueNo))
			return rs;
		String sid = SystemContext.getInstance()
				.getSettingPreferences()
				.getString(MSGBOARD_MSG_SERVER_ID_PREFIX + clueNo, "-1");
		if (TextUtils.equals(sid, "-1"))
			return true;
		
		String id = "-1";
		long time = -1;
		long stime = -1;
		
		id = SystemContext.getInstance().getSettingPreferences()
				.getString(MSGBOARD_MSG_ID_PREFIX + clueNo, "-1");
		time = SystemContext.getInstance().getSettingPreferences()
				.getLong(MSGBOARD_MSG_TIME_PREFIX + clueNo, -1);
		stime = SystemContext.getInstance()
				.getSettingPreferences()
				.getLong(MSGBOARD_MSG_SERVER_TIME_PREFIX + clueNo, -1);


		if (!TextUtils.equals(sid, id) || time != stime) {
			rs = false;
		}

		return rs;
	}

	/**
	 * 获取留言板的最新消息时间(秒为单位)
	 * 
	 * @param clueNo
	 * @return
	 */
	public static long getNewestMsgBoardTimeSeconds(String clueNo) {
		long time = Long.MAX_VALUE;
		if (StringUtil.isBlank(clueNo))
			return time;

		time = SystemContext.getInstance().getSettingPreferences()
				.getLong(MSGBOARD_MSG_TIME_PREFIX + clueNo, Long.MAX_VALUE);
		
		if(time != -1)
			time = time/1000;
		
		return time;
	}
	
	
	/**
	 * 保存最新朋友动态
	 * 
	 * @param gbid
	 * @param msgId
	 */
	public static void setNewestFriendActions(String gbid, long msgId) {
		SystemContext.getInstance().getSettingPreferences().edit().putString(FRIEND_ACTIONS_GBID_PREFIX
				+ gbid, gbid).apply();
		SystemContext.getInstance().getSettingPreferences().edit().putLong(FRIEND_ACTIONS_ID_PREFIX
				+ gbid, msgId).apply();
		
		SystemContext.getInstance().getSettingPreferences().edit().putLong(FRIEND_ACTION_NEWEST_ID
				+ gbid, msgId).apply();
	}
	
	private static final String FRIEND_ACTION_NEWEST_ID = "friend_action_newest_id";  
	
	public static void setServerNewestFriendActions(String gbid, long msgId) {
		SystemContext.getInstance().getSettingPreferences().edit().putLong(FRIEND_ACTION_NEWEST_ID
				+ gbid, msgId).apply();
	}
	
	
	/**
	 * 朋友动态是否是最新的
	 * 
	 * 
	 * @param gbid
	 * @return
	 */
	public static boolean isNewestFriendActions(String gbid) {
		if(TextUtils.isEmpty(gbid))		return true;
		
		boolean isNewestFriendActions = true;
		long msgId;
		long sMsgId;
		
		msgId = SystemContext.getInstance().getSettingPreferences().getLong(FRIEND_ACTIONS_ID_PREFIX
				+ gbid, -1);
		
		sMsgId =SystemContext.getInstance().getSettingPreferences().getLong(FRIEND_ACTION_NEWEST_ID
				+ gbid, -1);
	
		if(sMsgId != -1 && msgId !=sMsgId)
			isNewestFriendActions = false;

		return isNewestFriendActions;
	}
	
	
	/**
	 * 朋友动态是否是最新的
	 * 
	 * 
	 * @param gbid
	 * @return
	 */
	public static boolean isNewestFriendActions(String gbid,long msgId) {
		boolean rs = true;
		if(StringUtil.isBlank(gbid))	return rs;
		
		long nmsgId;
		nmsgId = SystemContext
				.getInstance()
				.getSettingPreferences()
				.getLong(FRIEND_ACTIONS_ID_PREFIX + gbid, -1);

		if (nmsgId == -1 || msgId == -1) {
			setNewestFriendActions(gbid, msgId);
			return rs;
		}
		
		if(msgId != nmsgId)
			rs = false;

		return rs;
	}
	
	
	
	
	/**
	 * 保存最新赛事纪
	 * 
	 * @param gbid
	 * @param msgId
	 */
	public static void setNewestEventChronicle(String gbid, long msgId) {
		SystemContext.getInstance().getSettingPreferences().edit().putString(EVENT_CHRONICLE_GBID_PREFIX
				+ gbid, gbid).apply();
		SystemContext.getInstance().getSettingPreferences().edit().putLong(EVENT_CHRONICLE_ID_PREFIX
				+ gbid, msgId).apply();
		
		SystemContext.getInstance().getSettingPreferences().edit().putLong(EVENT_CHRONICLE_NEWEST_ID
				+ gbid, msgId).apply();
	}
	
	private static final String EVENT_CHRONICLE_NEWEST_ID = "event_chronicle_newest_id";
	
	public static void setServerNewestEventChronicle(String gbid, long msgId) {
		SystemContext.getInstance().getSettingPreferences().edit().putLong(EVENT_CHRONICLE_NEWEST_ID
				+ gbid, msgId).apply();
	}
	
	
	/**
	 * 赛事纪信息是否是最新的
	 * 
	 * 
	 * @param gbid
	 * @return
	 */
	public static boolean isNewestEventChronicle(String gbid) {
		if(TextUtils.isEmpty(gbid))		return true;
		
		boolean isNewestEventChronicle = true;
		long msgId;
		long sMsgId;
		
		msgId = SystemContext.getInstance().getSettingPreferences().getLong(EVENT_CHRONICLE_ID_PREFIX
				+ gbid, -1);
		
		sMsgId = SystemContext.getInstance().getSettingPreferences().getLong(EVENT_CHRONICLE_NEWEST_ID
				+ gbid, -1);
	
		if(sMsgId != -1 && msgId != sMsgId)
			isNewestEventChronicle = false;

		return isNewestEventChronicle;
	}
	
	
	/**
	 * 赛事纪是否是最新的
	 * 
	 * 
	 * @param gbid
	 * @return
	 */
	public static boolean isNewestEventChronicle(String gbid,long msgId) {
		boolean rs = true;
		if(StringUtil.isBlank(gbid))	return rs;
		
		long nmsgId;
		nmsgId = SystemContext
				.getInstance()
				.getSettingPreferences()
				.getLong(EVENT_CHRONICLE_ID_PREFIX + gbid, -1);

		if (nmsgId == -1 || msgId == -1) {
			setNewestEventChronicle(gbid, msgId);
			return rs;
		}
		
		if(msgId != nmsgId)
			rs = false;

		return rs;
	}
	
	/**
	 * 设置预吧说最新
	 * @param gbid
	 * @param msgId
	 */
	private static void setNewestYuBaShuo(String gbid, long msgId) {
		SystemContext.getInstance().getSettingPreferences().edit().putLong(YUBASHUO_ID_PREFIX
				+ gbid, msgId).apply();
		SystemContext.getInstance().getSettingPreferences().edit().putLong(YUBASHUO_NEWEST_ID
				+ gbid, msgId).apply();
	}

	private static final String YUBASHUO_NEWEST_ID = "yubashuo_newest_id"; 
	
	public static void setNewestYuBaShuo(String gbid) {
		long msgId = SystemContext.getInstance().getSettingPreferences().getLong(YUBASHUO_NEWEST_ID + gbid, -1); 
		
		SystemContext.getInstance().getSettingPreferences().edit().putLong(YUBASHUO_ID_PREFIX
				+ gbid, msgId).apply();
	}
	
	/**
	 * 设置服务端预吧说最新消息ID
	 * @param gbid
	 * @param msgId
	 */
	public static void setServerNewestYuBaShuo(String gbid, long msgId) {
		SystemContext.getInstance().getSettingPreferences().edit().putLong(YUBASHUO_NEWEST_ID
				+ gbid, msgId).apply();
	}
	
	
	
	/**
	 * 预吧说信息是否是最新的
	 * 
	 * @param gbid
	 * @return
	 */
	public static boolean isNewestYuBaShuo(String gbid) {
		if(TextUtils.isEmpty(gbid))		return true;
		
		boolean isNewestYuBaShuo = true;
		long msgId;
		long sMsgId;
		
		msgId = SystemContext.getInstance().getSettingPreferences().getLong(YUBASHUO_ID_PREFIX
				+ gbid, -1);
		
		sMsgId = SystemContext.getInstance().getSettingPreferences().getLong(YUBASHUO_NEWEST_ID
				+ gbid, -1);
	
		if(sMsgId != -1 && msgId != sMsgId)
			isNewestYuBaShuo = false;

		return isNewestYuBaShuo;
	}
	
	
	/**
	 * 预吧说是否是最新的
	 * 
	 * 
	 * @param gbid
	 * @return
	 */
	public static boolean isNewestYuBaShuo(String gbid,long msgId) {
		boolean rs = true;
		if(StringUtil.isBlank(gbid))	return rs;
		
		long nmsgId;
		nmsgId = SystemContext
				.getInstance()
				.getSettingPreferences()
				.getLong(YUBASHUO_ID_PREFIX + gbid, -1);

		if (nmsgId == -1 || msgId == -1) {
			setNewestYuBaShuo(gbid, msgId);
			return rs;
		}
		
		if(msgId != nmsgId)
			rs = false;

		return rs;
	}
	private static void echo(Object obj){
	}
	
	public static void setGuideVisible(int guideType, boolean isVisible) {
		SystemContext.getInstance().getSettingPreferences().edit().putBoolean(TIPS_SHOW_TAG	+ guideType, isVisible)
			.apply();	
	}
	
	public static boolean isGuideVisible(int guideType) {
		return SystemContext.getInstance().getSettingPreferences().getBoolean(TIPS_SHOW_TAG
				+ guideType, false);
	}
	
	public static void setHasTipsFriendOnline(){
		SystemContext.getInstance().getSettingPreferences().edit().putBoolean(TIPS_FRIEND_ONLINE_SHOW_TAG, true)
			.apply();	
	}
	
	public static boolean hasTipsFriendOnline(){
		return SystemContext.getInstance().getSettingPreferences().getBoolean(TIPS_FRIEND_ONLINE_SHOW_TAG, false);
	}
}
