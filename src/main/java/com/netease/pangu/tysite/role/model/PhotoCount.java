/*
 * Pairs a count with a gbid string, set together by the constructor and changed afterwards through
 * plain setters.
 */
package com.netease.pangu.tysite.role.model;

public class PhotoCount {

    int count;
    String gbid;

    public PhotoCount(int count, String gbid) {
        this.count = count;
        this.gbid = gbid;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getGbid() {
        return gbid;
    }

    public void setGbid(String gbid) {
        this.gbid = gbid;
    }
}
