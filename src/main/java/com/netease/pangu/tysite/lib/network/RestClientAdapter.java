/*
 * Exposes a BaseRestClient through the NetworkClientWrapper interface by forwarding createClient,
 * call and destroyClient to the one instance made in the constructor. The two-argument constructor
 * also sets default headers and the user agent on it, while the no-argument one leaves them unset
 * here.
 */
package com.netease.pangu.tysite.lib.network;

import com.netease.pangu.tysite.lib.network.client.BaseRestClient;
import com.netease.pangu.tysite.lib.network.exception.RestException;

import java.util.Map;

import okhttp3.OkHttpClient;

class RestClientAdapter implements NetworkClientWrapper<OkHttpClient,BaseResult>{
    private BaseRestClient networkClient ;
    RestClientAdapter(String userAgent, Map<String,String> headers) {
        this.networkClient = new BaseRestClient();
        networkClient.setHeader(headers);
        networkClient.setUserAgent(userAgent);
    }
    RestClientAdapter() {
        this.networkClient = new BaseRestClient();
    }
    @Override
    public OkHttpClient createClient() {
        return networkClient.createClient();
    }

    @Override
    public BaseResult call(String url, NetworkParams.Builder argsBuilder) throws RestException {
        return networkClient.call(url,argsBuilder);
    }


    @Override
    public void destroyClient() {
        networkClient.destroyClient();
    }
}
