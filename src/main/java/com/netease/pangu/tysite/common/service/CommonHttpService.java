/*
 * Fetches home-page data and a few settings from the portal, each request carrying the credential
 * from LoginInfo. getHomePageInfo is the main path. It decodes the page, fills empty or missing
 * sections with blank placeholders and tags each news item with a column key. It then hands every
 * news item to NewsInfoService.resetListInfoByIds in one call. The other methods make one request
 * each, and the list-returning ones give null when no response arrives. One shared instance is
 * created lazily by getInstance.
 */
package com.netease.pangu.tysite.common.service;

import android.text.TextUtils;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.constant.NewsConstants;
import com.netease.pangu.tysite.homepage.model.HomePageInfo;
import com.netease.pangu.tysite.homepage.model.HomePlayerInfo;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.news.model.NewsInfo;
import com.netease.pangu.tysite.news.service.NewsInfoService;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.role.service.RoleService;
import com.netease.pangu.tysite.toolbox.model.VRInfo;
import com.netease.pangu.tysite.userinfo.model.RecentConcernInfo;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.JSONUtils;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.yukaxiu.model.YukaThemeInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonHttpService {
	private static CommonHttpService mInstance;
	private static final String TAG = "MineInfoService";
	
	public static CommonHttpService getInstance() {
	    if (mInstance == null) {
            mInstance = new CommonHttpService();
        }
        return mInstance;
	}

    /**
     * The request is made only when the network is available, so offline or with no response the
     * method returns null. Null array slots are skipped. If parsing breaks partway, the entries
     * parsed before the error are still returned.
     */
    public List<VRInfo> getVRList() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());

        String result = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            result = HttpUpDownUtil.httpGet(Config.URL_VR_CONFIG, params);
        }

        if (result == null) {
            return null;
        }

        List<VRInfo> vrList = new ArrayList<VRInfo>();
        try {
            JSONArray array=new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                if (!array.isNull(i)) {
                    vrList.add(VRInfo.parseVRInfo(array.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return vrList;
    }

    /*
     * 设置玩家设置项
     * @param type
     *          类型
     * @param toStatus
     *          目标状态
     */
    public HttpResult openClosePlayerSetting(int type, int toStatus) {
        // type and toStatus are sent as decimal strings, and the raw result is returned unchecked.
        Map<String, String> params = new HashMap<String, String>();
        params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
        params.put("type", "" + type);
        params.put("toStatus", "" + toStatus);

        return HttpUpDownUtil.httpGetTY("https://api.portal.example/playerSettings/openClosePlayerSettings.json", params);
    }

    /**
     * Returns null on no response, a failed resCode, or any exception while decoding or
     * post-processing. Otherwise every list section of the returned page is non-null.
     */
    public HomePageInfo getHomePageInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());

        HttpResult result =  HttpUpDownUtil.httpGetTY("https://api.portal.example/appHomePage/getAppBannerList.json", params);

        // Empty sections are padded with blank NewsInfo so each has a minimum size: banner 1,
        // newest 3, little banner 2, strategy 3. A missing tongren or beauty section gets 2.
        if (result != null && result.resCode == Constants.RES_CODE_SUCC) {
            try {
                HomePageInfo homePageInfo = (HomePageInfo)(JSONUtils.decodeJsonToObject(HomePageInfo.class,
                        new JSONObject(result.data)));
                homePageInfo.decodeEntrys();

                // Example: a response without a banner leaves getBanner() null. It becomes an
                // empty list and then a one-element list holding a blank NewsInfo.
                if (homePageInfo.getBanner() == null) homePageInfo.setBanner(new ArrayList<NewsInfo>());
                if (homePageInfo.getBanner().size() == 0) {
                    homePageInfo.setBanner(new ArrayList<>(Collections.singletonList(new NewsInfo())));
                }

                if (homePageInfo.getNewestNews() == null) homePageInfo.setNewestNews(new ArrayList<NewsInfo>());
                if (homePageInfo.getNewestNews().size() == 0) {
                    homePageInfo.setNewestNews(new ArrayList<>(Arrays.asList(new NewsInfo(), new NewsInfo(), new NewsInfo())));
                }

                if (homePageInfo.getBigBannerNews() == null) homePageInfo.setBigBannerNews(new NewsInfo());

                if (homePageInfo.getLittleBannerNews() == null) homePageInfo.setLittleBannerNews(new ArrayList<NewsInfo>());
                if (homePageInfo.getLittleBannerNews().size() == 0) {
                    homePageInfo.setLittleBannerNews(new ArrayList<>(Arrays.asList(new NewsInfo(), new NewsInfo())));
                }

                if (homePageInfo.getYukaShowTheme() == null) homePageInfo.setYukaShowTheme(new YukaThemeInfo());

                if (homePageInfo.getStrategy() == null) homePageInfo.setStrategy(new ArrayList<NewsInfo>());
                if (homePageInfo.getStrategy().size() == 0) {
                    homePageInfo.setStrategy(new ArrayList<>(Arrays.asList(new NewsInfo(), new NewsInfo(), new NewsInfo())));
                }

                if (homePageInfo.getPlayers() == null) homePageInfo.setPlayers(new ArrayList<HomePlayerInfo>());

                // Unlike the sections above, tongren and beauty are replaced only when null, so an
                // empty list from the server stays empty.
                if (homePageInfo.getTongren() == null) homePageInfo.setTongren(new ArrayList<>(Arrays.asList(new NewsInfo(), new NewsInfo())));
                if (homePageInfo.getBeauty() == null) homePageInfo.setBeauty(new ArrayList<>(Arrays.asList(new NewsInfo(), new NewsInfo())));

                // The theme was defaulted above, so it always gets the current time as its refresh
                // time.
                if (homePageInfo.getYukaShowTheme() != null) homePageInfo.getYukaShowTheme().setRefreshTime(System.currentTimeMillis());

                // Newest items get "latest" and strategy items get "strategy_new". Beauty items
                // take their own kind short name, and tongren items take a key that NewsConstants
                // maps from the kind short name. Placeholder items are tagged the same way.
                if (homePageInfo.getNewestNews() != null) {
                    for (NewsInfo news : homePageInfo.getNewestNews()) {
                        news.setColumn("latest");
                    }
                }
                if (homePageInfo.getBeauty() != null) {
                    for (NewsInfo news : homePageInfo.getBeauty()) {
                        news.setColumn(news.getKindShortName());
                    }
                }
                if (homePageInfo.getStrategy() != null) {
                    for (NewsInfo news : homePageInfo.getStrategy()) {
                        news.setColumn("strategy_new");
                    }
                }

                if (homePageInfo.getTongren() != null) {
                    for (NewsInfo news : homePageInfo.getTongren()) {
                        String columnKey = NewsConstants.getTongrenColumnKeyByKindShortName(news.getKindShortName());
                        news.setColumn(columnKey);
                    }
                }

                // The headline is not defaulted above, so a null headline is added as a null element.
                List<NewsInfo> newsList = new ArrayList<NewsInfo>();
                newsList.addAll(homePageInfo.getBanner());
                newsList.add(homePageInfo.getHeadline());
                newsList.addAll(homePageInfo.getNewestNews());
                newsList.add(homePageInfo.getBigBannerNews());
                newsList.addAll(homePageInfo.getLittleBannerNews());
                newsList.addAll(homePageInfo.getTongren());
                newsList.addAll(homePageInfo.getBeauty());
                newsList.addAll(homePageInfo.getStrategy());
                NewsInfoService.getInstance().resetListInfoByIds(newsList, true);

                return homePageInfo;
            } catch (JSONException e) {
                LogUtil.d(getClass().getSimpleName(), e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                LogUtil.d(getClass().getSimpleName(), e.getMessage());
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Unlike the other requests, the credential is sent only when the cookie is non-empty, so
     * without a cookie the request goes out with no parameters. Returns the players array decoded
     * as HomePlayerInfo, or null on no response, a failed resCode or a decode error.
     */
    public List<HomePlayerInfo> getHomePageAllPlayers() {
        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(LoginInfo.getInstance().getUrsCookie())) {
            params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
        }

        HttpResult result = HttpUpDownUtil.httpGetTY("https://api.portal.example/appHomePage/getReCommendAppBannerList.json", params);

        if (result != null && result.resCode == Constants.RES_CODE_SUCC) {
            try {
                List<HomePlayerInfo> playerList = JSONUtils.decodeJsonToList(HomePlayerInfo.class, new JSONObject(result.data)
                        .getJSONArray("players"));

                return playerList;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /*
     * 获取近期关注
     * @param type
     *          类型
     * @param limit
     *          分页尺寸
     * @param offset
     *          分页了偏移量
     */
    public List<RecentConcernInfo> getRecentConcern(int type, int limit, int offset) {
        // type, limit and offset are forwarded unchanged as decimal strings.
        Map<String, String> params = new HashMap<String, String>();
        params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
        params.put("type", "" + type);
        params.put("limit", "" + limit);
        params.put("offset", "" + offset);

        HttpResult result =  HttpUpDownUtil.httpGetTY("https://api.portal.example/appHomePage/getRecentConcern.json", params);

        // Returns null for no response, a failed resCode, or data without a pList array.
        if (result != null && result.resCode == Constants.RES_CODE_SUCC) {
            try {
                List<RecentConcernInfo> concernList = new ArrayList<RecentConcernInfo>();
                JSONArray pList = new JSONObject(result.data).getJSONArray("pList");
                for (int i = 0; i < pList.length(); i++) {
                    RecentConcernInfo concern = new RecentConcernInfo();
                    JSONObject object = pList.getJSONObject(i);
                    // A bad roleInfo only leaves that entry's role unset. A missing or bad
                    // playerInfo throws to the outer catch, and the whole list becomes null.
                    try {
                        concern.setRoleInfo(RoleService.parseRoleInfo(object.getJSONObject("roleInfo")));
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    concern.setUserInfo(UserInfo.parseUserInfo(object.getJSONObject("playerInfo")));
                    concernList.add(concern);
                }
                return concernList;
            } catch (JSONException e) {
                e.printStackTrace();

                return null;
            }
        } else {
            return null;
        }

    }
}
