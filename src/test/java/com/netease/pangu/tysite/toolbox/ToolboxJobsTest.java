/*
 * Checks the toolbox tab of MainActivity. toolboxTab builds the main screen and switches to the
 * tab, and tapTool clicks a tool by its label and returns the last intent that click started.
 * Tests compare that intent's target class, including the login screen reached by a role-only
 * tool, because setUp clears the stored user. Some tests then build the started activity from the
 * returned intent to check that it opens.
 */
package com.netease.pangu.tysite.toolbox;

import static com.netease.pangu.tysite.AppTestSupport.clickText;
import static com.netease.pangu.tysite.AppTestSupport.waitForText;
import static com.netease.pangu.tysite.AppTestSupport.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.common.DataBaseSearch;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The toolbox tab lists every tool the app opens and opens one; login-only tools ask for a login first. */
@RunWith(RobolectricTestRunner.class)
public class ToolboxJobsTest {
    @Before
    public void setUp() {
        AppTestSupport.startServer();
        // Clearing the saved user makes every test start logged out, which the login-only test
        // depends on.
        LoginInfo.getInstance().deleteUserInfo();
    }

    private static MainActivity toolboxTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_game_tab_toolbox).performClick();
        return main;
    }

    /**
     * Returns null when the tap starts nothing; callers dereference the result at once, so that
     * case fails with a NullPointerException.
     */
    private static Intent tapTool(MainActivity main, String name) {
        waitForText(main, name);
        clickText(main.getWindow().getDecorView(), name);
        Intent started = null;
        Intent next;
        // Drains the queue of started activities and keeps the last one, so if one tap starts
        // several screens, the final target is what callers check.
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            started = next;
        }
        return started;
    }

    @Test
    public void toolboxTabOpensTheRankTool() {
        assertEquals(NewRankActivity.class.getName(), tapTool(toolboxTab(), "排行榜").getComponent().getClassName());
    }

    @Test
    public void loginOnlyToolAsksForLoginWhenLoggedOut() {
        assertEquals(LoginActivity.class.getName(), tapTool(toolboxTab(), "我的角色").getComponent().getClassName());
    }

    @Test
    public void toolboxTabListsEveryToolTheAppOpens() {
        MainActivity main = toolboxTab();
        // Waiting for this label makes sure the grid has been filled before visibleTexts reads it.
        waitForText(main, "谕票系统");
        assertTrue(visibleTexts(main.getWindow().getDecorView()).containsAll(Arrays.asList("百科", "活动日历", "音乐盒",
                "壁纸", "CG", "论坛", "贴吧", "排行榜", "资料站", "资料库", "时装", "视听", "假日", "VR", "活动", "游戏资讯",
                "同人", "颜控", "攻略", "我的角色", "玉卡秀", "娱乐", "偶遇", "语音留言", "扫一扫", "动漫", "谕票系统")));
        Intent wiki = tapTool(main, "资料库");
        assertEquals(DataBaseActivity.class.getName(), wiki.getComponent().getClassName());
        // Building the data library from the very intent the tap produced checks that this intent
        // is enough for the screen to show its title.
        waitForText(Robolectric.buildActivity(DataBaseActivity.class, wiki).setup().get(), "资料库");
    }

    /** The data station's search button opens the search screen the manifest declares. */
    @Test
    public void dataStationSearchOpensTheSearchScreen() {
        ZLZActivity station = Robolectric.buildActivity(ZLZActivity.class, tapTool(toolboxTab(), "资料站")).setup().get();
        AppTestSupport.clickAction(station, "搜索");
        Intent search = shadowOf(station).getNextStartedActivity();
        assertEquals(DataBaseSearch.DataBaseSearchActivity.class.getName(), search.getComponent().getClassName());
        // Resolving through the package manager fails unless the search activity is declared in
        // the manifest, which naming its class in the intent does not prove.
        assertNotNull(station.getPackageManager().resolveActivity(search, 0));
    }
}
