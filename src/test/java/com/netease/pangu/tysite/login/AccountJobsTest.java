/*
 * Checks that a stored login is resumed at start-up and that the account manager switches and
 * deletes accounts. Every test starts a fresh test server and clears the session, then logs in
 * through AppTestSupport. The start-up tests clear only the session and launch MainActivity, so
 * the stored account alone drives what follows. The account manager tests store two accounts and
 * act on rows found by nickname through row().
 */
package com.netease.pangu.tysite.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.account.AccountProxy;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Session restore at start-up and the account manager (switch, delete). */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        LoginInfo.getInstance().deleteUserInfo();
    }

    @Test
    public void savedLoginIsResumedSilentlyOnStart() {
        AppTestSupport.login();
        LoginInfo.getInstance().deleteUserInfo(); // as after a restart: only the stored account is left
        Robolectric.buildActivity(MainActivity.class).setup();
        // The resume runs in the background, so the test polls for the session.
        AppTestSupport.waitUntil(() -> LoginInfo.getInstance().isLoginSuccess());
        assertEquals("tester@163.com", LoginInfo.getInstance().getLoginURS());
    }

    @Test
    public void tokenTheServerNoLongerKnowsEndsInLoginFailure() {
        AppTestSupport.login();
        // The token stored by the login above came from the old server, so this one rejects it.
        AppTestSupport.startServer(); // a fresh server: the stored token is unknown
        LoginInfo.getInstance().deleteUserInfo();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The failure shows only as a toast, so the test waits for any toast before checking its
        // prefix.
        AppTestSupport.waitUntil(() -> AppTestSupport.lastToast() != null);
        assertTrue(AppTestSupport.lastToast().startsWith("登录失败"));
        assertFalse(LoginInfo.getInstance().isLoginSuccess());
    }

    @Test
    public void tapOnStoredAccountSwitchesToIt() {
        AppTestSupport.login();
        // The second login becomes current while the first stays stored, giving two rows.
        AppTestSupport.login("friend@163.com", "654321");
        AccountManagerActivity screen = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        // Tapping the first account's row content switches back to it.
        row(screen, "云中客").findViewById(R.id.ll_content).performClick();
        AppTestSupport.waitUntil(() -> "帐号切换成功！".equals(((TextView) screen.findViewById(R.id.tv_tips)).getText().toString()));
        assertEquals("tester@163.com", AccountProxy.getInstance().getCurrent().getUserInfo().getUserName());
    }

    @Test
    public void deletingCurrentAccountFallsBackToTheOther() {
        AppTestSupport.login();
        AppTestSupport.login("friend@163.com", "654321");
        AccountManagerActivity screen = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        row(screen, "青鸾").findViewById(R.id.tv_delete).performClick();
        // Waits both for the store to shrink to one and for the list to redraw without the row.
        AppTestSupport.waitUntil(() -> AccountProxy.getInstance().get().size() == 1 && row(screen, "青鸾") == null);
        // Deleting the current account makes the remaining stored one current.
        assertEquals("tester@163.com", AccountProxy.getInstance().getCurrent().getUserInfo().getUserName());
    }

    /**
     * Only rows laid out as children are searched, so a row off screen returns null just like a
     * missing one.
     */
    private static View row(AccountManagerActivity screen, String nickname) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_accounts);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_nick_name);
            // Children without a name view are skipped.
            if (name != null && nickname.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
