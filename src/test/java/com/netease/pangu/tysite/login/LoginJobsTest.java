/*
 * Covers password login, its error paths and login through the partner web page. Password tests
 * type into LoginActivity and click; the format check happens before any request, while server
 * errors arrive later as toasts. The partner test follows the started web activity and fakes its
 * redirect with a token fetched straight from the test server by partnerToken. It then hands the
 * web page's result back to the login screen by hand.
 */
package com.netease.pangu.tysite.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.account.AccountProxy;
import com.netease.pangu.tysite.account.YiYouLoginClient;
import com.netease.pangu.tysite.login.model.LoginInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        LoginInfo.getInstance().deleteUserInfo();
    }

    @Test
    public void passwordLoginSetsSessionAndStoresAccount() {
        AppTestSupport.login();
        // Pins the format of the session cookie the test server issues.
        assertTrue(LoginInfo.getInstance().getUrsCookie().startsWith("ty"));
        assertEquals("tester@163.com", LoginInfo.getInstance().getLoginURS());
        // A password login also stores the account in AccountProxy as the current one.
        assertEquals("tester@163.com", AccountProxy.getInstance().getCurrent().getUserInfo().getUserName());
    }

    @Test
    public void wrongPasswordShowsErrorAndStaysLoggedOut() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        ((TextView) activity.findViewById(R.id.login_username)).setText("tester@163.com");
        ((TextView) activity.findViewById(R.id.login_psw)).setText("bad");
        activity.findViewById(R.id.iv_login).performClick();
        // The error toast arrives only after the server replies.
        AppTestSupport.waitUntil(() -> AppTestSupport.lastToast() != null);
        assertEquals("帐号或密码错误！", AppTestSupport.lastToast());
        assertFalse(activity.isFinishing());
        assertFalse(LoginInfo.getInstance().isLoginSuccess());
    }

    @Test
    public void nonEmailAccountIsRefusedBeforeAnyCall() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        ((TextView) activity.findViewById(R.id.login_username)).setText("tester");
        ((TextView) activity.findViewById(R.id.login_psw)).setText("123456");
        activity.findViewById(R.id.iv_login).performClick();
        // No wait is needed: the format check runs on click, before any request.
        assertEquals(activity.getString(R.string.wrong_account_format), AppTestSupport.lastToast());
        assertFalse(activity.isFinishing());
    }
    @Test
    public void partnerPageRedirectWithTokenLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        login.findViewById(R.id.tv_yiyou).performClick();
        // The partner entry is started for a result, so its intent comes from that queue and
        // builds the web activity.
        Intent next = shadowOf(login).getNextStartedActivityForResult().intent;
        YiYouLoginClient page = Robolectric.buildActivity(YiYouLoginClient.class, next).setup().get();
        WebView wv = (WebView) page.findViewById(R.id.wv);
        // The page first loads the partner login url.
        assertEquals("https://partner-login.example/login.html", shadowOf(wv).getLastLoadedUrl());
        // the partner page, once the user signs in there, redirects with uid and token
        String redirect = "https://game.example/?uid=tester&token=" + partnerToken("tester@163.com", "123456");
        // Returning true means the client takes over the redirect instead of loading it, then logs
        // in with its token.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, redirect));
        // The page finishes only after the token login completes in the background.
        AppTestSupport.waitUntil(page::isFinishing);
        // Robolectric does not pass results between activities by itself, so the page's result is
        // fed back to the login screen here.
        shadowOf(login).receiveResult(next, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertTrue(login.isFinishing());
        assertEquals("tester@163.com", LoginInfo.getInstance().getLoginURS());
    }

    @Test
    public void partnerRedirectWithErrorShowsErrorView() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YiYouLoginClient.class);
        YiYouLoginClient page = Robolectric.buildActivity(YiYouLoginClient.class, intent).setup().get();
        WebView wv = (WebView) page.findViewById(R.id.wv);
        // An error redirect returns false and shows the failure view, with no session set.
        assertFalse(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "https://game.example/?errorType=1&errorMsg=x"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.view_load_fail).getVisibility());
        assertFalse(LoginInfo.getInstance().isLoginSuccess());
    }

    private static String partnerToken(String user, String password) throws Exception {
        // The token comes straight from the test server's login endpoint, whose root is read from
        // the tysite.server property.
        Request request = new Request.Builder().url(System.getProperty("tysite.server") + "/urs/login")
                .post(new FormBody.Builder().add("username", user).add("password", password).build()).build();
        // try-with-resources closes the response and its body.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string()).getJSONObject("data").getString("token");
        }
    }
}
