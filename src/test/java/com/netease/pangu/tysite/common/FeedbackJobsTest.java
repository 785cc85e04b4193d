/*
 * Submits feedback through FeedbackActivity as a logged-in user and reads the outcome from the
 * last toast. submit selects the app-bug type, fills the text box and presses the action bar item
 * whose id resource is named action_0. A long enough text is accepted and the type selection is
 * cleared, while a two-character text is refused.
 */
package com.netease.pangu.tysite.common;

import static com.netease.pangu.tysite.AppTestSupport.lastToast;
import static com.netease.pangu.tysite.AppTestSupport.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Feedback: choose a type, write, submit from the action bar. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobsTest {
    private FeedbackActivity activity;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.login();
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    private void submit(String text) {
        activity.findViewById(R.id.tv_app_bug).performClick();
        ((EditText) activity.findViewById(R.id.et_feedback)).setText(text);
        // The menu id is looked up by name at run time; getIdentifier returns 0 when no id has
        // that name.
        shadowOf(activity).clickMenuItem(activity.getResources().getIdentifier("action_0", "id", activity.getPackageName()));
    }

    @Test
    public void submitFeedback() {
        submit("打开活动页面时会闪退一下");
        waitUntil(() -> "提交成功".equals(lastToast()));
        // After a successful submit the bug type is no longer selected, so the form has been
        // reset.
        assertFalse(activity.findViewById(R.id.tv_app_bug).isSelected());
    }

    @Test
    public void tooShortFeedbackIsRefused() {
        submit("闪退");
        waitUntil(() -> "请多写几个字".equals(lastToast()));
    }
}
