/*
 * Holds the storage location (bucket and key) and share identifiers of one shared game photo, plus
 * player and server names that are set later. The constructor fills five of the fields. isLegal
 * checks three of them, and getImageUrl turns bucket and key into a URL through the app config.
 */
package com.netease.pangu.tysite.toolbox.model;

import android.text.TextUtils;

import com.netease.pangu.tysite.common.service.AppConfigManager;

import java.io.Serializable;

public class GamePhotoShareInfo implements Serializable{

    private static final long serialVersionUID = 1513777254205307507L;

    private long id;
    private String bucket;
    private String key;
    private String shareId;
    private String gbId;
    private String gsId;
    private String playerName;
    private String serverName;

    public GamePhotoShareInfo(String bucket,String key,String shareId,String gbId,String gsId) {
        this.bucket = bucket;
        this.key = key;
        this.shareId = shareId;
        this.gbId = gbId;
        this.gsId = gsId;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getShareId() {
        return shareId;
    }

    /**
     * Numeric form of shareId: -1 when it is null or empty, otherwise parsed with Integer.valueOf,
     * which throws NumberFormatException for non-numeric text such as "abc".
     */
    public int getShareQrId() {
        return TextUtils.isEmpty(shareId)?-1:Integer.valueOf(shareId);
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public String getGbId() {
        return gbId;
    }

    public void setGbId(String gbId) {
        this.gbId = gbId;
    }

    public String getGsId() {
        return gsId;
    }

    public void setGsId(String gsId) {
        this.gsId = gsId;
    }

    /**
     * 获取分享图片链接
     */
    public String getImageUrl() {
        // Bucket and key are passed on as stored, even when null; isLegal reports whether both are
        // present.
        return AppConfigManager.getNosResourceUrl(bucket, key);
    }

    /**
     * Requires a non-empty bucket, key and gbId; gsId and shareId may be empty.
     */
    public boolean isLegal() {
        return !TextUtils.isEmpty(bucket)
                && !TextUtils.isEmpty(key)
                && !TextUtils.isEmpty(gbId);
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerName() {
        return serverName;
    }

    /**
     * id defaults to 0 because the constructor does not set it.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "[ bucket:"+bucket +" , key:" + key + " , gbid:" + gbId + " , gsid:" + gsId + " , shareId:" + shareId + " ]";
    }
}
