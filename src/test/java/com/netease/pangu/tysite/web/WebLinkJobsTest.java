/*
 * Checks how the web page screen treats links, page finish, login cookies and downloads. setUp
 * opens a WebActivity from a bare host activity on a page served by the test server and keeps its
 * WebView. The tests call the WebViewClient and DownloadListener the activity installed on it
 * directly, through Robolectric shadows, and read the intents and toasts that result. The video
 * screen, YoukuVideoActivity, is checked beside the web screen where both are expected to behave
 * alike.
 */
package com.netease.pangu.tysite.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.webkit.WebView;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.login.model.LoginInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Links tapped in a web page are routed to native screens. */
@RunWith(RobolectricTestRunner.class)
public class WebLinkJobsTest {
    private WebActivity page;
    private WebView webView;

    @Before
    public void setUp() {
        String base = AppTestSupport.startServer().baseUrl();
        // A plain Activity hosts the start, so follow can take the intent WebActivity.show sent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WebActivity.show(host, base + "/page/news3001.html", "活动");
        page = AppTestSupport.follow(host, WebActivity.class);
        webView = page.findViewById(R.id.tyWebView);
    }

    private boolean tap(String url) {
        // Calls the installed client as WebView would for a tapped link; true means the app took
        // the link instead of the page.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void newsLinkOpensNativeArticle() {
        assertTrue(tap("https://site.example/news/a.html?tyid=3001"));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(NewsWebActivity.class.getName(), next.getComponent().getClassName());
        // The tyid query value becomes the long extra news_id_tag, 3001 here.
        assertEquals(3001L, next.getLongExtra("news_id_tag", -1));
    }

    @Test
    public void mailLinkGoesToMailAppAndPlainLinkStaysInPage() {
        assertTrue(tap("mailto:gm@site.example"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(page).getNextStartedActivity().getAction());
        // Passes if the plain link is left to the page or starts no activity.
        assertFalse(tap("https://site.example/about.html") && shadowOf(page).getNextStartedActivity() != null);
    }

    @Test
    public void finishedPageDoesNotHoldTheScreen() {
        long before = SystemClock.uptimeMillis();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        // Under Robolectric the clock only moves when code advances it, so an unchanged uptime
        // shows onPageFinished neither waits nor sleeps.
        assertEquals(before, SystemClock.uptimeMillis());
    }

    @Test
    public void webAndVideoPagesCarryLoginCookieEncoded() {
        // This cookie holds +, / and =, which must be percent-encoded in the query.
        LoginInfo.getInstance().setUrsCookie("tyAb+cD/eF==");
        WebActivity.show(page, page.getIntent().getStringExtra("url"), "活动");
        WebView web = AppTestSupport.follow(page, WebActivity.class).findViewById(R.id.tyWebView);
        YoukuVideoActivity.show(page, page.getIntent().getStringExtra("url"));
        WebView video = AppTestSupport.follow(page, YoukuVideoActivity.class).findViewById(R.id.tyWebView);
        for (WebView view : new WebView[] {web, video}) {
            // "tyAb+cD/eF==" must appear as tyAb%2BcD%2FeF%3D%3D on both screens, followed by the
            // appversion parameter.
            assertTrue(shadowOf(view).getLastLoadedUrl().contains("/page/news3001.html?tycredidential=tyAb%2BcD%2FeF%3D%3D&appversion="));
        }
    }

    @Test
    public void downloadThatNoAppOpensIsToldOnTheWebAndVideoPages() {
        // With checkActivities on, starting an intent that no activity resolves throws, as on a
        // device.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        YoukuVideoActivity.show(page, webView.getUrl());
        WebView video = AppTestSupport.follow(page, YoukuVideoActivity.class).findViewById(R.id.tyWebView);
        for (WebView view : new WebView[] {webView, video}) {
            // Toasts are reset before each view, so lastToast reads the one this view raised.
            ShadowToast.reset();
            // The tysite-none scheme is not handled by any activity, so opening the download must
            // fail and show the toast.
            shadowOf(view).getDownloadListener().onDownloadStart("tysite-none:a.apk", "", "", "application/octet-stream", 1);
            assertEquals("未找到可处理下载的应用", AppTestSupport.lastToast());
        }
    }
}
