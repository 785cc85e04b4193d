/*
 * Shared constants for the relogin-result broadcast: its intent action and the extra key that
 * carries the result.
 */
package com.netease.pangu.tysite.utils;

/**
 * Description:广播相关常量
 *
 */
public class BroadCastUtil {

    public final static String ACTION_RELOGIN_RESULT = "action_relogin_result_toolbox";

    public final static String ACTION_RELOGIN_RESULT_KEY = "relogin_result_key";

}
