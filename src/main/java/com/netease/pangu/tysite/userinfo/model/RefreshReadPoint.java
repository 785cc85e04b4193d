/*
 * An immutable event object whose only data is a type code, fixed in the constructor.
 */
package com.netease.pangu.tysite.userinfo.model;

/**
 * EventBus 事件：要求刷新小红点。type 1 是个人中心。
 */
public class RefreshReadPoint {
    private int type;

    public RefreshReadPoint(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
