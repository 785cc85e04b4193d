/*
 * Message codes for the capture handler, kept distinct by offsets from one base.
 */
package com.netease.pangu.tysite.qr;

/**
 * 扫码的状态消息定义
 */
public interface Status {

    int BASE = 0x3e8;//1000
    int RESTART_PREVIEW = BASE + 1;
    int DECODE_SUCCESS = BASE + 2;
    int DECODE_FAIL = BASE + 3;
    int DECODE = BASE + 0xa; //1010
    int QUIT = BASE + 0x63;//1099
}
