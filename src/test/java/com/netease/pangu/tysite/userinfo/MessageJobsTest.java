/*
 * Covers the message center. setUp resets the last comment time, starts the stub server, logs in
 * and builds MyMessageActivity. Tests tap each center row and follow into the started screen until
 * its first stub message appears. They also check the unread dots after another account posts on
 * the board and replies to a comment, and that a greeting goes out only once a day. settle waits
 * for the shared executor and then runs the main looper, so the polls started by MeTab.open have
 * finished before any dot is read.
 */
package com.netease.pangu.tysite.userinfo;

import static com.netease.pangu.tysite.AppTestSupport.follow;
import static com.netease.pangu.tysite.AppTestSupport.visibleTexts;
import static com.netease.pangu.tysite.AppTestSupport.waitForText;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.comment.AnswerActivity;
import com.netease.pangu.tysite.comment.CommentsActivity;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.userinfo.tasks.GetAndShowPersonPageAsyncTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    private MyMessageActivity center;

    @Before
    public void setUp() throws Exception {
        // The time is reset before login so the comment row's unread state does not depend on a
        // time stored by an earlier run.
        SystemEnvirment.setLastCommentTime(0);
        AppTestSupport.startServer();
        AppTestSupport.login();
        center = Robolectric.buildActivity(MyMessageActivity.class, new Intent()).setup().get();
    }

    @Test
    public void centerShowsItsRows() {
        // The list is turned into one string, so each label is checked with contains and the whole
        // text serves as the failure message.
        String texts = visibleTexts(center.getWindow().getDecorView()).toString();
        assertTrue(texts, texts.contains("我的私信") && texts.contains("系统广播") && texts.contains("留言"));
    }

    @Test
    public void privateAndBroadcastMessagesShow() {
        center.findViewById(R.id.view_my_message).performClick();
        // Both rows open PushMessageActivity; the message shown tells the private list from the
        // broadcast one.
        waitForText(follow(center, PushMessageActivity.class), "积分到账");
        center.findViewById(R.id.view_broad_message).performClick();
        waitForText(follow(center, PushMessageActivity.class), "新版本上线");
    }

    @Test
    public void greetingsReceivedShow() {
        center.findViewById(R.id.view_gouda).performClick();
        // The greetings row starts its screen only after background work, so the test waits for a
        // started activity before following.
        AppTestSupport.waitUntil(() -> shadowOf(center).peekNextStartedActivity() != null);
        waitForText(follow(center, GoudaMessageActivity.class), "青鸾");
    }

    @Test
    public void boardInboxShowsNewMessage() {
        center.findViewById(R.id.view_leave_msg).performClick();
        AppTestSupport.waitUntil(() -> shadowOf(center).peekNextStartedActivity() != null);
        waitForText(follow(center, LeaveMessagesActivity.class), "来踩踩你的留言板");
    }

    /** Waits until the app's background tasks are done and what they posted has run. */
    private static void settle() {
        // Waits until no executor task is running, then idles the main looper so the results those
        // tasks posted are applied to the views.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) SystemContext.getInstance().getExecutor();
        AppTestSupport.waitUntil(() -> tasks.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean unread(Activity center, int row) {
        // Each center row has its own iv_unread view, so the lookup is scoped to the row.
        return center.findViewById(row).findViewById(R.id.iv_unread).getVisibility() == View.VISIBLE;
    }

    @Test
    public void newBoardMessageAndCommentReplyLightTheDots() {
        MainActivity main = MeTab.open(); // the start polls the newest messages: all seen so far
        // Settling lets the startup poll finish; both dots must be dark here for the final
        // assertion to show that the new posts lit them.
        settle();
        assertFalse(unread(center, R.id.view_leave_msg) || unread(center, R.id.view_comment));

        // 青鸾 writes on my board from my page, and replies to my answer under her comment
        AppTestSupport.login("friend@163.com", "654321");
        // Opens a personal page through the same task the app uses, run on the shared executor
        // while logged in as the other account.
        new GetAndShowPersonPageAsyncTask(main, "", 0, "", "2001").executeOnExecutor(SystemContext.getInstance().getExecutor());
        AppTestSupport.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        PersonalPageActivity page = follow(main, PersonalPageActivity.class);
        page.findViewById(R.id.vg_leave_msg).performClick();
        AppTestSupport.waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        LeaveMessageBoardActivity board = follow(page, LeaveMessageBoardActivity.class);
        waitForText(board, "来踩踩你的留言板");
        board.findViewById(R.id.iv_comment_cover).performClick();
        AppTestSupport.waitUntil(() -> board.findViewById(R.id.vg_controller).getVisibility() == View.VISIBLE);
        ((EditText) board.findViewById(R.id.et_comment)).setText("又来啦");
        board.findViewById(R.id.iv_send).performClick();
        waitForText(board, "又来啦");

        // Opens the comments screen for the article whose thread holds the comment tapped below.
        Intent comments = new Intent().putExtra("tag_article_id", 3001L).putExtra("tag_article_type", 1);
        CommentsActivity list = Robolectric.buildActivity(CommentsActivity.class, comments).setup().get();
        AppTestSupport.waitUntil(() -> visibleTexts(list.getWindow().getDecorView()).contains("新版本太好玩了"));
        AppTestSupport.clickText(list.getWindow().getDecorView(), "新版本太好玩了");
        AnswerActivity thread = follow(list, AnswerActivity.class);
        AppTestSupport.waitUntil(() -> visibleTexts(thread.getWindow().getDecorView()).contains("回复@青鸾：同感"));
        AppTestSupport.clickText(thread.getWindow().getDecorView(), "回复@青鸾：同感");
        AppTestSupport.waitUntil(() -> thread.findViewById(R.id.vg_controller).getVisibility() == View.VISIBLE);
        ((EditText) thread.findViewById(R.id.et_comment)).setText("一起玩");
        thread.findViewById(R.id.iv_send).performClick();
        // String.valueOf turns a null toast into "null", so startsWith does not throw before any
        // toast has appeared.
        AppTestSupport.waitUntil(() -> String.valueOf(AppTestSupport.lastToast()).startsWith("回复成功"));

        // back to me: the app starts again and polls
        MainActivity again = MeTab.open();
        // The new start's polls must finish before the ME tab's dot can reflect the new messages.
        settle();
        AppTestSupport.waitUntil(() -> again.findViewById(R.id.view_game_tab_dot_me).getVisibility() == View.VISIBLE);
        // A new center is built so its rows read the state left by the latest poll rather than the
        // one from setUp.
        MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class, new Intent()).setup().get();
        assertTrue(unread(messages, R.id.view_leave_msg) && unread(messages, R.id.view_comment));
    }

    /** PersonalPageActivity's greet button opens this with my main role and the page's role. */
    private static SendGoudaMessageActivity greet() {
        // The sender and receiver role ids travel as extras, as the personal page's greet button
        // passes them.
        Intent intent = new Intent().putExtra("send_gouda_msg_from_gbid_tag", "2001")
                .putExtra(SendGoudaMessageActivity.SEND_GOUDA_MSG_TO_GBID_TAG, "2003");
        SendGoudaMessageActivity send = Robolectric.buildActivity(SendGoudaMessageActivity.class, intent).setup().get();
        waitForText(send, "一起组队吗？");
        AppTestSupport.clickText(send.getWindow().getDecorView(), "一起组队吗？");
        // The action_0 menu item sends the phrase selected just before.
        shadowOf(send).clickMenuItem(R.id.action_0);
        return send;
    }

    @Test
    public void greetingIsSentOncePerDay() {
        SendGoudaMessageActivity send = greet();
        AppTestSupport.waitUntil(() -> "发送成功".equals(AppTestSupport.lastToast()));
        follow(send, PersonalPageActivity.class);
        greet();
        // The second greeting on the same day must be refused by an alert dialog carrying the
        // once-a-day text.
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && AppTestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "今天已经和对方打过招呼了") != null);
    }
}
