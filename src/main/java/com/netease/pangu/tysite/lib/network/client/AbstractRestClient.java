/*
 * Builds OkHttp requests from a URL and NetworkParams, and leaves sending them to subclasses
 * through httpConnect and getHttpClient. createHttpRequest picks the HTTP method from the params
 * and puts GET params into the query string. It then sets User-Agent, Accept and Accept-Language,
 * then the caller-supplied extra headers, then Host, in that order. setUserAgent, setHeader and
 * setCookie store per-client state that later requests read, and clearCookies empties the cookie
 * map. The type parameter R is the result type a subclass returns from httpConnect.
 */
package com.netease.pangu.tysite.lib.network.client;

import android.text.TextUtils;

import com.netease.pangu.tysite.lib.network.NetworkParams;
import com.netease.pangu.tysite.lib.network.exception.RestException;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http管理Client，
 *
 */
public abstract class AbstractRestClient<R> {
    /**
     * Extra headers for every request, applied after the default headers by appendExtra.
     */
    private Map<String, String> header;
    /**
     * When null or empty, the system property http.agent is used instead.
     */
    private String userAgent;

    AbstractRestClient(){}

    public void setUserAgent(String UA) {
        userAgent = UA;
    }

    public void setHeader(Map<String, String> header) {
        this.header = header;
    }
    //Tysite cookie

    private Map<String, String> mCookies;
    /**
     * Accepts only a single name=value pair: "sid=abc" stores sid→abc, while "sid" and "a=b=c" are
     * ignored. "sid=" is ignored too, because split drops the trailing empty part. A later value
     * for the same name replaces the earlier one, and the map is created on first use.
     */
    public void setCookie(String cookie) {
        String[] cookies = cookie.split("=");
        if (cookies.length == 2) {
            if (mCookies == null) {
                mCookies = new HashMap<String, String>();
            }
            if(mCookies.containsKey(cookies[0])){
                mCookies.remove(cookies[0]);
            }
            mCookies.put(cookies[0],cookies[1]);
        }
    }

    private void addCookiesForRequest(Request request) {

        if(getCookiesString().length()>0){
        }
    }

    /**
     * Joins the stored cookies as name=value pairs, each followed by a semicolon, e.g. "a=1;b=2;",
     * in the map's unspecified iteration order. Returns an empty string when no cookies are
     * stored.
     */
    private String getCookiesString(){
        StringBuilder sf = new StringBuilder();
        if (mCookies != null && mCookies.size() > 0) {
            for (Map.Entry<String,String> entry : mCookies.entrySet()) {
                sf.append(entry.getKey()).append("=").append(entry.getValue()).append(";");
            }
        }
        return sf.toString();
    }

    /**
     * Called from BaseRestClient.destroyClient; the stored cookies are removed but the map itself
     * is kept.
     */
    void clearCookies() {
        if (mCookies != null) {
            mCookies.clear();
        }
    }

