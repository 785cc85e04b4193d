package com.netease.pangu.tysite.po;

import java.io.Serializable;

/**
 * 一条可选的勾搭语。
 */
public class GoudaNameInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String message;

    public GoudaNameInfo(int id, String message) {
        this.id = id;
        this.message = message;
    }

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }
}
