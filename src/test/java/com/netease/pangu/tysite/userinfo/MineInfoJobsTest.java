/*
 * Covers the profile screen, the voice introduction recorder and the mailing address screen. Each
 * test starts the stub server and clears the stored user, and MeTab.open then logs in;
 * openMineInfo and openAddress follow taps from the ME tab to the screen under test. Saves are
 * checked in LoginInfo and through MineInfoService, and one address test also reopens the screen
 * through a new login. Failure paths use a MediaRecorder shadow whose stop throws and a server
 * stopped mid-test. drag turns item counts into touch events on the province and city wheels.
 */
package com.netease.pangu.tysite.userinfo;

import static com.netease.pangu.tysite.AppTestSupport.follow;
import static com.netease.pangu.tysite.AppTestSupport.visibleTexts;
import static com.netease.pangu.tysite.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.common.AudioRecordActivity;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.userinfo.service.MineInfoService;
import com.netease.pangu.tysite.userinfo.view.AddressInfoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.util.concurrent.TimeUnit;

import kankan.wheel.widget.WheelView;

import server.StubServer;

/** My data: profile, voice introduction, mailing address. */
@RunWith(RobolectricTestRunner.class)
public class MineInfoJobsTest {
    /**
     * Kept in a field so a test can stop the server and make a save fail.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
        // Clearing the stored user makes MeTab.open's login start from a logged-out state.
        LoginInfo.getInstance().deleteUserInfo();
    }

    private static MineInfoActivity openMineInfo() {
        MainActivity main = MeTab.open();
        main.findViewById(R.id.vg_user_area).performClick();
        MineInfoActivity info = follow(main, MineInfoActivity.class);
        // the fresh copy from the server replaces the fields once "正在获取个人信息..." closes
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The server's place must be shown before any edit, so no test edits fields that the fresh
        // copy would then overwrite.
        assertEquals("杭州", ((AddressInfoItem) info.findViewById(R.id.view_place)).getText());
        return info;
    }

    @Test
    public void editedSignatureIsSavedOnLeaving() throws Exception {
        MineInfoActivity info = openMineInfo();
        ((EditText) info.findViewById(R.id.et_sign)).setText("今天也要努力");
        shadowOf(info).clickMenuItem(R.id.action_0); // 保存
        // The cached user in LoginInfo changes only after the save request completes; polling it
        // waits for that, and MineInfoService must then report the same value.
        waitUntil(() -> "今天也要努力".equals(LoginInfo.getInstance().getUserInfo().getSignature()));
        assertEquals("今天也要努力", MineInfoService.getUserInfo().getSignature());
    }

    @Test
    public void voiceRowOpensRecorderForMainRole() {
        MineInfoActivity info = openMineInfo();
        info.findViewById(R.id.view_voice).performClick();
        waitUntil(() -> shadowOf(info).peekNextStartedActivity() != null);
        AudioRecordActivity rec = follow(info, AudioRecordActivity.class);
        System.out.println(visibleTexts(rec.getWindow().getDecorView()));
    }

    /** A recorder whose stop() throws, as a device's does when a take holds too little audio. */
    @Implements(MediaRecorder.class)
    public static class ShadowShortTakeRecorder extends ShadowMediaRecorder {
        /**
         * Static so the test can reach the recorder that the activity created; it is set in start,
         * so it stays null if recording never began.
         */
        static ShadowShortTakeRecorder last;

        @Implementation
        protected void start() {
            super.start();
            last = this;
        }

        @Implementation
        protected void stop() {
            // Throwing here makes stop fail on every take, so the test can check that the recorder
            // still ends up released.
            throw new IllegalStateException("stop failed");
        }
    }

    @Test
    @Config(shadows = ShadowShortTakeRecorder.class)
    public void briefTapOnRecordReleasesTheRecorder() {
        MineInfoActivity info = openMineInfo();
        info.findViewById(R.id.view_voice).performClick();
        waitUntil(() -> shadowOf(info).peekNextStartedActivity() != null);
        AudioRecordActivity rec = follow(info, AudioRecordActivity.class);
        rec.findViewById(R.id.vg_rerecord).performClick(); // 重录: the main role's voice is approved
        View button = rec.findViewById(R.id.vg_btn_bottom);
        // Both events share down time t, and the up event comes 100 ms later, short enough to
        // trigger the too-short toast.
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(rec.getString(R.string.voice_canceled_time_too_short), AppTestSupport.lastToast());
        // STATE_RELEASED on the recorder that was started shows it was released even though its
        // stop threw.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, ShadowShortTakeRecorder.last.getState());
    }

