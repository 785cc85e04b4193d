// Stand-in for the Weibo SDK's open API runner. It calls no Weibo server: it keeps the call in lastUrl and
// lastParams for a run to read and answers as the status API answers a post that went through, with the new
// status as JSON ({"created_at":..., "id":..., "text":...}); the text is the "status" parameter as sent.
// requestAsync answers on the main looper, as the SDK's task does; request answers at once.
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AsyncWeiboRunner {
    private static final String TAG = "AsyncWeiboRunner";

    /** The last open API call: its URL and parameters. */
    public static volatile String lastUrl;
    public static volatile WeiboParameters lastParams;

    public AsyncWeiboRunner(Context context) {
    }

    public String request(String url, WeiboParameters params, String httpMethod) {
        lastUrl = url;
        lastParams = params;
        Log.d(TAG, httpMethod + " " + url + " " + params);
        long now = System.currentTimeMillis();
        JSONObject status = new JSONObject();
        try {
            status.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date(now)));
            status.put("id", now);
            Object text = params.values.get("status");
            status.put("text", text == null ? "" : text.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return status.toString();
    }

    public void requestAsync(String url, WeiboParameters params, String httpMethod, final RequestListener listener) {
        final String response = request(url, params, httpMethod);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
