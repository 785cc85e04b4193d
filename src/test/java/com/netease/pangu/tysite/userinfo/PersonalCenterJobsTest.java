/*
 * Exercises the ME tab's account card and its entries, checking the name and role, check-in,
 * assets and QR card each lead to the expected screen or URL. MeTab.open() is used where a
 * logged-in user is expected. MeTab.tab() is used in the two tests that check the logged-out path
 * and the account without a bound phone. Web entries are checked through the Robolectric WebView
 * shadow's last loaded URL, which must carry the tycredidential parameter. Each test starts from
 * the server started by AppTestSupport and with the stored user info deleted.
 */
package com.netease.pangu.tysite.userinfo;

import static com.netease.pangu.tysite.AppTestSupport.follow;
import static com.netease.pangu.tysite.AppTestSupport.visibleTexts;
import static com.netease.pangu.tysite.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.login.GetVerCodeActivity;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.web.ToolboxWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** ME tab: account card, check-in, assets, QR card. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterJobsTest {
    @Before
    public void setUp() {
        AppTestSupport.startServer();
        LoginInfo.getInstance().deleteUserInfo();
    }

    @Test
    public void meTabShowsAccountCardAndMainRole() {
        MainActivity main = MeTab.open();
        // Only texts inside scroll_view are read, so the toolbar and bottom tabs do not shift the
        // indices used below.
        List<String> texts = visibleTexts(main.findViewById(R.id.scroll_view));
        assertTrue(texts.toString(), texts.contains("云中客"));
        // The role line is expected as the fourth visible text, index 3, so a view added above it
        // in the card shifts this index.
        assertTrue(texts.toString(), texts.get(3).startsWith("天谕一服 光刃 60级"));
    }

    @Test
    public void loggedOutItemsOpenLoginExceptOfflineVideos() {
        // Stored user info was deleted in setUp, so clicking favourites must lead to
        // LoginActivity.
        MainActivity main = MeTab.tab();
        main.findViewById(R.id.item_collection).performClick();
        follow(main, LoginActivity.class);
        // Offline videos are the exception, opening their own screen without a login and showing
        // the empty-state text.
        main.findViewById(R.id.item_offline_video).performClick();
        OfflineVideoActivity offline = follow(main, OfflineVideoActivity.class);
        assertTrue(visibleTexts(offline.getWindow().getDecorView()).contains("还没有离线视频"));
    }

    @Test
    public void dailyCheckInOpensAttendancePage() {
        MainActivity main = MeTab.open();
        main.findViewById(R.id.item_daily_check_in).performClick();
        ToolboxWebActivity web = follow(main, ToolboxWebActivity.class);
        WebView view = web.findViewById(R.id.tyWebView);
        // The attendance page is loaded with the tycredidential query parameter appended to its
        // path.
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("/m/newpoints/attendance?tycredidential="));
    }

    @Test
    public void dailyCheckInWithoutBoundPhoneAsksForPhone() {
        // This account is expected to have no bound phone, so check-in must lead to the
        // verification-code screen instead of the web page.
        AppTestSupport.login("friend@163.com", "654321");
        MainActivity main = MeTab.tab();
        main.findViewById(R.id.item_daily_check_in).performClick();
        follow(main, GetVerCodeActivity.class);
    }

    @Test
    public void assetOpensCouponPage() {
        MainActivity main = MeTab.open();
        main.findViewById(R.id.item_asset).performClick();
        ToolboxWebActivity web = follow(main, ToolboxWebActivity.class);
        WebView view = web.findViewById(R.id.tyWebView);
        // Assets open the coupon page in the same web activity, again with the credential
        // parameter.
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("/m/coupon?tycredidential="));
    }

    @Test
    public void myQrCodeShowsCardOfMainRole() {
        MainActivity main = MeTab.open();
        main.findViewById(R.id.item_my_qr).performClick();
        MyQRCodeActivity qr = follow(main, MyQRCodeActivity.class);
        // The card is filled once loading ends, so the test waits for viewLoading to be GONE
        // before reading it.
        waitUntil(() -> qr.findViewById(R.id.viewLoading).getVisibility() == View.GONE);
        assertEquals("云中客", ((TextView) qr.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals(View.VISIBLE, qr.findViewById(R.id.container).getVisibility());
        // The role line only has to end with the server and level, "天谕一服 Lv60", so any prefix
        // before them is free.
        assertTrue(((TextView) qr.findViewById(R.id.tvRoleInfo)).getText().toString().endsWith("天谕一服 Lv60"));
    }
}
