/*
 * Carries one share request from a web page and broadcasts it through a static listener list. The
 * sender builds the info, sets the type, the image data and the originating context, and then
 * calls callShareListener. Every registered listener receives the same object and can compare
 * getObjectContext with itself to decide whether the share is its own.
 */
package com.netease.pangu.tysite.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 网页通过 JS 接口发起的一次分享。shareType: 0 网页, 1 图片数据, 2 图片文件, 3 带图片数据的网页。
 * objectContext 是发起分享的界面，监听者据此判断是不是自己的分享。
 */
public class WebShareInfo {
    private String image;
    private String title;
    private String description;
    private String url;
    private String imageData;
    private int shareType;
    private Object objectContext;

    public interface ShareEventListener {
        void onShareEvent(WebShareInfo info);
    }

    /**
     * Because the list is static, registrations outlive any one screen; a listener stays
     * referenced until it is passed to removeShareListener.
     */
    private static List<ShareEventListener> mListListeners = new ArrayList<ShareEventListener>();

    public static void addShareListener(ShareEventListener listener) {
        mListListeners.add(listener);
    }

    public static void removeShareListener(ShareEventListener listener) {
        mListListeners.remove(listener);
    }

    public static void callShareListener(WebShareInfo info) {
        // Iterating over a copy lets a listener add or remove listeners inside onShareEvent
        // without a ConcurrentModificationException.
        for (ShareEventListener listener : new ArrayList<ShareEventListener>(mListListeners)) {
            listener.onShareEvent(info);
        }
    }

    /**
     * shareType starts as 0 (web page), and imageData and objectContext start as null until their
     * setters are called.
     */
    public WebShareInfo(String image, String title, String description, String url) {
        this.image = image;
        this.title = title;
        this.description = description;
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWeiBoTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getImageData() {
        return imageData;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public Object getObjectContext() {
        return objectContext;
    }

    public void setObjectContext(Object objectContext) {
        this.objectContext = objectContext;
    }
}