    private static AddressActivity openAddress() {
        MainActivity main = MeTab.open();
        main.findViewById(R.id.item_setting).performClick();
        SettingActivity setting = follow(main, SettingActivity.class);
        setting.findViewById(R.id.setting_address).performClick();
        return follow(setting, AddressActivity.class);
    }

    @Test
    public void addressIsSavedToServer() throws Exception {
        AddressActivity address = openAddress();
        ((AddressInfoItem) address.findViewById(R.id.view_name)).setText("张三");
        ((AddressInfoItem) address.findViewById(R.id.view_phonenum)).setText("13900000000");
        ((AddressInfoItem) address.findViewById(R.id.view_detail_address)).setText("西湖路1号");
        ((AddressInfoItem) address.findViewById(R.id.view_qq)).setText("12345678");
        // Opening the picker and confirming with OK at once keeps whatever province and city the
        // wheels start on.
        address.findViewById(R.id.view_province_city).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Back with unsaved edits shows a confirmation; its positive button starts the save, and
        // the screen finishes once saving completes.
        address.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(address::isFinishing);
        assertEquals("张三", MineInfoService.getUserInfo().getReceiverName());
        assertEquals("西湖路1号", MineInfoService.getUserInfo().getReceiverAddress());
        // after a new login, the address shows what the server kept
        assertEquals("12345678", ((AddressInfoItem) openAddress().findViewById(R.id.view_qq)).getText());
    }

    @Test
    public void addressWithoutNameIsNotSaved() {
        AddressActivity address = openAddress();
        ((AddressInfoItem) address.findViewById(R.id.view_phonenum)).setText("13900000000");
        // Only a phone number is entered, leaving the name empty.
        address.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> AppTestSupport.lastToast() != null);
        // The refusal is the prompt for a real name, and the screen stays open.
        assertEquals(address.getString(R.string.please_input_realname), AppTestSupport.lastToast());
        assertTrue(!address.isFinishing());
    }

    /** Drags the wheel by a number of its items (negative: to later items), the finger held when not lifted. */
    private static void drag(View wheel, int items, boolean lift) {
        // an item is 2.2 lines of the wheel's 18sp text
        int item = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, wheel.getResources().getDisplayMetrics())
                * 2.2f);
        // The finger starts at y 200 and moves by whole items plus 5 pixels in the drag's
        // direction. For example, at a text scale of 1, item is (int)(18 × 2.2) = 39, so -2 items
        // gives y = 200 − 78 − 5 = 117.
        int y = 200 + items * item + (items < 0 ? -5 : 5);
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, y, 0));
        if (lift) {
            // A second move at the same spot 500 ms later leaves the lift with no fling speed, so
            // the wheel ends on the dragged item.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, 10, y, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 610, MotionEvent.ACTION_UP, 10, y, 0));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the wheel settles
        }
    }

    @Test
    public void provinceCityPickedWhileProvinceStillScrolls() {
        AddressActivity address = openAddress();
        address.findViewById(R.id.view_province_city).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        WheelView province = (WheelView) picker.findViewById(R.id.wv_province);
        drag(province, -2, true); // 浙江
        drag(picker.findViewById(R.id.wv_city), -3, true); // 绍兴
        // Without a lift the finger stays down, so the province wheel is still moving when OK is
        // tapped.
        drag(province, 2, false); // back to 北京, OK tapped before the wheel stops
        // The wheel already reports item 0 mid-drag; the expected "北京北京" then requires the city to
        // follow the province's current item, not the 绍兴 chosen earlier.
        assertEquals(0, province.getCurrentItem());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the OK click posted before the field is read.
        ShadowLooper.idleMainLooper();
        assertEquals("北京北京", ((AddressInfoItem) address.findViewById(R.id.view_province_city)).getText());
    }

    @Test
    public void failedAddressSaveStillAsksOnBack() {
        AddressActivity address = openAddress();
        ((AddressInfoItem) address.findViewById(R.id.view_name)).setText("张三");
        ((AddressInfoItem) address.findViewById(R.id.view_phonenum)).setText("13900000000");
        ((AddressInfoItem) address.findViewById(R.id.view_detail_address)).setText("西湖路1号");
        address.findViewById(R.id.view_province_city).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Stopping the server makes the save request below fail.
        server.stop();
        address.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // "正在保存..." closes on the failure
        // the edits are still unsaved, so back asks again instead of closing the screen
        address.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The screen stays open, and the latest dialog showing is the new back confirmation.
        assertTrue(!address.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
