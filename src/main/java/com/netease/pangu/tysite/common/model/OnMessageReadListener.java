package com.netease.pangu.tysite.common.model;

/**
 * Reports whether the read notice was sent successfully.
 */
public interface OnMessageReadListener {
    public void callBack(boolean successSend);
}
