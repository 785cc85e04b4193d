/*
 * A serializable bean for one activity-list entry. It holds ids, three URLs, text fields, three
 * long time values, a type, a status and a tag list. The fields are set through setters with no
 * checks. getFirstEventTag is the only member with logic.
 */
package com.netease.pangu.tysite.toolbox.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 活动列表的一项。status: 1 未开始, 2 进行中, 3 已结束; eventType 3 是常驻活动。
 */
public class EventInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The id is a long, so it holds values beyond the int range.
     */
    private long eventId;
    private String imageUrl;
    private String eventUrl;
    /**
     * The share link is stored separately from eventUrl, so the page opened and the link shared
     * can differ.
     */
    private String shareUrl;
    private String title;
    private String award;
    private String introduction;
    /**
     * These three times are plain longs. The class does not convert or compare them.
     */
    private long startTime;
    private long endTime;
    private long publishTime;
    private int eventType;
    private int status;
    /**
     * The tag list stays null until it is set. The getter returns the stored list itself.
     */
    private List<String> eventTags;

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getEventUrl() {
        return eventUrl;
    }

    public void setEventUrl(String eventUrl) {
        this.eventUrl = eventUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAward() {
        return award;
    }

    public void setAward(String award) {
        this.award = award;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<String> getEventTags() {
        return eventTags;
    }

    public void setEventTags(List<String> eventTags) {
        this.eventTags = eventTags;
    }

    /**
     * 第一个标签；没有标签时为空串。
     */
    public String getFirstEventTag() {
        // A null list and an empty list both give "". Tags ["new", "hot"] give "new".
        if (eventTags == null || eventTags.isEmpty()) {
            return "";
        }
        return eventTags.get(0);
    }
}
