/*
 * Groups constant codes for sharing: string ids for role work items, int codes for share
 * destinations, and int content types numbered in order from 0x01 to 0x16.
 */
package com.netease.pangu.tysite.common.model;

public class ShareTypeInfo {

    /**
     * These are strings, so they must be compared with equals rather than ==.
     */
    public static final String ROLE_WORK_ID_ROLE_PHOTO = "1";//角色
    public static final String ROLE_WORK_ID_ROLE_SHARE = "2";//角色
    public static final String ROLE_WORK_ID_BIG_THING = "3";//大事纪


    /**
     * Share destinations, numbered 1 to 5.
     */
    public static final int SHARE_TO_WEIXIN = 1;
    public static final int SHARE_TO_WEIXIN_CIRCLE = 2;
    public static final int SHARE_TO_QQ = 3;
    public static final int SHARE_TO_QZONE = 4;
    public static final int SHARE_TO_WEIBO = 5;


    /**
     * Content types run through the consecutive hex values 1 to 22 with no gaps, so the next free
     * value is 0x17.
     */
    public static final int TYPE_STRATEGY = 0x1;
    public static final int TYPE_ZLZ = 0x02;
    public static final int TYPE_NEWS = 0x03;
    public static final int TYPE_YLD = 0x04;
    public static final int TYPE_MY_ROLE = 0x05;
    public static final int TYPE_VIDEO = 0x06;
    public static final int TYPE_EVENT = 0x07;
    public static final int TYPE_YUKASHOW = 0x08;
    public static final int TYPE_TOOL_BOX = 0x09;
    public static final int TYPE_WEB_PAGE = 0x0a;  // 网页
    public static final int TYPE_WEB_IMAGE = 0x0b;  // 网页分享出来的图片
    public static final int TYPE_NVSHENTUAN = 0x0c;
    public static final int TYPE_CAIFANG = 0x0d;
    public static final int TYPE_SHIZHUANG = 0x0e;
    public static final int TYPE_NANSHEN = 0x0f;
    public static final int TYPE_NIELIAN = 0x10;
    public static final int TYPE_EQUIPMENT_COMPARE = 0x11;

    /**
     * Continues the same sequence straight after 0x11.
     */
    public static final int TYPE_YUBASHUO = 0x12;
    public static final int TYPE_YUBASHUO_COMMENT = 0x13;
    public static final int TYPE_CARTOON = 0x14;
    public static final int TYPE_GAME_PHOTO_QR = 0x15;
    public static final int TYPE_MY_QR = 0x16;

}
