/*
 * Thin wrappers over android.util.Log: the one-argument d uses a fixed default tag, and pd/pe
 * route through d and e with a prefix added to the tag, so a push tag "reg" is logged as
 * "push_reg".
 */
package com.netease.pangu.tysite.utils;

import android.util.Log;

/**
 * 日志工具；pd/pe为推送相关日志，使用同一个tag前缀便于过滤
 */
public class LogUtil {
    private static final String DEFAULT_TAG = "tysite";
    private static final String PUSH_TAG_PREFIX = "push_";

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void pd(String tag, String msg) {
        d(PUSH_TAG_PREFIX + tag, msg);
    }

    public static void pe(String tag, String msg) {
        e(PUSH_TAG_PREFIX + tag, msg);
    }
}
