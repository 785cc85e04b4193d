package com.netease.pangu.tysite.userinfo;

import static com.netease.pangu.tysite.AppTestSupport.waitUntil;

import android.view.View;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.common.MainActivity;

import org.robolectric.Robolectric;

/** The ME tab as a user reaches it: log in through the login screen, open the app, tap "我". */
final class MeTab {
    private MeTab() {
    }

    /** Logged in with the main role loaded, the ME tab shown. */
    static MainActivity open() {
        AppTestSupport.login();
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
