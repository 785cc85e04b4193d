package com.netease.pangu.tysite.yukaxiu;

import static com.netease.pangu.tysite.AppTestSupport.follow;
import static com.netease.pangu.tysite.AppTestSupport.visibleTexts;
import static com.netease.pangu.tysite.AppTestSupport.waitForText;
import static com.netease.pangu.tysite.AppTestSupport.waitUntil;

import android.app.Activity;
import android.content.Intent;

import com.netease.pangu.tysite.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YukaJobsTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.login();
    }

    @Test
    public void themesListAndOpenOne() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        YukaThemeActivity.callMe(host);
        YukaThemeActivity themes = follow(host, YukaThemeActivity.class);
        waitForText(themes, "冬日雪景");
        AppTestSupport.clickText(themes.getWindow().getDecorView(), "冬日雪景");
        YukaThemeDetailActivity detail = follow(themes, YukaThemeDetailActivity.class);
        // the theme's intro with its remaining time
        waitUntil(() -> visibleTexts(detail.getWindow().getDecorView()).toString().contains("晒出你的冬日截图（剩余29天）"));
    }

    @Test
    public void myEntriesShow() {
        MyYukaActivity mine = Robolectric.buildActivity(MyYukaActivity.class, new Intent()).setup().get();
        waitUntil(() -> visibleTexts(mine.getWindow().getDecorView()).toString().contains("冬日雪景"));
    }
}
