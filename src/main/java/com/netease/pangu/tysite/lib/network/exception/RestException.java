/*
 * Checked exception thrown by the REST client, carrying either the underlying exception as its
 * cause or a message.
 */
package com.netease.pangu.tysite.lib.network.exception;

/**
 * 网络请求异常
 *
 */
public class RestException extends Exception {

    private static final long serialVersionUID = -6146862039988597131L;

    public RestException(Exception e) {
        super(e);
    }

    public RestException(String message) {
        super(message);
    }
}
