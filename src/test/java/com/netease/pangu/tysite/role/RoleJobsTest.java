/*
 * Robolectric tests of role screens: the user's bound roles, the equipment and fashion faces,
 * another player's role with equipment compare and its share, main role management, and the
 * chronicle. The static helpers open screens the way the app does. Each runs MyRolesAsyncTask or
 * GetRoleAndShowAsyncTask on the shared executor from a bare host Activity, then follows the
 * activity the task started; RoleFriendsJobsTest imports them too. setUp starts the StubServer and
 * logs in, and several tests stop that server to reach failure paths. Role 2001 is the logged-in
 * main role, 2002 a second bound role and 2003 another player.
 */
package com.netease.pangu.tysite.role;

import static com.netease.pangu.tysite.AppTestSupport.follow;
import static com.netease.pangu.tysite.AppTestSupport.visibleTexts;
import static com.netease.pangu.tysite.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.presenter.RoleEquipPresenter;
import com.netease.pangu.tysite.role.service.RoleService;
import com.netease.pangu.tysite.role.tasks.GetRoleAndShowAsyncTask;
import com.netease.pangu.tysite.role.tasks.MyRolesAsyncTask;
import com.netease.pangu.tysite.web.WebActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RoleJobsTest {
    /**
     * Kept so that tests can stop the server partway through a flow.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
        AppTestSupport.login();
    }

    static Activity host() {
        // A plain Activity with a full lifecycle, used only to launch tasks so their started
        // intent can be read from its shadow.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** ME "my role" runs MyRolesAsyncTask from the host screen; the bound roles open in RoleActivity. */
    static RoleActivity openMyRoles() {
        Activity host = host();
        new MyRolesAsyncTask(host, 0).executeOnExecutor(SystemContext.getInstance().getExecutor());
        // peekNextStartedActivity leaves the intent in the queue, so follow can still take it.
        waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        return follow(host, RoleActivity.class);
    }

    /** Another player's role page, as the recent list, daily recommend and personal page open it. */
    static RoleActivity openOtherRole(String gbId) {
        Activity host = host();
        // The third argument is the tip shown when no role matches, as
        // missingRoleShowsTheCallersTip checks with id 9999.
        new GetRoleAndShowAsyncTask(host, gbId, "没有找到该角色").executeOnExecutor(SystemContext.getInstance().getExecutor());
        waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        return follow(host, RoleActivity.class);
    }

    /** Opens the role screen's "more" menu and picks one entry. */
    static void menu(RoleActivity role, int index) {
        role.findViewById(R.id.vg_more).performClick();
        // The more button shows a popup whose content is a ListView; the entry is picked with both
        // position and id set to index. Index 0 is friends, 2 is the chronicle and 4 is role
        // management.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list.performItemClick(null, index, index);
    }

    static String texts(Activity a) {
        return visibleTexts(a.getWindow().getDecorView()).toString();
    }

    static String dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns an empty string before any dialog has shown, so callers can poll with contains
        // without a null check.
        return d == null ? "" : visibleTexts(d.getWindow().getDecorView()).toString();
    }

    static String toast() {
        // String.valueOf turns a missing toast into the text "null", so equals checks on the
        // result never throw.
        return String.valueOf(AppTestSupport.lastToast());
    }

    static String sharedUrl() {
        // Reads the last request recorded on IWXAPI. Callers check its type first, because the
        // casts throw on any other request.
        return ((WXWebpageObject) ((SendMessageToWX.Req) IWXAPI.lastRequest).message.mediaObject).webpageUrl;
    }

    @Test
    public void myRolesShowBoundRoles() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        main.findViewById(R.id.tv_game_tab_me).performClick();
        // The role card is looked up again until it exists, as the me tab fills its layout after
        // the click.
        waitUntil(() -> main.findViewById(R.id.vg_role_info_area) != null);
        main.findViewById(R.id.vg_role_info_area).performClick(); // ME "我的角色" card
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        RoleActivity role = follow(main, RoleActivity.class);
        // The server name appearing shows that the role rows have loaded; both bound roles must
        // then be listed.
        waitUntil(() -> texts(role).contains("天谕一服"));
        String texts = texts(role);
        assertTrue(texts, texts.contains("云中客") && texts.contains("云梦"));
    }

    @Test
    public void accountWithoutRolesGetsTheNoRolesScreen() {
        // This account has no roles, so the task must route to NoRolesActivity instead of
        // RoleActivity.
        AppTestSupport.login("newbie@163.com", "111111");
        Activity host = host();
        new MyRolesAsyncTask(host, 0).executeOnExecutor(SystemContext.getInstance().getExecutor());
        waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        follow(host, NoRolesActivity.class);
    }

    @Test
    public void equipSlotShowsDetailAndFigureShowsAttributes() {
        RoleActivity role = openMyRoles();
        View equips = role.findViewById(R.id.view_equip);
        ListView left = equips.findViewById(R.id.lv_left_equips);
        // A count above 1 makes sure that position 1 exists before it is clicked.
        waitUntil(() -> left.getAdapter() != null && left.getCount() > 1);
        left.performItemClick(null, 1, 1); // 身体, part 1
        View detail = equips.findViewById(R.id.view_equipdetail);
        waitUntil(() -> detail.getVisibility() == View.VISIBLE);
        assertTrue(((TextView) detail.findViewById(R.id.tv_equip_name)).getText().toString().contains("天谕之刃1"));

        left.performItemClick(null, 1, 1); // the same slot again closes the card
        // A tap on the figure must then open the attribute view.
        equips.findViewById(R.id.iv_role).performClick();
        waitUntil(() -> equips.findViewById(R.id.view_roleattr).getVisibility() == View.VISIBLE);
    }

    /** A role whose previews are not cached yet, the fetch failing: both faces drop the last role's figure. */
    @Test
    public void switchingToAnUncachedRoleOfflineDropsTheLastRolesFigure() {
        RoleEquipPresenter.Companion.getInstance().getPreviewBuffer().clear(); // as in a fresh process
        RoleEquipPresenter.Companion.getInstance().getAvatarBuffer().clear();
        RoleActivity seen = openOtherRole("2001"); // 云中客 looked at once: only its previews are cached
        waitUntil(() -> seen.findViewById(R.id.view_equip).findViewById(R.id.rl_role_area).getVisibility() == View.VISIBLE);
        Activity host = host();
        new MyRolesAsyncTask(host, 0).executeOnExecutor(SystemContext.getInstance().getExecutor());
        waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        // The server stops after the task has started the role screen but before that screen is
        // built, so the screen's own preview fetches fail.
        server.stop();
        RoleActivity role = follow(host, RoleActivity.class);
        View equips = role.findViewById(R.id.view_equip);
        waitUntil(() -> equips.findViewById(R.id.rl_role_area).getVisibility() == View.VISIBLE);
        ViewPager pager = role.findViewById(R.id.vp_basicinfo);
        // The next page of the pager is a role whose previews were never cached. Without a server,
        // both the equipment and fashion faces must switch to their no-role area instead of
        // keeping the previous figure.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        waitUntil(() -> equips.findViewById(R.id.vg_no_roles_area).getVisibility() == View.VISIBLE
                && role.findViewById(R.id.view_fashion).findViewById(R.id.vg_no_roles_area).getVisibility() == View.VISIBLE);
    }

    @Test
    public void fashionFaceShowsCostumeAndLooksItUp() {
        RoleActivity role = openMyRoles();
        View fashion = role.findViewById(R.id.view_fashion);
        waitUntil(() -> role.findViewById(R.id.view_equip).findViewById(R.id.btn_switch_fashion) != null);
        role.findViewById(R.id.view_equip).findViewById(R.id.btn_switch_fashion).performClick();
        // An alpha of 1 marks the end of the switch to the fashion face.
        waitUntil(() -> fashion.getAlpha() == 1f);
        ListView left = fashion.findViewById(R.id.lv_left_equips);
        left.performItemClick(null, 0, 0); // 时装主手, part 35
        View detail = fashion.findViewById(R.id.view_fashion_detail);
        waitUntil(() -> ((TextView) detail.findViewById(R.id.tv_equip_name)).getText().toString().contains("云裳霓衣"));
        // The search button must start WebActivity from the role screen.
        detail.findViewById(R.id.cv_search).performClick();
        assertEquals(WebActivity.class.getName(), shadowOf(role).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherRoleOpensWithCompareButton() {
        RoleActivity role = openOtherRole("2003");
        waitUntil(() -> texts(role).contains("青鸾"));
        // Viewing role 2003 while logged in as 2001, the compare control must be visible.
        assertEquals(View.VISIBLE, role.findViewById(R.id.vg_equip_compare).getVisibility());
    }

    @Test
    public void missingRoleShowsTheCallersTip() {
        Activity host = host();
        // Id 9999 matches no role, so the caller's tip must appear as a toast and nothing is
        // started.
        new GetRoleAndShowAsyncTask(host, "9999", "没有找到该角色").executeOnExecutor(SystemContext.getInstance().getExecutor());
        waitUntil(() -> toast().equals("没有找到该角色"));
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void compareEquipmentAndShareIt() {
        RoleActivity role = openOtherRole("2003");
        role.findViewById(R.id.vg_equip_compare).performClick();
        waitUntil(() -> shadowOf(role).peekNextStartedActivity() != null);
        EquipCompareActivity compare = follow(role, EquipCompareActivity.class);
        TextView vs = compare.findViewById(R.id.tvVsTitle);
        // The title pairs the user's main role with the viewed role.
        waitUntil(() -> vs.getText().toString().equals("云中客 vs. 青鸾"));

        compare.findViewById(R.id.vgShare).performClick();
        AdapterView<?> grid = compare.findViewById(R.id.gv_share);
        grid.performItemClick(null, 0, 0); // 微信
        // The shared link must carry both ids: target 2003 and the user's own 2001.
        waitUntil(() -> IWXAPI.lastRequest instanceof SendMessageToWX.Req && sharedUrl().contains("targetGbId=2003"));
        assertTrue(sharedUrl().contains("myGbId=2001"));
    }

    @Test
    public void compareWhileLoggedOutRunsAfterTheLogin() {
        RoleActivity role = openOtherRole("2003");
        LoginInfo.getInstance().deleteUserInfo(); // logged out
        role.findViewById(R.id.vg_equip_compare).performClick();
        // The compare tap must divert to LoginActivity while no user is stored.
        assertEquals(LoginActivity.class.getName(), shadowOf(role).getNextStartedActivity().getComponent().getClassName());
        AppTestSupport.login(); // the login screen replays the queued compare
        waitUntil(() -> shadowOf(role).peekNextStartedActivity() != null);
        follow(role, EquipCompareActivity.class);
    }

    @Test
    public void compareNeedsAMainRole() {
        // This account has no bound role, so compare must stop at a dialog and start nothing.
        AppTestSupport.login("newbie@163.com", "111111");
        RoleActivity role = openOtherRole("2003");
        role.findViewById(R.id.vg_equip_compare).performClick();
        waitUntil(() -> dialogTexts().contains("需要先绑定一个游戏主角色"));
        assertEquals(null, shadowOf(role).getNextStartedActivity());
    }

    private static View row(ListView list, String name) {
        // Looks only at laid-out children and throws AssertionError when no row has the name.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static ManagerRolesActivity openManager() {
        RoleActivity role = openMyRoles();
        menu(role, 4); // 管理角色
        waitUntil(() -> shadowOf(role).peekNextStartedActivity() != null);
        ManagerRolesActivity manager = follow(role, ManagerRolesActivity.class);
        ListView list = manager.findViewById(R.id.lv_roles);
        // Three rows must be laid out before return, because row searches children only.
        waitUntil(() -> list.getChildCount() == 3);
        return manager;
    }

    private static RoleInfo serverMainRole() throws Exception {
        // Reads the role list straight from the service and returns the first role with bind
        // status 2, which these tests take as the main role, or null if none.
        for (RoleInfo r : RoleService.getInstance().getRoleList(0, Integer.MAX_VALUE, 1)) {
            if (r.getBindStatus() == 2) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void setAnotherMainRole() throws Exception {
        ManagerRolesActivity manager = openManager();
        ListView list = manager.findViewById(R.id.lv_roles);
        // Setting 小号, role 2002, as main must update the header and the server.
        row(list, "小号").findViewById(R.id.vg_set_main_role_area).performClick();
        TextView head = manager.findViewById(R.id.tv_main_role);
        waitUntil(() -> head.getText().toString().startsWith("小号"));
        assertEquals("2002", serverMainRole().getGbId());
    }

    @Test
    public void unbindingTheMainRolePromotesAnotherBoundRole() throws Exception {
        ManagerRolesActivity manager = openManager();
        ListView list = manager.findViewById(R.id.lv_roles);
        // Unbinding 云中客, the current main role, must promote 小号: its row label becomes 主角色, and
        // the header and server agree.
        row(list, "云中客").findViewById(R.id.vg_bind_area).performClick();
        waitUntil(() -> ((TextView) row(list, "小号").findViewById(R.id.tv_set_main_role)).getText().toString().equals("主角色"));
        assertTrue(((TextView) manager.findViewById(R.id.tv_main_role)).getText().toString().startsWith("小号"));
        assertEquals("2002", serverMainRole().getGbId());
    }

    @Test
    public void setMainRoleWithNoReplyGivesTheButtonBack() {
        ManagerRolesActivity manager = openManager();
        ListView list = manager.findViewById(R.id.lv_roles);
        // With the server stopped the request gets no reply, so the row must show its button text
        // again and hide its progress area.
        server.stop();
        row(list, "小号").findViewById(R.id.vg_set_main_role_area).performClick();
        waitUntil(() -> row(list, "小号").findViewById(R.id.tv_set_main_role).getVisibility() == View.VISIBLE
                && row(list, "小号").findViewById(R.id.vg_set_main_role).getVisibility() != View.VISIBLE);
        assertEquals("设为主角色", ((TextView) row(list, "小号").findViewById(R.id.tv_set_main_role)).getText().toString());
    }

    @Test
    public void chronicleShowsEventsAndSharesTheLink() {
        RoleActivity role = openMyRoles();
        menu(role, 2); // 大事记
        EventChronicleActivity chronicle = follow(role, EventChronicleActivity.class);
        // The chronicle's WebView is found by searching the view tree.
        android.webkit.WebView web = (android.webkit.WebView) findWebView(chronicle.getWindow().getDecorView());
        // The loaded URL must name the main role, 2001.
        waitUntil(() -> shadowOf(web).getLastLoadedUrl().contains("dashiji/index?gbId=2001"));

        // action_0 opens the share grid, and its first entry sends the share link.
        shadowOf(chronicle).clickMenuItem(R.id.action_0);
        AdapterView<?> grid = chronicle.findViewById(R.id.gv_share);
        grid.performItemClick(null, 0, 0); // 微信
        waitUntil(() -> IWXAPI.lastRequest instanceof SendMessageToWX.Req && sharedUrl().contains("dashiji/share?gbId=2001"));
    }

    private static View findWebView(View v) {
        // Depth-first search that returns the first WebView under v, or null.
        if (v instanceof android.webkit.WebView) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View w = findWebView(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    @Test
    public void chronicleOfANonFriendIsRefused() {
        openMyRoles(); // sets the current main role
        // Role 2005 is not a friend of the main role, so start must show the refusal dialog and
        // launch nothing.
        RoleInfo stranger = RoleService.getInstance().getRoleInfoByGbid("2005");
        Activity host = host();
        EventChronicleActivity.start(host, stranger);
        waitUntil(() -> dialogTexts().contains("您还不是Ta的好友"));
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }
}
