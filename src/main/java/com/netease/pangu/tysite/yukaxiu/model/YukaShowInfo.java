/*
 * Holds the data of one submitted work as a serializable bean: ids, theme counts, app-side and
 * game-side author details, image URL, counts, status and rank, each reached through a plain
 * getter and setter. Identity rests on yukaShowId alone, so equals and hashCode treat two
 * instances with the same id as the same work, whatever their other fields hold. Thumbnail URLs
 * are built by appending size and quality query parameters to the source image URL. A static
 * listener list is shared by every instance: callers register PraiseChangeListener objects, and
 * callOnPraiseChange notifies each one with the instance passed in.
 */
package com.netease.pangu.tysite.yukaxiu.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Yuka 作品基本信息
 * 
 */
public class YukaShowInfo implements Serializable {

	/** 作品列表作品图片大size */
	public static final int YUKA_SHOW_THUMBNAIL_BIG_SIZE = 500;
	/** 作品列表作品图片小size */
	public static final int YUKA_SHOW_THUMBNAIL_LITTLE_SIZE = 300;

	/* 作品的三种排序类型，区分去拉取不的列表数据 */
	/** 按最热排序 */
	public static final int SORT_BY_HOT = 1;
	/** 按最新排序 */
	public static final int SORT_BY_NEWEST = 2;
	/** 按排行排序 */
	public static final int SORT_BY_RANK = 3;

	/**
	 * Fixes the serialized form. Changing it makes instances serialized earlier fail to
	 * deserialize. The static listener list is not part of that form.
	 */
	private static final long serialVersionUID = 449246669307938796L;

	// ---- Begin: status of YukaShowInfo -----------------------------
	public static final int YUKASHOWINFO_STATUS_SHOW = 0;

	/**
	 * setStatus accepts any int, so nothing here checks the status field against these two values.
	 */
	public static final int YUKASHOWINFO_STATUS_UNSHOW = 1;
	// ---- End: status of YukaShowInfo -------------------------------

	/** 作品id */
	private long yukaShowId = 0;

	/** 活动的id */
	private long themeId = 0;
	/** 活动的名称 */
	private String themeName;
	/** 此次活动已提交的作品数 */
	private int workNumbers;
	/** 已参加此活动的用户数 */
	private int ursCount;

	/** 作品作者 */
	private String gbId;
	private String urs;

	private String appAvatarUrl;
	private String appNickName;
	private int appSex;

	/** 国服游戏的作者昵称 */
	private String gameNickName;
	/** 国服游戏的作者性别 */
	private int sex;
	/** 国服游戏的作者等级 */
	private int level;
	/** 国服游戏的作者区服名有 */
	private String serverName;
	/** 国服游戏的作者学校名有 */
	private String schoolName;
	/** 国服游戏的作者学校ID */
	private int schoolId;
	/** 游戏作者的头像地址 */
	private String gameAvatarUrl;

	/** 作品图片的src地址 */
	private String imgUrl;

	/** 作品介绍 */
	private String description;

	/** 作品收获的赞的个数 */
	private int praiseCount;

	/** 是否已赞 **/
	private boolean isPraised = false;

	/** 作品不通过的理由 */
	private String rejectReason;

	/** 作品提交时间 */
	private long submitTime;

	/** 作品状态 */
	private int status;

	/** 分享次数 */
	private int shareCount;

	/** 评论条数 */
	private int commentCount;

	/** 作品排名 */
	private int rank;
	/** 作品票数 */
	private int voteCount;


	private String shareIno;
	/**
	 * Stored as given. getPageView clamps a negative value to 0 when it is read.
	 */
	private int pageView;

	/**
	 * Static, so it is shared by all instances and outlives them. A listener that is added and
	 * never removed stays referenced here.
	 */
	private static List<PraiseChangeListener> mListPraiseChangeListeners = new ArrayList<PraiseChangeListener>();

	/**
	 * No duplicate check is made. Adding the same listener twice makes callOnPraiseChange notify
	 * it twice.
	 */
	public static void addPraiseChangeListener(PraiseChangeListener praiseChangeListener) {
		mListPraiseChangeListeners.add(praiseChangeListener);

	}
	/**
	 * ArrayList.remove(Object) drops only the first matching entry, so a listener added twice
	 * needs two calls.
	 */
	public static void removePraiseChangeListener(PraiseChangeListener praiseChangeListener) {
		mListPraiseChangeListeners.remove(praiseChangeListener);
	}

