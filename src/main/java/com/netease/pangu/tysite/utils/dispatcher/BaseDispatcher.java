/*
 * Base class for the dispatchers; getFirstParam returns params[0], or an empty string when params
 * is null or empty.
 */
package com.netease.pangu.tysite.utils.dispatcher;

/**
 * UrlDisPatcher基类
 *
 */

abstract class BaseDispatcher implements UrlDispatcher{

    String getFirstParam(String[] params) {
        if (params == null||params.length==0)
            return "";
        return params[0];
    }
}
