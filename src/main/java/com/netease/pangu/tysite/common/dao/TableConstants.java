/*
 * Shared names of the three tables and their columns, used by DaoHelper to build the schema and by
 * CommonInfoDao in its SQL and ContentValues. Several CommonInfoDao queries spell the same names
 * as string literals, so changing a value here also needs those literals changed to match.
 */
package com.netease.pangu.tysite.common.dao;

import android.provider.BaseColumns;

/**
 * Both DAO classes implement this interface to use these names unqualified; it also inherits the
 * BaseColumns names.
 */
public interface TableConstants extends BaseColumns {
	public static final int MAX_READED_COUNT = 5;
	public static final String TABLE_NEWSINFO = "newsinfo";
	public static final String NEWS_ID = "NEWSID";
	public static final String NEWS_TYPE = "TYPE";
	public static final String NEWS_TIME = "TIME";
	public static final String NEWS_OPINION = "OPINION";
	public static final String NEWS_PRAISECOUNT = "PRAISECOUNT";
	public static final String NEWS_STAMPCOUNT = "STAMPCOUNT";
	public static final String NEWS_IMAGEURL = "IMAGEURL";
	public static final String NEWS_URL = "NEWSURL";
	public static final String NEWS_SHORTTITLE = "SHORTTITLE";
	public static final String NEWS_SUBTITLE = "SUBTITLE";
	public static final String NEWS_TITLE = "TITLE";
	public static final String NEWS_TIMEMILLIS ="TIMEMILLIS"; 
	public static final String NEWS_COLUMN = "COLUMN"; 
	public static final String NEWS_ISREADED = "ISREADED";
	public static final String NEWS_OTHERTITLE = "OTHERTITLE";
	public static final String NEWS_TYGBID = "TYGBID";
	
	public static final String NEWS_ISBANNER = "ISBANNER";
	public static final String NEWS_AUTHOR = "AUTHOR";
	public static final String NEWS_MULTIPICS = "MULTIPICS";
	public static final String NEWS_USER_COLLECTION = "USERCOLLECTION";
	public static final String NEWS_COLLECTION_COUNT = "COLLECTIONCOUNT";
	public static final String NEWS_BROWSER_COUNT = "BROWSER_COUNT";
	public static final String NEWS_KINDSHORT_NAME = "KIND_SHORT_NAME";
	
	public static final String TABLE_READED = "readedinfo"; 
	/**
	 * Same text as NEWS_ID, but it names the column in the read table.
	 */
	public static final String READED_NEWSID = "NEWSID"; 
	public static final String READED_TIMEMILS = "TIMEMILS"; 
	public static final String READED_COLUMN_NAME = "COLUMNNAME"; 

	public static final String TABLE_VIDEO = "videoinfo"; 
	/**
	 * Video columns are lowercase while news columns are uppercase; the literal "url" in
	 * CommonInfoDao's delete stands for VIDEO_URL.
	 */
	public static final String VIDEO_TYPE = "type"; 
	public static final String VIDEO_IMG_URL = "imgUrl"; 
	public static final String VIDEO_URL = "url"; 
	public static final String VIDEO_ORIGINAL_URL = "original_url"; 
	public static final String VIDEO_TITLE = "title"; 
	public static final String VIDEO_AUTHOR = "author"; 
	public static final String VIDEO_SUBTITLE = "subtitle";
	public static final String VIDEO_NEWSURL = "newsurl";
	public static final String VIDEO_NEWSID = "newsid";
	public static final String VIDEO_TIME = "time";
}
