/*
 * Routes a URL to the dispatcher that handles it and tells the caller whether one did. StringUtil
 * checks for email, APK and video links are tried first, and each of these gets a fresh
 * dispatcher. For any other URL, each query parameter name is looked up in a static map from name
 * to dispatcher, and that map is filled lazily. If no name matches, a path containing /yubashuo/
 * is sent to YuBaShuoDispatcher, and anything else returns false.
 */
package com.netease.pangu.tysite.common.dispatcher;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.pangu.tysite.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UrlDispatcherProcessCenter {

    /**
     * Filled on first use by checkOrCreateDispatchers and then reused by every later call to
     * process.
     */
    private static HashMap<String, UrlDispatcher> dispatcherHashMap;

    public static boolean process(Context context, String url) {
        // A null context or a null or empty URL counts as unhandled and returns false.
        if (context == null || TextUtils.isEmpty(url)) return false;

        if (StringUtil.isEmailUrl(url)) {
            UrlDispatcher dispatcher = new EmailDispatcher();
            dispatcher.dispatch(context, url);
            return true;
        } else if (StringUtil.isAPKFileLink(url)) {
            UrlDispatcher dispatcher = new ApkFileDispatcher();
            dispatcher.dispatch(context, url);
            return true;
        } else if (StringUtil.isVideoUrl(url)) {
            UrlDispatcher dispatcher = new VideoFileDispatcher();
            dispatcher.dispatch(context, url);
            return true;
        } else {
            // The map must exist before the parameter loop below reads it, because that loop calls
            // get on it directly.
            checkOrCreateDispatchers();
        }

        // The first parameter whose name has a dispatcher wins, and its value becomes that
        // dispatcher's parameter; the order depends on the map that parseUrlParams returns. For
        // example, "?tyid=123" sends "123" to NewsDispatcher, and "?apptabid=2" switches to tab 2.
        Map<String, String> params = StringUtil.parseUrlParams(url);
        Set<Map.Entry<String, String>> entries = params.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            String key = entry.getKey();
            String value = entry.getValue();
            UrlDispatcher dispatcher = dispatcherHashMap.get(key);
            if (dispatcher != null) {
                dispatcher.dispatch(context, url, value);
                return true;
            }
        }

        Uri uri = Uri.parse(url);
        // This point is reached only when no parameter name matched. For example, the path
        // /x/yubashuo/y opens the whole URL in ToolboxWebActivity.
        if (uri.getPath() != null && uri.getPath().contains("/yubashuo/")) {
            UrlDispatcher dispatcher = new YuBaShuoDispatcher();
            dispatcher.dispatch(context, url);
            return true;
        }

        // False tells the caller that no dispatcher took the URL.
        return false;
    }

    private static void checkOrCreateDispatchers() {
        // The map is rebuilt when it is null or empty, so a cleared map is refilled in place
        // instead of being replaced. Putting the same keys again would overwrite them, never
        // duplicate them.
        if (dispatcherHashMap == null || dispatcherHashMap.size() == 0) {
            if (dispatcherHashMap == null) {
                dispatcherHashMap = new HashMap<>();
            }

            dispatcherHashMap.put("apptabid", new ChangeTabDispatcher());
            dispatcherHashMap.put("tyid", new NewsDispatcher());
            dispatcherHashMap.put("glid", new GlNewsDispatcher());
            dispatcherHashMap.put("yldid", new YldNewsDispatcher());
            dispatcherHashMap.put("ykxid", new YuKaXiuDispatcher());
        }
    }
}
