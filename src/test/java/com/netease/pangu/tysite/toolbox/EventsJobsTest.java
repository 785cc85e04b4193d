/*
 * Tests the events screen under Robolectric against the server the tests start, with the user
 * logged out before each test. tapJoin finds an event's row by its title, presses that row's join
 * button and returns the class name of the next started activity; the first test uses it for an
 * event with a web page and one with news. The second test taps the push bar logged out, expecting
 * the login screen, then logs in and taps again, expecting the success dialog and a hidden bar.
 */
package com.netease.pangu.tysite.toolbox;

import static com.netease.pangu.tysite.AppTestSupport.findText;
import static com.netease.pangu.tysite.AppTestSupport.waitForText;
import static com.netease.pangu.tysite.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AdapterView;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.web.NewsWebActivity;
import com.netease.pangu.tysite.web.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The events centre opens an event's page or news; the event-push bar needs a login and turns push on. */
@RunWith(RobolectricTestRunner.class)
public class EventsJobsTest {
    @Before
    public void setUp() {
        AppTestSupport.startServer();
        // Starting logged out sends the first tap on the push bar to the login screen.
        LoginInfo.getInstance().deleteUserInfo();
    }

    private static String tapJoin(EventsActivity screen, String title) {
        waitForText(screen, title);
        View row = findText(screen.getWindow().getDecorView(), title);
        // Climbs from the title text to the AdapterView's direct child, the row, so the join
        // button found belongs to that event and not another row.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.iv_btn_join).performClick();
        // getNextStartedActivity takes the activity off Robolectric's queue, so each call reports
        // the start caused by its own tap.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eventOpensItsWebPageOrItsNews() {
        EventsActivity screen = Robolectric.buildActivity(EventsActivity.class).setup().get();
        assertEquals(WebActivity.class.getName(), tapJoin(screen, "雪夜灯会"));
        assertEquals(NewsWebActivity.class.getName(), tapJoin(screen, "新版本资讯"));
    }

    @Test
    public void pushBarAsksForLoginThenTurnsPushOn() {
        EventsActivity screen = Robolectric.buildActivity(EventsActivity.class).setup().get();
        View tips = screen.findViewById(R.id.vg_tips);
        tips.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        AppTestSupport.login();
        // The same bar view is tapped again after login, now asking the server to turn push on.
        tips.performClick();
        String done = screen.getString(R.string.event_open_notify_success);
        // Polls the latest dialog's visible texts, since the success dialog only appears once the
        // server answers.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && AppTestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(done));
        // The bar is hidden once push is on.
        assertEquals(View.GONE, tips.getVisibility());
    }
}
