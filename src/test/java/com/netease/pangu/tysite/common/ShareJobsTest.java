package com.netease.pangu.tysite.common;

import static com.netease.pangu.tysite.AppTestSupport.clickText;
import static com.netease.pangu.tysite.AppTestSupport.lastToast;
import static com.netease.pangu.tysite.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.wxapi.WXEntryActivity;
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
    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
        AppTestSupport.login();
    }

    /** Opens the image as the page's ImageHelper.show does, waits for it, and opens the share panel. */
    private ActivityController<ShowWebImageActivity> openAndShare() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ShowWebImageActivity.show(page, server.baseUrl() + "/img/avatar1001.png", true, "图片", "");
        Intent intent = shadowOf(page).getNextStartedActivity();
        ActivityController<ShowWebImageActivity> controller = Robolectric.buildActivity(ShowWebImageActivity.class, intent).setup();
        ShowWebImageActivity activity = controller.get();
        waitUntil(() -> activity.findViewById(R.id.iv_touch).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.vg_share).performClick();
        waitUntil(() -> AppTestSupport.findText(activity.findViewById(R.id.view_share), "微信") != null);
        return controller;
    }

    @Test
    public void shareImageToWeChatGetsRewardOnce() {
        for (String toast : new String[]{"+2点谕票", "分享成功！"}) {
            ActivityController<ShowWebImageActivity> controller = openAndShare();
            clickText(controller.get().findViewById(R.id.view_share), "微信");
            assertTrue(IWXAPI.lastRequest instanceof SendMessageToWX.Req);
            Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
            controller.pause().resume();
            waitUntil(() -> toast.equals(lastToast()));
        }
    }

    @Test
    public void qqShareNeedsQQInstalled() {
        Tencent.lastShareParams = null;
        ActivityController<ShowWebImageActivity> controller = openAndShare();
        clickText(controller.get().findViewById(R.id.view_share), "QQ好友");
        assertTrue(AppTestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("没有安装QQ"));
        assertEquals(null, Tencent.lastShareParams);

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        controller = openAndShare();
        clickText(controller.get().findViewById(R.id.view_share), "QQ好友");
        assertEquals("图片", Tencent.lastShareParams.getString("summary"));
    }
}
