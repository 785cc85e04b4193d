/*
 * Schedules and cancels wake-up alarms for game activities, delivered as broadcasts to
 * AlarmReceiver. Each activity gets up to two alarms: one at its start time and one 30 minutes
 * earlier. The request codes id and -id keep the two PendingIntents distinct. Cancelling rebuilds
 * PendingIntents with the same codes and target, so they match the scheduled ones. A lazily
 * created singleton holds the AlarmManager taken from the application context.
 */
package com.netease.pangu.tysite.gameactivites;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.gameactivites.model.Activity;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmTool {
	/**
	 * Derived from the package name, giving "com.netease.pangu.tysite.gameactivites.ACTION_ALARM".
	 */
	public final static String ACTION_ALARM=AlarmTool.class.getPackage().getName()+".ACTION_ALARM";
	public final static String ALARM_ACTIVITY_NAME="alarm_activity_name";
	public final static String ALARM_TITLE="alarm_title";
	public final static String ALARM_DESP="alarm_desp";
	public final static String ALARM_ACTIVITY_URL="alarm_activity_detail";
	private static final String TAG="AlarmTool";
	private static AlarmTool mAlarmInstance=null;
	/**
	 * Lock for getInstance, so concurrent first calls create only one instance.
	 */
	private static String SYNCOBJ="syncobj";
	private AlarmManager mAlaramMgr;
	/**
	 * 30 * 60 * 1000 = 1,800,000 ms, i.e. 30 minutes before the start time.
	 */
	private final static long ALARAM_ADVANCE_TIME=30*60*1000;
	
	public static AlarmTool getInstance(){
		synchronized (SYNCOBJ) {
			if(mAlarmInstance==null){
				mAlarmInstance=new AlarmTool();
				mAlarmInstance.mAlaramMgr=(AlarmManager)SystemContext.getInstance().getContext().
						getSystemService(Context.ALARM_SERVICE);
			}
			return mAlarmInstance;
		}
	}
	
	/**
	 * Returns trigger time mapped to PendingIntent, holding only alarms whose time is not yet
	 * past.
	 */
	private Map<Long,PendingIntent> buildAlaramIntents(Activity activity){
		Map<Long, PendingIntent> pendintInfos=new HashMap<Long, PendingIntent>();
		Context context=SystemContext.getInstance().getContext();
		// Title is the app's label; if the package lookup fails it stays null and the notification
		// gets a null title.
		String title=null;
		try {
			PackageManager pm=context.getPackageManager();
			ApplicationInfo ai=pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			title=pm.getApplicationLabel(ai).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// The text is the start date, "日星期" and the weekday name, followed by the formatted start
		// tip containing the activity name.
		String desp=TimeUtils.getDate(activity.startTime)+"日星期"+TimeUtils.getWeekDesp(TimeUtils.getWeek(activity.startTime))+
					String.format(context.getString(R.string.tips_activity_start),activity.activityDefinition.name);
		// 30L fills the minutes placeholder of the 30-minutes-remaining tip.
		String desp30mins=TimeUtils.getDate(activity.startTime)+"日星期"+TimeUtils.getWeekDesp(TimeUtils.getWeek(activity.startTime))+
				String.format(context.getString(R.string.tips_activity_30mins_remain),activity.activityDefinition.name,30L);
		
		Intent intent=new Intent(context, AlarmReceiver.class);
		intent.putExtra(ALARM_TITLE, title);
		intent.putExtra(ALARM_DESP, desp);
		intent.putExtra(ALARM_ACTIVITY_URL, activity.detailUrl);
		intent.putExtra(ALARM_ACTIVITY_NAME, activity.activityDefinition.name);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same code,
		// so rescheduling after data changes carries the new texts.
		PendingIntent pIntent=PendingIntent.getBroadcast(context, (int) activity.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Example: start at 10:00 and now 9:45 schedules the start alarm, while the 9:30 reminder
		// is skipped by the check below.
		if(activity.startTime>=System.currentTimeMillis()){
			pendintInfos.put(activity.startTime, pIntent);
			LogUtil.d(TAG, "setalarm->"+activity.activityDefinition.name+"  id="+activity.id);
		}
		
		Intent intent30Before = new Intent(context, AlarmReceiver.class);
		intent30Before.putExtra(ALARM_TITLE, title);
		intent30Before.putExtra(ALARM_DESP, desp30mins);
		intent30Before.putExtra(ALARM_ACTIVITY_URL, activity.detailUrl);
		intent30Before.putExtra(ALARM_ACTIVITY_NAME, activity.activityDefinition.name);
		// A negated id keeps the reminder from colliding with the start alarm's request code.
		PendingIntent pIntent30Before=PendingIntent.getBroadcast(context, 0-(int) activity.id, intent30Before, PendingIntent.FLAG_UPDATE_CURRENT);
		if((activity.startTime-ALARAM_ADVANCE_TIME)>=System.currentTimeMillis()){
			pendintInfos.put(activity.startTime-ALARAM_ADVANCE_TIME, pIntent30Before);
			LogUtil.d(TAG,"setalarm 30min before->"+activity.activityDefinition.name+"  id="+activity.id);
		}
		return pendintInfos;
	}
	
	/**
	 * Returns both PendingIntents for the activity, whether or not they were ever scheduled.
	 */
	private List<PendingIntent> buildCancelIntents(Activity activity){
		List<PendingIntent> pIntentInfos=new ArrayList<PendingIntent>();
		Context context=SystemContext.getInstance().getContext();
		Intent intent=new Intent(context, AlarmReceiver.class);
		// No extras and flags 0: PendingIntent matching ignores extras, so the same request code
		// and target find the scheduled alarm.
		pIntentInfos.add(PendingIntent.getBroadcast(context, (int) activity.id, intent, 0));
		Intent intent30Before = new Intent(context, AlarmReceiver.class);
		PendingIntent inent30BeforeIntent=PendingIntent.getBroadcast(context, 0-(int) activity.id, intent30Before, 0);
		LogUtil.d(TAG, "cancelalarm->"+activity.activityDefinition.name+" id="+activity.id);
		pIntentInfos.add(inent30BeforeIntent);
		return pIntentInfos;
	}
	
	public void setAlarm(Activity activity){
		Map<Long, PendingIntent> pendingsMap=buildAlaramIntents(activity);
		for(Map.Entry<Long, PendingIntent> item:pendingsMap.entrySet()){
			// RTC_WAKEUP uses wall-clock time and wakes the device. Setting an alarm for a
			// PendingIntent that is already scheduled replaces it, so calling setAlarm twice for
			// one activity reschedules rather than duplicates.
			mAlaramMgr.set(AlarmManager.RTC_WAKEUP, item.getKey(), item.getValue());
		}
	}
	
	public void cancelAlarm(Activity activity){
		List<PendingIntent> pIntents=buildCancelIntents(activity);
		for(PendingIntent item:pIntents){
			mAlaramMgr.cancel(item);
		}
	}
	
	public void setAlarms(List<Activity> activities){
		for(Activity item:activities){
			setAlarm(item);
		}
	}
	
	public void cancelAlarms(List<Activity> activities){
		for(Activity item:activities){
			cancelAlarm(item);
		}
	}
}
