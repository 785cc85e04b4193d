/*
 * Lazily created singleton that holds the registered configuration and the client adapter used for
 * every request. call resolves a relative URL against the API server, merges the registered extra
 * parameters into the caller's builder, and delegates to the adapter. A missing registration, an
 * empty URL or a RestException is returned as a BaseResult carrying a message in raw. The client
 * field is static, while register belongs to the instance.
 */
package com.netease.pangu.tysite.lib.network;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.pangu.tysite.lib.network.exception.RestException;

import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * @ClassName: NetworkManager
 */
class NetworkManager {

    /**
     * NetworkManager
     */
    private static NetworkManager instance;

    /**
     * NetworkClientWrapper
     */
    private static NetworkClientWrapper<OkHttpClient, BaseResult> client;

    /**
     * register
     */
    private NetworkRegister register;

    static NetworkManager getInstance() {
        if (null == instance) {
            instance = new NetworkManager();
        }
        return instance;
    }

    void register(NetworkRegister register) {
        this.register = register;
        if (null != register) {
            client = new RestClientAdapter(register.getUserAgent(), register.getHeader());
        } else {
            client = new RestClientAdapter();
        }
    }

    /**
     * A URL with a scheme is kept as is. One without a scheme, such as a bare path, gets
     * getApiServer() prepended by plain concatenation, so exactly one side must supply the joining
     * slash.
     */
    private String appendApiServer(String url) {
        if (null == url) {
            return null;
        } else {
            Uri u = Uri.parse(url);
            if (null == u.getScheme()) {
                return register.getApiServer() + url;
            } else {
                return url;
            }
        }
    }

    /**
     * synchronized on the singleton, so requests through it run one at a time.
     */
    synchronized BaseResult call(String aUrl, NetworkParams.Builder params) {
        BaseResult response = new BaseResult();
        if (null == client || null == register) {
            response.setRaw("NetworkClientProxy should be register first");
            return response;
        }

        String url = appendApiServer(aUrl);
        if (TextUtils.isEmpty(url)) {
            response.setRaw("the url should not empty");
            return response;
        }

        try {
            // Mutates the caller's builder; an extra whose key the caller already set replaces the
            // caller's value.
            appendExtra(params);
            return client.call(url, params);
        } catch (RestException e) {
            e.printStackTrace();
            response.setRaw(e.getMessage());
            return response;
        }
    }

    private void appendExtra(NetworkParams.Builder params) {
        if (null == params || null == register) {
            return;
        }

        Map<String, Object> extras = register.getExtraParams();
        if (null == extras || extras.isEmpty()) {
            return;
        }

        for (Map.Entry<String, Object> extra : extras.entrySet()) {
            params.append(extra.getKey(), extra.getValue());
        }
    }
}
