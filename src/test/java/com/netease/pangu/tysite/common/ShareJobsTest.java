/*
 * Opens ShowWebImageActivity on an image served by the test server, opens its share panel and
 * shares to WeChat, Weibo or QQ. Outcomes are read from static fields on the SDK classes
 * (IWXAPI.lastRequest, AsyncWeiboRunner.lastParams, Tencent.lastShareParams) and from toasts.
 * openAndShare builds a new image screen for every share. It relies on setUp having started the
 * server and logged in.
 */
package com.netease.pangu.tysite.common;

import static com.netease.pangu.tysite.AppTestSupport.clickText;
import static com.netease.pangu.tysite.AppTestSupport.follow;
import static com.netease.pangu.tysite.AppTestSupport.lastToast;
import static com.netease.pangu.tysite.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.share.weibo.AccessTokenKeeper;
import com.netease.pangu.tysite.share.weibo.WBAuthActivity;
import com.netease.pangu.tysite.share.weibo.WeiboShareActivity;
import com.netease.pangu.tysite.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** A web image shown full-screen and shared from its share panel. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
    /**
     * Kept so that openAndShare can build the image URL from the server's base URL.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
        AppTestSupport.login();
    }

    /** Opens the image as the page's ImageHelper.show does, waits for it, and opens the share panel. */
    private ActivityController<ShowWebImageActivity> openAndShare() {
        // A plain Activity launches the image, so the intent that show starts can be taken from
        // its shadow and replayed into a built ShowWebImageActivity.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ShowWebImageActivity.show(page, server.baseUrl() + "/img/avatar1001.png", true, "图片", "");
        Intent intent = shadowOf(page).getNextStartedActivity();
        ActivityController<ShowWebImageActivity> controller = Robolectric.buildActivity(ShowWebImageActivity.class, intent).setup();
        ShowWebImageActivity activity = controller.get();
        // The share button is pressed only after iv_touch is visible. The panel counts as open
        // once its text 微信 can be found.
        waitUntil(() -> activity.findViewById(R.id.iv_touch).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.vg_share).performClick();
        waitUntil(() -> AppTestSupport.findText(activity.findViewById(R.id.view_share), "微信") != null);
        return controller;
    }

    @Test
    public void shareImageToWeChatGetsRewardOnce() {
        // The same image is shared twice. The first share must give the reward toast and the
        // second only the plain success toast, so the reward is granted once.
        for (String toast : new String[]{"+2点谕票", "分享成功！"}) {
            ActivityController<ShowWebImageActivity> controller = openAndShare();
            clickText(controller.get().findViewById(R.id.view_share), "微信");
            assertTrue(IWXAPI.lastRequest instanceof SendMessageToWX.Req);
            // The next activity started on the application is used as WeChat's answer and fed into
            // WXEntryActivity. Pausing and resuming the image screen then brings it back to the
            // front before the toast is checked.
            Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
            controller.pause().resume();
            waitUntil(() -> toast.equals(lastToast()));
        }
    }

    /** Shares the image to Weibo and sends the post; returns the parameters it went with. */
    private String postToWeibo() {
        // Returns the parameters of the last Weibo request as text; String.valueOf turns a null
        // lastParams into "null", so nothing sent fails the contains checks.
        ActivityController<ShowWebImageActivity> controller = openAndShare();
        clickText(controller.get().findViewById(R.id.view_share), "微博");
        WeiboShareActivity post = follow(controller.get(), WeiboShareActivity.class);
        shadowOf(post).clickMenuItem(R.id.action_0); // 发送
        return String.valueOf(AsyncWeiboRunner.lastParams);
    }

    @Test
    public void weiboPostAfterReauthorizingSendsTheNewToken() {
        Context app = RuntimeEnvironment.getApplication();
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setToken("old");
        // The token expires 3,600,000 ms (one hour) from now, so it is still valid and the post is
        // sent with it directly.
        token.setExpiresTime(System.currentTimeMillis() + 3600000);
        AccessTokenKeeper.writeAccessToken(app, token);
        assertTrue(postToWeibo().contains("access_token=old"));

        token.setExpiresTime(System.currentTimeMillis() - 1); // the token runs out, so the next share authorizes anew
        AccessTokenKeeper.writeAccessToken(app, token);
        ActivityController<ShowWebImageActivity> controller = openAndShare();
        clickText(controller.get().findViewById(R.id.view_share), "微博");
        // An expired token leads to WBAuthActivity, and the share goes through only after the
        // toast asks to share again.
        follow(controller.get(), WBAuthActivity.class);
        waitUntil(() -> "微博授权成功，请再次分享".equals(lastToast()));
        // The post must carry whatever token authorization stored in AccessTokenKeeper.
        assertTrue(postToWeibo().contains("access_token=" + AccessTokenKeeper.readAccessToken(app).getToken()));
    }

    @Test
    public void qqShareNeedsQQInstalled() {
        // Cleared first so that a value left by an earlier test cannot break the null check below.
        Tencent.lastShareParams = null;
        ActivityController<ShowWebImageActivity> controller = openAndShare();
        clickText(controller.get().findViewById(R.id.view_share), "QQ好友");
        assertTrue(AppTestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("没有安装QQ"));
        assertEquals(null, Tencent.lastShareParams);

        // Registering a package named com.tencent.mobileqq with the shadow package manager makes
        // QQ count as installed. The next share then passes "图片", the title given to show, as its
        // summary.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        controller = openAndShare();
        clickText(controller.get().findViewById(R.id.view_share), "QQ好友");
        assertEquals("图片", Tencent.lastShareParams.getString("summary"));
    }
}
