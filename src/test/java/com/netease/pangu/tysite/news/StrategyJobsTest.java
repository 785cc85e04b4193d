/*
 * Robolectric tests for guide lists: narrowing guides by a profession label, destroying the screen
 * during its first load, collecting a guide and finding it under my collection, and subscribing to
 * a tag. setUp starts each test logged out, and tests that need an account call
 * AppTestSupport.login first. tagPage walks from the all-tags screen to one tag's list. It returns
 * only once the list and its subscribe control are ready, and both subscription tests rely on
 * that.
 */
package com.netease.pangu.tysite.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.toolbox.StrategyActivity;
import com.netease.pangu.tysite.userinfo.MyCollectionActivity;
import com.netease.pangu.tysite.web.NewsWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Guides by tag and profession; tag subscriptions. */
@RunWith(RobolectricTestRunner.class)
public class StrategyJobsTest {

    @Before
    public void setUp() {
        AppTestSupport.startLoggedOut();
    }

    private static void waitFor(Activity a, String text) {
        AppTestSupport.waitForText(a, text);
    }

    @Test
    public void choosingProfessionNarrowsGuides() {
        StrategyActivity screen = Robolectric.buildActivity(StrategyActivity.class).setup().get();
        waitFor(screen, "光刃职业输出手法详解");
        // vg_type_3 is the third type tab, after which the labels view offers profession names.
        // Picking one must replace the default list, so the old title must disappear before the
        // new one is awaited.
        screen.findViewById(R.id.vg_type_3).performClick();
        AppTestSupport.clickText(screen.findViewById(R.id.view_labels), "玉虚");
        AppTestSupport.waitUntil(() -> AppTestSupport.findText(screen.getWindow().getDecorView(), "光刃职业输出手法详解") == null);
        waitFor(screen, "玉虚治疗技能搭配推荐");
    }

    @Test
    public void leavingGuidesDuringTheirFirstLoadDoesNotCrash() {
        // create then destroy, with no resume: the screen is gone before its load answers. The
        // test passes if the late tag result still reaches the text view without the later guide
        // request throwing.
        StrategyActivity left = Robolectric.buildActivity(StrategyActivity.class).create().destroy().get();
        // the tags arrive after the screen is gone, and then its guides are asked for
        AppTestSupport.waitUntil(() -> "门派".equals(((TextView) left.findViewById(R.id.tv_type_3)).getText().toString()));
    }

    @Test
    public void guideFromListIsCollectedIntoMyCollection() {
        AppTestSupport.login();
        StrategyActivity screen = Robolectric.buildActivity(StrategyActivity.class).setup().get();
        waitFor(screen, "玉虚治疗技能搭配推荐");
        AppTestSupport.clickText(screen.getWindow().getDecorView(), "玉虚治疗技能搭配推荐");
        // The list tap starts one NewsWebActivity, and that page starts a second one; the collect
        // control is used on the second.
        NewsWebActivity tapped = AppTestSupport.follow(screen, NewsWebActivity.class);
        NewsWebActivity page = AppTestSupport.follow(tapped, NewsWebActivity.class); // its link reopens it as a guide
        // The collection layout must be shown before the tap, and the collection count must then
        // reach 1.
        AppTestSupport.waitUntil(() -> page.findViewById(R.id.layout_collection).isShown());
        page.findViewById(R.id.layout_collection).performClick();
        AppTestSupport.waitUntil(() -> "1".equals(((TextView) page.findViewById(R.id.bv_collection_count)).getText().toString()));
        // Back on the strategy screen, the 收藏 action must open MyCollectionActivity, listing the
        // guide just collected.
        AppTestSupport.clickAction(screen, "收藏");
        waitFor(AppTestSupport.follow(screen, MyCollectionActivity.class), "玉虚治疗技能搭配推荐");
    }

    /**
     * Opens all tags, picks the 玉虚 tag and follows to its guide list, returning once a guide of
     * that tag is listed.
     */
    private StrategyTagNewslistActivity tagPage() {
        AlltagsActivity all = Robolectric.buildActivity(AlltagsActivity.class).setup().get();
        waitFor(all, "玉虚");
        AppTestSupport.clickText(all.getWindow().getDecorView(), "玉虚");
        StrategyTagNewslistActivity page = AppTestSupport.follow(all, StrategyTagNewslistActivity.class);
        waitFor(page, "玉虚治疗技能搭配推荐");
        // Both callers click the subscribe control right after this returns, so it waits until the
        // control is enabled.
        AppTestSupport.waitUntil(() -> page.findViewById(R.id.vg_subscribe).isEnabled());
        return page;
    }

    @Test
    public void subscribedTagShowsInMySubscriptions() {
        AppTestSupport.login();
        StrategyTagNewslistActivity page = tagPage();
        // The button text changes from 订阅 to 已订阅 once the subscription goes through.
        AppTestSupport.clickText(page.getWindow().getDecorView(), "订阅");
        waitFor(page, "已订阅");
        MySubscribeActivity mine = Robolectric.buildActivity(MySubscribeActivity.class).setup().get();
        waitFor(mine, "玉虚治疗技能搭配推荐");
        // My subscriptions hold guides of the subscribed tag only, so a guide of another
        // profession must be missing.
        assertNull(AppTestSupport.findText(mine.getWindow().getDecorView(), "光刃职业输出手法详解"));
    }

    @Test
    public void subscribingWhileLoggedOutOpensLogin() {
        StrategyTagNewslistActivity page = tagPage();
        page.findViewById(R.id.vg_subscribe).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
