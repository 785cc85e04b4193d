/*
 * Posts two kinds of notifications, push messages and activity alarms, each of which opens the
 * given activity class on top of MainActivity when tapped. Both take a fresh id from getNotifyId
 * and use it as the notification id and as the PendingIntent request code. Each post therefore
 * gets its own notification entry and its own pending intent rather than replacing the previous
 * one.
 */
package com.netease.pangu.tysite.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.common.service.PushMessageService;
import com.netease.pangu.tysite.gameactivites.AlarmTool;

public class NotificationUtil {
	/**
	 * Seeded from the clock, so ids start at a time-dependent value between 0 and
	 * Integer.MAX_VALUE − 1.
	 */
	private static int mNotifyId = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
	private static Object mSyncObj = new Object();

	/**
	 * The increment and wrap run under the lock, so concurrent callers get distinct ids. After
	 * Integer.MAX_VALUE − 1 the next id is 0, so the stored value never overflows.
	 */
	private static int getNotifyId() {
		synchronized (mSyncObj) {
			mNotifyId++;
			mNotifyId %= Integer.MAX_VALUE;
			return mNotifyId;
		}
	}

	/**
	 * From Lollipop on, a separate simple drawable is used as the small icon; older versions get
	 * the logo drawable.
	 */
	private static int getNotificationIconResid() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return R.drawable.notification_icon_simple;
		} else {
			return R.drawable.notifiction_icon_logo;
		}
	}

	public static void notifyNormal(Context context, String title, String content, String ticket, long when,
			String rest, int type, long msgid, Class<?> cls) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setAutoCancel(true);
		builder.setSmallIcon(getNotificationIconResid());
		builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
		builder.setPriority(Notification.PRIORITY_HIGH);
		builder.setContentTitle(title);
		builder.setContentText(content);
		builder.setTicker(ticket);
		builder.setDefaults(Notification.DEFAULT_SOUND);
		builder.setWhen(when);

		// The target activity receives the rest, type and msgid extras together with the
		// push-message action.
		Intent upIntent = new Intent(context, cls);
		upIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		upIntent.setAction(PushMessageService.ACTION_PUSH_MESSAGE);
		upIntent.putExtra("rest", rest);
		upIntent.putExtra("type", type);
		upIntent.putExtra("msgid", msgid);

		int notifyId = getNotifyId();
		// getActivities builds a back stack with MainActivity under the target activity, and
		// FLAG_ONE_SHOT lets the pending intent be sent only once.
		builder.setContentIntent(PendingIntent.getActivities(context, notifyId,
				new Intent[] { new Intent(context, MainActivity.class), upIntent }, PendingIntent.FLAG_ONE_SHOT));

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(notifyId, builder.build());
	}

	public static void nofityAlarm(Context context, String name, String detail, String title, String content,
			String ticker, Class<?> cls) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setAutoCancel(true);
		builder.setSmallIcon(getNotificationIconResid());
		builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
		builder.setPriority(Notification.PRIORITY_MAX);
		builder.setContentTitle(title);
		builder.setContentText(content);
		builder.setTicker(ticker);
		builder.setDefaults(Notification.DEFAULT_SOUND);
		// Pattern of a 0 ms delay then 2000 ms of vibration. The defaults cover only sound, so
		// this pattern is the only vibration.
		builder.setVibrate(new long[] { 0, 2000 });
		// Unlike notifyNormal, which takes the time from its caller, the timestamp here is always
		// the current time.
		builder.setWhen(System.currentTimeMillis());

		Intent intent = new Intent(context, cls);
		intent.putExtra("alarm_activity_name", name);
		intent.putExtra("alarm_activity_detail", detail);
		intent.setAction(AlarmTool.ACTION_ALARM);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		int notifyId = getNotifyId();
		builder.setContentIntent(PendingIntent.getActivities(context, notifyId,
				new Intent[] { new Intent(context, MainActivity.class), intent }, PendingIntent.FLAG_ONE_SHOT));

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notifyId, builder.build());
	}
}
