/*
 * Checks TianyuConfig's unread markers and AppConfigManager's push-guide timing and config refresh
 * against the settings preferences, which are cleared before each test. The markers compare the
 * server's newest ids with the ones the client has seen. Push-guide state is a JSON object keyed
 * by app version, holding the install time and a showed flag. The refresh test stops the server
 * and checks that the last config and refresh time survive.
 */
package com.netease.pangu.tysite.common.service;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.constant.Config;

import org.json.JSONObject;
import server.StubServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {
    private SharedPreferences prefs;

    @Before
    public void clearSettings() {
        prefs = SystemContext.getInstance().getSettingPreferences();
        // commit rather than apply, so the preferences are empty before the test body runs.
        prefs.edit().clear().commit();
    }

    @Test
    public void serverMessageIdsMarkUnreadUntilTheClientCatchesUp() {
        assertTrue(TianyuConfig.isNewestPushMsg("g1")); // nothing known from the server
        TianyuConfig.setServerNewestUserMsg("g1", 10);  // no local id yet: taken as read
        assertEquals(10, TianyuConfig.getNewestUserMsg("g1"));
        assertTrue(TianyuConfig.isNewestUserMsg("g1"));
        // The server's 12 is now above the local 10, so both the user-message marker and the
        // overall push marker read as unread.
        TianyuConfig.setServerNewestUserMsg("g1", 12);
        assertFalse(TianyuConfig.isNewestUserMsg("g1"));
        assertFalse(TianyuConfig.isNewestPushMsg("g1"));
        assertTrue(TianyuConfig.isNewestUserMsg(""));   // no role: nothing to tell
        TianyuConfig.setNewestUserMsg("g1", 12);
        assertTrue(TianyuConfig.isNewestPushMsg("g1"));

        TianyuConfig.setServerNewestBroadcastMsg(3);
        TianyuConfig.setServerNewestBroadcastMsg(4);
        // The broadcast ids alone make the push marker unread again, even though user messages are
        // caught up.
        assertFalse(TianyuConfig.isNewestPushMsg("g1"));
        TianyuConfig.setNewestBroadcastMsg(4);
        assertTrue(TianyuConfig.isNewestBroadMsg());

        // Subscription ids are strings, and as with user messages the first id counts as read; a
        // later "6" makes it unread.
        TianyuConfig.setServerMysubscribeNewestNewsid("g1", "5");
        assertTrue(TianyuConfig.isMysubscribeNewest("g1"));
        TianyuConfig.setServerMysubscribeNewestNewsid("g1", "6");
        assertFalse(TianyuConfig.isMysubscribeNewest("g1"));
    }

    @Test
    public void pushGuideShowsOncePerVersionTenDaysAfterInstall() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String version = Config.getAppVersion(context);
        assertFalse(AppConfigManager.checkPushGuide(context)); // first run records the install time
        assertFalse(AppConfigManager.checkPushGuide(context));
        // Nine days ago is too early.
        setGuide(version, System.currentTimeMillis() - 9L * 24 * 3600 * 1000);
        assertFalse(AppConfigManager.checkPushGuide(context));
        // Ten days is 864,000,000 ms, and one more second puts the install just past the
        // threshold.
        setGuide(version, System.currentTimeMillis() - 10L * 24 * 3600 * 1000 - 1000);
        assertTrue(AppConfigManager.checkPushGuide(context));
        AppConfigManager.pushGuideShowed(context);
        assertFalse(AppConfigManager.checkPushGuide(context));
        setGuide(version + "-old", 0);                          // a new version waits ten days anew
        assertFalse(AppConfigManager.checkPushGuide(context));
        // The current version's entry is added back beside the old one, because setGuide wrote
        // only the old version's key.
        assertTrue(new JSONObject(prefs.getString("app_config:key_push_guide", null)).has(version));
    }

    @Test
    public void aFailedConfigRefreshKeepsTheLastConfigAndRefreshTime() {
        // Emptying the cache is what makes the last refresh time read 0 before the first fetch.
        SystemContext.getInstance().getConfigCache().clear();
        StubServer server = AppTestSupport.startServer();
        assertEquals(0, AppConfigManager.getLastRefreshTime());
        assertNotNull(AppConfigManager.getConfigFromServer());
        long refreshed = AppConfigManager.getLastRefreshTime();
        assertTrue(refreshed > 0);
        server.stop();
        // With the server stopped, the fetch returns null and leaves both the refresh time and the
        // local config value of 600000 unchanged.
        assertNull(AppConfigManager.getConfigFromServer());
        assertEquals(refreshed, AppConfigManager.getLastRefreshTime());
        assertEquals(600000, AppConfigManager.getConfigFromLocal().getYukaRefreshInterval());
    }

    /**
     * Overwrites the whole push-guide preference with a single version entry whose showed flag is
     * false.
     */
    private void setGuide(String version, long installTime) throws Exception {
        JSONObject entry = new JSONObject().put("install_time", installTime).put("showed", false);
        prefs.edit().putString("app_config:key_push_guide", new JSONObject().put(version, entry).toString()).commit();
    }
}
