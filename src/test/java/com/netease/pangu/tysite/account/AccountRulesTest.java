/*
 * Checks the account list kept by the AccountProxy singleton: adding and updating entries by user
 * name, which entry is current or latest, and removal. A second test calls the private peekClient
 * by reflection to check which login client each user-name suffix gets.
 */
package com.netease.pangu.tysite.account;

import static org.junit.Assert.*;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.po.UserInfo;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    /**
     * The proxy keeps its list in the config cache under this key, so removing it gives every test
     * an empty list, whatever earlier tests stored.
     */
    @Before
    public void clearAccounts() {
        SystemContext.getInstance().getConfigCache().remove("key:account_object");
    }

    @Test
    public void putKeepsOneCurrentAccountPerNameAndPeekTakesTheLatest() throws Exception {
        AccountProxy proxy = AccountProxy.getInstance();
        // With no list stored at all, remove answers false; compare the true answer for an unknown
        // name later on.
        assertFalse(proxy.remove("a@163.com")); // nothing stored yet
        // A user with no name is not kept: put returns null, and the entry does not count in the
        // size check below.
        assertNull(proxy.put("x", "t", "c", user(null), null));
        proxy.put("a", "t1", "c1", user("a@163.com"), null);
        // The pauses give each put a different clock reading, which the test relies on to tell
        // which account is the latest.
        Thread.sleep(5);
        proxy.put("b", "t2", "c2", user("b@163.com"), null);
        assertEquals("b@163.com", proxy.getCurrent().getUserInfo().getUserName());
        Thread.sleep(5);
        proxy.put("a", "t3", "c3", user("a@163.com"), null); // same name: updated, not added
        // Two entries (a and b), not three, since the second put for a replaced its cookies with
        // c3.
        assertEquals(2, proxy.get().size());
        assertEquals("c3", proxy.get("a@163.com").getCookies());
        assertEquals("a@163.com", proxy.getCurrent().getUserInfo().getUserName());

        // After resetCurrent nothing is current until update marks b again; peek then returns the
        // same entry.
        proxy.resetCurrent();
        assertNull(proxy.getCurrent());
        Thread.sleep(5);
        proxy.update(user("b@163.com"));
        assertEquals("b@163.com", proxy.getCurrent().getUserInfo().getUserName());
        assertEquals("b@163.com", proxy.peek().getUserInfo().getUserName());

        assertTrue(proxy.remove("nobody@163.com")); // a stored list makes it true even with no match
        assertTrue(proxy.remove("b@163.com"));
        assertNull(proxy.get("b@163.com"));
        assertEquals(1, proxy.get().size());
    }

    @Test
    public void clientIsChosenByTheUserNameSuffix() throws Exception {
        // peekClient is private and takes an Account, so it is reached through reflection.
        Method peek = AccountProxy.class.getDeclaredMethod("peekClient", Account.class);
        peek.setAccessible(true);
        AccountProxy proxy = AccountProxy.getInstance();
        assertTrue(peek.invoke(proxy, account("p@feihuo.163.com")) instanceof UrsThirdPartLoginClient);
        assertTrue(peek.invoke(proxy, account("p@shunwang.163.com")) instanceof UrsThirdPartLoginClient);
        assertTrue(peek.invoke(proxy, account("p@yiyou.163.com")) instanceof YiYouLoginClient);
        assertTrue(peek.invoke(proxy, account("p@163.com")) instanceof UrsLoginClient);
        // An empty name and a null account both fall back to the plain URS client, as a name with
        // no special suffix does.
        assertTrue(peek.invoke(proxy, account("")) instanceof UrsLoginClient);
        assertTrue(peek.invoke(proxy, (Account) null) instanceof UrsLoginClient);
    }

    private static UserInfo user(String name) {
        UserInfo u = new UserInfo();
        u.setUsername(name);
        return u;
    }

    /**
     * Only the user and the name matter for the client choice; the token and cookie values are
     * placeholders.
     */
    private static Account account(String name) {
        return new Account(user(name), name, "t", "c", false, null);
    }
}
