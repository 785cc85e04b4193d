/*
 * Checks the settings screens against what is stored for the user: notification and privacy
 * switches, night mode, the login gate and feedback. settings() builds SettingActivity directly
 * with Robolectric, not from MainActivity. openMessageSettings goes one step further into the
 * message screen. tapSwitch and switchOn both reach the sw_switch inside a given row, so each row
 * layout must hold one switch with that id. The switches are checked through LoginInfo's user
 * info, where a value of 2 follows each tap that turns a switch off. setUp only starts the server,
 * so the login state is set by each test itself.
 */
package com.netease.pangu.tysite.userinfo;

import static com.netease.pangu.tysite.AppTestSupport.findText;
import static com.netease.pangu.tysite.AppTestSupport.follow;
import static com.netease.pangu.tysite.AppTestSupport.lastToast;
import static com.netease.pangu.tysite.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.common.FeedbackActivity;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.manager.AppThemeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    private static SettingActivity settings() {
        // setup() drives the activity through create, start and resume, so views exist as soon as
        // it returns.
        return Robolectric.buildActivity(SettingActivity.class, new Intent()).setup().get();
    }

    /** Flips the switch of one setting row as a user taps it. */
    private static void tapSwitch(Activity screen, int row) {
        // Clicks the switch inside the row, not the row, so the switch's own click handler runs.
        screen.findViewById(row).findViewById(R.id.sw_switch).performClick();
    }

    private static SettingMessageActivity openMessageSettings() {
        SettingActivity setting = settings();
        setting.findViewById(R.id.setting_message).performClick();
        return follow(setting, SettingMessageActivity.class);
    }

    private static boolean switchOn(Activity screen, int row) {
        // Reads the switch's checked state, which the screen fills when it opens, to check what
        // was loaded.
        return ((CompoundButton) screen.findViewById(row).findViewById(R.id.sw_switch)).isChecked();
    }

    @Test
    public void notifySwitchesTurnEventsAndGreetingsOffForGood() {
        AppTestSupport.login();
        SettingMessageActivity message = openMessageSettings();
        // Before any tap the greeting setting reads 1, the on state for this fresh login.
        assertEquals(1, LoginInfo.getInstance().getUserInfo().getAppSeduce());
        tapSwitch(message, R.id.setting_event);
        tapSwitch(message, R.id.setting_gouda);
        // The server writes back asynchronously, so the test waits until both stored values turn
        // to 2.
        waitUntil(() -> LoginInfo.getInstance().getUserInfo().getAppSeduce() == 2
                && LoginInfo.getInstance().getUserInfo().getActivityCall() == 2);
        // both read back on reopening and after a new login
        SettingMessageActivity again = openMessageSettings();
        // Both switches must be off; either one on fails the check.
        assertFalse(switchOn(again, R.id.setting_event) || switchOn(again, R.id.setting_gouda));
        // Logging in again refetches the user info, so the off state must come from what was
        // saved, not from the screen's memory.
        AppTestSupport.login();
        SettingMessageActivity relogged = openMessageSettings();
        assertFalse(switchOn(relogged, R.id.setting_event) || switchOn(relogged, R.id.setting_gouda));
    }

    @Test
    public void privacySwitchHidesDistance() {
        MainActivity main = MeTab.open();
        main.findViewById(R.id.item_setting).performClick();
        SettingActivity setting = follow(main, SettingActivity.class);
        // no 退出登录 button that does nothing: logging out is under 帐号管理
        assertNull(findText(setting.getWindow().getDecorView(), "退出登录"));
        setting.findViewById(R.id.setting_display_distance).performClick();
        SettingSensitiveActivity sensitive = follow(setting, SettingSensitiveActivity.class);
        tapSwitch(sensitive, R.id.setting_display_distance);
        // Tapping the distance switch once must store 2 for distance display.
        waitUntil(() -> LoginInfo.getInstance().getUserInfo().getDistanceDisplay() == 2);
    }

    @Test
    public void loggedOutSettingsAskForLogin() {
        // This is the only test here that deletes the user, since setUp does not.
        LoginInfo.getInstance().deleteUserInfo();
        SettingActivity setting = settings();
        setting.findViewById(R.id.setting_message).performClick();
        follow(setting, LoginActivity.class);
    }

    @Test
    public void nightModeManualSwitchIsSaved() {
        // Night mode is saved as off first, so the test starts from a known mode whatever earlier
        // tests left.
        AppThemeManager.saveNightMode(AppThemeManager.NIGHT_MODE_OFF);
        SettingActivity setting = settings();
        setting.findViewById(R.id.setting_night_mode).performClick();
        SettingNightModeActivity night = follow(setting, SettingNightModeActivity.class);
        // One tap on the manual switch must both store NIGHT_MODE_MANUAL and turn night mode on.
        tapSwitch(night, R.id.vsi_manual);
        assertEquals(AppThemeManager.NIGHT_MODE_MANUAL, AppThemeManager.getNightMode());
        assertTrue(AppThemeManager.isNightModeOn());
    }

    @Test
    public void feedbackIsSentAndTooShortRefused() {
        AppTestSupport.login();
        SettingActivity setting = settings();
        setting.findViewById(R.id.setting_feedback).performClick();
        FeedbackActivity feedback = follow(setting, FeedbackActivity.class);
        // A feedback type is chosen first, then the text is checked on submit.
        feedback.findViewById(R.id.tv_app_bug).performClick();
        EditText text = feedback.findViewById(R.id.et_feedback);
        // A two-character text is refused with a toast before anything is sent.
        text.setText("太短");
        shadowOf(feedback).clickMenuItem(R.id.action_0);
        assertEquals("请多写几个字", lastToast());
        text.setText("登录后首页偶尔空白，请看看");
        shadowOf(feedback).clickMenuItem(R.id.action_0);
        // The valid text is sent asynchronously, so the test waits for the success toast.
        waitUntil(() -> "提交成功".equals(lastToast()));
    }
}
