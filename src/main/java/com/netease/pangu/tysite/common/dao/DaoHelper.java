/*
 * Creates and versions the SQLite file behind CommonInfoDao through the platform SQLiteOpenHelper,
 * which calls onCreate for a new file and onUpgrade when the stored version is below
 * DATABASE_VERSION. One lazily built instance uses the application context from SystemContext. An
 * upgrade rebuilds the news and read tables empty but keeps the video table, only adding its news
 * id column when missing.
 */
package com.netease.pangu.tysite.common.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.utils.LogUtil;

public class DaoHelper extends SQLiteOpenHelper implements TableConstants{
	private static final String DATABASE_NAME = "ty_mobile.db";	
	/**
	 * Raising this number makes existing installs run onUpgrade, which empties the news and read
	 * tables.
	 */
	private static final int DATABASE_VERSION = 18;

	/**
	 * Synchronized on the class, so concurrent first calls share one helper and with it one
	 * database connection.
	 */
	public static synchronized DaoHelper getInstance() { 
		if (mInstance == null) {
			mInstance = new DaoHelper(SystemContext.getInstance()
					.getContext());
		}
		return mInstance;
	}

	private static DaoHelper mInstance;
	private DaoHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTableNewsinfo(db);
		createTableReaded(db);
		createTableVideo(db);
	}
	
	private void createTableNewsinfo(SQLiteDatabase db){
		// "if not exists" lets onUpgrade call these builders even when a table survived.
		String sql = "create table if not exists " + TABLE_NEWSINFO + "("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, " + NEWS_ID
				+ " INTEGER , " + NEWS_TYPE + " TEXT , " + NEWS_TIME
				+ " TEXT , " + NEWS_OPINION + " TEXT , "
				+ NEWS_PRAISECOUNT + " TEXT , " + NEWS_STAMPCOUNT + " TEXT , "
				+ NEWS_IMAGEURL + " TEXT , " + NEWS_URL + " TEXT , "
				+ NEWS_SHORTTITLE + " TEXT , " + NEWS_SUBTITLE + " TEXT , "
				+ NEWS_OTHERTITLE + " TEXT , " + NEWS_TYGBID + " TEXT , "
				+ NEWS_TITLE + " TEXT , " + NEWS_TIMEMILLIS + " TEXT , "
				+ NEWS_COLUMN + " TEXT , " + NEWS_ISBANNER + " TEXT , " 		    
				+ NEWS_AUTHOR + " TEXT , " + NEWS_MULTIPICS + " TEXT , " 		    
				+ NEWS_USER_COLLECTION + " TEXT , " + NEWS_COLLECTION_COUNT + " TEXT , " 		    
				+ NEWS_BROWSER_COUNT + " INTEGER , " + NEWS_KINDSHORT_NAME + " TEXT , " 		    
				+ NEWS_ISREADED + " TEXT)";
		db.execSQL(sql);
	}
	
	private void createTableReaded(SQLiteDatabase db){
		String sql = "create table if not exists " + TABLE_READED + "("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, " + READED_NEWSID
			+ " INTEGER , " + READED_TIMEMILS + " INTEGER , "
			+ READED_COLUMN_NAME + " TEXT)";
		db.execSQL(sql);
	}
	
	private void createTableVideo(SQLiteDatabase db){
		// The UNIQUE url is what makes a second insert of the same video fail in
		// CommonInfoDao.insertVideoDlndInfo.
		String sql = "create table if not exists " + TABLE_VIDEO + "("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ VIDEO_TYPE + " INTEGER , " + VIDEO_IMG_URL + " TEXT , " 
			+ VIDEO_URL + " TEXT UNIQUE , " + VIDEO_ORIGINAL_URL + " TEXT , "
			+ VIDEO_TITLE + " TEXT , " + VIDEO_AUTHOR + " TEXT , "
			+ VIDEO_SUBTITLE + " TEXT , " + VIDEO_NEWSURL + " TEXT , "
			+ VIDEO_NEWSID + " TEXT , " + VIDEO_TIME + " TEXT)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWSINFO);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_READED);
		createTableNewsinfo(db);
		createTableReaded(db);
		createTableVideo(db);
		// createTableVideo leaves an existing video table as it is, so an older table without the
		// news id column gets it added here with an empty-string default.
		if(!checkColumnExist(db, TABLE_VIDEO, VIDEO_NEWSID)) {
			db.execSQL("alter table " + TABLE_VIDEO + " add " + VIDEO_NEWSID + " TEXT default ''");
		}
	}
	
	private boolean checkColumnExist(SQLiteDatabase db, String table, String column) {
		Cursor cursor = null; 
		boolean result = false; 
		try {
			// LIMIT 0 returns no rows but still exposes the column names for getColumnIndex; any
			// error makes the column count as absent.
			cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
			if (cursor != null && cursor.getColumnIndex(column) != -1) {
				result = true;
			}
		} catch (Exception e) {
			LogUtil.e("tysitedebug", "checkColumnExist exception:" + e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();		
		}
		return result;
	}
}
