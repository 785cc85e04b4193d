/*
 * Drives the app's start-up in Robolectric by building SplashActivity, GuideActivity and
 * MainActivity and checking which activity each one starts or which tab fragment ends up visible.
 * The server is started through AppTestSupport before each test, and background work is finished
 * after it. startedBySplash collects every intent a fresh splash started, so a test can check the
 * whole set rather than only the first. The guide flag is keyed by the current app version, so the
 * second splash skips the guide only once that exact key is written. Deep links are passed to
 * MainActivity as ACTION_VIEW intents, and the test waits until the matching activity is started.
 */
package com.netease.pangu.tysite.common;

import static com.netease.pangu.tysite.AppTestSupport.follow;
import static com.netease.pangu.tysite.AppTestSupport.visibleTexts;
import static com.netease.pangu.tysite.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.homepage.HomePageFragment;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.toolbox.NewToolboxFragment;
import com.netease.pangu.tysite.userinfo.PersonalCenterFragment;
import com.netease.pangu.tysite.userinfo.PersonalPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The splash, the guide of a first run, the main tabs with the server's home data. */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {
    @Before
    public void setUp() {
        // Runs before every test, ahead of any activity being built.
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() throws InterruptedException {
        // Called after each test so that background work it started is waited for before the next
        // test begins.
        AppTestSupport.finishBackgroundWork();
    }

    /**
     * Builds and sets up a new SplashActivity, waits until it has started at least one activity,
     * then drains every queued start and returns the class names in start order; the wait means
     * the list is never empty.
     */
    private static List<String> startedBySplash() {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peekNextStartedActivity does not consume the intent, so the loop below still sees the
        // first one.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        List<String> started = new ArrayList<>();
        Intent intent;
        // getNextStartedActivity removes each intent from the queue and returns null once the
        // queue is empty, which ends the loop.
        while ((intent = shadowOf(splash).getNextStartedActivity()) != null) {
            started.add(intent.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void firstRunShowsTheGuideAndALaterRunGoesToTheMainTabs() {
        // A fresh test application has no guide flag yet, so the splash has to start
        // GuideActivity.
        assertTrue(startedBySplash().contains(GuideActivity.class.getName()));

        // The key is the prefix plus the current app version; a flag written under any other
        // version would not stop the guide.
        SystemContext.getInstance().getSettingPreferences().edit().putBoolean(
                SplashActivity.GUIDE_HAS_SHOWED_PREFIX + Config.getAppVersion(RuntimeEnvironment.getApplication()), true).apply();
        List<String> started = startedBySplash();
        assertTrue(started.contains(MainActivity.class.getName()));
        assertFalse(started.contains(GuideActivity.class.getName()));
    }

    @Test
    public void guideLeadsToTheMainTabsWhichShowTheServersHomeDataAndOpenEachTab() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Clicking iv_go leaves the guide, and follow returns the MainActivity the guide started.
        guide.findViewById(R.id.iv_go).performClick();
        final MainActivity main = follow(guide, MainActivity.class);
        final View root = main.getWindow().getDecorView();
        // the headline of the server stand-in's home data
        waitUntil(() -> visibleTexts(root).contains("玩家采访：从新手到大神"));

        // tabs and shown are paired by index, so clicking tabs[i] must leave shown[i] visible.
        // Home comes last, so the loop leaves the first tab and comes back to it.
        int[] tabs = {R.id.tv_game_tab_discover, R.id.tv_game_tab_toolbox, R.id.tv_game_tab_me, R.id.tv_game_tab_home};
        Class<?>[] shown = {DiscoverFragment.class, NewToolboxFragment.class, PersonalCenterFragment.class, HomePageFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            waitUntil(() -> true);
            Fragment visible = null;
            for (Fragment f : main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
                if (f.isVisible()) {
                    visible = f;
                }
            }
            assertEquals(shown[i], visible.getClass());
        }
    }

    /** A shared news link opens the article in the app. */
    @Test
    public void sharedNewsLinkOpensTheArticle() {
        // The link carries id 3001, but the test checks only that NewsWebActivity is started, not
        // which article it shows.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("tysite://news?id=3001"));
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        waitUntil(() -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(
                    com.netease.pangu.tysite.web.NewsWebActivity.class.getName());
        });
    }

    /** A shared role card opened at a start with a saved account shows the role's page once that login is done. */
    @Test
    public void sharedIdCardLinkOpensTheRolesPageAfterTheStartUpLogin() {
        AppTestSupport.login();
        LoginInfo.getInstance().setUrsCookie(null); // a new start: the account is saved, the session is not
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("tysite://idcard?gbId=2003"));
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        waitUntil(() -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(PersonalPageActivity.class.getName());
        });
    }
}
