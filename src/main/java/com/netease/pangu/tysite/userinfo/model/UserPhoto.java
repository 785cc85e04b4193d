/*
 * A serializable bean for one personal-album photo. It holds the id, URL, review status and an
 * avatar flag. isAvatar keeps the raw int but exposes a boolean. needRefresh is transient, so it
 * is lost when a list passes through an Intent.
 */
package com.netease.pangu.tysite.userinfo.model;

import java.io.Serializable;

/**
 * 个人相册里的一张照片。status: 0 审核中, 1 通过, 2 未通过; isAvatar: 1 是当前头像。
 * Serializable: lists of it travel between the album pages in an Intent.
 */
public class UserPhoto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String pictureId;
    private String url;
    private int status;
    private int isAvatar;
    // 详情页删除后需要重新显示的标记，不来自服务器
    private transient boolean needRefresh;

    public String getPictureId() {
        return pictureId;
    }

    public void setPictureId(String pictureId) {
        this.pictureId = pictureId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isAvatar() {
        // Only the value 1 means avatar. A stored value of 0 or 2 both read as false.
        return isAvatar == 1;
    }

    public void setIsAvatar(int isAvatar) {
        this.isAvatar = isAvatar;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    @Override
    public String toString() {
        // The output shows the raw int isAvatar, not the boolean from isAvatar().
        return "UserPhoto{pictureId=" + pictureId + ", url=" + url + ", status=" + status + ", isAvatar=" + isAvatar + "}";
    }
}
