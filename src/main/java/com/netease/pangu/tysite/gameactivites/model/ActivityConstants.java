/*
 * Holds the lookup tables that turn numeric codes from activity data into display names, plus game
 * server lists grouped under named buckets. One instance is shared per logged-in user. getInstance
 * rebuilds it when the user name changes, loading that user's cached JSON file, and
 * parseNewworkJSON replaces it with newly received JSON and rewrites the cache. Both paths go
 * through parseJSON, which needs every section to be present and also builds a filtered view of
 * the buckets. Every read and write of the shared instance happens under syncobj.
 */
package com.netease.pangu.tysite.gameactivites.model;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stops lint from asking for SparseArray in place of the Integer-keyed HashMaps below.
 */
@SuppressLint("UseSparseArrays")
public class ActivityConstants {

    static final String ACTIVITY_FILE_SAVEPATH = "/TY/activities";
    /**
     * %1$s is filled with the user name, giving one activity cache file per account.
     */
    static final String ACTIVITIES_FILENAME = "activities_%1$s.data";
    public static final String SUBSCRIVIES_FILENAME = "subscribes.data";

    private static ActivityConstants mInstance = null;
    private static Object syncobj = new Object();
    /**
     * The user name the current instance was built for; when it changes, getInstance rebuilds the
     * instance.
     */
    private static String lastUserName;

    /**
     * Cache file for these constants, also one per user name.
     */
    private static final String ACTIVITY_CONSTANTS_FILENAME = "activitiesconstants_%1$s.data";

    private Map<Integer, String> propMap;
    private Map<Integer, String> typeMap;
    private Map<Integer, String> gameServers = null;
    private Map<Integer, String> participateTypeMap;
    private Map<Integer, String> tagMap;
    /**
     * Maps each bucket name to its raw server id to name map, exactly as sent under
     * buckNameServers.
     */
    private Map<String, Map<Integer, String>> mMapSortServers;
    /**
     * The same buckets after parseJSON drops servers that are missing from gameServers, sorted by
     * bucket name.
     */
    private Map<String, Map<Integer, String>> mMapSortServersFilter;

    /**
     * Starts every table empty, so an instance that never receives JSON answers "未知" for every
     * code.
     */
    public ActivityConstants() {

        this.propMap = new HashMap<Integer, String>();
        this.typeMap = new HashMap<Integer, String>();
        this.participateTypeMap = new HashMap<Integer, String>();
        this.tagMap = new HashMap<Integer, String>();
        this.gameServers = new TreeMap<Integer, String>(
                new Comparator<Integer>() {
                    @Override
                    public int compare(Integer int1, Integer int2) {
                        return int1 - int2;
                    }
                });
        this.mMapSortServers = new HashMap<String, Map<Integer,String>>();
        this.mMapSortServersFilter = new TreeMap<String, Map<Integer,String>>(new Comparator<String>(){

            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });
    }

