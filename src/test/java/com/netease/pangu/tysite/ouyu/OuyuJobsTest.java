package com.netease.pangu.tysite.ouyu;

import static com.netease.pangu.tysite.AppTestSupport.clickText;
import static com.netease.pangu.tysite.AppTestSupport.findText;
import static com.netease.pangu.tysite.AppTestSupport.follow;
import static com.netease.pangu.tysite.AppTestSupport.lastToast;
import static com.netease.pangu.tysite.AppTestSupport.waitForText;
import static com.netease.pangu.tysite.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.tuple.TwoTuple;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.ouyu.service.OuyuService;
import com.netease.pangu.tysite.utils.LocationUtils;
import com.netease.pangu.tysite.utils.ServerRedirectInterceptor;
import com.netease.pangu.tysite.web.ToolboxWebActivity;
import com.netease.pangu.tysite.yecha.YechaActivity;
import com.netease.pangu.tysite.yecha.YechaVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Scanner;

/** The nearby list and the 夜叉 hunt, from the discover tab's 偶遇 entry with a location from the system. */
@RunWith(RobolectricTestRunner.class)
public class OuyuJobsTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The system reports this fix, as a GPS would, to the location service that the app holds. */
    private static void locate(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(LocationUtils.getLocationManager()).simulateLocation(fix);
    }

    /** 发现 → 偶遇 → 附近 → start: the nearby list. */
    private static MainActivity nearby() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.openDiscover(main);
        clickText(main.getWindow().getDecorView(), "偶遇");
        waitForText(main, "附近");
        View tab = findText(main.getWindow().getDecorView(), "附近");
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0)); // the tab acts on the touch
        View start = main.findViewById(R.id.iv_start_ouyu);
        waitUntil(start::isShown);
        start.performClick();
        return main;
    }

    @Test
    public void nearbyShowsComputedDistancesAndTheFirstShareEarnsPointsOnce() {
        locate(30.2735, 120.15); // 0.0035° of latitude north of the seeded player
        MainActivity main = nearby();
        waitForText(main, "390m");
        assertEquals("+5点谕票", lastToast());

        // clear the location, move and share again: a new distance, no more points
        main.findViewById(R.id.iv_clear_location).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitUntil(() -> "已清除！".equals(lastToast()));
        locate(30.28, 120.15);
        View start = main.findViewById(R.id.iv_start_ouyu);
        waitUntil(start::isShown);
        start.performClick();
        waitForText(main, "1.1km");
        assertEquals("已清除！", lastToast());
    }

    @Test
    public void huntRunsFromTheEntryToTheClaimedGift() throws Exception {
        double lat = 30.2735, lng = 120.15;
        locate(lat, lng);
        MainActivity main = nearby();
        View entry = main.findViewById(R.id.vg_yecha);
        waitUntil(entry::isShown); // a hunt is open
        entry.performClick();
        YechaActivity hunt = follow(main, YechaActivity.class);
        View root = hunt.getWindow().getDecorView();
        waitForText(hunt, "寻找附近的夜叉");
        // the screen takes its first fix 5 s (of real time: a Timer) after it opens; the search ends at a turn of
        // the compass once a fix is there, and under Robolectric the endless compass turns only once
        Thread.sleep(5500);
        clickText(root, "开始搜索");
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitUntil(() -> ((TextView) hunt.findViewById(R.id.tv_distance_tips)).getText().toString().startsWith("距你"));
        TextView tips = hunt.findViewById(R.id.tv_distance_tips);
        int distance = Integer.parseInt(tips.getText().toString().replaceAll("\\D", ""));
        assertTrue(distance + "m", distance >= 300 && distance <= 500);

        // walk toward the target as the map shows it, until it is found
        for (int leg = 0; leg < 3 && findText(root, "发现夜叉") == null; leg++) {
            View my = hunt.findViewById(R.id.iv_my), dest = hunt.findViewById(R.id.iv_dest);
            double dx = dest.getLeft() + dest.getWidth() / 2.0 - my.getLeft() - my.getWidth() / 2.0;
            double dy = dest.getTop() + dest.getHeight() / 2.0 - my.getTop() - my.getHeight() / 2.0;
            double meters = Integer.parseInt(tips.getText().toString().replaceAll("\\D", ""));
            TwoTuple<Double, Double> next = LocationUtils.getGPSLocation(lng, lat, meters, Math.toDegrees(Math.atan2(dx, -dy)));
            lng = next.first;
            lat = next.second;
            locate(lat, lng);
            String before = tips.getText().toString();
            waitUntil(() -> findText(root, "发现夜叉") != null || !before.equals(tips.getText().toString()));
        }
        waitForText(hunt, "发现夜叉");
        clickText(root, "前往");
        waitUntil(() -> shadowOf(hunt).peekNextStartedActivity() != null);
        YechaVideoActivity video = follow(hunt, YechaVideoActivity.class);
        VideoView player = video.findViewById(R.id.videoView);
        assertTrue(shadowOf(player).getVideoURIString().endsWith(".mp4"));
        shadowOf(player).getOnCompletionListener().onCompletion(null); // the video plays to its end

        ToolboxWebActivity gift = follow(video, ToolboxWebActivity.class);
        String page = shadowOf((WebView) gift.findViewById(R.id.tyWebView)).getLastLoadedUrl();
        try (Scanner in = new Scanner(new URL(ServerRedirectInterceptor.redirect(page)).openStream(), "UTF-8")) {
            assertTrue(in.useDelimiter("\\A").next().contains("已领取夜叉礼包")); // the page, as the web view loads it
        }
        assertEquals(Integer.valueOf(3), OuyuService.getInstance().getList(-1, -1).four); // claimed, in the stand-in's state
    }
}
