package com.netease.pangu.tysite.common.model;

/**
 * Result of an HTTP call. A holder with public fields; resCode is 0 unless given.
 */
public class HttpResult {
    public int resCode;
    public String resReason;
    public boolean tyAvailable;
    public String data;

    public HttpResult() {
    }

    public HttpResult(int code) {
        this.resCode = code;
    }

    @Override
    public String toString() {
        return "rescode=" + resCode + " resreason=" + resReason + " tyavailable=" + tyAvailable + ",data:" + data;
    }
}
