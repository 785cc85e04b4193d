package com.netease.pangu.tysite.news.model;

import java.io.Serializable;
import java.util.List;

/**
 * 一个新闻栏目的一页：轮播图、新闻列表和热门列表。
 */
public class NewsInfoListItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<NewsInfo> bannerList;
    private List<NewsInfo> newsList;
    private List<NewsInfo> hotList;

    public List<NewsInfo> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<NewsInfo> bannerList) {
        this.bannerList = bannerList;
    }

    public List<NewsInfo> getNewsList() {
        return newsList;
    }

    public void setNewsList(List<NewsInfo> newsList) {
        this.newsList = newsList;
    }

    public List<NewsInfo> getHotList() {
        return hotList;
    }

    public void setHotList(List<NewsInfo> hotList) {
        this.hotList = hotList;
    }
}