    /**
     * Appends each non-byte-array param as a URL-encoded key=value pair, in the JSON key iteration
     * order. The first pair gets '?' only when the URL has none yet, and every later pair gets
     * '&'. For example, "/list" with {page:2, q:"a b"} could give "/list?page=2&q=a+b", and
     * "/list?x=1" with {page:2} gives "/list?x=1&page=2". A key whose read or encoding fails is
     * logged and skipped.
     */
    private String getUrl(String url, NetworkParams params) {
        String urlGET = url;
        if (params != null && urlGET != null && params.getParams() != null) {

            JSONObject jsonObject = params.getParams();
            boolean urlContainP = false;

            Iterator<String> it = jsonObject.keys();
            if (!url.contains("?")) {
                urlContainP = true;
            }
            while (it.hasNext()) {
                String key = it.next();
                Object value;
                try {
                    value = jsonObject.get(key);
                    if (value != null && !(value instanceof byte [])) {
                        String pair = URLEncoder.encode(key, "UTF-8") + "="
                                + URLEncoder.encode(String.valueOf(value), "UTF-8");
                        if (urlContainP) {
                            urlGET = urlGET + "?" + pair;
                            urlContainP = false;
                        } else {
                            urlGET = urlGET + "&" + pair;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return urlGET;
    }

    Request createHttpRequest(String url, NetworkParams params) {

        // URI.create throws IllegalArgumentException for a malformed URL before any builder work;
        // the parsed URI is also used for the Host header below.
        URI uri = URI.create(url);
        Request.Builder builder = new Request.Builder();
        // Only GET and any unlisted method put params into the URL. POST and PUT send
        // params.getRequestBody(), while HEAD and DELETE use the URL as given.
        switch (params.getHttpMethod()) {
            case GET:
                builder.url(getUrl(url, params)).get();
                break;
            case HEAD:
                builder.url(uri.toString()).head();
                break;
            case POST:
                builder.url(uri.toString()).post(params.getRequestBody());
                break;
            case PUT:
                builder.url(uri.toString()).put(params.getRequestBody());
                break;
            case DELETE:
                builder.url(uri.toString()).delete();
                break;
            // Does not support "TRACE" method.
            case TRACE:
                break;
            default:
                builder.url(getUrl(url, params)).get();
                break;
        }

        builder.header("User-Agent", processUserAgent(getUserAgent()));

        builder.addHeader("Accept", "application/json");
        builder.addHeader("Accept-Language", getAcceptLanguage());
        //add extra here
        appendExtra(builder);

        // Host holds the host name, plus the port when the URL gives one. It is not added when the
        // URL has no host.
        final String headValue = (uri.getHost() != null && uri.getPort() != -1)
                ? uri.getHost() + ":" + uri.getPort() : uri.getHost();
        if (!TextUtils.isEmpty(headValue)) {
            builder.addHeader("Host", headValue);
        }

        Request request = builder.build();

        addCookiesForRequest(request);
        return request;

    }

    private String getUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            // Falls back to the platform's default agent string; if that property is unset too,
            // processUserAgent turns the null into "DEFAULT".
            return System.getProperty("http.agent");
        } else {
            return userAgent;
        }
    }

    /**
     * <ul>
     * <li>Filter important characters that will be used in header; </li>
     * <li>Valid character: 0x20 ~ 0x7E </li>
     * <li>Empty input yields "DEFAULT"</li>
     * </ul>
     */
    private String processUserAgent(final String orgUserAgent) {
        final StringBuilder sb = new StringBuilder();
        if (orgUserAgent != null && !TextUtils.isEmpty(orgUserAgent)) {
            for (int i = 0; i < orgUserAgent.length(); i++) {
                char c = orgUserAgent.charAt(i);
                if (c > 0x1F && c < 0x7F) {
                    sb.append(c);
                } else {
                    //非可见字符采用unicode编码
                    sb.append(String.format(Locale.CHINA, "\\u%04x", (int) c));
                }
            }
         return sb.toString();
        } else {
            return "DEFAULT";
        }
    }

    private void appendExtra(Request.Builder builder) {
        if (header != null && header.size() != 0) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                if (entry.getValue() != null) {
                    // header() replaces any value already set under the same name, so an entry
                    // named User-Agent, Accept or Accept-Language overrides the default; entries
                    // with null values are skipped.
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    private String getAcceptLanguage() {
        final Locale aLocale = Locale.getDefault();
        // Locale.toString uses the underscore form, e.g. "zh_CN".
        return aLocale.toString();
    }

    /**
     * Subclasses supply the OkHttp client that executes the requests built here.
     */
    abstract OkHttpClient getHttpClient();

    /**
     * Implemented by subclasses to send the request and map the response to R; the signature lets
     * them report failure with RestException.
     */
    abstract R httpConnect(String shortUrl, NetworkParams params) throws RestException;
}
