/*
 * Holds one news item as string fields set through setters, and turns some of them into typed
 * answers: getNewsType maps the type text to NewsType, the "true"/"false" flag strings become
 * booleans, and the comma-separated tag and picture strings are split into lists when they are
 * set. Equality and hashing use only the id. A static list of NewsChangeListener objects, guarded
 * by its own lock, lets one item be broadcast to every registered listener. syncOpinion copies the
 * counters and opinion from another instance.
 */
package com.netease.pangu.tysite.news.model;

import android.text.TextUtils;

import com.netease.pangu.tysite.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable along with its nested tagNewsList and kindList, which hold NewsInfo objects; the
 * static listener list is not part of that state.
 */
public class NewsInfo implements NewsInfoAdaptor<NewsInfo>, Serializable {
	
	private static final long serialVersionUID = 6969411902144698866L;

	public static final String NEWSSORT_BANNER = "banner";
	public static final String NEWSSORT_NEWS = "news";

	public static final String NEWS_KEY_CHANGENEWSINFO = "changeNewsInfo";

	/**
	 * The opinion field starts at "0", which equals neither constant.
	 */
	public static final String OPINION_LIKE = "1";
	public static final String OPINION_DISLIKE = "-1";
	
	public static final String NEWS_TYPE_VIDEO = "video";
	public static final String NEWS_TYPE_MUSIC = "music";
	public static final String NEWS_TYPE_DRAW = "draw";
	public static final String NEWS_TYPE_PIC = "pic";
	public static final String NEWS_TYPE_NONE = "none";

	public static final String URL_NEWSID_PARAM = "tyid";
	public static final String URL_GLNEWSID_PARAM = "glid";
	public static final String URL_CHANGE_TAB= "apptabid";
	public static final String URL_YLDID_PARAM = "yldid";
	public static final String URL_YUKAXIUID_PARAM = "ykxid";
		
	private static final String AUTHOR_DEFAULT = "天谕官方";
	
	/**
	 * Every string field starts non-null, with flags as "false" and counts as "0", so the string
	 * compares below only meet null if a setter passes it in.
	 */
	private String id = "";
	private String type = "";
	private String opinion = "0";
	private String newsUrl = "";
	private String img = "";
	private String title = "";
    private String shortTitle = "";
    private String subTitle = "";
	private String likeCount = "0";
	private String dislikeCount = "0";
	private String otherTitle = "";
	private String tyGbid = "";
	private String time = "";
	private String timeMillis = "";
	private String column = "";
	/**
	 * Flags are kept as text: isBannerType and isUserCollection accept "true" in any letter case,
	 * while isRead needs exactly "true", so "TRUE" counts as a banner but not as read.
	 */
	private String isBanner = "false";
	private String isReaded = "false";
	private String author = "";
	private String strategyTags = "";
	private String multiPicture = "";
	private String userCollection = "false";
	private String collectionCount = "0";
	private long browserCount;
	
	private boolean isGlBanner;
	
	
	private ArrayList<NewsInfo> tagNewsList = new ArrayList<NewsInfo>();
	private String kindShortName = "";
	private ArrayList<NewsInfo> kindList = new ArrayList<NewsInfo>();
	
	/**
	 * Derived from strategyTags and multiPicture and rebuilt only by setTags and setMultiPics;
	 * they start empty to match the empty strings.
	 */
	private ArrayList<String> mListTag = new ArrayList<String>();
	private ArrayList<String> mListMultiPic = new ArrayList<String>();
	
	public NewsInfo getObject() {
		return this;
	}

