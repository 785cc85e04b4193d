package com.netease.pangu.tysite.userinfo;

import static com.netease.pangu.tysite.AppTestSupport.waitUntil;

import android.view.View;
import android.widget.EditText;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;

import org.robolectric.Robolectric;

/** The ME tab as a user reaches it: log in through the login screen, open the app, tap "我". */
final class MeTab {
    private MeTab() {
    }

    static void login() {
        login("tester@163.com", "123456");
    }

    static void login(String urs, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.login_username)).setText(urs);
        ((EditText) a.findViewById(R.id.login_psw)).setText(password);
        a.findViewById(R.id.iv_login).performClick();
        waitUntil(() -> LoginInfo.getInstance().isLoginSuccess());
    }

    /** Logged in with the main role loaded, the ME tab shown. */
    static MainActivity open() {
        login();
        MainActivity main = tab();
        waitUntil(() -> SystemEnvirment.getCurrentMainRole() != null
                && main.findViewById(R.id.vg_role_info_area).getVisibility() == View.VISIBLE);
        return main;
    }

    /** The ME tab as it is now (logged in or out). */
    static MainActivity tab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_game_tab_me).performClick();
        return main;
    }
}
