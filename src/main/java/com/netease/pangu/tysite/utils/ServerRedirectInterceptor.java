/*
 * Rewrites request URLs to a server given by the tysite.server system property. intercept applies
 * it to OkHttp requests, and the String overload applies it to plain URL strings. Only hosts
 * matching the suffix or prefixes checked in redirect are moved; with the property unset, empty or
 * unparsable, URLs pass unchanged.
 */
package com.netease.pangu.tysite.utils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 系统属性 tysite.server（如 http://127.0.0.1:8123）设置时，把发往本应用服务器各域名
 * （*.example 以及代码中写死的 10.x、203.0.113.x 地址）的请求改发到该地址，路径和参数不变。
 * 未设置时不做任何改动。
 */
public class ServerRedirectInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl target = redirect(request.url());
        // redirect returns the same HttpUrl instance when nothing changes, so this reference check
        // keeps the original request.
        return chain.proceed(target == request.url() ? request : request.newBuilder().url(target).build());
    }

    /** 供 HttpURLConnection 下载使用：返回改写后的地址，不需改写时原样返回 */
    public static String redirect(String url) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        return parsed == null ? url : redirect(parsed).toString();
    }

    private static HttpUrl redirect(HttpUrl url) {
        String server = System.getProperty("tysite.server");
        HttpUrl base = server == null || server.isEmpty() ? null : HttpUrl.parse(server);
        String host = url.host();
        if (base == null || !(host.endsWith(".example") || host.startsWith("10.") || host.startsWith("203.0.113."))) {
            return url;
        }
        return url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }
}
