/*
 * Common setup and unread-badge contract shared by the linear and square personal-center rows.
 */
package com.netease.pangu.tysite.userinfo.view;

public interface IPersonalCenterItem {
     void initView(int iconId, int titleId);

     void initView(int iconId, int titleId, int hintId);

     void showUnreadPoint(boolean unread);
}
