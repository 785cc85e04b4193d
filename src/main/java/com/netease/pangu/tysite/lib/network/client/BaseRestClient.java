/*
 * Executes requests built by AbstractRestClient on one OkHttp client, which is created with the
 * object and has the app's ServerRedirectInterceptor added. call builds the NetworkParams and
 * hands them to httpConnect. httpConnect sends the request synchronously on the calling thread,
 * logs the raw exchange, and wraps the status code and body in a BaseResult through
 * BaseResultSerializer. Any failure while building or sending is rethrown as RestException.
 */
package com.netease.pangu.tysite.lib.network.client;

import android.util.Log;

import com.netease.pangu.tysite.lib.network.BaseResult;
import com.netease.pangu.tysite.lib.network.NetworkClientWrapper;
import com.netease.pangu.tysite.lib.network.NetworkParams;
import com.netease.pangu.tysite.lib.network.exception.RestException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * http管理类,用于与服务器通信
 */
public class BaseRestClient extends AbstractRestClient<BaseResult> implements NetworkClientWrapper<OkHttpClient, BaseResult> {

    private final OkHttpClient client;


    {
        // Runs before any constructor body, so the client exists for every instance; it goes
        // through the overridable createClient.
        client = createClient();
    }

    private void print(String shortUrl, NetworkParams params) {
        if (params != null) {
            Log.d("network_framework", "call:" + shortUrl);
            Log.d("network_framework", "params:" + params.toString());
        }
    }


    /**
     * Non-2xx status codes are not errors here: they come back as the BaseResult raw code,
     * together with the body.
     */
    @Override
    BaseResult httpConnect(String shortUrl, NetworkParams params) throws RestException {

        final long startTime = System.currentTimeMillis();
        print(shortUrl, params);
        if (client == null) {
            return null;
        }
        try {
            Request req = createHttpRequest(shortUrl, params);
            Response response;
            //判断是否有timeout更改
            if (client.connectTimeoutMillis() != params.getConnectTimeOut()
                    || client.writeTimeoutMillis() != params.getWriteTimeOut()
                    || client.readTimeoutMillis() != params.getReadTimeOut()
                    ) {
                // newBuilder derives a one-off client with the per-call timeouts that shares the
                // base client's connection pool and interceptors, while the shared client keeps
                // its own settings. For example, with OkHttp's 10 000 ms defaults, a params read
                // timeout of 30 000 ms takes this path.
                OkHttpClient.Builder builder = getHttpClient().newBuilder();
                //设置超时
                builder.connectTimeout(params.getConnectTimeOut(), TimeUnit.MILLISECONDS);
                builder.writeTimeout(params.getWriteTimeOut(), TimeUnit.MILLISECONDS);
                builder.readTimeout(params.getReadTimeOut(), TimeUnit.MILLISECONDS);
                response = builder.build().newCall(req).execute();
            } else {
                response = client.newCall(req).execute();
            }
            Log.d("network_framework", "[raw request  url:" + req.url() + " ]");

            int statusCode = response.code();

            // string() reads the whole body into memory and closes it.
            String rawResponse = response.body().string();

            Log.d("network_framework", "[ raw response  statusCode:"
                    + statusCode + ",message:"
                    + response.message() + ",response:" + rawResponse + " ]");
            //convert
            return BaseResultSerializer.convert(statusCode,
                    rawResponse);
        } catch (IOException e) {
            Log.w("network_framework", "response:{IOException:"
                    + e.getMessage() + "," + e.getLocalizedMessage() + "}");
            throw new RestException(e);
        } catch (Exception e) {
            // Catches everything else, such as IllegalArgumentException from URI.create, and wraps
            // it as well, so callers only handle RestException.
            e.printStackTrace();
            throw new RestException(e);
        } finally {
            // Runs on success and on failure alike, so the elapsed time is logged for every
            // attempt that got past the null-client check.
            long timerSpan = System.currentTimeMillis() - startTime;
            Log.d("network_framework", String.format("request api: %s cost time：" + timerSpan, shortUrl));
        }

    }

    @Override
    OkHttpClient getHttpClient() {
        return client;
    }


    @Override
    public OkHttpClient createClient() {
        return new OkHttpClient.Builder().addInterceptor(new com.netease.pangu.tysite.utils.ServerRedirectInterceptor()).build();
    }

    @Override
    public BaseResult call(String shortUrl, NetworkParams.Builder params)
            throws RestException {
        // params.build() runs here, so each call gets a freshly built NetworkParams.
        return httpConnect(shortUrl, params.build());
    }

    @Override
    public void destroyClient() {
        // Only the cookie map is cleared, under a lock on the client so concurrent destroyClient
        // calls clear one at a time.
        if (client != null) {
            synchronized (client) {
                clearCookies();
            }
        }
    }
}
