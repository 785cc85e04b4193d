/*
 * Holds the data for one home page screen as a serializable bean that other code fills through
 * setters and reads through getters. The toolbox entries arrive differently: setEntry stores a
 * JSON text, and decodeEntrys parses its "main" and "sub" arrays into two lists through
 * ToolboxItem.decodeToolboxInfo. Call setEntry before decodeEntrys. Until a decode succeeds, both
 * toolbox lists are empty rather than null. Every other section stays null until its setter runs,
 * and getters hand back the stored list itself, so changes a caller makes to it show up here.
 */
package com.netease.pangu.tysite.homepage.model;

import com.netease.pangu.tysite.news.model.NewsInfo;
import com.netease.pangu.tysite.toolbox.model.ToolboxInfo;
import com.netease.pangu.tysite.toolbox.model.ToolboxItem;
import com.netease.pangu.tysite.yubashuo.model.YuBaShuo;
import com.netease.pangu.tysite.yukaxiu.model.YukaThemeInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @ClassName: HomePageInfo
 * @Description: 首页数据Entity
 */
public class HomePageInfo implements Serializable {

    /**
     * Fixed stream version; changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -5277444480174360328L;

    // 所有BannerList
    private ArrayList<NewsInfo> banner;

    // 主要功能入口（由entry解析得到）
    private ArrayList<ToolboxInfo> mainToolboxList = new ArrayList<ToolboxInfo>();

    /**
     * Filled from the "sub" array by decodeEntrys; it starts as an empty list so getSubToolboxList
     * does not return null before decoding.
     */
    private ArrayList<ToolboxInfo> subToolboxList = new ArrayList<ToolboxInfo>();

    // 功能入口拼成的JSON字符串
    private String entry;

    // 首页头条
    private NewsInfo headline;

    // 同人
    private ArrayList<NewsInfo> tongren;

    // 美图欣赏
    private ArrayList<NewsInfo> beauty;

    // 攻略大全
    private ArrayList<NewsInfo> strategy;

    // 最新资讯
    private ArrayList<NewsInfo> newestNews;

    // 资讯inList中间的大Banner
    private NewsInfo bigBannerNews;

    // 资讯inList中间的小Banner
    private ArrayList<NewsInfo> littleBannerNews;

    // 域咖秀主题
    private YukaThemeInfo yukaShowTheme;

    // 游戏达人
    private ArrayList<HomePlayerInfo> players;

    // 鱼吧说
    private ArrayList<YuBaShuo> yubaShuoList;

    /**
     * Null until setBanner is called.
     */
    public List<NewsInfo> getBanner() {
        return banner;
    }

    public void setBanner(ArrayList<NewsInfo> banner) {
        this.banner = banner;
    }

    /**
     * Replaces both toolbox lists from entry. A parse failure, such as entry not holding a JSON
     * object or lacking a "main" or "sub" array, is printed and swallowed. The two steps run in
     * order, so if "main" decodes but "sub" is missing, mainToolboxList already holds the new list
     * while subToolboxList keeps its previous value.
     */
    public void decodeEntrys() {
        try {
            JSONObject rootObj = new JSONObject(entry);
            mainToolboxList = ToolboxItem.decodeToolboxInfo(rootObj.getJSONArray("main"));
            subToolboxList = ToolboxItem.decodeToolboxInfo(rootObj.getJSONArray("sub"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the list object itself, not a copy.
     */
    public List<ToolboxInfo> getMainToolboxList() {
        return mainToolboxList;
    }

    public List<ToolboxInfo> getSubToolboxList() {
        return subToolboxList;
    }

    public NewsInfo getHeadline() {
        return headline;
    }

    public void setHeadline(NewsInfo headline) {
        this.headline = headline;
    }

    public List<NewsInfo> getNewestNews() {
        return newestNews;
    }

    public void setNewestNews(ArrayList<NewsInfo> newestNews) {
        this.newestNews = newestNews;
    }

    public NewsInfo getBigBannerNews() {
        return bigBannerNews;
    }

    public void setBigBannerNews(NewsInfo bigBannerNews) {
        this.bigBannerNews = bigBannerNews;
    }

    public List<NewsInfo> getLittleBannerNews() {
        return littleBannerNews;
    }

    public void setLittleBannerNews(ArrayList<NewsInfo> littleBannerNews) {
        this.littleBannerNews = littleBannerNews;
    }

    public YukaThemeInfo getYukaShowTheme() {
        return yukaShowTheme;
    }

    public void setYukaShowTheme(YukaThemeInfo yukaShowTheme) {
        this.yukaShowTheme = yukaShowTheme;
    }

    public List<HomePlayerInfo> getPlayers() {
        return players;
    }

    public void setPlayers(ArrayList<HomePlayerInfo> players) {
        this.players = players;
    }

    public List<NewsInfo> getTongren() {
        return tongren;
    }

    public void setTongren(ArrayList<NewsInfo> tongren) {
        this.tongren = tongren;
    }

    public List<NewsInfo> getBeauty() {
        return beauty;
    }

    public void setBeauty(ArrayList<NewsInfo> beauty) {
        this.beauty = beauty;
    }

    public List<NewsInfo> getStrategy() {
        return strategy;
    }

    public void setStrategy(ArrayList<NewsInfo> strategy) {
        this.strategy = strategy;
    }

    public String getEntry() {
        return entry;
    }

    public void setEntry(String entry) {
        this.entry = entry;
    }

    public ArrayList<YuBaShuo> getYubaShuoList() {
        return yubaShuoList;
    }

    public void setYubaShuoList(ArrayList<YuBaShuo> yubaShuoList) {
        this.yubaShuoList = yubaShuoList;
    }
}
