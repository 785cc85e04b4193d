/*
 * Keeps one shared access object over the app's SQLite database and turns its rows into NewsInfo
 * and VideoDlndInfo objects. getInstance builds it once and opens the writable database through
 * DaoHelper, raising a retain count that closeDB lowers; every public data method then runs
 * synchronized on the instance against that shared handle. News rows are cached per column and
 * split into banner and non-banner lists, a second table records which news ids were read per
 * column, and a video table stores downloads keyed by a unique url. Database errors are caught
 * inside each data method, logged and sent to Crashlytics, so callers get null, an empty list or
 * no change instead of an exception.
 */
package com.netease.pangu.tysite.common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.view.Gravity;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.news.model.NewsInfo;
import com.netease.pangu.tysite.toolbox.model.VideoDlndInfo;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CommonInfoDao implements TableConstants {
	/**
	 * Created on the first getInstance call under SYNC_KEY and never reset here, so the same
	 * object serves every later caller.
	 */
	private static CommonInfoDao mInstance; 
	private SQLiteDatabase mDb;
	/**
	 * Counts openDB calls not yet balanced by closeDB; getInstance leaves it at 1.
	 */
	private int mRetainCount = 0; 
	/**
	 * Guards creation and the retain count; the data methods lock on the instance itself, which is
	 * a separate monitor.
	 */
	private static final Object SYNC_KEY = new Object();
	private static final String TAG = "CommonInfoDao";
	
	private CommonInfoDao() {
	}
	
	/**
	 * The null check and creation both sit inside SYNC_KEY, so concurrent first callers get one
	 * object whose database is already open.
	 */
	public static CommonInfoDao getInstance() { 
		synchronized (SYNC_KEY) {
			if (mInstance == null) {
				mInstance = new CommonInfoDao(); 
				mInstance.openDB();
			}
			return mInstance; 
		}
	}
	
	private void openDB() { 
		synchronized (SYNC_KEY) {
			// Fetches a handle from DaoHelper when nothing holds it or it was cleared; otherwise
			// the current handle is reused and only the count rises.
			if (mRetainCount == 0 || mDb == null) { 
				mDb = DaoHelper.getInstance().getWritableDatabase();
			} 
			mRetainCount++; 
		}
	} 
	
	private void closeDB() {
		synchronized (SYNC_KEY) {
			// Each call lowers the count by one, and the helper is closed and the handle cleared
			// only when a call finds the count already at zero; from a count of 1 the first call
			// gives 0 and the second closes.
			if (mRetainCount > 0) {
				mRetainCount--;
			}
			else if (mRetainCount == 0) {
				DaoHelper.getInstance().close(); 
				mDb = null; 
			}
		}
	}
	
	public synchronized void updateNewsInfoOpinion(NewsInfo newsInfo){   
		try{
			// Argument order must match the six set placeholders followed by the where id; the
			// browser count is numeric, so it is turned into text first.
			String args[] = new String[] { newsInfo.getPraiseCount(), newsInfo.getStampCount(), newsInfo.getOpinion(), newsInfo.getUserCollection(), newsInfo.getCollectionCount(), newsInfo.getBrowserCount()+"", newsInfo.getNewsId()};
			String sql = "update " + TABLE_NEWSINFO + " set " + NEWS_PRAISECOUNT + "=? ," + NEWS_STAMPCOUNT + "=? ," + NEWS_OPINION + "=? ,"
					+ NEWS_USER_COLLECTION + "=? ," + NEWS_COLLECTION_COUNT + "=? ," + NEWS_BROWSER_COUNT + "=? " 
					+ " where " + NEWS_ID + "=?";
			// A news id with no stored row updates nothing and raises no error.
			mDb.execSQL(sql, args);
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}
	
	public synchronized void delteNewsInfoListByColumn(String column) {
		try{
			String args[] = new String[] { column };
			// Removes every cached row of the column, banner and non-banner alike.
			String sql = "delete from " + TABLE_NEWSINFO + " where " + NEWS_COLUMN + "=?";
			mDb.execSQL(sql, args);
		} catch (Exception e) {
			LogUtil.e(TAG, "delteNewsInfoListByColumn exception=" + e.getMessage());
			Crashlytics.logException(e);
			e.printStackTrace();
		} 
	}
	
	public synchronized NewsInfo getNewsInfoByNewsId(String newsId) {   
		String sql = "select * from newsinfo where NEWSID=?";
		Cursor cursor = null; 
		NewsInfo newsInfo = null;
		try{
			// String.valueOf turns a null id into the text "null", so the query still runs and
			// normally finds no row.
			cursor = mDb.rawQuery(sql, new String[] { String.valueOf(newsId) }); 
			// Only the first matching row is read; with no match the method returns null.
			if(cursor.moveToNext()){
				newsInfo = paraNewsInfoFromCursor(cursor);
			}  
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
			Crashlytics.logException(e);
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return newsInfo;
	}
	
	public synchronized List<NewsInfo> searchNewsInfoListByColumn(String column){ 
			Cursor cursor = null; 
			List<NewsInfo> infoList = new ArrayList<NewsInfo>(); 
			// ISBANNER is compared with the text 'false' here and 'true' in the banner query, so a
			// row holding any other value is returned by neither.
			String sql = "select * from " + TABLE_NEWSINFO + " where COLUMN = ? and ISBANNER = 'false'";
			try{
				cursor = mDb.rawQuery(sql, new String[] { String.valueOf(column) }); 
				// The query has no order by, so rows come back in whatever order SQLite yields.
				while(cursor.moveToNext()){
					infoList.add(paraNewsInfoFromCursor(cursor));
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage());
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed())
					cursor.close(); 
			}
			return infoList;
	}
	
	public synchronized List<NewsInfo> searchBannerInfoListByColumn(String column){ 
		Cursor cursor = null; 
		List<NewsInfo> infoList = new ArrayList<NewsInfo>(); 
		String sql = "select * from " + TABLE_NEWSINFO + " where COLUMN = ? and ISBANNER = 'true'";
		try{
			cursor = mDb.rawQuery(sql, new String[] { String.valueOf(column) }); 
			while(cursor.moveToNext()){
				infoList.add(paraNewsInfoFromCursor(cursor));
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
			Crashlytics.logException(e);
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();  
		}
		return infoList;
	}
	
	public synchronized void insertNewsInfoItem(NewsInfo newsInfo) {   
		try {
				// Column names are given as literals here; they match the TableConstants values
				// DaoHelper uses when creating the table.
				ContentValues contentValues = new ContentValues();  
				contentValues.put("NEWSID", newsInfo.getNewsId());
				contentValues.put("TYPE", newsInfo.getType());
				contentValues.put("TIME", newsInfo.getTime());
				contentValues.put("OPINION", newsInfo.getOpinion());
				contentValues.put("PRAISECOUNT", newsInfo.getPraiseCount());
				contentValues.put("STAMPCOUNT", newsInfo.getStampCount());
				contentValues.put("IMAGEURL", newsInfo.getImageUrl());
				contentValues.put("NEWSURL", newsInfo.getNewsUrl()); 
				contentValues.put("SHORTTITLE", newsInfo.getShortTitle()); 
				contentValues.put("SUBTITLE", newsInfo.getSubTitle());
				contentValues.put("TITLE", newsInfo.getTitle());
				contentValues.put("OTHERTITLE", newsInfo.getOtherTitle());
				contentValues.put("TYGBID", newsInfo.getTyGbid());
				contentValues.put("TIMEMILLIS", newsInfo.getTimeMillis());
				contentValues.put("COLUMN", newsInfo.getColumn());
				contentValues.put("ISBANNER", newsInfo.getIsBanner()); 
				contentValues.put("AUTHOR", newsInfo.getAuthor());
				contentValues.put("MULTIPICS", newsInfo.getMultiPics()); 
				contentValues.put("USERCOLLECTION", newsInfo.getUserCollection());
				contentValues.put("COLLECTIONCOUNT", newsInfo.getCollectionCount());
				contentValues.put("BROWSER_COUNT", newsInfo.getBrowserCount()); 
				contentValues.put("KIND_SHORT_NAME", newsInfo.getKindShortName() + "");
				contentValues.put("ISREADED", newsInfo.getIsReaded()); 
				// insert returns -1 on failure instead of throwing, so a rejected row only logs
				// its id; nothing checks for an existing NEWSID, so inserting the same news twice
				// stores two rows.
				long result = mDb.insert(TABLE_NEWSINFO, null, contentValues);
				if (result < 0) { 
					LogUtil.e("tysitedebug", "insertNewsInfoItem fail newsid=" + newsInfo.getNewsId());
				}			
		} catch (Exception e) {
			e.printStackTrace(); 
			Crashlytics.logException(e);
		}
	}
	
	
	public synchronized void insertNewsInfoItem(List<NewsInfo> newsList) {   
		try {
				// One transaction makes the whole batch a single commit; each inner insert catches
				// its own errors, so a failing item is skipped and the rest still commit, and an
				// empty list commits nothing.
				mDb.beginTransaction();
				for (NewsInfo info : newsList) {
					// Calling the synchronized single-item insert from here works because Java
					// monitors are reentrant.
					insertNewsInfoItem(info);
				}
				mDb.setTransactionSuccessful();
				mDb.endTransaction(); 	
		} catch (Exception e) {
			e.printStackTrace(); 
			Crashlytics.logException(e);
		}
	}
	
	public synchronized void insertReadedTable(String columnName, NewsInfo info) { 
		try{
			// Probes for an entry with the same news id and column, so an item is recorded as read
			// at most once per column.
			String checkSql = "select * from " + TABLE_READED + " where " + READED_NEWSID + "=? and " + READED_COLUMN_NAME + "=?";
			String[] args = new String[] { info.getNewsId(), columnName};
			Cursor cursor = mDb.rawQuery(checkSql, args); 
			boolean found;
			try {
				found = cursor.moveToNext();
			} finally {
				// The probe cursor is closed before the insert whether or not reading it throws.
				cursor.close();
			}
			if(!found) {
				String newsId = info.getNewsId(); 
				String timeMills = info.getTimeMillis();
				String insertSql = "insert into " + TABLE_READED + " (" + READED_NEWSID + ", " +
						READED_TIMEMILS + ", " + READED_COLUMN_NAME + ") values(?,?,?)";
				// The stored time is the item's own TIMEMILLIS, which updateReadedTable sorts by
				// when trimming.
				mDb.execSQL(insertSql, new String[] { newsId, timeMills, columnName} );  
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}
	
	public synchronized void updateReadedTable(String columnName){
		try{
			// keeps only the 10 most recent read entries of the column
			String sql = "delete from " + TABLE_READED + " where NEWSID in (select NEWSID from " + TABLE_READED +
					" where " + READED_COLUMN_NAME + "=? and NEWSID not in (select NEWSID from " + TABLE_READED +
					" where " + READED_COLUMN_NAME + "=? order by TIMEMILS desc limit 10))";
			// The inner select picks the column's 10 newest ids by TIMEMILS, the middle select
			// takes that column's other ids, and the outer delete drops rows with those ids
			// whatever their column; a column with 12 entries keeps 10, one with 8 loses none.
			mDb.execSQL(sql, new Object[] { String.valueOf(columnName), String.valueOf(columnName) });
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}
	
	public synchronized void getReadedFlag(String columnName, List<NewsInfo> infoList){
		for(NewsInfo info : infoList) {
			// Every item starts unread, so any item not matched below ends as "false".
			info.setIsReaded("false");
		}
		try{
			// Reads all rows of the read table, not only those of columnName, and marks any listed
			// item whose id appears among them.
			Cursor cursor = mDb.rawQuery("select * from " + TABLE_READED, null);
			try {
				while (cursor.moveToNext()) {
					String newsId = cursor.getString(cursor.getColumnIndex(READED_NEWSID)); 
					NewsInfo info = new NewsInfo();
					info.setNewsId(newsId);
					// The probe carries only the news id, so indexOf needs NewsInfo.equals to
					// compare by id; a hit marks just the first equal item.
					int index = infoList.indexOf(info);
					if(index >= 0) {
						infoList.get(index).setIsReaded("true");
					}
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Expects the cursor on a newsinfo row; a null column is skipped, leaving that NewsInfo field
	 * at its default.
	 */
	private NewsInfo paraNewsInfoFromCursor(Cursor cursor) { 
		NewsInfo info = new NewsInfo();
		if(cursor.getString(cursor.getColumnIndex("NEWSID")) != null)
			info.setNewsId(cursor.getString(cursor.getColumnIndex("NEWSID")));
		if(cursor.getString(cursor.getColumnIndex("TYPE")) != null)
			info.setType(cursor.getString(cursor.getColumnIndex("TYPE")));
		if(cursor.getString(cursor.getColumnIndex("TIME")) != null)
			info.setTime(cursor.getString(cursor.getColumnIndex("TIME")));
		if(cursor.getString(cursor.getColumnIndex("OPINION")) != null)
			info.setOpinion(cursor.getString(cursor.getColumnIndex("OPINION")));
		if(cursor.getString(cursor.getColumnIndex("PRAISECOUNT")) != null)
			info.setPraiseCount(cursor.getString(cursor.getColumnIndex("PRAISECOUNT")));
		if(cursor.getString(cursor.getColumnIndex("STAMPCOUNT")) != null)
			info.setStampCount(cursor.getString(cursor.getColumnIndex("STAMPCOUNT")));
		if(cursor.getString(cursor.getColumnIndex("IMAGEURL")) != null)
			info.setImageUrl(cursor.getString(cursor.getColumnIndex("IMAGEURL")));
		if(cursor.getString(cursor.getColumnIndex("NEWSURL")) != null)
			info.setNewsUrl(cursor.getString(cursor.getColumnIndex("NEWSURL")));
		if(cursor.getString(cursor.getColumnIndex("SHORTTITLE")) != null)
			info.setShortTitle(cursor.getString(cursor.getColumnIndex("SHORTTITLE")));
		if(cursor.getString(cursor.getColumnIndex("SUBTITLE")) != null)
			info.setSubTitle(cursor.getString(cursor.getColumnIndex("SUBTITLE")));
		if(cursor.getString(cursor.getColumnIndex("TITLE")) != null)
			info.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
		if(cursor.getString(cursor.getColumnIndex("TIMEMILLIS")) != null)
			info.setTimeMillis(cursor.getString(cursor.getColumnIndex("TIMEMILLIS")));
		if(cursor.getString(cursor.getColumnIndex("COLUMN")) != null)
			info.setColumn(cursor.getString(cursor.getColumnIndex("COLUMN")));
		if(cursor.getString(cursor.getColumnIndex("ISBANNER")) != null)
			info.setIsBanner(cursor.getString(cursor.getColumnIndex("ISBANNER")));
		if(cursor.getString(cursor.getColumnIndex("ISREADED")) != null)
			info.setIsReaded(cursor.getString(cursor.getColumnIndex("ISREADED")));
		if(cursor.getString(cursor.getColumnIndex("AUTHOR")) != null)
			info.setAuthor(cursor.getString(cursor.getColumnIndex("AUTHOR")));
		if(cursor.getString(cursor.getColumnIndex("MULTIPICS")) != null)
			info.setMultiPics(cursor.getString(cursor.getColumnIndex("MULTIPICS")));
		if(cursor.getString(cursor.getColumnIndex("USERCOLLECTION")) != null)
			info.setUserCollection(cursor.getString(cursor.getColumnIndex("USERCOLLECTION")));
		if(cursor.getString(cursor.getColumnIndex("COLLECTIONCOUNT")) != null)
			info.setCollectionCount(cursor.getString(cursor.getColumnIndex("COLLECTIONCOUNT")));
		// The null test reads the value as text, but the stored browser count is then read as a
		// long.
		if(cursor.getString(cursor.getColumnIndex("BROWSER_COUNT")) != null)
			info.setBrowserCount(cursor.getLong(cursor.getColumnIndex("BROWSER_COUNT")));
		if(cursor.getString(cursor.getColumnIndex("KIND_SHORT_NAME")) != null)
			info.setKindShortName(cursor.getString(cursor.getColumnIndex("KIND_SHORT_NAME")));
		if(cursor.getString(cursor.getColumnIndex("OTHERTITLE")) != null)
			info.setOtherTitle(cursor.getString(cursor.getColumnIndex("OTHERTITLE")));
		if(cursor.getString(cursor.getColumnIndex("TYGBID")) != null)
			info.setTyGbid(cursor.getString(cursor.getColumnIndex("TYGBID")));
		return info;
	}
	
	/**
	 * The url column is UNIQUE. Inserting a url a second time only logs. A full disk shows a short
	 * centered toast.
	 */
	public synchronized void insertVideoDlndInfo(VideoDlndInfo info) {
		try{
			ContentValues values = new ContentValues();
			values.put(VIDEO_TYPE, info.getType());
			values.put(VIDEO_IMG_URL, info.getImgUrl());
			values.put(VIDEO_URL, info.getVideoUrl());
			values.put(VIDEO_ORIGINAL_URL, info.getOriginalVideoUrl());
			values.put(VIDEO_TITLE, info.getTitle());
			values.put(VIDEO_AUTHOR, info.getAuthor());
			values.put(VIDEO_TIME, info.getTime());
			values.put(VIDEO_SUBTITLE, info.getSubTitle());
			values.put(VIDEO_NEWSURL, info.getNewsUrl());
			values.put(VIDEO_NEWSID, info.getNewsId());
			// insertOrThrow lets the UNIQUE url clash and a full disk reach the specific catches
			// below, where plain insert would just return -1.
			mDb.insertOrThrow(TABLE_VIDEO, null, values);
		}catch (SQLiteConstraintException e2) {
			// The row already stored for that url stays unchanged.
			LogUtil.e("tysitedebug", "insertVideoDlndInfo fail videourl=" + info.getVideoUrl());
		}catch (SQLiteFullException e1) {
			Crashlytics.logException(e1);
			// The toast text is loaded from resources through the context held by SystemContext.
			ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.tips_no_enough_space_exception), Gravity.CENTER, Toast.LENGTH_SHORT);
		} catch (Exception e) {
			e.printStackTrace(); 
			Crashlytics.logException(e);
		}
	}
	
	public synchronized void deleteVideoDlndInfoByVideourl(String videourl){
		try{
			// "url" is the VIDEO_URL column; since url is UNIQUE, at most one row matches.
			mDb.delete(TABLE_VIDEO, "url=?", new String[] { videourl });
		}catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}
	
	public synchronized List<VideoDlndInfo> getVideoDlndInfoList(int type) {
		Cursor cursor = null; 
		LogUtil.d(TAG, "getVideoDlndInfoList :" + type); 
		List<VideoDlndInfo> list = new ArrayList<VideoDlndInfo>(); 
		// The int type is joined straight into the SQL as a quoted literal; time is a TEXT column,
		// so newest-first is a text comparison, and an unknown type yields an empty list.
		String sql = "select * from " + TABLE_VIDEO + " where " + VIDEO_TYPE + " = '" + type + "' order by time desc";
		try{
			cursor = mDb.rawQuery(sql, null);  
			LogUtil.d(TAG, "total :" + cursor.getCount()); 
			while(cursor.moveToNext()){
				list.add(parseVideoDlndInfo(cursor));
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
			Crashlytics.logException(e);
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close(); 
		}
		LogUtil.d(TAG, "callBack size:" + list.size()); 
		return list;
	}
	
	/**
	 * Expects the cursor on a videoinfo row; only the image url column is looked up defensively.
	 */
	private VideoDlndInfo parseVideoDlndInfo(Cursor cursor) { 
		VideoDlndInfo info = new VideoDlndInfo(); 
		info.setType(cursor.getInt(cursor.getColumnIndex(VIDEO_TYPE))); 
		int imgurlColumnIndex = cursor.getColumnIndex(VIDEO_IMG_URL);
		// getColumnIndex gives -1 for an absent column, which skips the image url; index 0 is the
		// id column in this schema.
		if(imgurlColumnIndex > 0) { 
			info.setImgUrl(cursor.getString(imgurlColumnIndex));
		}
		info.setVideoUrl(cursor.getString(cursor.getColumnIndex(VIDEO_URL)));
		info.setOriginalVideoUrl(cursor.getString(cursor.getColumnIndex(VIDEO_ORIGINAL_URL)));
		info.setTitle(cursor.getString(cursor.getColumnIndex(VIDEO_TITLE)));
		info.setAuthor(cursor.getString(cursor.getColumnIndex(VIDEO_AUTHOR)));
		info.setTime(cursor.getString(cursor.getColumnIndex(VIDEO_TIME)));
		info.setSubTitle(cursor.getString(cursor.getColumnIndex(VIDEO_SUBTITLE)));
		info.setNewsUrl(cursor.getString(cursor.getColumnIndex(VIDEO_NEWSURL)));
		info.setNewsId(cursor.getString(cursor.getColumnIndex(VIDEO_NEWSID)));
		return info;
	}
	
}
