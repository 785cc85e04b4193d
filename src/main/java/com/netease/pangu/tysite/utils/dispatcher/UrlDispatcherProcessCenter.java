/*
 * Routes a URL to the dispatcher that handles it. process first tests the URL with the email, APK
 * and video checks, then looks up each parsed query parameter name in a static table of
 * dispatchers that is filled on first use, then falls back to paths containing /yubashuo/. The
 * first rule that matches runs its dispatcher and process returns true; otherwise it returns
 * false.
 */
package com.netease.pangu.tysite.utils.dispatcher;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.pangu.tysite.utils.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *  调度中心
 *
 */

public class UrlDispatcherProcessCenter {

    /**
     * Maps query parameter names to dispatchers; created and filled by checkOrCreateDispatchers,
     * which refills it if it is ever empty.
     */
    private static HashMap<String,UrlDispatcher> dispatcherHashMap;

    public static boolean process(Context context, String urlString){
        boolean hasHeader = false;
        if (context!=null&&!TextUtils.isEmpty(urlString)){
            if (StringUtil.isEmailUrl(urlString)){
                new EmailDispatcher().dispatch(context,urlString);
                return true;
            }
            if (StringUtil.isAPKFileLink(urlString)){
                new ApkFileDispatcher().dispatch(context,urlString);
                return true;
            }
            if (StringUtil.isVideoUrl(urlString)){
                new VideoFileDispatcher().dispatch(context,urlString);
                return true;
            }
            checkOrCreateDispatchers();
            Map<String, String> map = StringUtil.parseUrlParams(urlString);
            Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry<String,String> entry = iterator.next();
                // If several parameters have dispatchers, the first one met in the map's iteration
                // order wins. For example a parameter tyid with value 123 passes "123" to
                // NewsDispatcher, which opens news 123.
                UrlDispatcher dispatcher = dispatcherHashMap.get(entry.getKey());
                if (dispatcher!=null) {
                    dispatcher.dispatch(context, urlString, entry.getValue());
                    return true;
                }
            }
            Uri uri = Uri.parse(urlString);
            if (uri.getPath()!=null&&uri.getPath().contains("/yubashuo/")){
                new YuBaShuoDispatcher().dispatch(context,urlString);
                return true;
            }

        }

        // Still false here: reached for a null context, an empty URL, or a URL no rule matched.
        return hasHeader;
    }

    private static void checkOrCreateDispatchers() {
        if (dispatcherHashMap == null || dispatcherHashMap.size()==0) {
            if (dispatcherHashMap==null)
            dispatcherHashMap = new HashMap<>();
            dispatcherHashMap.put("apptabid", new ChangeTabDispatcher());
            dispatcherHashMap.put("tyid",new NewsDispatcher());
            dispatcherHashMap.put("glid",new GlNewsDispatcher());
            dispatcherHashMap.put("yldid",new YldNewsDispatcher());
            dispatcherHashMap.put("ykxid",new YuKaXiuDispatcher());
        }
    }
}
