/*
 * Holds integer codes for comment kinds, a content source and four moderation statuses; the groups
 * reuse the same small numbers.
 */
package com.netease.pangu.tysite.constant;

public class CommentType {
    public static final int COMMENT_TYPE_ANSWER=2;
    public static final int COMMENT_TYPE_COMMENT=1;

    public static final int SOURCE_YUKAXIU=1;

    public static final int STATUS_OPEN=1;//公开

    public static final int STATUS_CLOSE=2;//封闭

    public static final int STATUS_UNLAWFULING=3;//待审核违规

    public static final int STATUS_UNLAWFULDONE=4;//确定违规
}
