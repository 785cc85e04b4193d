/*
 * Base for the dispatchers that supplies the first extra parameter, or an empty string when there
 * is none.
 */
package com.netease.pangu.tysite.common.dispatcher;

abstract class BaseDispatcher implements UrlDispatcher {

    String getFirstParam(String[] params) {
        return params != null && params.length != 0 ? params[0] : "";
    }
}
