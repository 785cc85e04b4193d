package com.netease.pangu.tysite.gameactivites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.gameactivites.model.ActivityAll;
import com.netease.pangu.tysite.gameactivites.model.SubscribeAll;
import com.netease.pangu.tysite.web.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The activity calendar and its reminders. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {

    @Before
    public void setUp() {
        AppTestSupport.startLoggedOut();
    }

    /** The calendar row of today's activity with this name, once loaded. */
    private static View row(GameActivitesActivity screen, String name) {
        View[] found = new View[1];
        AppTestSupport.waitUntil(() -> (found[0] = AppTestSupport.find(screen.getWindow().getDecorView(), v -> v.isShown()
                && v.getParent() instanceof AdapterView && v.findViewById(R.id.tv_title) != null
                && ((TextView) v.findViewById(R.id.tv_title)).getText().toString().endsWith("】" + name))) != null);
        return found[0];
    }

    @Test
    public void calendarRowOpensActivityDetails() {
        GameActivitesActivity screen = Robolectric.buildActivity(GameActivitesActivity.class).setup().get();
        row(screen, "世界首领").findViewById(R.id.rl_content_area).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.toUri(0).contains("activity9101.html"));
    }

    @Test
    public void reminderForOneDayIsStored() {
        AppTestSupport.login();
        GameActivitesActivity screen = Robolectric.buildActivity(GameActivitesActivity.class).setup().get();
        row(screen, "世界首领").findViewById(R.id.ll_function_area).performClick();
        AppTestSupport.clickText(screen.findViewById(R.id.view_multisubscribe), "提前一天");
        screen.findViewById(R.id.view_multisubscribe).findViewById(R.id.tv_ok).performClick();
        AppTestSupport.waitUntil(() -> AppTestSupport.lastToast() != null);
        assertEquals("提醒设置成功!", AppTestSupport.lastToast());
        assertTrue(SubscribeAll.getInstance().getAllSubscribedActivities(
                ActivityAll.getInstance()).size() > 0);
    }

    @Test
    public void reminderPanelWantsAChoice() {
        AppTestSupport.login();
        GameActivitesActivity screen = Robolectric.buildActivity(GameActivitesActivity.class).setup().get();
        row(screen, "世界首领").findViewById(R.id.ll_function_area).performClick();
        screen.findViewById(R.id.view_multisubscribe).findViewById(R.id.tv_ok).performClick();
        assertEquals(screen.getString(R.string.tips_please_choose_remindtype), AppTestSupport.lastToast());
    }
}
