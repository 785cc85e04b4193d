/*
 * Keeps the server's activity calendar: a server timestamp plus, for each day start, the
 * activities on that day, held in a TreeMap ordered by day. decodeJSONString builds it from server
 * or cached JSON, and on success it also becomes the shared instance that getInstance returns.
 * encodeJSONString and saveFileSystem write it to a per-user cache file, which readFileSystem
 * decodes again. The range getters read the first and last day keys, so they need at least one day
 * to be loaded.
 */
package com.netease.pangu.tysite.gameactivites.model;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.TimeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运营活动数据。
 *
 */
public class ActivityAll {
    private static final String TAG="ActivityAll";
    /**
     * This is 86,400,000 ms; the product fits in an int before it is widened to long.
     */
    public static final long ONE_DAY_TIMEMILS=24*3600*1000;

    private static ActivityAll mInstance=null;

    public static ActivityAll getInstance() {
        if(mInstance==null){
            mInstance=new ActivityAll();
        }

        return mInstance;
    }

    // 服务器当前时间
    private long currentTime;
    // 各个活动日期对应的活动列表
    private TreeMap<Long, List<Activity>> activities = new TreeMap<Long, List<Activity>>();
    private boolean hasActivityInfo;

    /**
     * A missing key, a wrong type or a non-numeric day key makes it return null and leaves the
     * shared instance unchanged. Only a complete parse sets hasActivityInfo and replaces the
     * shared instance.
     */
    public static ActivityAll decodeJSONString(String allActivitiesJSON) {
        ActivityAll activityAll = new ActivityAll();
        LogUtil.d(TAG,"prepared to decode data");
        try {
            JSONObject alls = new JSONObject(allActivitiesJSON);

            activityAll.currentTime = alls.getLong("currentTime");

            activityAll.activities = new TreeMap<Long, List<Activity>>();

            JSONObject activitiesObj = alls.getJSONObject("activities");
            List<Activity> activity_lists = null;
            Iterator<String> it = activitiesObj.keys();
            while (it.hasNext()) {
                String key = it.next();
                activity_lists = new ArrayList<Activity>();
                JSONArray activitiesJSON = activitiesObj.getJSONArray(key);
                for (int i = 0; i < activitiesJSON.length(); i++) {
                    JSONObject jsonObject = activitiesJSON.getJSONObject(i);
                    activity_lists.add(Activity.decodeJson(jsonObject));
                }

                LogUtil.d("ActivityAll", "add activity: " + Long.parseLong(key) + ", " + TimeUtils.format(Long.parseLong(key)) + " , " + activity_lists);
                // The day key string is parsed as a long timestamp. A key such as "abc" throws
                // NumberFormatException and aborts the whole decode.
                activityAll.activities.put(Long.parseLong(key), activity_lists);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            return null;
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
            return null;
        }

        activityAll.hasActivityInfo = true;
        mInstance=activityAll;
        return activityAll;
    }

    /**
     * Writes the day keys back as decimal strings so decodeJSONString can parse them.
     * hasActivityInfo is not written, because decoding sets it. Returns null if any activity fails
     * to encode.
     */
    public static String encodeJSONString(ActivityAll all){
        JSONObject result=new JSONObject();
        try {
            result.put("currentTime",all.currentTime);
            JSONObject jsonObjectActivities=new JSONObject();

            for(Map.Entry<Long,List<Activity>> entry:all.activities.entrySet()){
                JSONArray jsonObjectDate=new JSONArray();
                for(Activity item:entry.getValue()){
                    jsonObjectDate.put(Activity.encodeJson(item));
                }

                jsonObjectActivities.put(entry.getKey()+"",jsonObjectDate);
            }

            result.put("activities",jsonObjectActivities);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }

        return result.toString();
    }

    /**
     * The file sits under the internal cache path in ACTIVITY_FILE_SAVEPATH and is named after the
     * logged-in user, so each account keeps its own cache. Returns false if encoding or writing
     * fails.
     */
    public static boolean saveFileSystem(ActivityAll activityAll){
        //Save activity all
        String writeData = encodeJSONString(activityAll);
        if(writeData!=null){
            if(FileUtils.writeFile(writeData.getBytes(), SystemContext.getInstance().getInternalCachePath() + ActivityConstants.ACTIVITY_FILE_SAVEPATH,String.format(ActivityConstants.ACTIVITIES_FILENAME, LoginInfo.getInstance().getUserName()))){
                return true;
            }
        }
        return false;
    }

    /**
     * 读取系统缓存数据
     */
    public static boolean readFileSystem(){

        // Uses the same directory and per-user name as saveFileSystem, so it only finds data saved
        // for the current user.
        File file = new File(SystemContext.getInstance().getInternalCachePath() + ActivityConstants.ACTIVITY_FILE_SAVEPATH, String.format(Locale.CHINA, ActivityConstants.ACTIVITIES_FILENAME, LoginInfo.getInstance().getUserName()));
        if(file.exists()){
            try {
                String data=FileUtils.readInStream(new FileInputStream(file));
                // A successful decode replaces the shared instance as a side effect, which is what
                // makes the cached data visible through getInstance.
                if(decodeJSONString(data)!=null){
                    return true;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 是否有活动数据
     */
    public boolean hasActiviyInfo() {
        return this.hasActivityInfo;
    }

    /**
     * 获取当前时间之前的天数
     */
    public long getBeforeDays() {
        // Whole days from the first activity day to the server time, truncated: a currentTime 2.5
        // days after firstKey gives 2. firstKey throws NoSuchElementException when the map is
        // empty.
        return (currentTime - activities.firstKey()) / ONE_DAY_TIMEMILS;
    }

    /**
     * 获取当前时间之后的天数
     */
    public long getAfterDays() {
        // Adds one so that the last day counts: a lastKey half a day after currentTime gives 0 + 1
        // = 1.
        return (activities.lastKey() - currentTime) / ONE_DAY_TIMEMILS + 1;
    }

    /**
     * 活动开始日期
     */
    public long getStartDate() {
        return activities.firstKey();
    }

    /**
     * 活动结束日期
     */
    public long getEndDate() {
        return activities.lastKey();
    }

    /**
     * 有活动的天数
     */
    public int getActivityDays() {
        return activities.size();
    }

    /**
     * 有活动数据是否为最新
     */
    public boolean isActivityInfoToday() {
        // Compares the device clock with the server time from the last decode, so cached data from
        // an earlier day reports false.
        return TimeUtils.isSameDay(System.currentTimeMillis(), currentTime);
    }

    /**
     * 获取服务器时间
     */
    public long getCurrentTime() {
        return currentTime;
    }

    /**
     * Looks up the exact day-start key, so any other time of day misses. A miss returns a new
     * empty list that is not stored in the map, so adding to it changes nothing here.
     */
    public List<Activity> getDayActivitiesByTimemil(long millTime) {
        List<Activity> dayActivities = activities.get(millTime);
        if (dayActivities == null) {
            dayActivities = new ArrayList<Activity>();
        }
        return dayActivities;
    }

    /**
     * 更新活动
     */
    public void updateDayActivities(long dayTime,
                                    List<Activity> lastActivities) {
        // The time is moved to the day start so it can match a key. Only an existing day is
        // replaced; a day not in the map is not added.
        long dayBack = TimeUtils.adjustToZeroClock(dayTime);

        for (Map.Entry<Long, List<Activity>> entyActivity : activities.entrySet()) {
            if (entyActivity.getKey() == dayBack) {
                entyActivity.setValue(lastActivities);
                break;
            }
        }
    }

    /**
     * 清
     */
    public void clear() {
        // currentTime is kept as it was.
        hasActivityInfo = false;
        activities = new TreeMap<Long, List<Activity>>();
    }

    /**
     * Returns the live map, not a copy.
     */
    public TreeMap<Long, List<Activity>> getActivities() {
        return activities;
    }

    public Activity getActivity(Subscribe subscribe) {
        // subscribe.date must be the day-start key used by the map. Returns null if that day is
        // absent or no activity on it has subscribe.activityId.
        List<Activity> tempActivityList = activities.get(subscribe.date);
        if (tempActivityList != null) {
            for (Activity tempActivity : tempActivityList) {
                if (tempActivity.id == subscribe.activityId) {
                    return tempActivity;
                }
            }
        }
        return null;
    }

}
