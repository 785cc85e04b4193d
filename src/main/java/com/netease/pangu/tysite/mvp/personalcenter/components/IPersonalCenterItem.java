package com.netease.pangu.tysite.mvp.personalcenter.components;

/**
 * 个人主页模块框架
 */
public interface IPersonalCenterItem {
    /**
     * 初始化模块
     * @param iconResId
     * @param titleResId
     */
    void initView(int iconResId, int titleResId);

    /**
     * 未读消息
     * @param hasUnread
     */
    void showUnreadPoint(boolean hasUnread);

}
