/*
 * Tests the activity calendar in GameActivitesActivity against server data read from
 * stubs/server/data.json and rewritten for each test. startWith moves the first activity to start
 * an hour from now, applies a test's change, writes the result to a temp file and points the
 * property tysite.server.data at it while startLoggedOut runs. row polls the window for a list row
 * whose title ends with 】 and the activity name. The tests open an activity's details, list odd
 * tag and type data, and set reminders.
 */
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

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The activity calendar and its reminders. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {

    @Before
    public void setUp() throws Exception {
        // Starts with unchanged data; a test that needs other data calls startWith again.
        startWith(data -> { });
    }

    /**
     * Lets a lambda throw the checked exceptions of org.json, which java.util.function.Consumer
     * would not allow.
     */
    private interface DataChange {
        void apply(JSONObject data) throws Exception;
    }

    /**
     * Starts logged out, with the server stand-in's data changed. Today's 世界首领 (9201) starts an hour from now (past
     * midnight is still today's row), so that a reminder can be set for it at any time of day.
     */
    private static void startWith(DataChange change) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8"));
        Calendar now = Calendar.getInstance();
        // Minutes since midnight plus 60; at 14:30 this is 870 + 60 = 930, and at 23:30 it is
        // 1470, beyond 1440.
        int start = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + 60;
        data.getJSONArray("activities").getJSONObject(0).put("startMinute", start).put("endMinute", start + 60);
        change.apply(data);
        File file = File.createTempFile("data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        // The property is set only while the app starts, and finally clears it even if start-up
        // fails, so later runs read the default data.
        System.setProperty("tysite.server.data", file.getPath());
        try {
            AppTestSupport.startLoggedOut();
        } finally {
            System.clearProperty("tysite.server.data");
        }
    }

    /** The calendar row of today's activity with this name, once loaded. */
    private static View row(GameActivitesActivity screen, String name) {
        // A one-element array lets the lambda store the view it matched.
        View[] found = new View[1];
        // A match must be shown, sit directly in an AdapterView and have a tv_title ending in 】
        // plus the name.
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
    public void activityWithoutTagsOrWithFourTypesIsListed() throws Exception {
        // Empty tags and four types with level strings; the title then has nothing between the
        // brackets.
        startWith(data -> data.getJSONArray("activityDefinitions").getJSONObject(0).put("tags", new JSONArray())
                .put("types", new JSONArray("[1,2,3,4]")).put("typeLvs", new JSONObject("{'1':'50级','2':'40级','3':'30级','4':'20级'}")));
        GameActivitesActivity screen = Robolectric.buildActivity(GameActivitesActivity.class).setup().get();
        AppTestSupport.waitForText(screen, "【】世界首领");
    }

    @Test
    public void reminderForOneDayIsStored() {
        AppTestSupport.login();
        GameActivitesActivity screen = Robolectric.buildActivity(GameActivitesActivity.class).setup().get();
        // ll_function_area opens the view_multisubscribe panel; 提前一天 is chosen and tv_ok confirms.
        row(screen, "世界首领").findViewById(R.id.ll_function_area).performClick();
        AppTestSupport.clickText(screen.findViewById(R.id.view_multisubscribe), "提前一天");
        screen.findViewById(R.id.view_multisubscribe).findViewById(R.id.tv_ok).performClick();
        // The test waits for any toast and then checks its text, so a wrong message fails as an
        // assertion rather than a time-out.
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
        // Confirming with nothing chosen must give the please-choose toast, which is checked at
        // once without waiting.
        screen.findViewById(R.id.view_multisubscribe).findViewById(R.id.tv_ok).performClick();
        assertEquals(screen.getString(R.string.tips_please_choose_remindtype), AppTestSupport.lastToast());
    }
}