	/**
	 * Notifies listeners in the order they were added. It does not change isPraised or praiseCount
	 * itself, so callers set those before calling. A listener must not add or remove listeners
	 * from inside onPraiseChange, because the for-each iterator would then throw
	 * ConcurrentModificationException.
	 */
	public static void callOnPraiseChange(YukaShowInfo yukaShowInfo) {
		for (PraiseChangeListener praiseChangeListener : mListPraiseChangeListeners) {
			praiseChangeListener.onPraiseChange(yukaShowInfo);
		}
	}

	public YukaShowInfo() {

	}

	/**
	 * Because equals reads only yukaShowId, an instance built with just an id compares equal to a
	 * fully filled instance with that id.
	 */
	public YukaShowInfo(long id) {
		this.yukaShowId = id;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// The getClass comparison means an instance of a subclass never equals a plain
		// YukaShowInfo, even with the same id.
		if (o == null || getClass() != o.getClass())
			return false;

		YukaShowInfo that = (YukaShowInfo) o;
		// Only the id is compared. Two instances made with the no-argument constructor both have
		// id 0, so they are equal.
		if (yukaShowId == that.yukaShowId) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id by XOR-ing its high and low halves, the same result as
		// Long.hashCode. For example, id 5 gives 5, and id 1L<<32 gives 1.
		return (int) (yukaShowId ^ (yukaShowId >>> 32));
	}

	/**
	 * 获取预览图的url地址
	 * 
	 * @return
	 */
	public String getThumbnailUrl() {
		String url = "";
		// A missing image URL yields an empty string rather than null.
		if (imgUrl == null) {
			return url;
		}
		// If the URL already carries "?imageView", the size is appended with "&". Otherwise
		// "?imageView" is added first. For example, "a.jpg" becomes
		// "a.jpg?imageView&thumbnail=500y500&quality=60".
		if (imgUrl.contains("?imageView")) {
			url = imgUrl + "&thumbnail=" + YUKA_SHOW_THUMBNAIL_BIG_SIZE + "y" + YUKA_SHOW_THUMBNAIL_BIG_SIZE + "&quality=60";
		} else {
			url = imgUrl + "?imageView&thumbnail=" + YUKA_SHOW_THUMBNAIL_BIG_SIZE + "y" + YUKA_SHOW_THUMBNAIL_BIG_SIZE + "&quality=60";
		}
		return url;
	}
 
	

	/**
	 * @param srcUrl
	 *            原图的src地址
	 * @return
	 */
	public static String getThumbnailUrlBySrc(String srcUrl) {
		String url = "";

		if (srcUrl.contains("?imageView")) {
			url = srcUrl + "&thumbnail=" + YUKA_SHOW_THUMBNAIL_LITTLE_SIZE + "y" + YUKA_SHOW_THUMBNAIL_LITTLE_SIZE
					+ "&quality=60";
		} else {
			url = srcUrl + "?imageView&thumbnail=" + YUKA_SHOW_THUMBNAIL_LITTLE_SIZE + "y" + YUKA_SHOW_THUMBNAIL_LITTLE_SIZE
					+ "&quality=60";
		}
		return url;
	}

	public long getThemeId() {
		return themeId;
	}

	public void setThemeId(long themeId) {
		this.themeId = themeId;
	}

	public String getThemeName() {
		return themeName;
	}

	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

	public int getWorkNumbers() {
		return workNumbers;
	}

	public void setWorkNumbers(int workNumbers) {
		this.workNumbers = workNumbers;
	}

	public int getUrsCount() {
		return ursCount;
	}

	public void setUrsCount(int ursCount) {
		this.ursCount = ursCount;
	}

	public long getYukaShowId() {
		return yukaShowId;
	}

	public void setYukaShowId(long yukaShowId) {
		this.yukaShowId = yukaShowId;
	}

	public String getGbId() {
		return gbId;
	}

	public void setGbId(String gbId) {
		this.gbId = gbId;
	}

	public String getUrs() {
		return urs;
	}

	public void setUrs(String urs) {
		this.urs = urs;
	}

	public String getAppNickName() {
		return appNickName;
	}

	public void setAppNickName(String appNickName) {
		this.appNickName = appNickName;
	}

	/**
	 * 国服游戏的作者昵称
	 * 
	 * @return
	 */
	public String getGameNickName() {
		return gameNickName;
	}

