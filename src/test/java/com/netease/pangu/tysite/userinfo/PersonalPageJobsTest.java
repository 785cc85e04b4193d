package com.netease.pangu.tysite.userinfo;

import static com.netease.pangu.tysite.AppTestSupport.follow;
import static com.netease.pangu.tysite.AppTestSupport.visibleTexts;
import static com.netease.pangu.tysite.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.common.view.TabViewHead;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.yukaxiu.FriendActionsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pages of people: my page (ME-PAGE), life album (ME-ALBUM), recent visitors (ME-RECENT), friends' news (ME-FRIENDNEWS). */
@RunWith(RobolectricTestRunner.class)
public class PersonalPageJobsTest {
    @Before
    public void setUp() {
        AppTestSupport.startServer();
        LoginInfo.getInstance().deleteUserInfo();
    }

    @Test
    public void myPageShowsProfileAndRole() {
        MainActivity main = MeTab.open();
        main.findViewById(R.id.item_personal_page).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        PersonalPageActivity page = follow(main, PersonalPageActivity.class);
        assertEquals("云中客", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("一起玩天谕", ((TextView) page.findViewById(R.id.tv_sign)).getText().toString());
        assertEquals("云中客", ((TextView) page.findViewById(R.id.tv_role_name)).getText().toString());
        // my voice introduction, read from the page's appVoice
        assertEquals(View.VISIBLE, page.findViewById(R.id.vg_voice_area).getVisibility());
        assertEquals("5\"", ((TextView) page.findViewById(R.id.tv_voice_duration)).getText().toString());
        page.findViewById(R.id.vg_gouda).performClick();
        assertEquals("不能撩自己哦~", AppTestSupport.lastToast());
    }

    @Test
    public void lifeAlbumShowsMyPhotos() {
        MainActivity main = MeTab.open();
        main.findViewById(R.id.item_user_photo).performClick();
        UserAlbumActivity album = follow(main, UserAlbumActivity.class);
        waitUntil(() -> album.getAdapter().getItemCount() == 1);
    }

    @Test
    public void recentVisitorsShowFriends() {
        MainActivity main = MeTab.open();
        main.findViewById(R.id.item_recent_browsers).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        RecentConcernActivity recent = follow(main, RecentConcernActivity.class);
        waitUntil(() -> visibleTexts(recent.getWindow().getDecorView()).toString().contains("青鸾, 天谕一服, 玉虚, 62级"));
    }

    /** Touches the tab showing the text, as a finger does (these tabs answer touches, not clicks). */
    private static void touchTab(View root, String text) {
        View tab = AppTestSupport.findText(root, text);
        while (!(tab.getParent() instanceof TabViewHead)) {
            tab = (View) tab.getParent();
        }
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        }
    }

    @Test
    public void friendNewsOpensWithItsTabs() {
        MainActivity main = MeTab.open();
        main.findViewById(R.id.item_friend_actions).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        FriendActionsActivity news = follow(main, FriendActionsActivity.class);
        touchTab(news.getWindow().getDecorView(), "大事记");
        assertTrue(visibleTexts(news.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("谕咖秀", "大事记", "谕霸说")));
        // my friend's life events, not my own
        AppTestSupport.waitForText(news, "青鸾达到了62级");
        assertFalse(visibleTexts(news.getWindow().getDecorView()).contains("云中客达到了60级"));
    }
}
