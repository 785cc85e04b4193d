/*
 * Holds the app's news timing values, each an int count of milliseconds, the string keys of its
 * news columns, and static helpers for tongren content. The label and key helpers run one kind
 * short name through the same three-way test, so a given kind gets a matching group label and
 * column key. A third helper checks a bare column name against five kind names, and the last tests
 * whether a NewsInfo item's own kind is tongren. None of it holds mutable state.
 */
package com.netease.pangu.tysite.constant;

import android.text.TextUtils;

import com.netease.pangu.tysite.news.model.NewsInfo;
import com.netease.pangu.tysite.utils.StringUtil;

public class NewsConstants {
	/**
	 * 6 * 60 * 60 * 1000 = 21,600,000 ms, six hours, the same value that
	 * AUTO_REFRESH_TIME_INTERVAL below writes as a bare literal.
	 */
	public static final int CHECK_NEWS_FLAG_INTERVAL = 6 * 60 * 60 * 1000;
	/**
	 * 10 * 1000 = 10,000 ms, ten seconds.
	 */
	public static final int COMMENT_OR_TIPS_INTERVAL = 10 * 1000;
	/**
	 * 15 * 60 * 1000 = 900,000 ms, fifteen minutes.
	 */
	public static final int GET_FIRST_MSG_INTERVAL = 15 * 60 * 1000;
	// 装备数据保存1小时
	public static final int EQUIP_DATA_AGE_TIME = 60 * 60 * 1000;
	
	/**
	 * Column keys mix ASCII identifiers with Chinese labels, so any comparison against them needs
	 * the exact string, Chinese characters included.
	 */
	public static final String COLUMN_NAME_LATEST = "latest";
    public static final String COLUMN_NAME_COMIC = "dmzx";
    public static final String COLUMN_NAME_YULE = "娱乐818";
    public static final String COLUMN_NAME_EVENTS = "events";
    public static final String COLUMN_NAME_GONGBAO = "公告";
    public static final String COLUMN_NAME_STRATEGY_NEW = "strategy_new";
    public static final String COLUMN_NAME_HUODONG = "活动";
    public static final String COLUMN_NAME_COMMON = "column_common";
    public static final String COLUMN_NAME_ZLZ = "zlz";
    public static final String COLUMN_NAME_COLLECTION = "collection";
    public static final String COLUMN_NAME_CAIFANG = "玩家采访";
    public static final String COLUMN_NAME_BANBEN = "版本";
    public static final String COLUMN_NAME_NANSHEN = "男神团";
    public static final String COLUMN_NAME_NVSHEN = "女神团";
    
    public static final String COLUMN_NAME_MY_SUBSCRIBE = "my_subscribe_column";
    public static final String COLUMN_NAME_YLD = "yld";
    public static final String COLUMN_NAME_CLOTHES = "clothes";
    
    // 同人栏目的键名
  	public static final String COLUMN_NAME_YLD_PHOTO_TXT = "yldPhotoTxt";
  	/**
  	 * These three keys are the same literals that getTongrenColumnKeyByKindShortName returns, so
  	 * renaming one here means changing it there too.
  	 */
  	public static final String COLUMN_NAME_YLD_VIDEO_MUSIC = "yldVideoMusic";
  	public static final String COLUMN_NAME_YLD_ZHOUBIAN = "yldZhoubian";
    
  	/**
  	 * Every interval in this block is an int of milliseconds; the largest, 36 hours, is
  	 * 129,600,000, well under Integer.MAX_VALUE of 2,147,483,647, which caps any new int interval
  	 * at about 24.8 days before it overflows.
  	 */
  	public static final int AUTO_REFRESH_TIME_INTERVAL = 21600000;
    // 刷新的间隔为1分钟
    public static final int AUTO_REFRESH_INTERVAL_1MIN = 60000;
    // 刷新的间隔为1小时
 	public static final int AUTO_REFRESH_INTERVAL_1H = 3600000;
    // 刷新的间隔为2小时
 	public static final int AUTO_REFRESH_INTERVAL_2H = 7200000;
    // 刷新的间隔为3小时
 	public static final int AUTO_REFRESH_INTERVAL_3H = 10800000;
    // 刷新的间隔为4小时
 	public static final int AUTO_REFRESH_INTERVAL_4H = 14400000;
    // 刷新的间隔为6小时
 	public static final int AUTO_REFRESH_INTERVAL_6H = 21600000;
     // 刷新的间隔为12小时
 	public static final int AUTO_REFRESH_INTERVAL_12H = 43200000;
     // 刷新的间隔为24小时
 	public static final int AUTO_REFRESH_INTERVAL_24H = 86400000;

