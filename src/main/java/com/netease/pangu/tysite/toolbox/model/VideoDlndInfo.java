/*
 * A serializable bean for one downloaded-video record. It holds the news metadata, two video URLs,
 * a type, a download state and byte counters. No member computes anything. The setters accept any
 * value, so state and type codes are not checked here.
 */
package com.netease.pangu.tysite.toolbox.model;

import java.io.Serializable;

/**
 * 离线视频的一条下载记录（表 videoinfo 的一行）。
 * dlndState: 1 下载中, 3 失败, 4 完成; type 2 表示原画质另存。
 */
public class VideoDlndInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String newsId;
    private String title;
    private String subTitle;
    private String author;
    /**
     * The time is kept as a string and is never parsed in this class.
     */
    private String time;
    private String imgUrl;
    private String newsUrl;
    private String videoUrl;
    /**
     * The original-quality URL is stored next to videoUrl, so one record can point at both
     * sources.
     */
    private String originalVideoUrl;
    private int type;
    private int dlndState;
    /**
     * Both sizes are ints, so each tops out at Integer.MAX_VALUE in whatever unit the writer uses.
     */
    private int currentSize;
    private int totalSize;

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getNewsUrl() {
        return newsUrl;
    }

    public void setNewsUrl(String newsUrl) {
        this.newsUrl = newsUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getOriginalVideoUrl() {
        return originalVideoUrl;
    }

    public void setOriginalVideoUrl(String originalVideoUrl) {
        this.originalVideoUrl = originalVideoUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDlndState() {
        return dlndState;
    }

    public void setDlndState(int dlndState) {
        this.dlndState = dlndState;
    }

    public int getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(int currentSize) {
        this.currentSize = currentSize;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }
}