	/**
	 * Hashes only id, to match equals, so two items with the same id but different titles or
	 * counts land on the same set or map entry.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Equal when the runtime classes match exactly and the ids are equal, with two null ids
	 * counting as equal; no other field is compared.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NewsInfo other = (NewsInfo) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	
	public enum NewsType {
		NEWSTYPE_NORMAL, NEWSTYPE_VIDEO, NEWSTYPE_MUSIC, NEWSTYPE_DRAW, NEWSTYPE_PIC,NEWSTYPE_NONE
	}

	/**
	 * Compares the type text with each known constant ignoring case and falls back to
	 * NEWSTYPE_NORMAL: "Video" gives NEWSTYPE_VIDEO, while an empty or unknown type gives
	 * NEWSTYPE_NORMAL, and NEWSTYPE_NONE needs the text "none".
	 */
	public NewsType getNewsType() {
		NewsType type = NewsType.NEWSTYPE_NORMAL;
		if (this.type.equalsIgnoreCase(NEWS_TYPE_VIDEO)) {
			type = NewsType.NEWSTYPE_VIDEO;
		} else if (this.type.equalsIgnoreCase(NEWS_TYPE_MUSIC)) {
			type = NewsType.NEWSTYPE_MUSIC;
		} else if (this.type.equalsIgnoreCase(NEWS_TYPE_DRAW)) {
			type = NewsType.NEWSTYPE_DRAW;
		} else if (this.type.equalsIgnoreCase(NEWS_TYPE_PIC)) {
			type = NewsType.NEWSTYPE_PIC;
		} else if (this.type.equalsIgnoreCase(NEWS_TYPE_NONE)) {
			type = NewsType.NEWSTYPE_NONE;
		}

		return type;
	}

	public boolean isBannerType() {
		return isBanner.equalsIgnoreCase("true");
	}
	
	/**
	 * True only when kindShortName is non-blank and kindList holds at least one item.
	 */
	public boolean hasKindInfo(){
		if(StringUtil.isBlank(kindShortName) || kindList == null || kindList.size() == 0){
			return false;
		}else{
			return true;
		}
	}

	public boolean isUserCollection() {
		return userCollection.equalsIgnoreCase("true");
	}

	public String getNewsId() {
		return id;
	}

	public void setNewsId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	public String getNewsUrl() {
		return newsUrl;
	}

	public void setNewsUrl(String newsUrl) {
		this.newsUrl = newsUrl;
	}

	public String getImageUrl() {
		return img;
	}

	public void setImageUrl(String imgUrl) {
		this.img = imgUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShortTitle() {
		return shortTitle;
	}

	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}


	public String getPraiseCount() {
		return likeCount;
	}

	public void setPraiseCount(String likeCount) {
		this.likeCount = likeCount;
	}

	public String getStampCount() {
		return dislikeCount;
	}

