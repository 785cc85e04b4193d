/*
 * Holds one reply under a comment, as mapped from JSON. Annotations give the JSON key where it
 * differs from the field name. Besides the plain getters, the class offers shortened sender and
 * receiver nicknames for display, cut by a shared length limit.
 */
package com.netease.pangu.tysite.comment.model;

import android.text.TextUtils;

import com.netease.pangu.tysite.utils.annotation.JSONFieldName;
import com.netease.pangu.tysite.utils.annotation.JSONStrDefaultValue;

import java.io.Serializable;

/**
 * 评论下的一条回复。answerId 是被回复的那条回复的 id，小于 0 表示直接回复评论；
 * status 4 表示已被屏蔽。
 */
public class AnswerComment implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * constraint cuts nicknames longer than this many characters down to this length and then
     * appends "...".
     */
    private static final int CONSTRAINT_LENGTH = 8;

    private long id;
    private long commentId;
    private long answerId;
    @JSONFieldName("avatarId")
    private String avatar;
    @JSONFieldName("sameGameServer")
    private boolean isSameServer;
    @JSONStrDefaultValue("天谕玩家")
    private String fromNickName;
    private String fromUrs;
    @JSONStrDefaultValue("天谕玩家")
    private String toNickName;
    private String toUrs;
    private String content;
    @JSONFieldName("curTime")
    private long publishTime;
    private int status;
    private int gender;
    @JSONFieldName("appCommentCount")
    private CommentCount commentCount;

    public long getId() {
        return id;
    }

    public long getCommentId() {
        return commentId;
    }

    public long getAnswerId() {
        return answerId;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isSameServer() {
        return isSameServer;
    }

    public String getFromNickName() {
        return fromNickName;
    }

    public String getFromUrs() {
        return fromUrs;
    }

    public String getToNickName() {
        return toNickName;
    }

    public String getToUrs() {
        return toUrs;
    }

    public String getContent() {
        return content;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public int getStatus() {
        return status;
    }

    public int getGender() {
        return gender;
    }

    public CommentCount getCommentCount() {
        return commentCount;
    }

    /**
     * Display form of the sender's name: at most 8 characters, followed by an ellipsis when it was
     * cut.
     */
    public String getConstraintFromNickName() {
        return constraint(fromNickName);
    }

    public String getConstraintToNickName() {
        return constraint(toNickName);
    }

    /**
     * Null and empty names come back unchanged. A 10-character name becomes its first 8 characters
     * plus "...", 11 characters in all, while a name of exactly 8 characters is kept whole.
     */
    private static String constraint(String name) {
        return !TextUtils.isEmpty(name) && name.length() > CONSTRAINT_LENGTH ? name.substring(0, CONSTRAINT_LENGTH) + "..." : name;
    }
}