    // 刷新的间隔为36小时
 	public static final int AUTO_REFRESH_INTERVAL_36H = 129600000;
     // 刷新的间隔为6小时
 	public static final int AUTO_REFRESH_INTER_EVENT = 21600000;
     // 刷新的间隔为1天
 	public static final int AUTO_REFRESH_INTER_NEWSTRATEGY = 86400000;
     // 刷新的间隔为12小时
 	public static final int AUTO_REFRESH_INTER_TOOLBOX = 43200000;
     // 刷新的间隔为1天
 	public static final int AUTO_REFRESH_INTER_ZLZ = 86400000;
     // 刷新的间隔为12小时
 	public static final int AUTO_REFRESH_MY_SUBSCRIBE = 43200000;
     // 刷新的间隔为12小时
 	public static final int AUTO_REFRESH_MY_COLLECTION = 43200000;
     // 刷新的间隔为15分钟
 	public static final int AUTO_REFRESH_INTER_RANK = 15 * 60 * 1000;
     // 刷新的间隔为2小时
 	public static final int YUKA_MY_YUKASHOW_REFRESH_INTERVAL = 7200000;

     // 主题详情刷新间隔为2小时
 	public static final int YUKA_THEME_DETAIL_REFRESH_INTERVAL = 7200000;
     // 主题秀场刷新间隔为2小时
 	public static final int YUKA_THEME_LIST_REFRESH_INTERVAL = 7200000;
     // 自动获取位置的间隔为5分钟
    public static final int OUYU_AUTO_GET_LOCATION_INTERVAL = 5 * 60 * 1000;
     // 自动刷新的间隔为5分钟
    public static final int OUYU_AUTO_REFRESH_INTERVAL = 5 * 60 * 1000;
     // 自动刷新的间隔为3小时
 	public static final int HOMEPAGE_AUTO_REFRESH_INTERVAL = 3 * 60 * 60 * 1000;
     // 自动刷新的间隔为6小时
 	public static final int HOMEPAGE_PLAYER_REFRESH_INTERVAL = 6 * 60 * 60 * 1000;
     // 自动刷新的间隔为2小时
 	public static final int GOUDA_MESSAGE_LIST_UPDATE_INTER =2 * 60 * 60 * 1000;


	/**
	 * Compares the kind with StringUtil.equalsIgnoreCase against four kind names; any string
	 * matching none of them, such as 周边 or an unknown kind, falls through to the last branch.
	 */
	public static final String getTongrenColumnNameByKindShortName(String kindShortName) {
    	if (StringUtil.equalsIgnoreCase(kindShortName, "绘画") || StringUtil.equalsIgnoreCase(kindShortName, "小说")) {
            return "图文";
        } else if (StringUtil.equalsIgnoreCase(kindShortName, "视频") || StringUtil.equalsIgnoreCase(kindShortName, "音乐")) {
            return "视听";
        } else {
            return "周边";
        }
    }
    
    /**
     * Uses the same tests as the label method, so 视频 yields the label 视听 there and the key
     * yldVideoMusic here; unmatched kinds get yldZhoubian.
     */
    public static final String getTongrenColumnKeyByKindShortName(String kindShortName) {
        if (StringUtil.equalsIgnoreCase(kindShortName, "绘画") || StringUtil.equalsIgnoreCase(kindShortName, "小说")) {
            return "yldPhotoTxt";
        } else if (StringUtil.equalsIgnoreCase(kindShortName, "视频") || StringUtil.equalsIgnoreCase(kindShortName, "音乐")) {
            return "yldVideoMusic";
        } else {
            return "yldZhoubian";
        }
    }
    
    /*判断是否是同人栏目名称*/
    public static boolean isTongrenColumnName(String columnName) {
    	// Accepts the five kind names, not the group labels: 周边 passes because it is also a kind
    	// name, while 图文 and 视听 return false.
    	if (StringUtil.equalsIgnoreCase(columnName, "绘画")
				|| StringUtil.equalsIgnoreCase(columnName, "小说")
				|| StringUtil.equalsIgnoreCase(columnName, "视频")
				|| StringUtil.equalsIgnoreCase(columnName, "音乐")
				|| StringUtil.equalsIgnoreCase(columnName, "周边")) {
			return true;
		} else {
			return false;
		}
    }
    
    /*
	 * 判断资讯是否属于同人
	 */
	public static boolean isTongren(NewsInfo newsInfo) {
		// Null-safe for both the item and its kind; the kind is trimmed but compared
		// case-sensitively with TextUtils.equals, so a value padded with spaces around 同人 still
		// counts.
		if (newsInfo != null && newsInfo.getKindShortName() != null && TextUtils.equals(newsInfo.getKindShortName().trim(), "同人")) {
			return true;
		} else {
			return false;
		}
	}


}
