package com.netease.pangu.tysite.role.model;

import java.io.Serializable;

/**
 * 角色预览装备
 */

public class RolePreviewItem implements Serializable {
    
    /**
     * Keep this value fixed so that serialized items stay readable after fields are added.
     */
    private static final long serialVersionUID = 5376270230576960077L;
    
    /**
     * 装备Id
     */
    private int itemId;
    
    /**
     * 装备部位
     */
    private int part;
    
    /**
     * 品质
     */
    private String qualityColor;
    
    
    /**
     * 图标地址
     */
    private String url;
    
    /**
     * 资源唯一标识
     */
    private String uuid;

    /**
     * The equipment score. It stays 0 until setScore is called.
     */
    private long score;

    /**
     * 获取资源唯一标识
     * @return uuid
     */
    public String getUuid() {
        return uuid;
    }
    
    /**
     * 设置uuid
     * @param uuid uuid
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * 获取url
     * @return URL
     */
    public String getUrl() {
        return url;
    }


    /**
     * 设置URL
     * @param url URL
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 获取品质颜色
     * @return 品质颜色
     */
    public String getQualityColor() {
        return qualityColor;
    }
    
    /**
     * 设置品质颜色
     * @param qualityColor 品质颜色
     */
    public void setQualityColor(String qualityColor) {
        this.qualityColor = qualityColor;
    }

    /**
     * 获取itemId
     * @return item ID
     */
    public int getItemId() {
        return itemId;
    }
    
    /**
     * 设置itemId
     * @param itemId itemId
     */
    public void setItemId(int itemId) {
        this.itemId = itemId;
    }
    
    /**
     * 获取装备位置
     * @return 装备部位
     */
    public int getPart() {
        return part;
    }


    /**
     * 设置位置
     * @param part 部位
     */
    public void setPart(int part) {
        this.part = part;
    }

    /**
     * 设置装备评分
     * @param score 装备评分
     */
    public void setScore(long score) {
        this.score = score;
    }
    
    /**
     * 获取装备评分
     * @return 装备评分
     */
    public long getScore() {
        return this.score;
    }


    
}
