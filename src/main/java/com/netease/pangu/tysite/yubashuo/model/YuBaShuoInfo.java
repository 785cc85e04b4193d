/*
 * Read-only serializable record of a topic id, topic title and comment text; the class has no
 * setters.
 */
package com.netease.pangu.tysite.yubashuo.model;

import java.io.Serializable;

/**
 * 个人主页上玩家最近参与的“语吧说”话题和评论。
 */
public class YuBaShuoInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private long topicId;
    private String topicTitle;
    private String commentContent;

    public long getTopicId() {
        return topicId;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public String getCommentContent() {
        return commentContent;
    }

    /**
     * True only when both the title and the comment are null or whitespace-only.
     */
    public boolean isEmpty() {
        return (topicTitle == null || topicTitle.trim().length() == 0)
                && (commentContent == null || commentContent.trim().length() == 0);
    }
}
