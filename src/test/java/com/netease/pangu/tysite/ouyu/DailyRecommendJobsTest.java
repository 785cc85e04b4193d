/*
 * A Robolectric test of the daily recommendation panel under discover and 偶遇. A logged-in user
 * opens it, and the panel must list another player with an age and zodiac line, without the user's
 * own role. setUp starts the server and clears stored user info; the test then logs in again. find
 * locates the panel by a depth-first search, so the text checks look only inside it.
 */
package com.netease.pangu.tysite.ouyu;

import static com.netease.pangu.tysite.AppTestSupport.visibleTexts;
import static com.netease.pangu.tysite.AppTestSupport.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.ouyu.view.ViewDailyRecommend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 发现 → 偶遇 → 每日推荐. */
@RunWith(RobolectricTestRunner.class)
public class DailyRecommendJobsTest {
    @Before
    public void setUp() {
        AppTestSupport.startServer();
        // Drops any login kept from an earlier test, so the login below starts from a clean state.
        LoginInfo.getInstance().deleteUserInfo();
    }

    @Test
    public void dailyRecommendShowsTodaysPlayersWithoutMe() {
        AppTestSupport.login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.openDiscover(main);
        // Waiting on the first tab's text makes sure discover has loaded before the 偶遇 tab is
        // tapped.
        AppTestSupport.waitForText(main, "晒出你的冬日截图（剩余29天）详情>>"); // the first tab, 谕咖秀
        AppTestSupport.clickText(main.getWindow().getDecorView(), "偶遇");
        View daily = find(main.getWindow().getDecorView());
        waitUntil(() -> visibleTexts(daily).contains("青鸾"));
        // The assertion message prints every visible text, so a failure shows what the panel held.
        assertTrue(visibleTexts(daily).toString(), visibleTexts(daily).toString().contains("岁 水瓶座 苏州")); // the age from the birthday
        // 云中客 is the logged-in account's own role, so it must not be recommended.
        assertFalse(visibleTexts(daily).contains("云中客"));
    }

    /**
     * Depth-first search in child order that returns the first ViewDailyRecommend, or null when
     * none is under root; a view that is not a group ends the loop at once.
     */
    private static View find(View root) {
        if (root instanceof ViewDailyRecommend) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
