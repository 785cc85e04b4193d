/*
 * One page of the latest-comments list as mapped from JSON. It holds the total count under the key
 * count, this page's comments under dataList and the hot comments under hotList. Each field has a
 * setter, so callers can replace a list or the count after parsing.
 */
package com.netease.pangu.tysite.comment.model;

import com.netease.pangu.tysite.utils.annotation.JSONFieldName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 最新评论列表一页：评论总数、本页评论和热门评论。
 */
public class CommentSummary implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * This is the count the server reports, which can differ from the size of commentList for the
     * page.
     */
    @JSONFieldName("count")
    private long commentCount;
    @JSONFieldName("dataList")
    private ArrayList<Comment> commentList;
    @JSONFieldName("hotList")
    private ArrayList<Comment> hotCommentList;

    public long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public ArrayList<Comment> getCommentList() {
        return commentList;
    }

    public void setCommentList(ArrayList<Comment> commentList) {
        this.commentList = commentList;
    }

    public ArrayList<Comment> getHotCommentList() {
        return hotCommentList;
    }

    public void setHotCommentList(ArrayList<Comment> hotCommentList) {
        this.hotCommentList = hotCommentList;
    }
}
