package com.netease.pangu.tysite.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.common.VideoActivity;
import com.netease.pangu.tysite.constant.MenuType;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.news.model.NewsInfo;
import com.netease.pangu.tysite.web.NewsWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The animation screen: news, episodes, welfare page. */
@RunWith(RobolectricTestRunner.class)
public class ComicJobsTest {

    @Before
    public void setUp() {
        // Fresh server data and no session, so the welfare page starts without a cookie and the
        // episode list comes from the seeded data.
        AppTestSupport.startLoggedOut();
    }

    /**
     * The tab is passed as an offset from MenuType.Information's ordinal: 0 is the news tab, 1 the
     * episodes, 2 the welfare page; with an ordinal of 5, tab 2 sends 7.
     */
    private static ActivityController<ComicActivity> comic(int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicActivity.class)
                .putExtra("key_to_special_page", MenuType.Information.ordinal() + tab);
        // setup() takes the activity through create, start and resume, so the screen is loaded
        // when it returns.
        return Robolectric.buildActivity(ComicActivity.class, intent).setup();
    }

    private static void waitFor(ComicActivity a, String text) {
        // On a time-out, the failure lists the texts the screen shows instead.
        AppTestSupport.waitForText(a, text);
    }

    @Test
    public void animationNewsOpensArticle() {
        ComicActivity screen = comic(0).get();
        waitFor(screen, "冬季活动：雪夜灯会开启");
        // A tap on the title goes to the list row holding it, as an item click.
        AppTestSupport.clickText(screen.getWindow().getDecorView(), "冬季活动：雪夜灯会开启");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewsWebActivity.class.getName(), next.getComponent().getClassName());
        // The row carries the seeded article, id 3002, to the web screen as a serializable
        // NewsInfo.
        assertEquals("3002", ((NewsInfo) next.getSerializableExtra("news_info_tag")).getNewsId());
    }

    private static ComicActivity episodes() {
        // Waits for the seeded episode ep1 before tapping its thumbnail; the caller checks what
        // the tap leads to.
        ComicActivity screen = comic(1).get();
        waitFor(screen, "ep1");
        screen.findViewById(R.id.videoThumbnail).performClick();
        return screen;
    }

    @Test
    public void episodeOnMobileDataPlaysAfterConfirm() {
        // Without a Wi-Fi network set, this test expects the tap to ask first through a dialog.
        ComicActivity screen = episodes();
        // the dialog's left button plays on, the right one cancels
        android.widget.Button play = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(screen.getString(R.string.go_on_play), play.getText().toString());
        play.performClick();
        // Idling the main looper lets the posted work after the button tap run, so the started
        // activity is recorded before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").endsWith("/file/ep1.mp4"));
    }

    @Test
    public void episodeOnWifiPlaysAtOnce() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is set before the screen opens, so the thumbnail tap starts
        // the video with no dialog.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ComicActivity screen = episodes();
        assertEquals(VideoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void swipeAcrossTheTitleBarAwayFromTheEdgeLeavesThePageInPlace() {
        ComicActivity screen = comic(0).get();
        View decor = screen.getWindow().getDecorView();
        // The title bar's position in the window; the touch points below are offsets from it.
        int[] at = new int[2];
        screen.findViewById(R.id.vg_action_bar).getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // The swipe runs 180 px to the right at height 24 within the bar.
        int[] xs = {52, 112, 172, 232}; // right of the back button, left of the tab heads
        for (int i = 0; i < xs.length; i++) {
            // The first point is DOWN, the last UP and the two between are MOVEs, 20 ms apart (0,
            // 20, 40, 60 ms).
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, at[0] + xs[i], at[1] + 24, 0));
        }
        // A decor scrolled to 0 means the swipe did not drag the page sideways.
        assertEquals(0, decor.getScrollX());
    }

    @Test
    public void welfarePageCarriesLoginCookieAndReloadsWhenItChanges() {
        // The controller is kept so the screen can be paused and resumed after the login.
        ActivityController<ComicActivity> controller = comic(2);
        WebView web = webView(controller.get().findViewById(R.id.webInfo));
        // Logged out, the cookie shows up in the URL as the text null.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/m/fab1/?tycredidential=null"));
        AppTestSupport.login();
        // Coming back to the screen after the login is what reloads the page with the new cookie.
        controller.pause().resume();
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("tycredidential=" + LoginInfo.getInstance().getUrsCookie()));
    }

    /**
     * Depth-first search for the first WebView under the view, the view itself included, since
     * webInfo may be a container around the web view.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
