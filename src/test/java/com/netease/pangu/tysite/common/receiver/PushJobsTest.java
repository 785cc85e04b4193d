/*
 * Feeds a push straight into PushMessageReceiver.onReceive as a JSON array under the "message"
 * extra, then inspects the shadow NotificationManager. push builds a single entry from a type and
 * a pipe-separated content string. An attachment push ends in one notification whose text is the
 * alert, and a broadcast push ends in none.
 */
package com.netease.pangu.tysite.common.receiver;

import static com.netease.pangu.tysite.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.netease.pangu.tysite.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** A push arrives, its details are fetched, a notification shows. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.login();
        notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * content is pasted in without escaping, so it must not hold quotes or backslashes. For
     * example, type 3 with "3|系统消息|积分到账|8002" gives
     * [{"type":3,"message":{"alert":"积分到账","content":"3|系统消息|积分到账|8002"}}].
     */
    private void push(int type, String content) {
        Intent intent = new Intent().putExtra("message",
                "[{\"type\":" + type + ",\"message\":{\"alert\":\"积分到账\",\"content\":\"" + content + "\"}}]");
        new PushMessageReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
    }

    @Test
    public void attachmentPushShowsNotification() {
        push(PushMessageReceiver.MSGTYPE_FUJIAN, "3|系统消息|积分到账|8002");
        waitUntil(() -> notifications.size() == 1);
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("积分到账", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void otherPushTypesShowNothing() throws Exception {
        push(PushMessageReceiver.MSGTYPE_BROADCAST, "1|系统消息|积分到账|8002");
        // An absence cannot be waited for, so the test sleeps half a second to give any background
        // work time before asserting there are no notifications.
        Thread.sleep(500);
        AppTestSupport.waitUntil(() -> true);
        assertEquals(0, notifications.size());
    }
}