    public static ActivityConstants getInstance() {

        synchronized (syncobj) {
            // TextUtils.equals treats two nulls as equal, so staying logged out does not cause a
            // rebuild on each call.
            if (mInstance == null
                    || !TextUtils.equals(LoginInfo.getInstance().getUserName(),
                    lastUserName)) {
                // Starts from an empty instance. If the cache file is missing, unreadable or fails
                // to parse, this empty instance stays until parseNewworkJSON succeeds.
                mInstance = new ActivityConstants();
                String jsonData = null;

                File localfile = new File(SystemContext.getInstance().getInternalCachePath() + ActivityConstants.ACTIVITY_FILE_SAVEPATH + File.separator+ String.format(ACTIVITY_CONSTANTS_FILENAME, LoginInfo.getInstance().getUserName()));
                // Recorded before the file is read, so a failed load is not retried on every call
                // for the same user.
                lastUserName = LoginInfo.getInstance().getUserName();

                if (localfile.exists()) {
                    try {
                        jsonData = FileUtils
                                .readInStream(new FileInputStream(localfile));

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    if(jsonData!=null){
                        ActivityConstants constant=parseJSON(jsonData);
                        if(constant!=null){
                            mInstance=constant;
                        }
                    }
                }
            }
            return mInstance;
        }
    }

    /**
     * Returns true only when the JSON parsed. The result of the cache write is ignored, and
     * lastUserName is left as it was.
     */
    public static boolean parseNewworkJSON(String jsonData) {
        boolean result = false;
        synchronized (syncobj) {
            ActivityConstants tempActivityConstants = parseJSON(jsonData);
            if (tempActivityConstants != null) {
                // The instance is replaced only on a good parse, so bad network data keeps the
                // previous tables.
                mInstance = tempActivityConstants;

                // 存临时数据
                FileUtils.writeFile(jsonData.getBytes(),
                        SystemContext.getInstance().getInternalCachePath()
                                + ActivityConstants.ACTIVITY_FILE_SAVEPATH,
                        String.format(ACTIVITY_CONSTANTS_FILENAME, LoginInfo
                                .getInstance().getUserName()));

                result = true;
            }
        }
        return result;
    }

    /**
     * Every section must be present and every key must be an integer. Otherwise the exception is
     * printed and null is returned, which both callers treat as keeping what they already had.
     */
    private static ActivityConstants parseJSON(String jsonData) {
        try {
            ActivityConstants result = new ActivityConstants();

            JSONObject jsonConstant = new JSONObject(jsonData);

            JSONObject jsonPropMap = jsonConstant.getJSONObject("propMap");
            Iterator<String> subIt = jsonPropMap.keys();
            while (subIt.hasNext()) {
                String key = subIt.next();
                String value = jsonPropMap.getString(key).toString();

                result.propMap.put(Integer.parseInt(key), value);
            }

            JSONObject jsonTypeMap = jsonConstant.getJSONObject("typeMap");
            Iterator<String> typeIt = jsonTypeMap.keys();
            while (typeIt.hasNext()) {
                String key = typeIt.next();
                String value = jsonTypeMap.getString(key).toString();

                result.typeMap.put(Integer.parseInt(key), value);
            }

            JSONObject jsonParticipateTypeMap = jsonConstant
                    .getJSONObject("participateTypeMap");
            Iterator<String> participateIt = jsonParticipateTypeMap.keys();
            while (participateIt.hasNext()) {
                String key = participateIt.next();
                String value = jsonParticipateTypeMap.getString(key).toString();

                result.participateTypeMap.put(Integer.parseInt(key), value);
            }

            JSONObject jsonTagMap = jsonConstant.getJSONObject("tagMap");
            Iterator<String> tagIt = jsonTagMap.keys();
            while (tagIt.hasNext()) {
                String key = tagIt.next();
                String value = jsonTagMap.getString(key).toString();

                result.tagMap.put(Integer.parseInt(key), value);
            }

            JSONObject jsonServerMap = jsonConstant.getJSONObject("gameServers");

            Iterator<String> serverIt = jsonServerMap.keys();
            while (serverIt.hasNext()) {
                String key = serverIt.next();
                String value = jsonServerMap.getString(key).toString();

                result.gameServers.put(Integer.parseInt(key), value);
            }

            // Each bucket name maps to an object of server id to server name.
            JSONObject jsBucks = jsonConstant.getJSONObject("buckNameServers");

            Iterator<String> bucksIt = jsBucks.keys();
            while (bucksIt.hasNext()) {
                String key = bucksIt.next();
                JSONObject jsSortServers = jsBucks.getJSONObject(key);

                Map<Integer, String> tmpServers = new HashMap<Integer, String>();

                Iterator<String> idIt = jsSortServers.keys();
                while (idIt.hasNext()) {
                    String k = idIt.next();
                    String v = jsSortServers.getString(k);

                    tmpServers.put(Integer.parseInt(k), v);
                }

                result.mMapSortServers.put(key, tmpServers);
            }

            //处理原始服务器信息，去掉无效的服务器
            result.mMapSortServersFilter.clear();
            // For each bucket, keeps only the server ids that also appear in gameServers, taking
            // the name from gameServers. For example, bucket "A" {1:"x", 5:"y"} with gameServers
            // {1:"S1", 2:"S2"} becomes "A" {1:"S1"}.
            Iterator<Map.Entry<String, Map<Integer, String>>> itbucks = result.mMapSortServers.entrySet().iterator();
            while(itbucks.hasNext()){
                Map.Entry<String, Map<Integer, String>> entryBuck=itbucks.next();

                Map<Integer, String> tmpServers = new TreeMap<Integer,String>(new Comparator<Integer>() {
                    @Override
                    public int compare(Integer int1, Integer int2) {
                        return int1-int2;
                    }

                });

                Iterator<Map.Entry<Integer, String>> itservers = entryBuck.getValue().entrySet().iterator();

                while(itservers.hasNext()){
                    Map.Entry<Integer, String> entrySvr = itservers.next();

                    Iterator<Map.Entry<Integer, String>> itgameSvrs = result.gameServers.entrySet().iterator();
                    while(itgameSvrs.hasNext()){
                        Map.Entry<Integer, String> gameSvrEntry = itgameSvrs.next();
                        if(gameSvrEntry.getKey().equals(entrySvr.getKey())){
                            tmpServers.put(gameSvrEntry.getKey(), gameSvrEntry.getValue());
                            break;
                        }
                    }
                }

                // A bucket left with no known servers is dropped, so getFirstSortName never picks
                // an empty bucket.
                if(tmpServers.size()!=0){
                    result.mMapSortServersFilter.put(entryBuck.getKey(), tmpServers);
                }
            }


            return result;
        } catch (JSONException e) {
            e.printStackTrace();

        } catch (NumberFormatException e) {
            e.printStackTrace();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        }

        return null;
    }

    /**
     * Falls back to "未知" for a code the table lacks; the three getters below do the same for their
     * own tables.
     */
    public String getPropName(int prop) {
        String strName = propMap.get(prop);
        if (null == strName)
            strName = "未知";
        return strName;
    }

    public String getTypeName(int type) {
        String strName = typeMap.get(type);
        if (null == strName)
            strName = "未知";
        return strName;
    }

    public String getParticipateName(int participate) {
        String strName = participateTypeMap.get(participate);
        if (null == strName)
            strName = "未知";
        return strName;
    }

    public String getTagName(int tag) {
        String strName = tagMap.get(tag);
        if (null == strName)
            strName = "未知";
        return strName;
    }

    public Map<Integer, String> getgameServerMap() {
        // Returns a copy in ascending id order, so callers can change it without touching the
        // stored table.
        return new TreeMap<Integer, String>(gameServers);
    }

    public Map<String, Map<Integer, String>>  getSortServerMap()
    {
        // Returns the live unfiltered map, not a copy.
        return mMapSortServers;
    }

    public Map<String, Map<Integer, String>>  getSortServerFilterMap()
    {
        return mMapSortServersFilter;
    }

    /**
     * Returns the first bucket name in string order from the filtered map, or "未知" when no bucket
     * has a known server.
     */
    public String getFirstSortName()
    {
        String strName = "未知";
        Iterator<String> itSortNames = mMapSortServersFilter.keySet().iterator();
        if(itSortNames.hasNext())
            strName = itSortNames.next();
        return strName;
    }

}
