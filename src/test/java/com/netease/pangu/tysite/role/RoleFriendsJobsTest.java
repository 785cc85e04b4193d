/*
 * Robolectric tests of a role's friends list: opening a friend's page, the empty state with an
 * invitation, and the per-friend remind switches. The switches are checked after reopening, after
 * a new login and with the server stopped. Navigation and text helpers come from RoleJobsTest, and
 * setUp keeps the StubServer so that a test can stop it. The remind flow depends on order: the
 * remind setting must be checked before a row tap opens the panel. openFetchedFriends lets the
 * background fetch and the main looper settle, so the rows reflect the server and not the cached
 * copy.
 */
package com.netease.pangu.tysite.role;

import static com.netease.pangu.tysite.AppTestSupport.follow;
import static com.netease.pangu.tysite.AppTestSupport.waitUntil;
import static com.netease.pangu.tysite.role.RoleJobsTest.menu;
import static com.netease.pangu.tysite.role.RoleJobsTest.openMyRoles;
import static com.netease.pangu.tysite.role.RoleJobsTest.texts;
import static com.netease.pangu.tysite.role.RoleJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.role.service.RoleService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.ThreadPoolExecutor;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RoleFriendsJobsTest {
    /**
     * Kept so that remindChangeFailsWhenTheServerIsDown can stop the server partway through.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
        AppTestSupport.login();
    }

    private static RoleFriendsActivity openFriends() {
        RoleActivity role = openMyRoles();
        // Index 0 of the more menu is the friends entry.
        menu(role, 0); // 好友
        RoleFriendsActivity friends = follow(role, RoleFriendsActivity.class);
        waitUntil(() -> texts(friends).contains("青鸾"));
        return friends;
    }

    private static ListView list(Activity a) {
        // The pull-to-refresh wrapper holds the actual ListView, whose positions include its
        // header views.
        return ((PullToRefreshListView) a.findViewById(R.id.prlv_listview)).getRefreshableView();
    }

    private static int firstRow(ListView list) {
        // Headers come first, so with one header the first friend sits at position 1.
        return list.getHeaderViewsCount();
    }

    @Test
    public void friendsListOpensAFriendsPage() {
        RoleFriendsActivity friends = openFriends();
        ListView list = list(friends);
        // Passes the same number as child index and position, which matches while the list is at
        // its top.
        list.performItemClick(list.getChildAt(firstRow(list)), firstRow(list), 0);
        waitUntil(() -> shadowOf(friends).peekNextStartedActivity() != null);
        assertTrue(shadowOf(friends).getNextStartedActivity().getComponent().getClassName().endsWith("PersonalPageActivity"));
    }

    @Test
    public void roleWithoutFriendsShowsTheInvitation() {
        Activity host = RoleJobsTest.host();
        // Role 2002 has no friends, so the empty layout and the invite text must both show.
        RoleFriendsActivity.call(host, RoleService.getInstance().getRoleInfoByGbid("2002"));
        RoleFriendsActivity friends = follow(host, RoleFriendsActivity.class);
        waitUntil(() -> friends.findViewById(R.id.vg_nothing).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, friends.findViewById(R.id.tv_invite_friend).getVisibility());
    }

    /**
     * Checking the remind setting first puts the list in remind mode, so the row tap that follows
     * opens the remind panel rather than a page. Returns the panel's main switch.
     */
    private static Switch openRemindPanel(RoleFriendsActivity friends) {
        friends.findViewById(R.id.cbRemindSetting).performClick();
        assertTrue(((CheckBox) friends.findViewById(R.id.cbRemindSetting)).isChecked());
        ListView list = list(friends);
        list.performItemClick(list.getChildAt(firstRow(list)), firstRow(list), 0);
        return friends.findViewById(R.id.sw_remind_on);
    }

    /** Opens the friends list and waits for its fetch from the server (cached rows show first). */
    private static RoleFriendsActivity openFetchedFriends() {
        RoleFriendsActivity friends = openFriends();
        // The cast lets the test see whether any app task is still running. Zero active tasks
        // followed by an idle main looper lets posted results reach the views.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) SystemContext.getInstance().getExecutor();
        waitUntil(() -> tasks.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        return friends;
    }

    @Test
    public void remindsReadBackAfterReopeningAndNewLogin() {
        RoleFriendsActivity friends = openFriends();
        openRemindPanel(friends);
        Switch night = friends.findViewById(R.id.sw_remind_on_night);
        night.performClick();
        // Toggling the night switch shows a progress dialog, and its closing marks the change as
        // done before the list is reopened.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());

        RoleFriendsActivity again = openFetchedFriends();
        Switch remind = openRemindPanel(again);
        assertTrue(remind.isChecked()); // 青鸾's remind is on in the seed
        assertTrue(((Switch) again.findViewById(R.id.sw_remind_on_night)).isChecked());
        // Turning remind off must clear the remind tag on the friend's row.
        remind.performClick();
        waitUntil(() -> !friendRemindTagShown(again));
        assertTrue(!remind.isChecked());

        // After a new login and a fresh fetch, the tag and the main switch must both stay off, so
        // the change held on the server.
        AppTestSupport.login();
        RoleFriendsActivity relogged = openFetchedFriends();
        assertFalse(friendRemindTagShown(relogged));
        assertFalse(openRemindPanel(relogged).isChecked());
    }

    private static boolean friendRemindTagShown(Activity friends) {
        ListView list = list(friends);
        // Reads the tag on the child at the first data row's index, which matches while the list
        // is at its top.
        return list.getChildAt(firstRow(list)).findViewById(R.id.iv_friend_remind_tag).getVisibility() == View.VISIBLE;
    }

    @Test
    public void remindChangeFailsWhenTheServerIsDown() {
        RoleFriendsActivity friends = openFetchedFriends();
        Switch remind = openRemindPanel(friends);
        // With no server, the failure toast must appear, and the switch and the row tag must stay
        // as they were.
        server.stop();
        remind.performClick();
        waitUntil(() -> toast().equals("修改提醒失败"));
        assertTrue(remind.isChecked());
        assertTrue(friendRemindTagShown(friends));
    }
}
