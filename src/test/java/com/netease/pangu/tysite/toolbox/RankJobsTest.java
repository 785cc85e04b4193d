/*
 * Drives the combat-score ranking screen against the stub server that setUp starts. Each test
 * builds a fresh NewRankActivity and waits for the default server's top role to appear. One test
 * taps that role's row and checks that a WebActivity is started. The other opens the school filter
 * popup, picks one school, and checks that the list reloads without that role.
 */
package com.netease.pangu.tysite.toolbox;

import static com.netease.pangu.tysite.AppTestSupport.clickText;
import static com.netease.pangu.tysite.AppTestSupport.findText;
import static com.netease.pangu.tysite.AppTestSupport.waitForText;
import static com.netease.pangu.tysite.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.web.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ranking list by combat score, a ranked player's visit page, the school filter. */
@RunWith(RobolectricTestRunner.class)
public class RankJobsTest {
    private NewRankActivity screen;
    /**
     * The decor view is the root that the text lookups and clicks below search.
     */
    private View root;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        // setup() takes the activity through create, start and resume, so its list request has
        // already gone out when waitForText starts polling.
        screen = Robolectric.buildActivity(NewRankActivity.class).setup().get();
        root = screen.getWindow().getDecorView();
        // the default server 天谕二服: its roles, best combat score first
        waitForText(screen, "青鸾小号");
    }

    @Test
    public void rankListOpensARankedPlayersVisitPage() {
        clickText(root, "青鸾小号");
        assertEquals(WebActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void schoolFilterKeepsOnlyThatSchool() {
        // The school selector is driven by a bare ACTION_UP touch at (0,0) dispatched straight to
        // the view, not by performClick.
        root.findViewById(R.id.vg_select_school).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The filter is shown as a PopupWindow, which Robolectric records on the application
        // shadow; the latest one is the popup just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        waitUntil(() -> findText(popup.getContentView(), "玉虚") != null);
        clickText(popup.getContentView(), "玉虚");
        // Waiting for the top role to vanish first makes the next wait see the filtered list,
        // since the unfiltered list also contains "小号".
        waitUntil(() -> findText(root, "青鸾小号") == null);
        waitForText(screen, "小号");
    }
}
