package com.netease.pangu.tysite.userinfo;

import static com.netease.pangu.tysite.AppTestSupport.follow;
import static com.netease.pangu.tysite.AppTestSupport.visibleTexts;
import static com.netease.pangu.tysite.AppTestSupport.waitForText;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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

    /** PersonalPageActivity's greet button opens this with my main role and the page's role. */
    private static SendGoudaMessageActivity greet() {
        Intent intent = new Intent().putExtra("send_gouda_msg_from_gbid_tag", "2001")
                .putExtra(SendGoudaMessageActivity.SEND_GOUDA_MSG_TO_GBID_TAG, "2003");
        SendGoudaMessageActivity send = Robolectric.buildActivity(SendGoudaMessageActivity.class, intent).setup().get();
        waitForText(send, "一起组队吗？");
        AppTestSupport.clickText(send.getWindow().getDecorView(), "一起组队吗？");
        shadowOf(send).clickMenuItem(R.id.action_0);
        return send;
    }

    @Test
    public void greetingIsSentOncePerDay() {
        SendGoudaMessageActivity send = greet();
        AppTestSupport.waitUntil(() -> "发送成功".equals(AppTestSupport.lastToast()));
        follow(send, PersonalPageActivity.class);
        greet();
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && AppTestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "今天已经和对方打过招呼了") != null);
    }
}
