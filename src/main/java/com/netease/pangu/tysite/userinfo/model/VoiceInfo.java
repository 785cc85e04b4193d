/*
 * Serializable read-only holder for a voice card. Fields have getters only, duration carries a
 * JSONFieldName tag of timeLength, and status is an int whose values are not interpreted here.
 */
package com.netease.pangu.tysite.userinfo.model;

import com.netease.pangu.tysite.utils.annotation.JSONFieldName;

import java.io.Serializable;

/**
 * 语音名片。key 用来查询审核状态，url 是 AMR 文件地址，duration 是秒数。
 */
public class VoiceInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String key;
    private String url;
    @JSONFieldName("timeLength")
    private long duration;
    private int status;

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public long getDuration() {
        return duration;
    }

    public int getStatus() {
        return status;
    }
}
