/*
 * Pairs a role with the player who owns it for one entry of the recent-follows list. Both fields
 * stay null until set. Serializing an instance also requires RoleInfo and UserInfo to be
 * serializable at runtime.
 */
package com.netease.pangu.tysite.userinfo.model;

import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;

import java.io.Serializable;

/**
 * 最近关注列表的一项：角色信息和玩家信息。
 */
public class RecentConcernInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private RoleInfo roleInfo;
    private UserInfo userInfo;

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
