/*
 * A plain serializable bean for one album photo, holding its key, three image URLs and a
 * timestamp. The selected and needReload flags are not transient, so they travel with the item
 * when a list is passed through an Intent. This is how the album list page reads which items were
 * checked on the full-screen page.
 */
package com.netease.pangu.tysite.role.model;

import java.io.Serializable;

/**
 * 角色相册里的一张游戏截图。selected/needReload 只在界面上用。
 */
public class RolePhotoItem implements Serializable {
    /**
     * The serialVersionUID is fixed, so instances written by one build can be read by another as
     * long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String key;
    private String preview;
    private String thumbnail;
    private String src;
    private long timeStamp;
    private boolean selected;
    private boolean needReload;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isNeedReload() {
        return needReload;
    }

    public void setNeedReload(boolean needReload) {
        this.needReload = needReload;
    }

    /**
     * Same effect as setSelected(false).
     */
    public void resetSelected() {
        selected = false;
    }
}
