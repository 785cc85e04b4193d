/*
 * A plain serializable holder for the article a comment belongs to, exposed through read-only
 * getters.
 */
package com.netease.pangu.tysite.comment.model;

import java.io.Serializable;

/**
 * 评论所属文章的信息。articleType 1 是语卡秀; status 1 表示文章已不存在。
 */
public class CommentCount implements Serializable {
    private static final long serialVersionUID = 1L;

    private long articleId;
    private int articleType;
    private int status;

    public long getArticleId() {
        return articleId;
    }

    public int getArticleType() {
        return articleType;
    }

    public int getStatus() {
        return status;
    }
}
