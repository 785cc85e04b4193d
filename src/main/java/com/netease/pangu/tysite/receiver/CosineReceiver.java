/*
 * Re-arms alarms for the user's subscribed game activities when its broadcast arrives, but only
 * for a logged-in user. Activity and subscription data are loaded from storage if they are not
 * already in memory. Alarms are rebuilt only when both sets of data are present afterwards.
 */
package com.netease.pangu.tysite.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.pangu.tysite.gameactivites.AlarmTool;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.gameactivites.Activity;
import com.netease.pangu.tysite.po.gameactivites.ActivityAll;
import com.netease.pangu.tysite.po.gameactivites.SubscribeAll;
import com.netease.pangu.tysite.utils.LogUtil;

import java.util.List;

public class CosineReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d("CosineReceiver", "hello tianyu");
        LoginInfo info = LoginInfo.getInstance();
        if (!info.isLoginSuccess())
            return;
        if (!ActivityAll.getInstance().hasActiviyInfo()) {
            ActivityAll.readFileSystem();
        }
        if (!SubscribeAll.getInstance().hasSubscribeInfo()) {
            SubscribeAll.readFileSystem();
        }
        if (ActivityAll.getInstance().hasActiviyInfo()
                && SubscribeAll.getInstance().hasSubscribeInfo()) {
            List<Activity> activities = SubscribeAll.getInstance().getAllSubscribedActivities(ActivityAll.getInstance());
            // The alarms for the subscribed list are cancelled and then set again, so each
            // broadcast re-arms them from the current data.
            AlarmTool.getInstance().cancelAlarms(activities);
            AlarmTool.getInstance().setAlarms(activities);
        }
    }
}
