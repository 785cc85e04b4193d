package com.netease.pangu.tysite.role;

import static com.netease.pangu.tysite.AppTestSupport.follow;
import static com.netease.pangu.tysite.AppTestSupport.visibleTexts;
import static com.netease.pangu.tysite.AppTestSupport.waitUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.role.tasks.MyRolesAsyncTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoleJobsTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        login("tester@163.com", "123456");
    }

    // TODO switch to AppTestSupport.login() once it lands
    private static void login(String user, String psw) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_psw)).setText(psw);
        login.findViewById(R.id.iv_login).performClick();
        waitUntil(() -> LoginInfo.getInstance().isLoginSuccess() && user.equals(LoginInfo.getInstance().getLoginURS()));
    }

    /** ME "my role" runs MyRolesAsyncTask from the host screen; the bound roles open in RoleActivity. */
    private static RoleActivity openMyRoles() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new MyRolesAsyncTask(host, 0).executeOnExecutor(SystemContext.getInstance().getExecutor());
        waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        return follow(host, RoleActivity.class);
    }

    /** Opens the role screen's "more" menu and picks one entry. */
    private static void menu(RoleActivity role, int index) {
        role.findViewById(R.id.vg_more).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) pop.getContentView();
        list.performItemClick(null, index, index);
    }

    @Test
    public void myRolesShowBoundRoles() {
        RoleActivity role = openMyRoles();
        waitUntil(() -> visibleTexts(role.getWindow().getDecorView()).toString().contains("天谕一服"));
        String texts = visibleTexts(role.getWindow().getDecorView()).toString();
        assertTrue(texts, texts.contains("云中客") && texts.contains("云梦"));
    }
}
