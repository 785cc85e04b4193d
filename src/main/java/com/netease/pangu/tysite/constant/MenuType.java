package com.netease.pangu.tysite.constant;

/**
 * Enumerates menu entries in one flat list, ending with an UNKNOWN value.
 */
public enum  MenuType {
    HOME,
    DISCOVER,
    TOOLBOX,//繁衍地图
    ME,

    //天谕盒子

    //首页
    Information,
    FollowVideos,
    Welfare,
    //繁衍地图
    Poster,
    UNKNOWN
}