	public void setStampCount(String dislikeCount) {
		this.dislikeCount = dislikeCount;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
	
	public String getTimeMillis() {
		return timeMillis;
	}

	public void setTimeMillis(String timeMillis) {
		this.timeMillis = timeMillis;
	}

	public String getIsBanner() {
		return isBanner;
	}

	public void setIsBanner(String isBanner) {
		this.isBanner = isBanner;
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getIsReaded() {
		return isReaded;
	}
	
	public boolean isRead() {
		return TextUtils.equals(isReaded, "true");
	}

	public void setIsReaded(String isReaded) {
		this.isReaded = isReaded;
	}

	public String getAuthor() {
		return author;
	}
	
	/**
	 * Unlike getAuthor, substitutes AUTHOR_DEFAULT when author is null or empty.
	 */
	public String getRecommendAuthor() {
		return TextUtils.isEmpty(author) ? AUTHOR_DEFAULT : author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}
	
	/**
	 * Stores the raw text and rebuilds mListTag from it, dropping blank pieces, so "a, ,b" gives
	 * [a, b].
	 */
	public void setTags(String strategyTags) {
		this.strategyTags = strategyTags;
		mListTag = getSplitString(strategyTags,false);
	}
	
	public String getTags() {
		return strategyTags;
	}
	
	/**
	 * Returns the held list itself, so changes made through it show in later calls until setTags
	 * replaces it.
	 */
	public List<String> getTagsList() {
		return mListTag;
	}
	
	/**
	 * With blanks kept, "a, ,b" gives [a, "", b], three entries where setTags would give two.
	 */
	public void setMultiPics(String multiPic) {
		multiPicture = multiPic;
		// keep blank entries so positions match the original list
		mListMultiPic = getSplitString(multiPic, true);
	}
	
	public String getMultiPics() {
		return multiPicture;
	}
	
	public List<String> getMultiPicsList() {
		return mListMultiPic;
	}

	public String getCollectionCount() {
		return collectionCount;
	}

	public void setCollectionCount(String collectionCount) {
		this.collectionCount = collectionCount;
	}

	public String getUserCollection() {
		return userCollection;
	}

	public void setUserCollection(String userCollection) {
		this.userCollection = userCollection;
	}

	public List<NewsInfo> getTagNewsList() {
		return tagNewsList;
	}

	public void setTagNewsList(ArrayList<NewsInfo> tagNewsList) {
		this.tagNewsList = tagNewsList;
	}



	public String getKindShortName() {
		return kindShortName;
	}

	public void setKindShortName(String kindShortName) {
		this.kindShortName = kindShortName;
	}

	public List<NewsInfo> getKindList() {
		return kindList;
	}

	public void setKindList(ArrayList<NewsInfo> kindList) {
		this.kindList = kindList;
	}
	
	/**
	 * Splits on commas, trims each piece, and drops blank pieces unless needSpace is true.
	 * String.split discards trailing empty pieces, so "a,b," gives [a, b] either way. An empty
	 * input gives one empty piece, which becomes [] without needSpace and [""] with it.
	 */
	private ArrayList<String> getSplitString(String tags ,boolean needSpace) {
		String[] tagPieces = tags.split(",");
		ArrayList<String> list = new ArrayList<String>();
		for (String se : tagPieces) {
			if (se != null && (!StringUtil.isBlank(se) || needSpace)) {
				list.add(se.trim());
			}
		}
		return list;
	}

	public String getOtherTitle() {
		return otherTitle;
	}

	public void setOtherTitle(String otherTitle) {
		this.otherTitle = otherTitle;
	}

	public String getTyGbid() {
		return tyGbid;
	}

	public void setTyGbid(String tyGbid) {
		this.tyGbid = tyGbid;
	}


	public boolean isGlBanner() {
		return isGlBanner;
	}
	
	public void setIsGlBanner(boolean isGlBanner) {
		this.isGlBanner = isGlBanner;
	}
	
	
	/**
	 * Copies only the collection count and flag, the opinion, and the like, dislike and browse
	 * counts from otherInfo; id, title and the other content stay unchanged.
	 */
	public void syncOpinion(NewsInfo otherInfo) {
		setCollectionCount(otherInfo.getCollectionCount());
		setUserCollection(otherInfo.getUserCollection());
		setOpinion(otherInfo.getOpinion());
		setPraiseCount(otherInfo.getPraiseCount());
		setStampCount(otherInfo.getStampCount());
		setBrowserCount(otherInfo.getBrowserCount());
	}
	
	// Notified when a news item's data changes so other views can sync with it.
	public interface NewsChangeListener {
		void onNewsInfoChange(NewsInfo newsInfo);
	}
	
	/**
	 * Static and shared by every instance; add, remove and broadcast each lock the list itself.
	 * Adding one listener twice registers it twice and calls it twice per broadcast, and remove
	 * takes out only the first occurrence.
	 */
	private static List<NewsChangeListener> mListNewsChangeListeners = new ArrayList<NewsInfo.NewsChangeListener>();
	
	public static void addNewsChangeListener(NewsChangeListener listener) {
		synchronized (mListNewsChangeListeners) {
			mListNewsChangeListeners.add(listener);
		}
	}
	
	public static void removeNewsChangeListener(NewsChangeListener listener){
		synchronized (mListNewsChangeListeners) {
			mListNewsChangeListeners.remove(listener);
		}
	}

	/**
	 * Calls each listener in registration order on the caller's thread while holding the lock, so
	 * a slow listener holds up adds and removes until it returns.
	 */
	public static void callNewsChangeListeners(NewsInfo info) {
		synchronized (mListNewsChangeListeners) {
			for (NewsChangeListener listener : mListNewsChangeListeners) {
				listener.onNewsInfoChange(info);
			}
		}
	}

	public long getBrowserCount() {
		return browserCount;
	}

	public void setBrowserCount(long browserCount) {
		this.browserCount = browserCount;
	}

}
