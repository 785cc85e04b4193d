package com.netease.pangu.tysite.toolbox;

import static com.netease.pangu.tysite.AppTestSupport.clickText;
import static com.netease.pangu.tysite.AppTestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** TOOL-OPEN: the toolbox tab lists the server's tools and opens one; login-only tools ask for a login first. */
@RunWith(RobolectricTestRunner.class)
public class ToolboxJobsTest {
    @Before
    public void setUp() {
        AppTestSupport.startServer();
        LoginInfo.getInstance().deleteUserInfo();
    }

    private static MainActivity toolboxTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_game_tab_toolbox).performClick();
        return main;
    }

    private static String tapTool(MainActivity main, String name) {
        waitForText(main, name);
        clickText(main.getWindow().getDecorView(), name);
        String started = null;
        android.content.Intent next;
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            started = next.getComponent().getClassName();
        }
        return started;
    }

    @Test
    public void toolboxTabOpensTheRankTool() {
        assertEquals(NewRankActivity.class.getName(), tapTool(toolboxTab(), "排行榜"));
    }

    @Test
    public void loginOnlyToolAsksForLoginWhenLoggedOut() {
        assertEquals(LoginActivity.class.getName(), tapTool(toolboxTab(), "我的角色"));
    }
}
