package com.netease.pangu.tysite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.ActionMenuView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.pangu.tysite.base.BaseFragment;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.role.presenter.RoleEquipPresenter;
import com.netease.pangu.tysite.role.view.ViewRoleFriends;
import com.netease.pangu.tysite.role.view.ViewRolePhoto;
import com.netease.pangu.tysite.share.weibo.WBShareHelper;
import com.netease.pangu.tysite.share.weixin.WXShareHelper;
import com.netease.pangu.tysite.userinfo.RecentFriendsFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import server.StubServer;

import butterknife.internal.DebouncingOnClickListener;

/** Test support: the server stand-in, waiting for background work, following started activities. */
public final class AppTestSupport {
    private static StubServer server;
    private static ExecutorService lastTestsExecutor;

    private AppTestSupport() {
    }

    /** Starts a fresh server stand-in (seeded anew from its data file) and points the app at it. */
    public static synchronized StubServer startServer() {
        try {
            if (server != null) {
                server.stop();
            }
            // The last test's background tasks (its app's executor) end and deliver their results now, not amid this
            // test, where they would act on the shared caches (e.g. the calendar's subscriptions) under its login
            if (lastTestsExecutor != null && lastTestsExecutor != SystemContext.getInstance().getExecutor()) {
                lastTestsExecutor.shutdown();
                lastTestsExecutor.awaitTermination(10, TimeUnit.SECONDS);
                try {
                    shadowOf(Looper.getMainLooper()).idle();
                } catch (RuntimeException gone) {
                    // a result for a screen of the last test's app, whose context is gone
                }
            }
            lastTestsExecutor = (ExecutorService) SystemContext.getInstance().getExecutor();
            server = StubServer.start(0);
            System.setProperty("tysite.server", server.baseUrl());
            // Robolectric keeps static fields from test to test, where a process would start anew: ButterKnife's
            // click guard (its re-enabling post dies with the last test's looper), the WeChat and Weibo helpers (they hold
            // the last test's application), the screen size the app keeps from its first read, the fragment
            // registry (the tabs of earlier tests' screens would act on this test's tab choices, e.g. fetch the config)
            // and the role lists' buffers (an album would show an earlier test's photos while its own fetch is under
            // way, and that fetch's answer, coming in amid a delete, put the deleted photos back), and the equipment
            // presenter's running flag (a preview fetch whose answer died with the last test's looper stops all later ones)
            set(DebouncingOnClickListener.class, null, "enabled", true);
            set(WXShareHelper.class, null, "mWXsharehelper", null);
            set(WBShareHelper.class, null, "mWBSharehelper", null);
            set(SystemContext.class, SystemContext.getInstance(), "mDisplayMetric", null);
            set(BaseFragment.class, null, "mListFragments", new ArrayList<BaseFragment>());
            set(ViewRolePhoto.class, null, "mPhotosBuffer", new HashMap<>());
            set(ViewRoleFriends.class, null, "mFriendsBuffer", new HashMap<>());
            set(RecentFriendsFragment.class, null, "mFriendsBuffer", new HashMap<>());
            set(RoleEquipPresenter.class, RoleEquipPresenter.Companion.getInstance(), "previewTaskIsRunning", false);
            return server;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Ends this test's background tasks and delivers their results while its app still stands (a splash's boot image
     * coming in after the test would reach the next test's start-up, with this app's context gone).
     */
    public static void finishBackgroundWork() throws InterruptedException {
        ExecutorService executor = (ExecutorService) SystemContext.getInstance().getExecutor();
        executor.shutdown();
        executor.awaitTermination(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A fresh server stand-in, nobody logged in, the main screen's start-up login over. */
    public static void startLoggedOut() {
        startServer();
        LoginInfo.getInstance().deleteUserInfo();
        SystemEnvirment.setIsInitLogining(false);
    }

    private static void set(Class<?> type, Object owner, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /**
     * Lets time pass on the main looper (50 ms a step, so delayed posts run) while background threads work,
     * until the condition holds (10 s of real time at most).
     */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception ignored) {
                // not yet
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activity that {@code from} started last, as the system would, and returns it. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Opens the main screen's 发现 tab and waits until the config that the tab fetches on opening is applied: that
     * rebuilds the tabs, the pager back on the first one, and the screen's 玉吧说 page loads the server's page.
     */
    public static void openDiscover(Activity main) {
        main.findViewById(R.id.tv_game_tab_discover).performClick();
        View root = main.getWindow().getDecorView();
        waitUntil(() -> find(root, v -> v instanceof WebView
                && String.valueOf(shadowOf((WebView) v).getLastLoadedUrl()).startsWith(server.baseUrl() + "/page/yubashuo")) != null);
    }

    /**
     * Logs in through the app's own form: LoginActivity with the given account and password, the login button,
     * then waits for the session (LoginInfo) to be set. Returns the login screen, finished on success.
     */
    public static LoginActivity login(String user, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        ((TextView) activity.findViewById(R.id.login_username)).setText(user);
        ((TextView) activity.findViewById(R.id.login_psw)).setText(password);
        activity.findViewById(R.id.iv_login).performClick();
        waitUntil(() -> user.equals(LoginInfo.getInstance().getLoginURS()) && activity.isFinishing());
        return activity;
    }

    /** Logs in the seeded account tester@163.com. */
    public static LoginActivity login() {
        return login("tester@163.com", "123456");
    }

    /** The text of the last toast shown in this test (ToastUtil reuses one toast and sets its text view), or null. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        TextView text = (TextView) toast.getView().findViewById(R.id.tv_toast_content);
        return text == null ? ShadowToast.getTextOfLatestToast() : text.getText().toString();
    }

    /**
     * Taps what shows the text, as a user would: the list row holding it (an item click), else the nearest
     * clickable view around it.
     */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("nothing shows " + text, view);
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
        fail("nothing to tap around " + text);
    }

    /**
     * Taps the action-bar button with this label (shown as its text, or as its icon's title), or, when the bar
     * keeps its buttons in the overflow menu, opens that menu and taps the entry, as a user would.
     */
    public static void clickAction(Activity activity, String label) {
        View root = activity.getWindow().getDecorView();
        Predicate<View> action = v -> v instanceof ActionMenuItemView && v.getVisibility() == View.VISIBLE
                && label.equals(String.valueOf(((ActionMenuItemView) v).getItemData().getTitle()));
        Predicate<View> overflow = v -> v.getLayoutParams() instanceof ActionMenuView.LayoutParams
                && ((ActionMenuView.LayoutParams) v.getLayoutParams()).isOverflowButton;
        waitUntil(() -> find(root, action) != null || find(root, overflow) != null);
        if (find(root, action) != null) {
            find(root, action).performClick();
            return;
        }
        find(root, overflow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), label);
    }

    /** The first view under root (root included) that matches, or null. */
    public static View find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the screen shows the text; on time-out the failure names what the screen shows instead. */
    public static void waitForText(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        try {
            waitUntil(() -> findText(root, text) != null);
        } catch (AssertionError e) {
            throw new AssertionError("\"" + text + "\" not shown; the screen shows " + visibleTexts(root));
        }
    }

    /** The first visible TextView under root showing exactly this text, or null. */
    public static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()).trim())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the visible TextViews (buttons and edits too) under a view, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
