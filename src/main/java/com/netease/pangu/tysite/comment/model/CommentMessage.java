/*
 * Holds one comment message as a serializable bean: its ids, message type, two content strings, a
 * time, two status values and an attached Comment or AnswerComment. Every field is read and
 * written only through plain getters and setters, with no parsing or checks here.
 */
package com.netease.pangu.tysite.comment.model;

import com.netease.pangu.tysite.utils.annotation.JSONFieldName;

import java.io.Serializable;

public class CommentMessage implements Serializable {

    private static final long serialVersionUID = -4797707793111623142L;

    private long id;

    private int messageType;

    private long contentId;

    private String fromContent;

    private String toContent;

    /**
     * The annotation ties the JSON key curTime to publicTime, the same key Comment uses for
     * publishTime.
     */
    @JSONFieldName("curTime")
    private long publicTime;

    private int status;

    /**
     * Kept apart from status, and no code here relates the two values.
     */
    private int toStatus;

    /**
     * Takes the nested appComment object as a full Comment, whose equality rests on its id alone.
     */
    @JSONFieldName("appComment")
    private Comment comment;

    private AnswerComment answerComment;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public long getContentId() {
        return contentId;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }

    public long getPublicTime() {
        return publicTime;
    }

    public void setPublicTime(long publicTime) {
        this.publicTime = publicTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFromContent() {
        return fromContent;
    }

    public void setFromContent(String fromContent) {
        this.fromContent = fromContent;
    }

    public String getToContent() {
        return toContent;
    }

    public void setToContent(String toContent) {
        this.toContent = toContent;
    }

    public AnswerComment getAnswerComment() {
        return answerComment;
    }

    public void setAnswerComment(AnswerComment answerComment) {
        this.answerComment = answerComment;
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public int getToStatus() {
        return toStatus;
    }

    public void setToStatus(int toStatus) {
        this.toStatus = toStatus;
    }
}
