/*
 * Exercises the logged-in user's message board against the stub server. openBoard runs the
 * personal page's async task on the app executor, waits for it to start the board screen, and
 * follows into that screen; openMyBoard also waits for the guest message the stub serves. post,
 * longPress and containing drive the input bar, the long-press menu and text lookup. The tests
 * build on these to post, reply, read an exchange's history, delete a message, refuse blank text,
 * and keep the friends-only switch across a reopen.
 */
package com.netease.pangu.tysite.userinfo;

import static com.netease.pangu.tysite.AppTestSupport.findText;
import static com.netease.pangu.tysite.AppTestSupport.follow;
import static com.netease.pangu.tysite.AppTestSupport.waitForText;
import static com.netease.pangu.tysite.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.login.model.LoginInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BoardJobsTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        // Every test starts logged in as the default account; the first test switches accounts
        // itself.
        AppTestSupport.login();
    }

    /** ME "message board": the presenter's task finds my main role and opens my own board. */
    private static LeaveMessageBoardActivity openMyBoard() {
        LeaveMessageBoardActivity board = openBoard();
        waitForText(board, "来踩踩你的留言板");
        return board;
    }

    private static LeaveMessageBoardActivity openBoard() {
        // the ME tab lives in MainActivity (a BaseActivity); any app screen hosts the task the same way
        Activity host = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        // The task runs on the app's shared executor rather than the default AsyncTask one, and
        // the wait below polls until it has started the next screen.
        new PersonalPageActivity.GetMainRoleAndOpenMessageBoardAsyncTask(host, null, true,
                LoginInfo.getInstance().getUserInfo()).executeOnExecutor(SystemContext.getInstance().getExecutor());
        waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        return follow(host, LeaveMessageBoardActivity.class);
    }

    /** Long-presses the row showing the text and returns the menu the board offers. */
    private static AlertDialog longPress(LeaveMessageBoardActivity board, String text) {
        View row = containing(board.getWindow().getDecorView(), text);
        // Climbs from the matched text view to the row that is a direct child of the ListView,
        // because getPositionForView and the listener take the row view itself.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        // Calls the long-click listener directly with the row's adapter position and id instead of
        // simulating a held touch.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        // The menu the listener shows is taken as the latest dialog; the cast fails if the board
        // showed some other dialog type.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The first visible text view whose text holds the given text (a reply shows its target's name first). */
    private static View containing(View root, String text) {
        // Matches on contains rather than equals because a reply row puts its target's name before
        // the text; isShown skips hidden views that may still hold text.
        return AppTestSupport.find(root, v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text));
    }

    /** Writes a message: with no reply target through the input bar, else by tapping the message replied to. */
    private static void post(LeaveMessageBoardActivity board, String replyTo, String text) {
        if (replyTo == null) {
            board.findViewById(R.id.iv_comment_cover).performClick();
        } else {
            AppTestSupport.clickText(board.getWindow().getDecorView(), replyTo);
        }
        // Text can be typed only once the controller bar holding the edit box is visible.
        waitUntil(() -> board.findViewById(R.id.vg_controller).getVisibility() == View.VISIBLE);
        ((EditText) board.findViewById(R.id.et_comment)).setText(text);
        board.findViewById(R.id.iv_send).performClick();
        // Success is judged by the text appearing on the board, so this wait also covers the
        // server round trip.
        waitUntil(() -> containing(board.getWindow().getDecorView(), text) != null);
    }

    @Test
    public void ownerLeavesMessageRepliesAndReadsHistory() {
        // my friend writes on their own board: no part of our conversation
        AppTestSupport.login("friend@163.com", "654321");
        // This message is posted on the friend's own board before switching back, so the final
        // history check can show that a message outside the exchange is left out.
        post(openBoard(), null, "青鸾的自言自语");
        AppTestSupport.login();
        LeaveMessageBoardActivity board = openMyBoard();
        post(board, null, "欢迎常来");
        View row = containing(board.getWindow().getDecorView(), "来踩踩你的留言板");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView rows = (ListView) row.getParent();
        // A one-slot array lets the lambda store the time it finds, since locals captured by a
        // lambda must be effectively final.
        String[] time = new String[1];
        waitUntil(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (containing(rows.getChildAt(i), "欢迎常来") != null) {
                    // Every visible row is scanned on each poll because the new message's position
                    // in the list is not fixed.
                    time[0] = ((TextView) rows.getChildAt(i).findViewById(R.id.tv_time)).getText().toString();
                }
            }
            return time[0] != null;
        });
        // The time must be two digits, a colon and two digits, such as "14:05"; the found string
        // doubles as the failure message.
        assertTrue(time[0], time[0].matches("\\d\\d:\\d\\d")); // posted today: the time alone
        // The reply is made on a freshly opened board, and another board is opened afterwards, so
        // the rows checked next come from a new load of the board.
        post(openMyBoard(), "来踩踩你的留言板", "谢谢来访");
        LeaveMessageBoardActivity again = openMyBoard();
        waitForText(again, "欢迎常来");
        waitUntil(() -> containing(again.getWindow().getDecorView(), "谢谢来访") != null);
        // history is offered for a reply exchange (both roles present)
        AlertDialog menu = longPress(again, "谢谢来访");
        // Position 0 of this menu leads to the history screen for the exchange.
        menu.getListView().performItemClick(null, 0, 0);
        LeaveMsgHistoryActivity history = follow(again, LeaveMsgHistoryActivity.class);
        waitUntil(() -> containing(history.getWindow().getDecorView(), "谢谢来访") != null);
        assertTrue(containing(history.getWindow().getDecorView(), "来踩踩你的留言板") != null);
        // The friend's message on their own board is not part of this exchange, so it must be
        // absent from the history.
        assertNull(containing(history.getWindow().getDecorView(), "青鸾的自言自语"));
    }

    @Test
    public void blankMessageIsRefused() {
        LeaveMessageBoardActivity board = openMyBoard();
        ((EditText) board.findViewById(R.id.et_comment)).setText("   ");
        // Three spaces are sent to check that whitespace-only text is refused, not just an empty
        // field.
        board.findViewById(R.id.iv_send).performClick();
        assertEquals("内容不能为空", AppTestSupport.lastToast());
    }

    @Test
    public void ownerDeletesGuestMessage() {
        LeaveMessageBoardActivity board = openMyBoard();
        AlertDialog menu = longPress(board, "来踩踩你的留言板");
        // For a guest's message on the owner's own board, position 0 leads to the delete
        // confirmation.
        menu.getListView().performItemClick(null, 0, 0);
        // the delete confirmation carries its "确定" on the negative button
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // findText matches the whole text, so this waits until the guest message itself is gone
        // from the board.
        waitUntil(() -> findText(board.getWindow().getDecorView(), "来踩踩你的留言板") == null);
    }

    @Test
    public void friendsOnlySettingIsKept() {
        LeaveMessageBoardActivity board = openMyBoard();
        // The action_0 menu item opens the panel that holds the friends-only switch.
        shadowOf(board).clickMenuItem(R.id.action_0);
        Switch only = board.findViewById(R.id.switch_only_friend);
        only.performClick();
        // The progress dialog shown when the switch is toggled is captured, so the wait ends when
        // the setting request has finished.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());
        // The switch is read on a newly built board screen, so a checked state there shows the
        // setting was kept, not just toggled on the old screen.
        LeaveMessageBoardActivity again = openMyBoard();
        shadowOf(again).clickMenuItem(R.id.action_0);
        assertTrue(((Switch) again.findViewById(R.id.switch_only_friend)).isChecked());
    }
}
