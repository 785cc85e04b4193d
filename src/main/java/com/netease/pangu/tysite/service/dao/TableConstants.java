/*
 * Names the three local tables and their columns so that DaoHelper and the code that reads and
 * writes rows use the same strings. Each value is spliced into SQL text as it stands. Changing one
 * therefore renames the column only in newly created tables, and an existing table keeps the old
 * name until an upgrade recreates it.
 */
package com.netease.pangu.tysite.service.dao;

import android.provider.BaseColumns;

/**
 * BaseColumns adds _ID and _COUNT, but the tables built from these names use a column called "id"
 * as their key.
 */
public interface TableConstants extends BaseColumns {

	public final static String TABLE_NEWSINFO = "newsinfo";

	/**
	 * The news table and the reading history both use the column name "NEWSID", each in its own
	 * table.
	 */
	public final static String NEWS_ID = "NEWSID";

	public final static String NEWS_TYPE = "TYPE";

	public final static String NEWS_TIME = "TIME";

	public final static String NEWS_OPINION = "OPINION";

	public final static String NEWS_PRAISECOUNT = "PRAISECOUNT";

	public final static String NEWS_STAMPCOUNT = "STAMPCOUNT";

	public final static String NEWS_IMAGEURL = "IMAGEURL";

	public final static String NEWS_URL = "NEWSURL";

	public final static String NEWS_SHORTTITLE = "SHORTTITLE";

	public final static String NEWS_SUBTITLE = "SUBTITLE";

	public final static String NEWS_OTHERTITLE = "OTHERTITLE";

	public final static String NEWS_TYGBID = "TYGBID";

	public final static String NEWS_TITLE = "TITLE";

	public final static String NEWS_TIMEMILLIS = "TIMEMILLIS";

	public final static String NEWS_COLUMN = "COLUMN";

	public final static String NEWS_ISBANNER = "ISBANNER";

	public final static String NEWS_AUTHOR = "AUTHOR";

	public final static String NEWS_MULTIPICS = "MULTIPICS";

	public final static String NEWS_USER_COLLECTION = "USERCOLLECTION";

	public final static String NEWS_COLLECTION_COUNT = "COLLECTIONCOUNT";

	public final static String NEWS_BROWSER_COUNT = "BROWSER_COUNT";

	public final static String NEWS_KINDSHORT_NAME = "KIND_SHORT_NAME";

	public final static String NEWS_ISREADED = "ISREADED";

	public final static String TABLE_READED = "readedinfo";

	public final static String READED_NEWSID = "NEWSID";

	public final static String READED_TIMEMILS = "TIMEMILS";

	public final static String READED_COLUMN_NAME = "COLUMNNAME";

	/**
	 * A count, not a column name, unlike the other values here.
	 */
	public final static int MAX_READED_COUNT = 5;

	public final static String TABLE_VIDEO = "videoinfo";

	/**
	 * Video columns are lower case, unlike the upper-case news and history columns.
	 */
	public final static String VIDEO_TYPE = "type";

	public final static String VIDEO_IMG_URL = "imgUrl";

	public final static String VIDEO_URL = "url";

	public final static String VIDEO_ORIGINAL_URL = "original_url";

	public final static String VIDEO_TITLE = "title";

	public final static String VIDEO_AUTHOR = "author";

	public final static String VIDEO_SUBTITLE = "subtitle";

	public final static String VIDEO_NEWSURL = "newsurl";

	public final static String VIDEO_NEWSID = "newsid";

	public final static String VIDEO_TIME = "time";

}