	/**
	 * 国服游戏的作者昵称
	 * 
	 * @param gameNickName
	 */
	public void setGameNickName(String gameNickName) {
		this.gameNickName = gameNickName;
	}

	/**
	 * @return 国服游戏的作者性别
	 */
	public int getSex() {
		return sex;
	}

	/**
	 * 国服游戏的作者性别，并非轻博用户性别 sex
	 */
	public void setSex(int sex) {
		this.sex = sex;
	}
	
	/**
	 * @return 轻博用户的性别
	 */
	public int getAppSex() {
		return appSex;
	}

	/**
	 * 轻博用户性别
	 * 
	 * @param appSex
	 */
	public void setAppSex(int appSex) {
		this.appSex = appSex;
	}
	
	

	/**
	 * 国服游戏的作者区名
	 * 
	 * @return
	 */
	public String getServerName() {
		return serverName;
	}

	/**
	 * 国服游戏的作者区名
	 * 
	 * @param serverName
	 */
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	/**
	 * 国服游戏作者学校名字
	 * 
	 * @return
	 */
	public String getSchoolName() {
		return schoolName;
	}

	/**
	 * 国服游戏作者学校名字
	 * 
	 * @param schoolName
	 */
	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	/**
	 * 国服游戏角色学校的ID
	 * 
	 * @return
	 */
	public int getSchoolId() {
		return schoolId;
	}

	/**
	 * 国服角色的学校ID
	 * 
	 * @param schoolId
	 */
	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	/**
	 * 国服游戏角色的等级
	 * 
	 * @return
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * 国服游戏角色的等级
	 * 
	 * @param level
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * 轻博用户的头像地址
	 * 
	 * @return
	 */
	public String getAppAvatarUrl() {
		return appAvatarUrl;
	}

	/**
	 * 轻博用户头像设置
	 * 
	 * @param appAvatarUrl
	 */
	public void setAppAvatarUrl(String appAvatarUrl) {
		this.appAvatarUrl = appAvatarUrl;
	}

	/**
	 * 国服游戏头像
	 */
	public String getGameAvatarUrl() {
		return gameAvatarUrl;
	}

	/**
	 * 国服游戏头像
	 */
	public void setGameAvatarUrl(String gameAvatarUrl) {
		this.gameAvatarUrl = gameAvatarUrl;
	}

	/**
	 * 作品原图的地址
	 * 
	 * @return
	 */
	public String getImgUrl() {
		return imgUrl;
	}

	/**
	 * 设置作品原图的地址
	 * 
	 * @param imgUrl
	 */
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	/**
	 * 创作宣言
	 * 
	 * @return
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * 创作宣言
	 * 
	 * @param description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public boolean isPraised() {
		return isPraised;
	}

	public void setIsPraised(boolean isPraised) {
		this.isPraised = isPraised;
	}

	/**
	 * 不通过理由
	 * 
	 * @return
	 */
	public String getRejectReason() {
		return rejectReason;
	}

	/**
	 * 不通过理由
	 * 
	 * @param rejectReason
	 */
	public void setRejectReason(String rejectReason) {
		this.rejectReason = rejectReason;
	}

	/**
	 * 提交时间
	 * 
	 * @return
	 */
	public long getSubmitTime() {
		return submitTime;
	}

	/**
	 * 提交时间
	 * 
	 * @param submitTime
	 */
	public void setSubmitTime(long submitTime) {
		this.submitTime = submitTime;
	}

	public int getShareCount() {
		return shareCount;
	}

	public void setShareCount(int count) {
		this.shareCount = count;
	}

 
 

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getVoteCount() {
		return voteCount;
	}

	public void setVoteCount(int voteCount) {
		this.voteCount = voteCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public void setShareIno(String shareIno) {
		this.shareIno = shareIno;
	}

	public String getShareIno() {
		return shareIno;
	}

	public void setPageView(int pageView) {
		this.pageView = pageView;
	}

	public int getPageView() {
		// A stored value of -3, for example, is reported as 0. Zero and positive values pass
		// through unchanged.
		if (pageView < 0) {
			return 0;
		}
		return pageView;
	}

	/**
	 * Callback run by callOnPraiseChange for every registered listener, receiving the instance
	 * whose praise state changed.
	 */
	public interface PraiseChangeListener {
		public void onPraiseChange(YukaShowInfo yukaShowInfo);

	}

}
