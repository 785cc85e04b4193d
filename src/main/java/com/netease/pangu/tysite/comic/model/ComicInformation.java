/*
 * Holds two lists of NewsInfo items, one for banners and one for a news list, as a serializable
 * container. The setters store the given list references and the getters return them as they are,
 * so callers share the same lists.
 */
package com.netease.pangu.tysite.comic.model;

import com.netease.pangu.tysite.news.model.NewsInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class ComicInformation implements Serializable {
    
    private static final long serialVersionUID = -5794309127413158865L;
    
    private ArrayList<NewsInfo> banners;
    
    private ArrayList<NewsInfo> newsList;

    public void setBanners(ArrayList<NewsInfo> banners) {
        this.banners = banners;
    }

    public ArrayList<NewsInfo> getBanners() {
        return banners;
    }

    public void setNewsList(ArrayList<NewsInfo> newsList) {
        this.newsList = newsList;
    }

    public ArrayList<NewsInfo> getNewsList() {
        return newsList;
    }
}
