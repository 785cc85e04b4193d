/*
 * Keeps the app's local SQLite database with three tables: news entries, a reading history and
 * video entries. One shared helper is built lazily from the application context, and Android's
 * SQLiteOpenHelper calls onCreate on a fresh database or onUpgrade when the stored version is
 * below DATABASE_VERSION. onUpgrade drops and recreates the news and history tables but keeps the
 * video table. It adds that table's newsid column only when checkColumnExist reports it missing.
 * All column names come from TableConstants.
 */
package com.netease.pangu.tysite.service.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.utils.LogUtil;

public class DaoHelper extends SQLiteOpenHelper implements TableConstants {

	private static final String DATABASE_NAME = "ty_mobile.db";

	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade on the next open of an existing
	 * database, which empties the news and history tables.
	 */
	private static final int DATABASE_VERSION = 18;

	private static DaoHelper mInstance = null;

	/**
	 * Synchronized so that two threads calling first at the same moment cannot build two helpers
	 * over one file; SystemContext must already hold a context before the first call.
	 */
	public static synchronized DaoHelper getInstance() {
		if (null == mInstance) {
			mInstance = new DaoHelper(SystemContext.getInstance().getContext());
		}
		return mInstance;
	}

	private DaoHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each create uses "if not exists", so running it again on an existing table leaves the
		// table and its rows as they are.
		createTableNewsinfo(db);
		createTableReaded(db);
		createTableVideo(db);
	}

	private void createTableNewsinfo(SQLiteDatabase db) {
		// news表
		StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists ").append(TABLE_NEWSINFO).append("(");
		sb.append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sb.append(NEWS_ID).append(" INTEGER , ");
		sb.append(NEWS_TYPE).append(" TEXT , ");
		sb.append(NEWS_TIME).append(" TEXT , ");
		sb.append(NEWS_OPINION).append(" TEXT , ");
		sb.append(NEWS_PRAISECOUNT).append(" TEXT , ");
		sb.append(NEWS_STAMPCOUNT).append(" TEXT , ");
		sb.append(NEWS_IMAGEURL).append(" TEXT , ");
		sb.append(NEWS_URL).append(" TEXT , ");
		sb.append(NEWS_SHORTTITLE).append(" TEXT , ");
		sb.append(NEWS_SUBTITLE).append(" TEXT , ");
		sb.append(NEWS_OTHERTITLE).append(" TEXT , ");
		sb.append(NEWS_TYGBID).append(" TEXT , ");
		sb.append(NEWS_TITLE).append(" TEXT , ");
		sb.append(NEWS_TIMEMILLIS).append(" TEXT , ");
		sb.append(NEWS_COLUMN).append(" TEXT , ");
		sb.append(NEWS_ISBANNER).append(" TEXT , ");
		sb.append(NEWS_AUTHOR).append(" TEXT , ");
		sb.append(NEWS_MULTIPICS).append(" TEXT , ");
		sb.append(NEWS_USER_COLLECTION).append(" TEXT , ");
		sb.append(NEWS_COLLECTION_COUNT).append(" TEXT , ");
		sb.append(NEWS_BROWSER_COUNT).append(" INTEGER , ");
		sb.append(NEWS_KINDSHORT_NAME).append(" TEXT , ");
		sb.append(NEWS_ISREADED).append(" TEXT)");
		db.execSQL(sb.toString());
	}

	private void createTableReaded(SQLiteDatabase db) {
		// 阅读历史表
		StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists ").append(TABLE_READED).append("(");
		sb.append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sb.append(READED_NEWSID).append(" INTEGER , ");
		sb.append(READED_TIMEMILS).append(" INTEGER , ");
		sb.append(READED_COLUMN_NAME).append(" TEXT)");
		db.execSQL(sb.toString());
	}

	private void createTableVideo(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists ").append(TABLE_VIDEO).append("(");
		sb.append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sb.append(VIDEO_TYPE).append(" INTEGER , ");
		sb.append(VIDEO_IMG_URL).append(" TEXT , ");
		// UNIQUE on the url column makes a second insert with the same url fail unless the caller
		// names a conflict rule.
		sb.append(VIDEO_URL).append(" TEXT UNIQUE , ");
		sb.append(VIDEO_ORIGINAL_URL).append(" TEXT , ");
		sb.append(VIDEO_TITLE).append(" TEXT , ");
		sb.append(VIDEO_AUTHOR).append(" TEXT , ");
		sb.append(VIDEO_SUBTITLE).append(" TEXT , ");
		sb.append(VIDEO_NEWSURL).append(" TEXT , ");
		sb.append(VIDEO_NEWSID).append(" TEXT , ");
		sb.append(VIDEO_TIME).append(" TEXT)");
		db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The video table is not dropped here, so saved videos survive an upgrade, while news and
		// history rows are lost.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWSINFO);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_READED);
		// create table again
		createTableNewsinfo(db);
		createTableReaded(db);
		// createTableVideo does nothing when the table already exists, so a video table from an
		// older schema without newsid needs the check below.
		createTableVideo(db);
		if (!checkColumnExist(db, TABLE_VIDEO, VIDEO_NEWSID)) {
			// Rows already in the table get an empty string in the new column.
			String sql = "alter table " + TABLE_VIDEO + " add " + VIDEO_NEWSID + " TEXT default ''";
			db.execSQL(sql);
		}
	}

	private boolean checkColumnExist(SQLiteDatabase db, String table, String columnName) {
		boolean result = false;
		Cursor cursor = null;
		try {
			// LIMIT 0 returns no rows, but the cursor still carries the table's column names,
			// which is all getColumnIndex needs; it gives -1 for an absent name.
			String sql = "SELECT * FROM " + table + " LIMIT 0";
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
				result = true;
			}
		} catch (Exception e) {
			LogUtil.e("tysitedebug", "checkColumnExist exception:" + e.getMessage());
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}
}
