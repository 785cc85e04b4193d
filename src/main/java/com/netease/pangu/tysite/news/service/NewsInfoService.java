/*
 * Wraps the news site's HTTP endpoints: list, detail, event, collection, opinion, subscription and
 * search requests. Each request method builds a parameter map, usually with the login cookie as
 * "tycredidential", then checks network availability and calls HttpUpDownUtil. Most methods then
 * return null when offline, when the call fails or when the result code is not RES_CODE_SUCC, and
 * otherwise parse the JSON. Nearly all news JSON goes through the static
 * parseNewsInfo(JSONObject), which stamps each item with a column name and a banner flag.
 * resetListInfoByIds reads ids out of item URLs, then calls getNewsListOptions to copy fresh
 * counts onto the same objects. Successful subscribe or unsubscribe calls notify the registered
 * OnSubscribeChangeListener instances.
 */
package com.netease.pangu.tysite.news.service;

import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.tuple.FourTuple;
import com.netease.pangu.tysite.base.tuple.Tuple;
import com.netease.pangu.tysite.base.tuple.TwoTuple;
import com.netease.pangu.tysite.comic.model.ComicInformation;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.news.model.NewsInfo;
import com.netease.pangu.tysite.news.model.NewsInfoListItem;
import com.netease.pangu.tysite.toolbox.model.EventInfo;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.JSONUtils;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsInfoService {
    /**
     * Created lazily by getInstance; the constructor is also public, and each instance has its own
     * listener list.
     */
    private static NewsInfoService mInstance;
    /**
     * Every read or change of this list synchronizes on the list itself, so listeners can be added
     * or removed from other threads while a notification runs.
     */
    private final List<OnSubscribeChangeListener> mListSubscribeChangeListener;
    private static String TAG = NewsInfoService.class.getSimpleName();

    /**
     * The lock on the class makes concurrent first calls share one instance.
     */
    public static synchronized NewsInfoService getInstance() {

        if (mInstance == null) {
            mInstance = new NewsInfoService();
        }

        return mInstance;
    }

    public NewsInfoService() {
        mListSubscribeChangeListener = new ArrayList<OnSubscribeChangeListener>();
    }

    /**
     * Called with no arguments, on the thread that made the request, after a subscribe change
     * succeeds.
     */
    public interface OnSubscribeChangeListener {
        public void onSubscribeChange();
    }
    
    /**
     * 策略新闻列表接口
     */
    public List<NewsInfo> getStrategyNewsList(List<String> strategyTags, int order, int limit, int offset) {
        List<NewsInfo> newsList = null;
        HttpResult hr = null;
        
        Map<String, String> mapParams = new HashMap<String, String>();
        // The tags go out as the text of a JSON array. For example ["a","b"] for two tags, or "[]"
        // for an empty list. strategyTags must not be null, because the loop walks it directly.
        JSONArray jsonArray = new JSONArray();
        for(String val : strategyTags) {
        	jsonArray.put(val);
        }
        mapParams.put("tags", jsonArray.toString());
        mapParams.put("order", "" + order);
        mapParams.put("limit", "" + limit);
        mapParams.put("offset", "" + offset);
        // String concatenation turns a null cookie into the text "null", so the parameter is
        // always present.
        mapParams.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            hr = HttpUpDownUtil.httpGetTY("https://news.example/m/news/getstrategynewsbytags.json", mapParams);
        }
        // Null covers three cases: no network, no HttpResult, or a result code other than success.
        // Callers cannot tell these apart.
        if (hr == null || hr.resCode != Constants.RES_CODE_SUCC) {
            return null;
        }
        newsList = new ArrayList<NewsInfo>();
        try {
        JSONObject jsonMain = new JSONObject(hr.data);
        JSONArray jsonNewsList = jsonMain.getJSONArray("newsList");
        NewsInfo info;
            for (int i = 0; i < jsonNewsList.length(); i++) {
                // Every item gets the column "strategy_new" and is marked as not a banner.
                info = parseNewsInfo(
                        jsonNewsList.getJSONObject(i), "strategy_new", false);
                newsList.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics
                    .logException(e);
            // A JSON error drops any items already parsed, so callers see null rather than a
            // partial list.
            newsList = null;
        }
        return newsList;
    }

    /**
     * On success, returns a tuple of (acallStatus, curTime, events, tyAvailable). Returns null on
     * network, result-code or JSON failure.
     */
    public FourTuple<Integer, Long, List<EventInfo>, Boolean> getAppEventList(int eventType, int limit, int offset) {
        HttpResult hr = null;
        FourTuple<Integer, Long, List<EventInfo>, Boolean> eventInfoList = null;
        
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("type", "" + eventType);
        mapParams.put("limit", "" + limit);
        mapParams.put("offset", "" + offset);
        mapParams.put("appversion", Config.getAppVersion(SystemContext.getInstance().getContext()));// 应用版本号
        mapParams.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            hr = HttpUpDownUtil.httpGetTY("https://news.example/m/news/getActivityAppData.json", mapParams);
        }
        if (hr == null || hr.resCode != Constants.RES_CODE_SUCC) {
            return null;
        }

        try {
            JSONObject jsonMain = new JSONObject(hr.data);
            // curTime and acallStatus are required. If either is missing, getLong or getInt throws
            // and the whole result becomes null.
            long curTime = jsonMain.getLong("curTime");
            int showStatus = jsonMain.getInt("acallStatus");
            // The newsList array is read back as its JSON text and parsed again by
            // parseEventsJson. A failure in any event's fields makes the whole tuple null.
            List<EventInfo> list = parseEventsJson(jsonMain.getString("newsList"));
            eventInfoList = Tuple.tuple(showStatus, curTime, list, hr.tyAvailable);
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            eventInfoList = null;
        }

        return eventInfoList;
    }
    
    /**
     * Throws JSONException if any event lacks a required field (id, imageUrl, urlOrId, title,
     * award, introduction, the three times, activityType or status), so one bad entry fails the
     * whole list.
     */
    public List<EventInfo> parseEventsJson(String json) throws JSONException {
        List<EventInfo> result;
        
        JSONArray jsonEventList = new JSONArray(json);
        result = new ArrayList<EventInfo>();
        for(int i = 0; i < jsonEventList.length(); ++i) {
        	JSONObject jsonEvent = jsonEventList.getJSONObject(i);
        	EventInfo event = new EventInfo();
        	event.setEventId(jsonEvent.getLong("id"));
        	event.setImageUrl(jsonEvent.getString("imageUrl"));
        	event.setEventUrl(jsonEvent.getString("urlOrId"));
            // The share URL is always the same value as urlOrId.
            event.setShareUrl(event.getEventUrl());
        	event.setTitle(jsonEvent.getString("title"));
        	event.setAward(jsonEvent.getString("award"));
        	event.setIntroduction(jsonEvent.getString("introduction"));
        	event.setStartTime(jsonEvent.getLong("startTime"));
        	event.setEndTime(jsonEvent.getLong("endTime"));
        	event.setPublishTime(jsonEvent.getLong("publishTime"));
        	event.setEventType(jsonEvent.getInt("activityType"));
        	event.setStatus(jsonEvent.getInt("status"));
            
        	// Tags are optional. A missing array gives an empty list, never null, so callers can
        	// iterate without a check.
        	final JSONArray arrayTags = jsonEvent.optJSONArray("tags");
            if (arrayTags == null) {
                event.setEventTags(new ArrayList<String>());
            } else {
                final List<String> tags = new ArrayList<String>();
                for (int tagIndex = 0; tagIndex < arrayTags.length(); tagIndex++ ) {
                    tags.add(arrayTags.getString(tagIndex));
                }
                event.setEventTags(tags);
            }
        	result.add(event);
        }
        
        return result;
    }
    /**
     * Returns the raw HttpResult without checking its code, or null when offline. Callers must
     * check resCode themselves.
     */
    public HttpResult setEventNotifyStatus(int status) {
        HttpResult hr = null;
        
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("option", "" + status);
        mapParams.put("appversion", Config.getAppVersion(SystemContext.getInstance().getContext()));// 应用版本号
        mapParams.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            hr = HttpUpDownUtil.httpGetTY("https://news.example/m/news/updateActStatus.json", mapParams);
        }
        
        return hr;
    }
    


    /**
     * Shared by the four list getters. The column argument is stamped on every parsed item, and
     * the result is null on network failure, on a bad result code or if any section fails to
     * parse.
     */
    private NewsInfoListItem commonGetNewsList(Map<String, String> mapParams, String url, String updateTypeByColumnName) {
        HttpResult hr = null;

        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            hr = HttpUpDownUtil.httpGetTY(url, mapParams);
        }
        
        if (hr == null || hr.resCode != Constants.RES_CODE_SUCC) {
            return null;
        }
        
        JSONObject jsonMain = null;
        NewsInfoListItem newsInfoListItem;
        // The top-level parse is kept apart so that text which is not JSON returns null before an
        // item is built.
        try {
            jsonMain = new JSONObject(hr.data);
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return null;
        }
        
        newsInfoListItem = new NewsInfoListItem();
        try {
            // Each section is optional. A missing key leaves that list unset on the item rather
            // than empty, so callers must handle all three lists being absent.
            if (jsonMain.has("banners")) {
                JSONArray jsonBanners = jsonMain.getJSONArray("banners");
                List<NewsInfo> bannerList = new ArrayList<NewsInfo>();
                NewsInfo newsInfo;
                for(int i = 0; i < jsonBanners.length(); ++i) {
                    // Banner entries are flagged isBanner "true". Plain news entries below are
                    // flagged "false".
                    newsInfo = parseNewsInfo(jsonBanners.getJSONObject(i), updateTypeByColumnName, true);
                    bannerList.add(newsInfo);
                }
                newsInfoListItem.setBannerList(bannerList);
            }
            
            if (jsonMain.has("newsList")) {
                JSONArray jsonNewsList = jsonMain.getJSONArray("newsList");
                List<NewsInfo> newsList = new ArrayList<NewsInfo>();
                NewsInfo newsInfo;
                for(int i = 0; i < jsonNewsList.length(); ++i) {
                    newsInfo = parseNewsInfo(jsonNewsList.getJSONObject(i), updateTypeByColumnName, false);
                    newsList.add(newsInfo);
                }
                newsInfoListItem.setNewsList(newsList);
            }

            if (jsonMain.has("hotList")) {
                JSONArray jsonHotlList = jsonMain.getJSONArray("hotList");
                List<NewsInfo> hotList = new ArrayList<NewsInfo>();
                for (int i = 0; i < jsonHotlList.length(); ++i) {
                    // Hot list entries are also parsed with the banner flag set to true.
                    hotList.add(parseNewsInfo(jsonHotlList.getJSONObject(i), updateTypeByColumnName, true));
                }
                newsInfoListItem.setHotList(hotList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            newsInfoListItem = null;
        }
        
        return newsInfoListItem;
    }

    /**
     * 获取资讯列表
     */
    public NewsInfoListItem getNewsInfoList(String columnName, String limit, String offset) {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("columnName", columnName);
        mapParams.put("limit", limit);
        mapParams.put("offset", offset);
        mapParams.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
        // columnName is both the request filter and the column stamped on each returned item.
        return commonGetNewsList(mapParams, "https://news.example/m/news/newslist.json", columnName);
    }
    
    /**
     * 获取同人资讯推荐内容
     */
    public NewsInfoListItem getTongrenNewsRecommends(String limit, String offset, boolean includeHotList) {
        Map<String, String> mapParams = new HashMap<String, String>();
        // The column is fixed to "yld", both in the request and on the parsed items.
        mapParams.put("columnName", "yld");
        mapParams.put("limit", limit);
        mapParams.put("offset", offset);
        // The boolean is sent as the text "true" or "false".
        mapParams.put("needHotList", "" + includeHotList);
        mapParams.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
        return commonGetNewsList(mapParams, "https://news.example/m/news/tongrenNewsList.json", "yld");
    }

    /**
     * 按照类别获取最新的 资讯列表
     */
    public NewsInfoListItem getLatestNewsListByKind(String columnName, String limit, String offset) {
        Map<String, String> mapParams = new HashMap<String, String>();
        // The server parameter is kindName, but the value passed in is also used as the item
        // column.
        mapParams.put("kindName", columnName);
        mapParams.put("limit", limit);
        mapParams.put("offset", offset);
        mapParams.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
        return commonGetNewsList(mapParams, "https://news.example/m/news/getlatestnewsbykind.json", columnName);
    }


    /**
     * 获取某类型的资讯列表
     */
    public NewsInfoListItem getNewsListByKind(String kindName, String limit, String offset) {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("kindName", kindName);
        mapParams.put("limit", limit);
        mapParams.put("offset", offset);
        mapParams.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
        return commonGetNewsList(mapParams, "https://news.example/m/news/getnewsbykind.json", kindName);
    }

    /**
     * 获取动漫资讯列表
     */
    public ComicInformation getComicInformations(int limit, int offset){
        // The column is fixed to "dmzx". The result is decoded by reflection into ComicInformation
        // rather than by parseNewsInfo.
        Map<String , String> mapParams = new HashMap<>();
        mapParams.put("columnName", "dmzx");
        mapParams.put("limit", String.valueOf(limit));
        mapParams.put("offset", String.valueOf(offset));
        mapParams.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());

        // There is no network check here, so the request is attempted even when offline. A null
        // result is handled below.
        HttpResult hr =  HttpUpDownUtil.httpGetTY("https://news.example/m/news/newslist.json", mapParams);
        if (hr == null || hr.resCode != Constants.RES_CODE_SUCC) {
            return null;
        }
        ComicInformation results = null;
        try {
            results =
                    (ComicInformation) JSONUtils.decodeJsonToObject(ComicInformation.class, new JSONObject(hr.data));
            // A non-null but empty banner list is replaced by a list holding one default NewsInfo.
            // A null banner list is left null.
            if (results.getBanners() != null && results.getBanners().size() == 0) {
                ArrayList<NewsInfo> banners = new ArrayList<>();
                banners.add(new NewsInfo());
                results.setBanners(banners);
            }
            // A missing news list becomes an empty list, so callers get non-null news whenever the
            // method succeeds.
            if (results.getNewsList() == null) {
                results.setNewsList(new ArrayList<NewsInfo>());
            }
        } catch (Exception e) {
            LogUtil.d(getClass().getSimpleName(), e.getMessage());
            e.printStackTrace();
            return null;
        }
        return results;
    }

    /**
     * 资讯列表的评论计数，点赞计数等信息
     */
    public List<NewsInfo> getNewsListOptions(Set<String> newsIds) {
        // The ids are sent as the text of a JSON array. The set removes duplicates before this
        // method is called.
        JSONArray jsonArray = new JSONArray();
        for(String val : newsIds) {
            jsonArray.put(val);
        }
    	
    	HttpResult hr = null;
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("newsIds", jsonArray.toString());
        mapParams.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());

        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            try {
                // This is the only POST in this class, and exceptions from it are treated as a
                // failed call.
                hr = HttpUpDownUtil.httpPostTY("https://news.example/m/news/newslistopinion.json", mapParams);
            } catch (Exception e) {
                e.printStackTrace();
                hr = null;
            }
        }
    	
    	if (hr == null || hr.resCode != Constants.RES_CODE_SUCC) {
            return null;
        }

    	List<NewsInfo> newsList = new ArrayList<NewsInfo>();

    	try {
            // The response data is a bare JSON array. Each entry goes through parseNewsInfo with
            // column "0", so counts land in the same NewsInfo fields that resetListInfoByIds
            // copies.
            JSONArray jsonNewsList = new JSONArray(hr.data);
            for (int i = 0; i < jsonNewsList.length(); ++i) {
                JSONObject jobj = jsonNewsList.getJSONObject(i);
                NewsInfo eachNews = parseNewsInfo(jobj, "0", false);
                newsList.add(eachNews);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            newsList = null;
        }

    	return newsList;
    }

    /**
     * 获取新闻详情
     */
    public NewsInfo getNewsInfoById(String newsId, String type) {
        // The id goes through string concatenation, so a null id is sent as "null".
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("id", "" + newsId);

        // Unlike most methods, the credential is sent only when the cookie is non-null and
        // non-empty.
        if (LoginInfo.getInstance().getUrsCookie() != null && LoginInfo.getInstance().getUrsCookie().length() > 0) {
            mapParams.put("tycredidential", LoginInfo.getInstance().getUrsCookie());
        }
        
        String httpRetStr = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            // httpGet returns the raw body rather than an HttpResult. The expected shape is
            // {"data":{"news":{...}}}.
            httpRetStr = HttpUpDownUtil.httpGet("https://news.example/m/news/news.json", mapParams);
        }
        // Null, empty or blank bodies all return null before any parsing.
        if (StringUtil.isBlank(httpRetStr)) {
            return null;
        }
        
        JSONObject jsonRet;
        NewsInfo newsInfo = null;
        try {
            jsonRet = new JSONObject(httpRetStr);
            JSONObject jsonData = jsonRet.getJSONObject("data");
            JSONObject jsonNews = jsonData.getJSONObject("news");
            newsInfo = parseNewsInfo(jsonNews, type, false);
        } catch (JSONException e) {
            // The full response text is written to the log to help find bad payloads. newsInfo
            // stays null.
            Log.e("tysitedebug", "decode newsinfobyid json fail, retstring=" + httpRetStr);
            Crashlytics.logException(e);
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        
        return newsInfo;
    }

    /**
     * Works like getNewsInfoById against the yld endpoint, with an extra deviceId parameter. The
     * column argument is stamped on the parsed item.
     */
    public NewsInfo getYldNewsInfoById(String id, String column, String deviceId) {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("id", "" + id);
        mapParams.put("deviceId", deviceId);

        if (LoginInfo.getInstance().getUrsCookie() != null && LoginInfo.getInstance().getUrsCookie().length() > 0) {
            mapParams.put("tycredidential", LoginInfo.getInstance().getUrsCookie());
        }

        String httpRetStr = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            httpRetStr = HttpUpDownUtil.httpGet("https://news.example/m/news/yldNews.json", mapParams);
        }
        if (StringUtil.isBlank(httpRetStr)) {
            return null;
        }

        JSONObject jsonRet;
        NewsInfo newsInfo = null;
        try {
            jsonRet = new JSONObject(httpRetStr);
            JSONObject jsonData = jsonRet.getJSONObject("data");
            JSONObject jsonNews = jsonData.getJSONObject("news");
            newsInfo = parseNewsInfo(jsonNews, column, false);
        } catch (JSONException e) {
            Log.e("tysitedebug", "decode newsinfobyid json fail, retstring=" + httpRetStr);
            Crashlytics.logException(e);
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return newsInfo;
    }

    /**
     * Merges the news list, and the banners when addBannerBeforeReset is set, into one list. The
     * hot list is never included. The NewsInfo objects themselves are shared, so updates change
     * the item's own lists.
     */
    public void resetNewsInfoListItemByIds(NewsInfoListItem list, boolean resetAuthor, boolean addBannerBeforeReset) {
        if (list == null) {
            return;
        }

        List<NewsInfo> listNewsInfo = new ArrayList<>();
        if (list.getBannerList() != null && addBannerBeforeReset) {
            listNewsInfo.addAll(list.getBannerList());
        }
        if (list.getNewsList() != null) {
            listNewsInfo.addAll(list.getNewsList());
        }

        resetListInfoByIds(listNewsInfo, resetAuthor);
    }

    /**
     * Updates the given objects in place. First each item gets a numeric id taken from its URL.
     * Then one opinion request is made for all ids, and the returned counts are copied onto the
     * matching items.
     */
    public void resetListInfoByIds(List<NewsInfo> listNewsInfo, boolean resetAuthor) {
        if (listNewsInfo == null) {
            return;
        }

        Set<String> setNewsIds = new HashSet<String>();
        for (NewsInfo newInfo : listNewsInfo) {
            if (newInfo != null) {
                // Only one key is used per item, checked in the order tyid, then glid, then yldid.
                // Items with none of these keep their old id and are not requested.
                Map<String, String> mapParams = StringUtil.parseUrlParams(newInfo.getNewsUrl());
                if (mapParams.containsKey("tyid")) {
                    try {
                        // Parsing as a long normalizes the id. For example tyid=00123 becomes
                        // newsId "123". A non-numeric value is logged and the item is skipped.
                        long itemNewsId = Long.parseLong(mapParams.get("tyid"));
                        newInfo.setNewsId("" + itemNewsId);
                        setNewsIds.add(newInfo.getNewsId());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else if (mapParams.containsKey("glid")) {
                    try {
                        long itemYldId = Long.parseLong(mapParams.get("glid"));
                        newInfo.setNewsId("" + itemYldId);
                        // glid and yldid items are both flagged with setIsGlBanner(true) and
                        // differ only in the column they are given: "strategy_new" or "yld".
                        newInfo.setIsGlBanner(true);
                        newInfo.setColumn("strategy_new");
                        setNewsIds.add(newInfo.getNewsId());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else if (mapParams.containsKey("yldid")) {
                    try {
                        long itemYldId = Long.parseLong(mapParams.get("yldid"));
                        newInfo.setNewsId("" + itemYldId);
                        newInfo.setIsGlBanner(true);
                        newInfo.setColumn("yld");
                        setNewsIds.add(newInfo.getNewsId());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // With no usable ids, no request is sent and the list is left with only the id changes
        // made above.
        if (setNewsIds.size() == 0) {
            return;
        }

        // This uses the shared instance, not necessarily this one. A null reply leaves every count
        // unchanged.
        List<NewsInfo> listNewsOpinion = getInstance().getNewsListOptions(setNewsIds);
        if (listNewsOpinion == null) {
            return;
        }
        
        for (NewsInfo newsInfo : listNewsOpinion) {
            // Matching uses NewsInfo.equals. indexOf returns only the first match, so if the same
            // news appears twice, only the earlier copy receives the new counts.
            int index = listNewsInfo.indexOf(newsInfo);
            if ( index >= 0) {
                NewsInfo newsinfoRaw = listNewsInfo.get(index);
                if (newsinfoRaw != null) {
                    newsinfoRaw.setNewsId(newsInfo.getNewsId());
                    newsinfoRaw.setPraiseCount(newsInfo.getPraiseCount());
                    newsinfoRaw.setStampCount(newsInfo.getStampCount());
                    newsinfoRaw.setOpinion(newsInfo.getOpinion());
                    newsinfoRaw.setUserCollection(newsInfo.getUserCollection());
                    newsinfoRaw.setCollectionCount(newsInfo.getCollectionCount());
                    newsinfoRaw.setBrowserCount(newsInfo.getBrowserCount());
                    // The author is overwritten only on request. Note that parseNewsInfo fills a
                    // blank server author with a default name.
                    if (resetAuthor) {
                        newsinfoRaw.setAuthor(newsInfo.getAuthor());
                    }
                }
            }
        }
    }

    /**
     * 增加一条用户对新闻数据的认可结果
     */
    public HttpResult addOpinion(String newsId, String opinionType) {

        // Returns the raw HttpResult, or null when offline or when the call throws. Exceptions are
        // logged to Crashlytics and not rethrown.
        Map<String, String> mapParams = new HashMap<String, String>();

        mapParams.put("opinion", opinionType);
        mapParams.put("newsId", newsId);
        mapParams.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
        
        HttpResult hr = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
        	try {
                hr = HttpUpDownUtil.httpGetTY("https://news.example/m/news/adduseropinion.json", mapParams);
            } catch (Exception e) {
            	Crashlytics.logException(e);
            }
        }
        
        return hr; // 服务器端返回值是不需要解析的
    }

    /* 收藏相关 */
    /**
     * 收藏一个新闻
     */
    public HttpResult addUserCollection(String newsId) {
        // Like addOpinion, returns the unchecked HttpResult. Callers decide success from resCode.
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("newsId", newsId);
        mapParams.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
        
        HttpResult hr = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
        	try {
                hr = HttpUpDownUtil.httpGetTY("https://news.example/m/news/addusercollection.json", mapParams);
            } catch (Exception e) {
            	Crashlytics.logException(e);
            }
        }
        
        return hr;
    }
    
    /**
     * 取消收藏新闻
     */
    public HttpResult removeUserCollection(String newsId) {
        // Mirrors addUserCollection against the remove endpoint. It also returns null when offline
        // or when the call throws.
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("newsId", newsId);
        mapParams.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
        
        HttpResult hr = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
        	try {
                hr = HttpUpDownUtil.httpGetTY("https://news.example/m/news/removeusercollection.json", mapParams);
            } catch (Exception e) {
            	Crashlytics.logException(e);
            }
        }
        
        return hr;
    }
    
    /**
     * 获取用户收藏列表
     */
    public List<NewsInfo> getUserCollections(int limit, int offset) {
        // Returns null on network, result-code or JSON failure. On success each item has the
        // column "collection" and is marked as read.
        List<NewsInfo> newsList = null;
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("limit", "" + limit);
        mapParams.put("offset", "" + offset);     // 请求的偏移量
        mapParams.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
        
    	HttpResult hr = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
        	try {
                hr = HttpUpDownUtil.httpGetTY("https://news.example/m/news/getusercollections.json", mapParams);
            } catch (Exception e) {
            	Crashlytics.logException(e);
            }
        }
        
        if (hr == null || hr.resCode != Constants.RES_CODE_SUCC) {
            return null;
        }
        newsList = new ArrayList<NewsInfo>();
        try {
            JSONObject jsonMain = new JSONObject(hr.data);
            JSONArray jsonNewsList = jsonMain.getJSONArray("newsList");

            NewsInfo info;
            for (int i = 0; i < jsonNewsList.length(); i++) {
                info = parseNewsInfo(
                        jsonNewsList.getJSONObject(i), "collection", false);
                info.setIsReaded("true");
                newsList.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            newsList = null;
        }
        return newsList;
    }
    
    /**
     * 获取论坛新闻
     */
    public NewsInfo getFormNewsInfo() {
    	// Reads a single forum entry from the raw body fields url, txt and updateTime.
    	String httpRetStr = null;
        Map<String, String> mapParams = new HashMap<String, String>();
    	mapParams.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
    	
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            try {
                httpRetStr = HttpUpDownUtil.httpGet("https://news.example/m/news/forumnews.json", mapParams);
            } catch (Exception e) {
                Crashlytics.logException(e);
                httpRetStr = null;
            }
        }
    	
    	// Only null is checked here. An empty body reaches the JSON parser, fails, and also gives
    	// null.
    	if (httpRetStr == null) {
            return null;
        }
       
    	NewsInfo eachNews = null;
    	try {
            JSONObject jobj = new JSONObject(httpRetStr);
            eachNews = new NewsInfo();
            eachNews.setNewsUrl(jobj.getString("url"));
            eachNews.setTitle(jobj.getString("txt"));
            eachNews.setTimeMillis(jobj.getString("updateTime"));
        } catch (JSONException e) {
            e.printStackTrace();
            eachNews = null;
        }
    	return eachNews;
    }
    
    /**
     * ArrayList allows duplicates, so a listener added twice is notified twice until it has been
     * removed twice.
     */
    public void addSubscribeChangeListener(OnSubscribeChangeListener l) {
        synchronized (mListSubscribeChangeListener) {
            mListSubscribeChangeListener.add(l);
        }
    }

    /**
     * Removes only the first occurrence. Removing a listener that is not registered does nothing.
     */
    public void removeSubscribeChangeListener(OnSubscribeChangeListener l) {
        synchronized (mListSubscribeChangeListener) {
            mListSubscribeChangeListener.remove(l);
        }
    }

    /**
     * Listeners run in order while the lock is held. A listener must not add or remove listeners
     * from inside onSubscribeChange, because changing the list during this loop throws
     * ConcurrentModificationException.
     */
    private void callOnSubscribeChange() {
        synchronized (mListSubscribeChangeListener) {
            for (OnSubscribeChangeListener l : mListSubscribeChangeListener) {
                l.onSubscribeChange();
            }
        }
    }

    /* 订阅 */
    public HttpResult addNewsTagSubscribe(String tag) {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("tag", tag);
        mapParams.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());

        HttpResult hr = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            try {
                hr = HttpUpDownUtil.httpGetTY("https://news.example/m/news/addnewstagsubscribe.json", mapParams);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        // Listeners are told only after a confirmed success. Failed or offline calls return
        // without notifying.
        if (hr != null && hr.resCode == Constants.RES_CODE_SUCC) {
            // 新闻订阅的状态发生改变
            callOnSubscribeChange();
        }

        return hr;
    }

    public HttpResult addMultiNewsTagSubscribe(Set<String> tags) {
        Map<String, String> mapParams = new HashMap<String, String>();

        // The tag set goes out as JSON array text, and one success notifies listeners once for the
        // whole batch.
        JSONArray jsonArray = new JSONArray();
        for(String val : tags) {
            jsonArray.put(val);
        }
        mapParams.put("tags", jsonArray.toString());
        mapParams.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());

        HttpResult hr = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            try {
                hr = HttpUpDownUtil.httpGetTY("https://news.example/m/news/addmultinewstagsubscribe.json",
                        mapParams);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        if (hr != null && hr.resCode == Constants.RES_CODE_SUCC) {
            // 新闻订阅的状态发生改变
            callOnSubscribeChange();
        }

        return hr;
    }

    public HttpResult removeNewsTagSubscribe(String tag) {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("tag", tag);
        mapParams.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
        
        HttpResult hr = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            try {
                hr = HttpUpDownUtil.httpGetTY("https://news.example/m/news/removenewstagsubscribe.json", mapParams);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        // Unsubscribing notifies listeners in the same way as subscribing.
        if (hr != null && hr.resCode == Constants.RES_CODE_SUCC) {
            // 新闻订阅的状态发生改变
            callOnSubscribeChange();
        }
        
        return hr;
    }
    
    /**
     * Returns the raw result. Its data can be passed to parseAllNewsTags.
     */
    public HttpResult getAllNewsTags() {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());

        HttpResult hr = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            try {
                hr = HttpUpDownUtil.httpGetTY("https://news.example/m/news/getallnewstags.json", mapParams);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        
        return hr;
    }

    /**
     * Returns the raw HttpResult without checking its code, or null when offline or when the call
     * throws.
     */
    public HttpResult getProfessionList() {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());

        HttpResult hr = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            try {
                hr = HttpUpDownUtil.httpGetTY("https://news.example/m/news/profession-list", mapParams);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        return hr;
    }

    /**
     * Expects an array of objects that map tag names to booleans. For example
     * [{"a":true},{"b":false}] becomes {a=true, b=false} in that order. A repeated tag keeps its
     * first position but takes the last value, and any JSON error returns null.
     */
    public Map<String, Boolean> parseAllNewsTags(String respData) {
    	Map<String, Boolean> resMap = new LinkedHashMap<String, Boolean>();
    	
    	try {
            JSONArray jsonMain = new JSONArray(respData);

            for (int i = 0; i < jsonMain.length(); ++i) {
                JSONObject jsonTagMap = jsonMain.getJSONObject(i);
                Iterator<String> keys = jsonTagMap.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    resMap.put(key, jsonTagMap.getBoolean(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            resMap = null;
        }
    	
    	return resMap;
    }

    /**
     * On success returns a two-element list: index 0 is List<NewsInfo> and index 1 is the Boolean
     * isSubscribed. Callers must cast each one by position.
     */
    public List<Object> getNewsListByTag(String tag, int limit, int offset, String column) {
        HttpResult hr = null;

        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("tag", tag);
        mapParams.put("limit", "" + limit);
        mapParams.put("offset", "" + offset);     //  请求的偏移量
        mapParams.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());

        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            try {
                hr = HttpUpDownUtil.httpGetTY("https://news.example/m/news/getnewslistbytag.json", mapParams);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        if (hr == null || hr.resCode != Constants.RES_CODE_SUCC) {
            return null;
        }

        List<Object> result = new ArrayList<Object>();
        try {
            List<NewsInfo> newsInfos = new ArrayList<NewsInfo>();
            JSONObject jsonMain = new JSONObject(hr.data);
            JSONArray jsonNewsList = jsonMain.getJSONArray("newsList");
            for (int i = 0; i < jsonNewsList.length(); ++i) {
                NewsInfo info = parseNewsInfo(
                        jsonNewsList.getJSONObject(i), column, false);
                newsInfos.add(info);
            }
            // isSubscribed is required. If it is missing, the parsed news is thrown away and the
            // method returns null.
            boolean subscribed = jsonMain.getBoolean("isSubscribed");

            result.add(newsInfos);
            result.add(subscribed);
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            result = null;
        }

        return result;
    }

    /**
     * Expects an array of objects whose keys map to news arrays. The result keeps the response's
     * key order, and every item gets the column "strategy_new".
     */
    public Map<String, List<NewsInfo>> getSubscribeNews() {
        Map<String, List<NewsInfo>> mapNews = null;
        HttpResult hr = null;

        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());

        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            try {
                hr = HttpUpDownUtil.httpGetTY("https://news.example/m/news/getsubscribenews.json", mapParams);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        if (hr == null || hr.resCode != Constants.RES_CODE_SUCC) {
        	return null;
        }

        mapNews = new LinkedHashMap<String, List<NewsInfo>>();
        try {
            JSONArray jsonNews = new JSONArray(hr.data);
            for (int i = 0; i < jsonNews.length(); ++i) {
                JSONObject jsonObj = jsonNews.getJSONObject(i);
                Iterator<String> keys = jsonObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONArray jsonArray = jsonObj.getJSONArray(key);
                    List<NewsInfo> newsList = new ArrayList<NewsInfo>();
                    for (int j = 0; j < jsonArray.length(); ++j) {
                        newsList.add(parseNewsInfo(jsonArray.getJSONObject(j), "strategy_new", false));
                    }
                    // A key repeated in a later object replaces the earlier list.
                    mapNews.put(key, newsList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            mapNews = null;
        }
        
        return mapNews;
    }
    
    /* 综合搜索 */
    public static TwoTuple<HttpResult, ArrayList<NewsInfo>> searchDataBase(String keyWord, int limit, int pageNum) {

        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("title", keyWord);
        mapParams.put("page", String.valueOf(pageNum));
        mapParams.put("limit", String.valueOf(limit));
        mapParams.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());

        HttpResult hr = null;

        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            hr  = HttpUpDownUtil.httpGetTY("https://news.example/appSearch/search.json", mapParams);
        }
        TwoTuple<HttpResult, ArrayList<NewsInfo>> results = null;
        if (hr != null) {
            try {
                JSONObject jsonMain = new JSONObject(hr.data);
                // A missing or null newsList makes parseNewsInfo(String) return null, so the list
                // in the tuple can be null. Items get the empty column "".
                results = Tuple.tuple(hr,parseNewsInfo(jsonMain.optString("newsList"), "", false));
            } catch (JSONException jne) {
                jne.printStackTrace();
                // Top-level data that is not JSON gives an empty list paired with the HttpResult
                // rather than null.
                results = Tuple.tuple(hr, new ArrayList<NewsInfo>());
            }

        }
        return results;
    }

    /**
     * Returns the HttpResult only when it succeeded, and null otherwise. Callers parse the data
     * themselves.
     */
    public HttpResult getStrategyColumns() {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());

        HttpResult hr = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            try {
                hr = HttpUpDownUtil.httpGetTY("https://news.example/m/news/getstrategycolumns.json", mapParams);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        if (hr == null || hr.resCode != Constants.RES_CODE_SUCC) {
            return null;
        }

        return hr;
    }

    /**
     * Returns the response object's string values by key. A HashMap is used, so key order is not
     * kept. A non-string value is converted with getString, and a JSON error returns null.
     */
    public Map<String, String> getNewestStrategNews() {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());

        HttpResult hr = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            hr = HttpUpDownUtil.httpGetTY("https://news.example/m/news/getneweststrategynews.json", mapParams);
        }

        if (hr == null || hr.resCode != Constants.RES_CODE_SUCC) {
            return null;
        }

        Map<String, String> tagMap = new HashMap<String, String>();
        try {
            JSONObject jobj = new JSONObject(hr.data);

            Iterator<String> keys = jobj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                tagMap.put(key, jobj.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            tagMap = null;
        }

        return tagMap;
    }

    /**
     * Returns the raw data string on success and null otherwise, with no parsing.
     */
    public String getNewestSubscribeNewsId() {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());

        HttpResult hr = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            hr = HttpUpDownUtil.httpGetTY("https://news.example/m/news/getnewestsubscribenewsid.json", mapParams);
        }

        if (hr == null || hr.resCode != Constants.RES_CODE_SUCC) {
            return null;
        }

        return hr.data;
    }

    public String getNewsFlagDatas() {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
        // The key here is "appVersion" and the value comes from getAppRawVersion, unlike the
        // "appversion" key that getAppEventList and setEventNotifyStatus fill from getAppVersion.
        mapParams.put("appVersion",Config.getAppRawVersion(SystemContext.getInstance().getContext()));

        HttpResult hr = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            hr = HttpUpDownUtil.httpGetTY("https://news.example/appHomePage/getNewestdatas.json", mapParams);
        }

        if (hr == null || hr.resCode != Constants.RES_CODE_SUCC) {
            return null;
        }

        return hr.data;
    }

    // ///////////////////////////////////////////////////////////////
    public static NewsInfo parseNewsInfo(JSONObject jsonNewsItem, String updateTypeByColumnName,
            Boolean isBanner) throws JSONException {
        NewsInfo newsInfo = new NewsInfo();

        newsInfo.setNewsId(jsonNewsItem.optString("id"));
        newsInfo.setType(jsonNewsItem.optString("type"));
        newsInfo.setTime(jsonNewsItem.optString("time"));
        newsInfo.setOpinion(jsonNewsItem.optString("opinion"));
        newsInfo.setPraiseCount(jsonNewsItem.optString("likeCount"));
        newsInfo.setStampCount(jsonNewsItem.optString("dislikeCount"));
        newsInfo.setImageUrl(jsonNewsItem.optString("img"));
        newsInfo.setNewsUrl(jsonNewsItem.optString("newsUrl"));
        newsInfo.setTitle(jsonNewsItem.optString("title"));
        newsInfo.setShortTitle(jsonNewsItem.optString("shortTitle"));
        newsInfo.setSubTitle(jsonNewsItem.optString("subTitle"));
        newsInfo.setTimeMillis(jsonNewsItem.optString("timeMillis"));
        newsInfo.setAuthor(jsonNewsItem.optString("author"));
        newsInfo.setMultiPics(jsonNewsItem.optString("multiPicture"));
        newsInfo.setTags(jsonNewsItem.optString("strategyTags"));
        newsInfo.setUserCollection(jsonNewsItem.optString("userCollection"));
        newsInfo.setCollectionCount(jsonNewsItem.optString("collectionCount"));
        newsInfo.setOtherTitle(JSONUtils.getStringNotNull(jsonNewsItem, "otherTitle"));
        newsInfo.setTyGbid(JSONUtils.getStringNotNull(jsonNewsItem, "tyGbid"));
        // 浏览量
        newsInfo.setBrowserCount(jsonNewsItem.optLong("browserCount", 0));

        // The column comes from the caller, not the JSON, so the same server item can get
        // different columns depending on which request produced it.
        newsInfo.setColumn(updateTypeByColumnName); // 设置新闻所属的栏目
        // Every parsed item starts out marked as read.
        newsInfo.setIsReaded("true");
        if (isBanner) {
            newsInfo.setIsBanner("true");
        } else {
            newsInfo.setIsBanner("false");
        }

        // A missing or blank author is replaced by a fixed default author name.
        if (StringUtil.isBlank(newsInfo.getAuthor())) {
            newsInfo.setAuthor("天谕官方");
        }

        String type = jsonNewsItem.optString("kindShortName");
        // optString returns the text "null" for a JSON null, so that case is mapped to "" along
        // with real values kept as they are.
        if (type != null && !type.equals("null")) {
            newsInfo.setKindShortName(jsonNewsItem.optString("kindShortName"));
        } else {
            newsInfo.setKindShortName("");
        }
        // 标签
        try {
            ArrayList<NewsInfo> tagNewsList = new ArrayList<NewsInfo>();
            // tagNewsList is optional. If it is missing, or any entry fails, getJSONArray or the
            // recursive call throws, the catch below skips it and the list stays unset.
            JSONArray jsonTagNewsList = jsonNewsItem.getJSONArray("tagNewsList");
            for (int j = 0; j < jsonTagNewsList.length(); ++j) {
                tagNewsList.add(parseNewsInfo(
                        jsonTagNewsList.getJSONObject(j), updateTypeByColumnName, false));
            }
            newsInfo.setTagNewsList(tagNewsList);
        } catch (JSONException e) {
            // 字段可选，缺失时忽略
        }
        try {
            ArrayList<NewsInfo> typeList = new ArrayList<NewsInfo>();
            // kindList follows the same rule: optional, recursive, never a banner, and left unset
            // when absent or broken.
            JSONArray jsonKindList = jsonNewsItem.getJSONArray("kindList");
            for (int i = 0; i < jsonKindList.length(); i++) {
                typeList.add(parseNewsInfo(
                        jsonKindList.getJSONObject(i), updateTypeByColumnName, false));
            }
            newsInfo.setKindList(typeList);
        } catch (JSONException e) {
            // 字段可选，缺失时忽略
        }
        return newsInfo;
    }

    /**
     * 解析json数据返回一个NewsInfo对象列表数据集合，如果返回为 null 需要注意的问题
     * 需要先检测返回值是否是空，然后在进行使用
     * @param jsonNewsList json数据
     * @param updateTypeByColumnName 新闻所属的栏目
     * @param isBanners 是否将解析出的新闻标记为banner
     */
    public static ArrayList<NewsInfo> parseNewsInfo(String jsonNewsList, String updateTypeByColumnName,
                                                    Boolean isBanners) {
        ArrayList<NewsInfo> newsInfoList=null;
        if (TextUtils.isEmpty(jsonNewsList) || StringUtil.equalsIgnoreCase(jsonNewsList, "null")) {
            return newsInfoList;
        }
        try {
            // 数据转换ing
            JSONArray jsonArray = new JSONArray(jsonNewsList);
            // The length is read once. Elements that are not objects give null from optJSONObject
            // and are skipped. For example, text whose elements are an object and then the number
            // 5 yields one item.
            int newsLength = jsonArray.length();
            newsInfoList = new ArrayList<>();
            JSONObject newsJsonInfo;
            for (int i = 0; i < newsLength; i++) {
                NewsInfo bannerInfo = null;
                newsJsonInfo = jsonArray.optJSONObject(i);
                if (newsJsonInfo != null) {
                    bannerInfo = NewsInfoService.parseNewsInfo(newsJsonInfo, updateTypeByColumnName, isBanners);
                    if (bannerInfo != null) {
                        newsInfoList.add(bannerInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return newsInfoList;
    }
}
