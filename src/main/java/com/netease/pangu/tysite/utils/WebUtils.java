/*
 * WebView helpers: URL interception handed to the app's dispatcher, a user agent extended with app
 * version, OS release and device model, and WebView teardown.
 */
package com.netease.pangu.tysite.utils;

import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.crashlytics.android.Crashlytics;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.dispatcher.UrlDispatcherProcessCenter;
import com.netease.pangu.tysite.constant.Config;

public class WebUtils {

    public static boolean commonOverrideUrlLoading(Context context, WebView view, String url){
        return UrlDispatcherProcessCenter.process(context,url);
    }

    /**
     * The suffix is appended to the settings' current user agent, so calling this twice on the
     * same settings adds it twice.
     */
    public static void setUserAgent(WebSettings settings){
        StringBuilder builder  = new StringBuilder();
        builder.append(settings.getUserAgentString());
        builder.append(" appversion=" + Config.getAppVersion(SystemContext.getInstance().getContext()));
        builder.append(" osversion=" + Build.VERSION.RELEASE);
        builder.append(" phonename=" + Build.MODEL);

        settings.setUserAgentString(builder.toString());
    }

    /**
     * Builds the same suffix on the system http.agent property instead of a WebView's agent.
     */
    public static String getUserAgent(){
        StringBuilder builder  = new StringBuilder();
        builder.append(System.getProperty("http.agent"));
        builder.append(" appversion=" + Config.getAppVersion(SystemContext.getInstance().getContext()));
        builder.append(" osversion=" + Build.VERSION.RELEASE);
        builder.append(" phonename=" + Build.MODEL);

        return builder.toString();
    }

    /**
     * A null view is ignored. The page is blanked, JavaScript is turned off and the view is
     * detached from its parent before destroy(). Any Exception is reported to Crashlytics and
     * swallowed.
     */
    public static void destroy(WebView webView){
        if (null != webView) {
            try {
                webView.loadUrl("about:blank");
                webView.getSettings().setJavaScriptEnabled(false);
                webView.removeAllViews();
                webView.clearHistory();

                ViewGroup viewGroup = (ViewGroup)webView.getParent();
                if (null != viewGroup)
                    viewGroup.removeView(webView);

                webView.destroy();
            } catch (Exception e){
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
    }
}
