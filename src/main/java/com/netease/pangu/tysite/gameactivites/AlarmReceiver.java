/*
 * Turns an alarm broadcast scheduled by AlarmTool into a status-bar notification that opens
 * MainActivity. It reads the four extras that AlarmTool.buildAlaramIntents puts on the intent,
 * logs them and passes them to NotificationUtil.
 */
package com.netease.pangu.tysite.gameactivites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.NotificationUtil;

public class AlarmReceiver extends BroadcastReceiver{
	
	private static final String TAG="AlarmReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent is ignored, so no notification is posted.
		if(intent!=null){
			String activity_name=intent.getStringExtra(AlarmTool.ALARM_ACTIVITY_NAME);
			String activity_title=intent.getStringExtra(AlarmTool.ALARM_TITLE);
			String activity_desp=intent.getStringExtra(AlarmTool.ALARM_DESP);
			String activity_detail=intent.getStringExtra(AlarmTool.ALARM_ACTIVITY_URL);
			LogUtil.d(TAG, "notify->"+activity_name+" "+activity_detail+" "+activity_title+" "+activity_desp);
			// The desp extra is passed for two separate parameters, so both show the same text.
			NotificationUtil.nofityAlarm(context, activity_name, activity_detail,
					activity_title, activity_desp, activity_desp, MainActivity.class);
		}
	}
}
