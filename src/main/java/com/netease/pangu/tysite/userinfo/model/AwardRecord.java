/*
 * A serializable bean for one redemption record. It holds the redemption time as a long, the
 * redeem code and the prize name, all set through unchecked setters.
 */
package com.netease.pangu.tysite.userinfo.model;

import java.io.Serializable;

/**
 * 积分兑换记录：兑换时间、兑换码和奖品名称。
 */
public class AwardRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    private long time;
    private String code;
    private String goodsName;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }
}
