package com.netease.pangu.tysite.lib.network;

/**
 * @Title: Constants.java
 */
public class Constants {

    /**
     * tag
     */
    public static final String tag = "network_framework";
}
