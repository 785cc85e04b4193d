package com.netease.pangu.tysite.userinfo;

import static com.netease.pangu.tysite.AppTestSupport.follow;
import static com.netease.pangu.tysite.AppTestSupport.visibleTexts;
import static com.netease.pangu.tysite.AppTestSupport.waitForText;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    private MyMessageActivity center;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.login();
        center = Robolectric.buildActivity(MyMessageActivity.class, new Intent()).setup().get();
    }

    @Test
    public void centerShowsItsRows() {
        String texts = visibleTexts(center.getWindow().getDecorView()).toString();
        assertTrue(texts, texts.contains("我的私信") && texts.contains("系统广播") && texts.contains("留言"));
    }

    @Test
    public void privateAndBroadcastMessagesShow() {
        center.findViewById(R.id.view_my_message).performClick();
        waitForText(follow(center, PushMessageActivity.class), "积分到账");
        center.findViewById(R.id.view_broad_message).performClick();
        waitForText(follow(center, PushMessageActivity.class), "新版本上线");
    }

    @Test
    public void greetingsReceivedShow() {
        center.findViewById(R.id.view_gouda).performClick();
        AppTestSupport.waitUntil(() -> shadowOf(center).peekNextStartedActivity() != null);
        waitForText(follow(center, GoudaMessageActivity.class), "青鸾");
    }

    @Test
    public void boardInboxShowsNewMessage() {
        center.findViewById(R.id.view_leave_msg).performClick();
        AppTestSupport.waitUntil(() -> shadowOf(center).peekNextStartedActivity() != null);
        waitForText(follow(center, LeaveMessagesActivity.class), "来踩踩你的留言板");
    }
}
