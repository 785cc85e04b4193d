/*
 * Holds the logged-in user's activity subscriptions, grouped by day key in a sorted map, together
 * with the "currentTime" value read alongside them, behind a lazily created shared instance.
 * decodeJSONString parses an object whose "subscribes" member maps numeric day keys to arrays and,
 * only on success, replaces the shared instance. encodeJSONString writes the same shape, so
 * saveFileSystem and readFileSystem can round-trip it through a per-user file under the internal
 * cache path. None of the mutating methods creates a new day key: they only change day lists
 * already present. Subscriptions are matched to activities by comparing activity ids.
 */
package com.netease.pangu.tysite.gameactivites.model;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.JSONUtils;
import com.netease.pangu.tysite.utils.TimeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeAll {
    private boolean hasSubscribeInfo;
    private long currentTime;
    /**
     * TreeMap keeps day keys in ascending order, so every entrySet loop below visits days in date
     * order.
     */
    private TreeMap<Long, List<Subscribe>> subscribes = new TreeMap<Long, List<Subscribe>>();
    private static SubscribeAll mInstance;

    /**
     * Until decodeJSONString succeeds, this returns an empty instance whose hasSubscribeInfo() is
     * false.
     */
    public static SubscribeAll getInstance() {
        if (mInstance == null) {
            mInstance = new SubscribeAll();
        }
        return mInstance;
    }

    /**
     * The result is built on a separate object and published to mInstance only after every day
     * parses, so a JSON or number error returns null and leaves the previous shared instance
     * untouched. For example, {"currentTime":5,"subscribes":{"86400000":[...]}} yields one entry
     * keyed 86400000L.
     */
    public static synchronized SubscribeAll decodeJSONString(String jsonStr) {
        SubscribeAll result = new SubscribeAll();
        try {
            JSONObject jsonAll = new JSONObject(jsonStr);
            result.currentTime = jsonAll.getLong("currentTime");
            result.subscribes = new TreeMap<Long, List<Subscribe>>();
            JSONObject jsonSubscribes = jsonAll.getJSONObject("subscribes");
            Iterator<String> iterator = jsonSubscribes.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                List<Subscribe> daySubscribes = new ArrayList<Subscribe>();
                JSONArray subscribes = jsonSubscribes.getJSONArray(key);
                for (int i = 0; i < subscribes.length(); i++) {
                    daySubscribes.add(Subscribe.decodeJson(subscribes.getJSONObject(i)));
                }
                // A non-numeric key makes Long.parseLong throw NumberFormatException, which the
                // second catch turns into a null result.
                result.subscribes.put(Long.parseLong(key), daySubscribes);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
        // This flag is set only on the success path, so hasSubscribeInfo() reports whether a
        // decode has succeeded since the last clear().
        result.hasSubscribeInfo = true;
        mInstance = result;
        return mInstance;
    }

    /**
     * This mirrors decodeJSONString's format: day keys are written back as decimal strings. Each
     * Subscribe goes through JSONUtils, whose access or argument errors, like JSON errors, make
     * the whole result null.
     */
    public static String encodeJSONString(SubscribeAll ac) {
        JSONObject jsonac = new JSONObject();
        try {
            jsonac.put("currentTime", ac.currentTime);
            JSONObject jsonSub = new JSONObject();
            for (Map.Entry<Long, List<Subscribe>> entry : ac.subscribes.entrySet()) {
                JSONArray jsonDaySubscribes = new JSONArray();
                for (Subscribe subscribe : entry.getValue()) {
                    jsonDaySubscribes.put(JSONUtils.encodeObjectToJson(subscribe));
                }
                jsonSub.put(entry.getKey() + "", jsonDaySubscribes);
            }
            jsonac.put("subscribes", jsonSub);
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
        return jsonac.toString();
    }

    public static boolean saveFileSystem(SubscribeAll ac) {
        String json = encodeJSONString(ac);
        // The file is named after the user, so nothing is written when encoding fails or no user
        // is logged in.
        if (json == null || LoginInfo.getInstance().getUserInfo() == null) {
            return false;
        }
        byte[] data = json.getBytes();
        return FileUtils.writeFile(data, SystemContext.getInstance().getInternalCachePath() + "/TY" + "/activities",
                LoginInfo.getInstance().getUserInfo().getUserName());
    }

    /**
     * Returns true only when the user's file exists and decodes; as a side effect,
     * decodeJSONString replaces the shared instance. A missing file returns false and leaves the
     * instance as it is. With no user logged in, the existing instance's flag is cleared so its
     * data reads as absent.
     */
    public static boolean readFileSystem() {
        boolean result = false;
        if (LoginInfo.getInstance().getUserInfo() == null) {
            if (mInstance != null) {
                mInstance.hasSubscribeInfo = false;
            }
            return false;
        }
        String path = SystemContext.getInstance().getInternalCachePath() + "/TY" + "/activities";
        File activityAllFile = new File(path, LoginInfo.getInstance().getUserInfo().getUserName());
        if (activityAllFile.exists()) {
            try {
                FileInputStream in = new FileInputStream(activityAllFile);
                if (decodeJSONString(FileUtils.readInStream(in)) != null) {
                    result = true;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }

        return result;
    }

    public boolean hasSubscribeInfo() {
        return hasSubscribeInfo;
    }

    /**
     * currentTime is left as it was; only the flag and the day map are reset.
     */
    public void clear() {
        hasSubscribeInfo = false;
        subscribes = new TreeMap<Long, List<Subscribe>>();
    }

    /**
     * Linear scan over every day, so getAllSubscribedActivities costs about activities ×
     * subscriptions comparisons.
     */
    public boolean isActivitySubscribed(Activity a) {
        for (Map.Entry<Long, List<Subscribe>> entry : subscribes.entrySet()) {
            for (Subscribe s : entry.getValue()) {
                if (s.activityId == a.id) {
                    return true;
                }
            }
        }
        return false;
    }

    public List<Activity> getAllSubscribedActivities(ActivityAll all) {
        List<Activity> result = new ArrayList<Activity>();
        for (Map.Entry<Long, List<Activity>> entry : all.getActivities().entrySet()) {
            for (Activity a : entry.getValue()) {
                if (isActivitySubscribed(a)) {
                    result.add(a);
                }
            }
        }
        return result;
    }

    /**
     * The method returns right after the first removal, so the for-each loop never continues over
     * a list it has just modified, which would otherwise fail with
     * ConcurrentModificationException.
     */
    public void removeSubscribe(Activity a) {
        for (Map.Entry<Long, List<Subscribe>> entry : subscribes.entrySet()) {
            for (Subscribe s : entry.getValue()) {
                if (s.activityId == a.id) {
                    entry.getValue().remove(s);
                    return;
                }
            }
        }
    }

    /**
     * The activity is added only when a day key equal to its date already exists; otherwise the
     * call does nothing. The local entry gets id 0 and no serverId.
     */
    public void addSubscribe(Activity a) {
        for (Map.Entry<Long, List<Subscribe>> entry : subscribes.entrySet()) {
            if (entry.getKey() == a.date) {
                Subscribe sub = new Subscribe();
                sub.id = 0L;
                sub.activityId = a.id;
                sub.urs = LoginInfo.getInstance().getUserName();
                sub.date = a.date;
                sub.serverId = null;
                entry.getValue().add(sub);
                return;
            }
        }
    }

    /**
     * The timestamp is normalized to the start of its day so that a mid-day time matches its day
     * key. The whole day list is replaced, and nothing happens if that day is not loaded.
     */
    public void updateDaySubscribes(long time, List<Subscribe> subs) {
        long t = TimeUtils.adjustToZeroClock(time);
        for (Map.Entry<Long, List<Subscribe>> entry : subscribes.entrySet()) {
            if (entry.getKey() == t) {
                entry.setValue(subs);
                return;
            }
        }
    }

    private boolean isSubscribeExist(List<Subscribe> list, Subscribe sub) {
        for (Subscribe s : list) {
            if (s.activityId == sub.activityId) {
                return true;
            }
        }
        return false;
    };

    /**
     * Merges incoming subscriptions into already-loaded days, skipping unknown days and activity
     * ids already present. It returns the activities that ActivityAll can resolve for the
     * subscriptions it actually added.
     */
    public List<Activity> addMultiSubscribes(List<Subscribe> list) {
        List<Activity> result = new ArrayList<Activity>();
        for (Subscribe s : list) {
            List<Subscribe> subs = subscribes.get(s.date);
            if (subs == null) {
                continue;
            }
            if (!isSubscribeExist(subs, s)) {
                subs.add(s);
                Activity a = ActivityAll.getInstance().getActivity(s);
                if (a != null) {
                    result.add(a);
                }
            }
        }
        return result;
    }
}
