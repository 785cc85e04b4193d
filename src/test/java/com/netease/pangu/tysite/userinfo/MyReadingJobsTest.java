/*
 * Drives the "my reading" screens end to end: favourites and tag subscriptions are added first
 * through NewsInfoService. Then the matching entry is clicked on the ME tab, and the test checks
 * that the added item appears and opens as an article. Each test reaches the ME tab through
 * MeTab.open(). The list steps rely on tapRow, which finds a row by its visible text and clicks it
 * through the ListView rather than the row view. Every test starts from
 * AppTestSupport.startServer() with the stored user info deleted.
 */
package com.netease.pangu.tysite.userinfo;

import static com.netease.pangu.tysite.AppTestSupport.follow;
import static com.netease.pangu.tysite.AppTestSupport.visibleTexts;
import static com.netease.pangu.tysite.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.news.MySubscribeActivity;
import com.netease.pangu.tysite.news.service.NewsInfoService;
import com.netease.pangu.tysite.web.NewsWebActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My reading: collected news, subscribed tags. */
@RunWith(RobolectricTestRunner.class)
public class MyReadingJobsTest {
    @Before
    public void setUp() {
        AppTestSupport.startServer();
        // The user info is deleted before each test, so no login or favourite is left over from an
        // earlier test.
        LoginInfo.getInstance().deleteUserInfo();
    }

    /** Taps the list row that shows the text, as a user would. */
    static void tapRow(Activity activity, String text) {
        // Takes the first ListView under the activity's decor view, so a screen with several lists
        // is searched only in that one.
        ListView list = (ListView) AppTestSupport.find(activity.getWindow().getDecorView(), ListView.class::isInstance);
        // Only rows that currently have a view are checked, so the text must be on a row that is
        // on screen, not one scrolled away.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (visibleTexts(row).contains(text)) {
                // The child index is not the adapter position once the list has scrolled, so the
                // position is read back from the row view before the click.
                int pos = list.getPositionForView(row);
                list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                return;
            }
        }
        // The message carries every text the list shows, so a failed lookup shows what was on
        // screen instead.
        throw new AssertionError("no row " + text + " in " + visibleTexts(list));
    }


    @Test
    public void collectedNewsIsListedAndOpens() {
        MainActivity main = MeTab.open();
        // A resCode of 0 is taken as success; the favourite is added before the screen opens, so
        // the first load already contains it.
        assertEquals(0, NewsInfoService.getInstance().addUserCollection("3002").resCode);
        main.findViewById(R.id.item_collection).performClick();
        MyCollectionActivity mine = follow(main, MyCollectionActivity.class);
        // The list loads after the activity starts, so the test waits for the title before tapping
        // it.
        waitUntil(() -> visibleTexts(mine.getWindow().getDecorView()).contains("冬季活动：雪夜灯会开启"));
        tapRow(mine, "冬季活动：雪夜灯会开启");
        follow(mine, NewsWebActivity.class);
    }

    @Test
    public void noCollectionShowsTips() {
        MainActivity main = MeTab.open();
        main.findViewById(R.id.item_collection).performClick();
        MyCollectionActivity mine = follow(main, MyCollectionActivity.class);
        String tips = mine.getString(R.string.nothing_tips_collection);
        // With no favourite added, the empty-state string from resources must appear instead of a
        // row.
        waitUntil(() -> visibleTexts(mine.getWindow().getDecorView()).contains(tips));
    }

    @Test
    public void subscribedTagNewsIsListed() {
        MainActivity main = MeTab.open();
        // The tag subscription is made before the subscribe screen opens; an article under that
        // tag must then be listed.
        assertEquals(0, NewsInfoService.getInstance().addNewsTagSubscribe("治疗").resCode);
        main.findViewById(R.id.item_subscribe).performClick();
        MySubscribeActivity mine = follow(main, MySubscribeActivity.class);
        waitUntil(() -> visibleTexts(mine.getWindow().getDecorView()).contains("玉虚治疗技能搭配推荐"));
        tapRow(mine, "玉虚治疗技能搭配推荐");
        follow(mine, NewsWebActivity.class);
    }
}
