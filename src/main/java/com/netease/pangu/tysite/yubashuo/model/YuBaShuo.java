/*
 * Serializable data holder for one topic: its id, title, picture URL and comment count, each with
 * a plain getter and setter and no validation. The fixed serialVersionUID ties the serialized form
 * to the field list rather than to a computed class hash.
 */
package com.netease.pangu.tysite.yubashuo.model;

import java.io.Serializable;

/**
 * 首页的一个“语吧说”话题。
 */
public class YuBaShuo implements Serializable {
    private static final long serialVersionUID = 1L;

    private long topicId;
    private String title;
    private String picUrl;
    private long commentCount;

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }
}
