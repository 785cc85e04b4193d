/*
 * Robolectric tests of the 谕咖秀 screens: the theme list and theme detail, sharing an entry to QQ,
 * the show detail pager, the discover tab's pages and the user's own entries. Each test drives
 * real activities against the server that setUp starts and signs into, and waits on visible texts,
 * toasts or view state with waitUntil and waitForText. Where a test must control a screen's
 * lifecycle, it builds that screen with Robolectric.buildActivity from the intent its parent just
 * started, so it can pause, stop or destroy it on demand.
 */
package com.netease.pangu.tysite.yukaxiu;

import static com.netease.pangu.tysite.AppTestSupport.follow;
import static com.netease.pangu.tysite.AppTestSupport.visibleTexts;
import static com.netease.pangu.tysite.AppTestSupport.waitForText;
import static com.netease.pangu.tysite.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.yukaxiu.model.YukaShowInfo;
import com.netease.pangu.tysite.yukaxiu.service.YukaShowService;
import com.netease.pangu.tysite.yukaxiu.view.ViewYukaPullList;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YukaJobsTest {

    /**
     * Runs before every test, so each one starts with the server up and an account signed in.
     */
    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.login();
    }

    @Test
    public void themesListAndOpenOne() {
        // A plain host Activity gives callMe something to start the theme list from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        YukaThemeActivity.callMe(host);
        YukaThemeActivity themes = follow(host, YukaThemeActivity.class);
        waitForText(themes, "冬日雪景");
        AppTestSupport.clickText(themes.getWindow().getDecorView(), "冬日雪景");
        // The detail is built from the started intent rather than with follow, because shareToQQ
        // needs its controller to pause and resume it.
        ActivityController<YukaThemeDetailActivity> controller = Robolectric.buildActivity(YukaThemeDetailActivity.class,
                shadowOf(themes).getNextStartedActivity()).setup();
        YukaThemeDetailActivity detail = controller.get();
        // the theme's intro with its remaining time
        waitUntil(() -> visibleTexts(detail.getWindow().getDecorView()).toString().contains("晒出你的冬日截图（剩余29天）"));
        // the first share of an entry earns its bonus and says so, a second one does not
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // A package named like QQ is registered in Robolectric's package manager before the first
        // share.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        shareToQQ(controller);
        // Only the first share of the entry earns the bonus, so the toast and dialog carry the +2
        // and the second share below shows just the plain success toast.
        waitUntil(() -> "+2点谕票".equals(AppTestSupport.lastToast()));
        waitUntil(() -> visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("分享成功与2点谕票！"));
        shareToQQ(controller);
        waitUntil(() -> "分享成功！".equals(AppTestSupport.lastToast()));
    }

    /** Shares the first entry of the list to a QQ friend; QQ answers and the screen comes back. */
    private static void shareToQQ(ActivityController<YukaThemeDetailActivity> controller) {
        // Cleared first so the wait below sees only this share's parameters; otherwise the second
        // call would pass at once on the first share's leftovers.
        Tencent.lastShareParams = null;
        View root = controller.get().getWindow().getDecorView();
        waitForText(controller.get(), "分享");
        AppTestSupport.clickText(root, "分享");
        // The share panel is looked up anew on each poll and clicked only once its QQ entry is
        // there.
        waitUntil(() -> AppTestSupport.findText(controller.get().findViewById(R.id.view_share), "QQ好友") != null);
        AppTestSupport.clickText(controller.get().findViewById(R.id.view_share), "QQ好友");
        waitUntil(() -> Tencent.lastShareParams != null);
        // Pausing and resuming the controller plays the trip to QQ and back.
        controller.pause().resume();
    }

    /** Opened again before the first detail screen went, then back from elsewhere, the detail still loads more. */
    @Test
    public void showDetailLoadsMoreAfterComingBack() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        YukaThemeActivity.callMe(host);
        YukaThemeActivity themes = follow(host, YukaThemeActivity.class);
        waitForText(themes, "冬日雪景");
        AppTestSupport.clickText(themes.getWindow().getDecorView(), "冬日雪景");
        YukaThemeDetailActivity theme = follow(themes, YukaThemeDetailActivity.class);
        waitUntil(() -> AppTestSupport.find(theme.getWindow().getDecorView(), v -> v.getId() == R.id.vg_image_area && v.isShown()) != null);
        AppTestSupport.clickText(theme.getWindow().getDecorView(), "最热");
        ViewYukaPullList list = theme.findViewById(R.id.view_yuka_pulllist);
        // The list must finish loading before the extra entry is added, so that entry is missing
        // from the loaded page.
        waitUntil(() -> !list.isRefreshing());
        // meanwhile one more entry comes in; with no praise yet it comes last in the hot list
        assertEquals(0, YukaShowService.getInstance().addYukaShow(6101, "2001", "新作品", "img/new.png").first.resCode);
        ActivityController<YukaShowDetailActivity> first = openFirstImage(theme);
        // The first detail is paused but kept alive while a second one opens, and is then
        // destroyed under it.
        first.pause();
        ActivityController<YukaShowDetailActivity> second = openFirstImage(theme);
        first.stop().destroy();
        // The second detail goes through a full stop and restart, as when the user returns from
        // another screen.
        second.pause().stop().restart().start().resume();
        ViewPager pager = second.get().findViewById(R.id.vp_yuka_shows);
        // Worked through: the pager starts with the 2 entries loaded before the addition; moving
        // to index 1, the last of them, must fetch the next page, bringing in the new entry for a
        // count of 3.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        waitUntil(() -> pager.getAdapter().getCount() == 3);
    }

    private static ActivityController<YukaShowDetailActivity> openFirstImage(YukaThemeDetailActivity theme) {
        // The first shown image area in view-tree order is the entry that gets opened.
        View image = AppTestSupport.find(theme.getWindow().getDecorView(), v -> v.getId() == R.id.vg_image_area && v.isShown());
        image.performClick();
        return Robolectric.buildActivity(YukaShowDetailActivity.class, shadowOf(theme).getNextStartedActivity()).setup();
    }

    /** Back on the discover tab's 谕咖秀 page soon after it loaded, its newest list is not fetched anew. */
    @Test
    public void discoverShowsStayOnComingBack() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppTestSupport.openDiscover(main.get());
        View root = main.get().getWindow().getDecorView();
        waitUntil(() -> AppTestSupport.find(root, v -> v.getId() == R.id.vg_image_area && v.isShown()) != null);
        ViewYukaPullList list = (ViewYukaPullList) AppTestSupport.find(root, v -> v instanceof ViewYukaPullList && v.isShown());
        waitUntil(() -> !list.isRefreshing());
        main.pause().resume();
        // Checked right after resume, without waiting, so a refresh started on coming back would
        // be caught here.
        assertFalse(list.isRefreshing());
    }

    /** The discover tab's 谕咖秀 pages, the one its config rebuild replaced too, stop hearing of praises once gone. */
    @Test
    public void discoverShowsLetGoOfPraisesWhenGone() {
        // The static listener list is read by reflection; its size before the test is the baseline
        // that every listener added while the tab was open must return to.
        List<?> listeners = ReflectionHelpers.getStaticField(YukaShowInfo.class, "mListPraiseChangeListeners");
        int before = listeners.size();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppTestSupport.openDiscover(main.get());
        main.pause().stop().destroy();
        assertEquals(before, listeners.size());
    }

    @Test
    public void myEntriesShow() {
        // Started with an empty intent, so the screen loads the signed-in account's own entries.
        MyYukaActivity mine = Robolectric.buildActivity(MyYukaActivity.class, new Intent()).setup().get();
        waitUntil(() -> visibleTexts(mine.getWindow().getDecorView()).toString().contains("冬日雪景"));
        waitForText(mine, "2人参与"); // each entry shows its contest's count
    }
}
