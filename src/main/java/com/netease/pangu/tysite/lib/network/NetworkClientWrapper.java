/*
 * Abstracts an HTTP client of type C that calls a URL with built parameters and returns R or
 * throws RestException.
 */
package com.netease.pangu.tysite.lib.network;

import com.netease.pangu.tysite.lib.network.exception.RestException;

/**
 * @ClassName: NetworkClientWrapper
 */
public interface NetworkClientWrapper<C, R> {

    C createClient();

    void destroyClient();

    R call(String url, NetworkParams.Builder params) throws RestException;
}
