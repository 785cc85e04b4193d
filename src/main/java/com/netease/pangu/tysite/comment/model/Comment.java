/*
 * Models one comment with its author data, counts, status and replies, plus a static registry of
 * listeners that are told when comment counts or comments change. Callers register with
 * addCommentChangeListener, and any code that calls one of the two callOn methods reaches every
 * registered listener in registration order. Equality and hashing use only the id, so two comments
 * with the same id count as one in sets and maps, whatever their other fields hold.
 */
package com.netease.pangu.tysite.comment.model;

import android.text.TextUtils;

import com.netease.pangu.tysite.utils.annotation.JSONFieldName;
import com.netease.pangu.tysite.utils.annotation.JSONStrDefaultValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Comment implements Serializable {

    private static final long serialVersionUID = 8353474669856295760L;

    /**
     * Maximum nickname length before getConstraintFromNickName cuts the name and adds an ellipsis.
     */
    private static final int CONSTRAINT_LENGTH = 8;

    public static final int STATUS_OPEN = 1;// 开
    public static final int STATUS_CLOSE = 2;// 关
    /**
     * Two further status codes besides open and close. status stores any int, and nothing here
     * checks it against these values.
     */
    public static final int STATUS_UNLAWFULING = 3;
    public static final int STATUS_UNLAWFULDONE = 4;

    private long id;
    /**
     * The annotation gives avatarId as this field's JSON key name, and the annotated fields below
     * follow the same pattern with their own keys.
     */
    @JSONFieldName("avatarId")
    private String avatar;
    @JSONFieldName("sameGameServer")
    private boolean isSameServer;
    @JSONFieldName("nearBy")
    private boolean isNearBy;
    /**
     * The annotation supplies a fixed nickname string as the default for this field.
     */
    @JSONStrDefaultValue("天谕玩家")
    private String fromNickName;
    private String fromUrs;
    private long keyId;
    private long floorNumber;
    private String content;
    @JSONFieldName("curTime")
    private long publishTime;
    private long voteCount;
    private long answerCount;
    private int status;
    @JSONFieldName("praised")
    private boolean isPraised;

    private ArrayList<AnswerComment> answerCommentList;

    private int gender;

    @JSONFieldName("appCommentCount")
    private CommentCount commentCount;

    /**
     * This list is static, so it is shared across all Comment instances and each listener stays
     * registered until it is removed. The plain ArrayList lets the same listener be added twice,
     * and it is then called twice.
     */
    private static List<CommentChangeListener> mListCommentListener = new ArrayList<>();

    public interface CommentChangeListener {
        void onCommentCountChange(int articleType, long articleId, long count);

        void onCommentChange(Comment comment, boolean isNew);
    }

    public static void addCommentChangeListener(CommentChangeListener listener) {
        mListCommentListener.add(listener);
    }

    public static void removeCommentChangeListener(CommentChangeListener listener) {
        mListCommentListener.remove(listener);
    }

    /**
     * Iterates the live list directly, so a listener that adds or removes listeners during the
     * callback can make the loop throw ConcurrentModificationException. The calls run on the
     * caller's thread.
     */
    public static void callOnCommentCountChange(int articleType, long articleId, long count) {
        for (CommentChangeListener listener : mListCommentListener) {
            listener.onCommentCountChange(articleType, articleId, count);
        }
    }

    public static void callOnCommentChange(Comment comment, boolean isNew) {
        for (CommentChangeListener listener : mListCommentListener) {
            listener.onCommentChange(comment, isNew);
        }
    }

    /**
     * Compares only id and requires the exact same class, so a subclass instance never equals a
     * Comment.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Comment comment = (Comment) o;

        return id == comment.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its two halves, which matches equals. For
        // example, id 5 gives 5, and id 2^32 gives 1.
        return (int) (id ^ (id >>> 32));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getKeyId() {
        return keyId;
    }

    public void setKeyId(long keyId) {
        this.keyId = keyId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public long getVoteCount() {
        return voteCount;
    }

    public void setVoteCount(long voteCount) {
        this.voteCount = voteCount;
    }

    public long getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(long answerCount) {
        this.answerCount = answerCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSameServer() {
        return isSameServer;
    }

    public void setSameServer(boolean isSameServer) {
        this.isSameServer = isSameServer;
    }

    public boolean isNearBy() {
        return isNearBy;
    }

    public void setNearBy(boolean isNearBy) {
        this.isNearBy = isNearBy;
    }

    public String getFromNickName() {
        return fromNickName;
    }

    public void setFromNickName(String fromNickName) {
        this.fromNickName = fromNickName;
    }

    public boolean isPraised() {
        return isPraised;
    }

    public void setPraised(boolean isPraised) {
        this.isPraised = isPraised;
    }

    public String getFromUrs() {
        return fromUrs;
    }

    public void setFromUrs(String fromUrs) {
        this.fromUrs = fromUrs;
    }

    public ArrayList<AnswerComment> getAnswerCommentList() {
        return answerCommentList;
    }

    public void setAnswerCommentList(ArrayList<AnswerComment> answerCommentList) {
        this.answerCommentList = answerCommentList;
    }

    public long getFloorNumber() {
        return floorNumber;
    }

    public void setFloorNumber(long floorNumber) {
        this.floorNumber = floorNumber;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public CommentCount getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(CommentCount commentCount) {
        this.commentCount = commentCount;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * Names longer than eight characters are cut to their first eight plus an ellipsis, so a
     * ten-character name comes back as eight characters and "...", eleven in total. Names of eight
     * characters or fewer, empty names and null come back unchanged.
     */
    public String getConstraintFromNickName() {
        return !TextUtils.isEmpty(fromNickName) && fromNickName.length() > CONSTRAINT_LENGTH ? fromNickName.substring(0,
                CONSTRAINT_LENGTH)
                + "..." : fromNickName;
    }
}
