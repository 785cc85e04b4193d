/*
 * Binds a phone number for a logged-in account that has none yet, going from the code request
 * screen to the bind screen and then to the success screen. setUp starts a fresh server and logs
 * in that account; askCode enters a number, requests a code and follows the started intent to
 * BindPhNumActivity. One test submits the expected code and checks the success screen and stored
 * user info; the other submits a wrong code and checks that nothing moves on or is bound.
 */
package com.netease.pangu.tysite.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.login.model.LoginInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneJobsTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        LoginInfo.getInstance().deleteUserInfo();
        AppTestSupport.login("friend@163.com", "654321"); // no phone bound yet
    }

    private BindPhNumActivity askCode() {
        GetVerCodeActivity ask = Robolectric.buildActivity(GetVerCodeActivity.class).setup().get();
        ((TextView) ask.findViewById(R.id.input_phone)).setText("13912345678");
        // The code request goes to the server asynchronously, and the bind screen starts only
        // after the reply.
        ask.findViewById(R.id.btn_getvercode).performClick();
        AppTestSupport.waitUntil(() -> shadowOf(ask).peekNextStartedActivity() != null);
        return AppTestSupport.follow(ask, BindPhNumActivity.class);
    }

    @Test
    public void phoneIsBoundWithTheSmsCode() {
        BindPhNumActivity bind = askCode();
        ((TextView) bind.findViewById(R.id.input_vercode)).setText("123456");
        bind.findViewById(R.id.btn_bindphnum).performClick();
        // The bind call completes in the background before the success screen is started.
        AppTestSupport.waitUntil(() -> shadowOf(bind).peekNextStartedActivity() != null);
        BindSuccessActivity done = AppTestSupport.follow(bind, BindSuccessActivity.class);
        // The number typed in askCode is carried through both screens to the success screen.
        assertEquals("13912345678", ((TextView) done.findViewById(R.id.text_bindedphone)).getText().toString());
        // The logged-in user info is updated as well, not only the screen.
        assertTrue(LoginInfo.getInstance().getUserInfo().isBindPhoneNum());
    }

    @Test
    public void wrongCodeKeepsTheScreenAndBindsNothing() {
        BindPhNumActivity bind = askCode();
        ((TextView) bind.findViewById(R.id.input_vercode)).setText("000000");
        bind.findViewById(R.id.btn_bindphnum).performClick();
        // The progress dialog closing marks the finished call; checking for a started activity
        // alone couldn't tell not yet from never.
        AppTestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("验证码错误", AppTestSupport.lastToast());
        assertNull(shadowOf(bind).peekNextStartedActivity());
        // A wrong code keeps the bind screen open for another try.
        assertFalse(bind.isFinishing());
        assertFalse(LoginInfo.getInstance().getUserInfo().isBindPhoneNum());
    }
}
