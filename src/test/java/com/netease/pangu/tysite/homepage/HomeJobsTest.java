/*
 * Drives the home screen of MainActivity under Robolectric against a test server that is restarted
 * before each test, with any saved session cleared first. Each test gets its activity from home(),
 * which waits for a known feed item so that later checks see loaded data. The tests check three
 * things: the headline opens its article by id, the points entry asks for login or a bound phone
 * first, and the player strip follows login state after a pull-to-refresh. pull() fakes that
 * gesture with raw touch events and then ends the spinner's animation by reflection.
 */
package com.netease.pangu.tysite.homepage;

import static com.netease.pangu.tysite.AppTestSupport.visibleTexts;
import static com.netease.pangu.tysite.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.login.GetVerCodeActivity;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.web.NewsWebActivity;
import com.netease.pangu.tysite.web.ToolboxWebActivity;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Before
    public void setUp() {
        // Restarting the server and clearing the session means every test begins logged out with
        // the server's seeded data, whatever earlier tests logged in.
        AppTestSupport.startServer();
        LoginInfo.getInstance().deleteUserInfo();
    }

    private MainActivity home() {
        // setup() takes the activity through create, start and resume, but the feed arrives
        // asynchronously, hence the wait for a known item.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.waitForText(main, "光刃职业输出手法详解");
        return main;
    }

    @Test
    public void homeShowsFeedAndHeadlineOpensArticle() {
        MainActivity main = home();
        // The headline is the newest article, so this pins how the screen picks it out of the
        // feed.
        assertEquals("玩家采访：从新手到大神", ((TextView) main.findViewById(R.id.tv_headline)).getText().toString()); // the newest
        main.findViewById(R.id.vg_headline_new).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsWebActivity.class.getName(), next.getComponent().getClassName());
        // The extra falls back to 0, so a missing id fails this comparison instead of passing
        // unnoticed.
        assertEquals(3012L, next.getLongExtra("news_id_tag", 0)); // its link carries tyid=3012
        AppTestSupport.waitForText(main, "你最喜欢哪个职业？"); // the forum strip
        AppTestSupport.waitForText(main, "12人已参与");
    }

    @Test
    public void yupiaoAsksForLoginThenOpensPointsPage() {
        MainActivity main = home();
        main.findViewById(R.id.iv_yupiao_enter).performClick();
        // The dialog shows because nobody is logged in; its button leads to the login screen that
        // the test then follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
        LoginActivity login = AppTestSupport.follow(main, LoginActivity.class);
        ((TextView) login.findViewById(R.id.login_username)).setText("tester@163.com");
        ((TextView) login.findViewById(R.id.login_psw)).setText("123456");
        login.findViewById(R.id.iv_login).performClick();
        // Login finishes asynchronously, and the points page is started from main only once the
        // session exists, so the test polls rather than reading the intent at once.
        AppTestSupport.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ToolboxWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://hd.app.example/m/newpoints", next.getStringExtra("url"));
    }

    @Test
    public void yupiaoWithoutBoundPhoneAsksForPhone() {
        // This account has no bound phone, so the dialog's button leads to the code request screen
        // instead of the points page.
        AppTestSupport.login("friend@163.com", "654321");
        MainActivity main = home();
        main.findViewById(R.id.iv_yupiao_enter).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
        assertEquals(GetVerCodeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playersShowAgainAfterLogoutAndPull() throws ReflectiveOperationException {
        AppTestSupport.login(); // the list leaves out my own 云中客: 2 of the 3 shown
        MainActivity main = home();
        View players = main.findViewById(R.id.vg_player);
        // Waiting for both names makes sure the list has loaded, so the absence check on the next
        // line means something.
        waitUntil(() -> visibleTexts(players).containsAll(Arrays.asList("青鸾", "青鸾小号")));
        assertFalse(visibleTexts(players).contains("云中客"));
        LoginInfo.getInstance().deleteUserInfo(); // logged out
        // Clearing the session does not reload the strip on its own; the pull triggers the fetch
        // that brings the list back whole.
        pull(main.findViewById(R.id.swipe_layout));
        waitUntil(() -> visibleTexts(players).containsAll(Arrays.asList("青鸾", "青鸾小号", "云中客")));
    }

    /**
     * A finger's pull down from the top of the page. The layout calls its refresh listener when its spinner's
     * animation ends in a drawn frame; Robolectric draws none, so the test ends it.
     */
    private static void pull(View view) throws ReflectiveOperationException {
        // All events share one down time, as a single gesture needs, while event times step by 20
        // ms.
        long t = SystemClock.uptimeMillis();
        // A long downward drag: down at y 10, two moves, then up at y 800.
        int[] ys = {10, 60, 400, 800};
        for (int i = 0; i < ys.length; i++) {
            // The first event is DOWN, the last (i = 3) is UP, the two between are MOVE; x stays
            // at 100.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // The spinner is matched by its simple class name rather than by type.
        View spinner = AppTestSupport.find(view, v -> v.getClass().getSimpleName().equals("CircleImageView"));
        Method end = spinner.getClass().getMethod("onAnimationEnd");
        // A public method of a class not accessible from this package can't be invoked
        // reflectively without setAccessible.
        end.setAccessible(true);
        end.invoke(spinner);
    }
}
