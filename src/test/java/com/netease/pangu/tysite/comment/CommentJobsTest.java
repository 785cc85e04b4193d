package com.netease.pangu.tysite.comment;

import static com.netease.pangu.tysite.AppTestSupport.visibleTexts;
import static com.netease.pangu.tysite.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.yukaxiu.YukaShowDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest {
    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.login();
        // A last comment time of 0 lets the first post through the ten-second gap check.
        SystemEnvirment.setLastCommentTime(0);
    }

    private CommentsActivity open(long articleId, boolean hot) {
        // By default the seeded account is the article's author.
        return open(articleId, hot, "tester@163.com");
    }

    private CommentsActivity open(long articleId, boolean hot, String articleUrs) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CommentsActivity.class);
        intent.putExtra("tag_article_id", articleId);
        intent.putExtra("tag_article_urs", articleUrs);
        intent.putExtra("tag_article_type", 1);
        intent.putExtra(CommentsActivity.TAG_HOT_COMMENT_MODE, hot);
        CommentsActivity activity = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        // The pull-refresh list turns visible once the first load is done.
        waitUntil(() -> activity.findViewById(R.id.prlv_pullrefresh).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void readComments() {
        CommentsActivity activity = open(3001, false);
        waitUntil(() -> visibleTexts(activity.mListView).contains("新版本太好玩了"));
        // A reply is shown with the 回复@name： prefix before its text.
        assertTrue(visibleTexts(activity.mListView).contains("回复@青鸾：同感"));
    }

    @Test
    public void noCommentsShowsEmptyView() {
        CommentsActivity activity = open(9999, false);
        assertEquals(View.VISIBLE, activity.mVgNothing.getVisibility());
    }

    private void post(CommentsActivity activity, String text) {
        // Tapping the cover opens the input bar; the text is set only once it shows, and then
        // sent.
        activity.mIvCommentCover.performClick();
        waitUntil(() -> activity.mVgController.getVisibility() == View.VISIBLE);
        activity.mEtComment.setText(text);
        activity.mIvSend.performClick();
    }

    @Test
    public void postCommentShowsItAndServerKeepsItTillItsAuthorDeletesIt() {
        CommentsActivity activity = open(3001, false);
        post(activity, "第一条评论");
        waitUntil(() -> visibleTexts(activity.mListView).contains("第一条评论"));
        waitUntil(() -> "评论成功+2点谕票".equals(AppTestSupport.lastToast())); // the day's first comment earns points
        SystemEnvirment.setLastCommentTime(0); // ten seconds later
        post(activity, "又一条评论");
        waitUntil(() -> "评论成功".equals(AppTestSupport.lastToast())); // once a day
        // A freshly opened screen loads the list from the server, so the comment is seen there
        // too.
        CommentsActivity again = open(3001, false);
        assertTrue(visibleTexts(again.mListView).contains("又一条评论"));

        // A tap on the comment's main area opens its thread screen.
        inRow(again.mListView, "又一条评论", R.id.vg_comment_main).performClick();
        AnswerActivity thread = AppTestSupport.follow(again, AnswerActivity.class);
        AppTestSupport.clickAction(thread, "删除"); // the author's own comment offers 删除
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dialog's left (negative) button confirms the delete.
        waitUntil(() -> "删除成功！".equals(AppTestSupport.lastToast()));
        // Reopening loads the list from the server again, so the deleted comment no longer shows
        // there.
        assertFalse(visibleTexts(open(3001, false).mListView).contains("又一条评论"));
    }

    @Test
    public void secondCommentWithinTenSecondsIsRefused() {
        CommentsActivity activity = open(3001, false);
        post(activity, "第一条评论");
        waitUntil(() -> visibleTexts(activity.mListView).contains("第一条评论"));
        // Posting again without resetting the last comment time falls within ten seconds of the
        // first post.
        post(activity, "第二条评论");
        waitUntil(() -> "请稍后再评论~".equals(AppTestSupport.lastToast()));
        // The refused comment is not on the server either.
        assertFalse(visibleTexts(open(3001, false).mListView).contains("第二条评论"));
    }

    /** In the first row of a list (that shows the text, if given) the visible view with this id. */
    static View inRow(ViewGroup list, int id) {
        return inRow(list, null, id);
    }

    /**
     * Rows are the list's laid-out children only. When text is given, rows whose visible texts
     * lack it are skipped; the first remaining row whose view with this id is visible wins, else
     * null.
     */
    static View inRow(ViewGroup list, String text, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (text != null && !visibleTexts(list.getChildAt(i)).contains(text)) {
                continue;
            }
            if (v != null && v.getVisibility() == View.VISIBLE) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void voteThenAuthorSeesItInInboxAndJumpsToThread() {
        CommentsActivity activity = open(3001, false);
        waitUntil(() -> inRow(activity.mListView, R.id.vg_praise_area) != null);
        inRow(activity.mListView, R.id.vg_praise_area).performClick();
        // The count shown in the first row is expected to read 3 once the vote is in.
        waitUntil(() -> "3".equals(((TextView) inRow(activity.mListView, R.id.tv_praise_count)).getText().toString()));

        // The second account is the one whose inbox is expected to show the vote.
        AppTestSupport.login("friend@163.com", "654321");
        CommentMsgActivity inbox = Robolectric.buildActivity(CommentMsgActivity.class).setup().get();
        View root = inbox.getWindow().getDecorView();
        waitUntil(() -> visibleTexts(root).contains("赞了你的评论"));
        // The first row's more button opens the action menu whose answer entry leads to the
        // thread.
        inRow((ViewGroup) root, R.id.vg_more).performClick();
        inbox.findViewById(R.id.vg_func_answer).performClick();
        waitUntil(() -> shadowOf(inbox).peekNextStartedActivity() != null);
        AnswerActivity thread = AppTestSupport.follow(inbox, AnswerActivity.class);
        waitUntil(() -> visibleTexts(thread.mListView).contains("回复@青鸾：同感"));
        AppTestSupport.login(); // later tests expect the seeded account to be the last one used
    }

    @Test
    public void deleteOwnAnswer() {
        CommentsActivity activity = open(3001, false);
        waitUntil(() -> inRow(activity.mListView, R.id.vg_comment_main) != null);
        inRow(activity.mListView, R.id.vg_comment_main).performClick();
        AnswerActivity thread = AppTestSupport.follow(activity, AnswerActivity.class);
        // Waits for the seeded account's own reply in the thread; its more button offers the
        // delete action checked below.
        waitUntil(() -> inRow(thread.mListView, "回复@青鸾：同感", R.id.vg_more) != null);
        inRow(thread.mListView, "回复@青鸾：同感", R.id.vg_more).performClick();
        assertEquals(View.VISIBLE, thread.findViewById(R.id.vg_func_delete).getVisibility());
        thread.findViewById(R.id.vg_func_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> "删除成功！".equals(AppTestSupport.lastToast()));
        assertFalse(visibleTexts(open(3001, false).mListView).contains("回复@青鸾：同感"));
    }

    /** A show's author deletes another player's comment under it, and the show counts one comment less. */
    @Test
    public void showsAuthorDeletesOthersComment() {
        post(open(6001, false, "friend@163.com"), "路过看看");
        waitUntil(() -> "评论成功+2点谕票".equals(AppTestSupport.lastToast()));

        AppTestSupport.login("friend@163.com", "654321"); // the show's author
        CommentsActivity activity = open(6001, false, "friend@163.com");
        waitUntil(() -> inRow(activity.mListView, "路过看看", R.id.vg_comment_main) != null);
        inRow(activity.mListView, "路过看看", R.id.vg_comment_main).performClick();
        AnswerActivity thread = AppTestSupport.follow(activity, AnswerActivity.class);
        AppTestSupport.clickAction(thread, "删除");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> "删除成功！".equals(AppTestSupport.lastToast()));

        // Logged in as the show's author, who deleted the comment.
        CommentsActivity again = open(6001, false, "friend@163.com");
        assertFalse(visibleTexts(again.mListView).contains("路过看看"));
        inRow(again.mListView, "好看！", R.id.vg_comment_main).performClick();
        AnswerActivity other = AppTestSupport.follow(again, AnswerActivity.class);
        AppTestSupport.clickAction(other, "原文");
        waitUntil(() -> shadowOf(other).peekNextStartedActivity() != null);
        YukaShowDetailActivity show = AppTestSupport.follow(other, YukaShowDetailActivity.class);
        // The show's detail screen then counts one comment.
        waitUntil(() -> "1".equals(((TextView) show.findViewById(R.id.tv_comment_count)).getText().toString()));
        AppTestSupport.login(); // later tests expect the seeded account to be the last one used
    }

    /** On someone else's comment, the action bar's 举报 reports it and 原文 opens the post it is on. */
    @Test
    public void othersCommentIsReportedAndItsSourceOpens() {
        // Logged in as the seeded account, the first comment on this show is taken to be another
        // player's, so the action bar offers 举报 and 原文.
        CommentsActivity activity = open(6001, false, "friend@163.com");
        waitUntil(() -> inRow(activity.mListView, R.id.vg_comment_main) != null);
        inRow(activity.mListView, R.id.vg_comment_main).performClick();
        AnswerActivity thread = AppTestSupport.follow(activity, AnswerActivity.class);
        AppTestSupport.clickAction(thread, "举报");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> "已举报".equals(AppTestSupport.lastToast()));
        // 原文 starts the show's detail screen, which follow checks and builds.
        AppTestSupport.clickAction(thread, "原文");
        waitUntil(() -> shadowOf(thread).peekNextStartedActivity() != null);
        AppTestSupport.follow(thread, YukaShowDetailActivity.class);
    }
}
