/*
 * Rebuilds the alarms for subscribed activities whenever this receiver gets a broadcast, but only
 * for a logged-in user. Activity and subscription data are read from the file system when they are
 * not already in memory. The receiver stops if either set of data is still absent after that.
 */
package com.netease.pangu.tysite.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.pangu.tysite.gameactivites.AlarmTool;
import com.netease.pangu.tysite.gameactivites.model.Activity;
import com.netease.pangu.tysite.gameactivites.model.ActivityAll;
import com.netease.pangu.tysite.gameactivites.model.SubscribeAll;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.utils.LogUtil;

import java.util.List;

public class CosineReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d("CosineReceiver", "hello tianyu");

        // While logged out nothing is scheduled, and no existing alarm is cancelled either.
        if (!LoginInfo.getInstance().isLoginSuccess()) {
            return;
        }

        //init requied database info
        if (!ActivityAll.getInstance().hasActiviyInfo()) {
            ActivityAll.readFileSystem();
        }
        if (!SubscribeAll.getInstance().hasSubscribeInfo()) {
            SubscribeAll.readFileSystem();
        }

        //go on if loaded
        if (!ActivityAll.getInstance().hasActiviyInfo() || !SubscribeAll.getInstance().hasSubscribeInfo()) {
            return;
        }

        //prepare alarm data
        List<Activity> activities = SubscribeAll.getInstance().getAllSubscribedActivities(ActivityAll.getInstance());
        // The same list is cancelled and then set, so each broadcast registers these activities
        // again from the current subscriptions.
        AlarmTool.getInstance().cancelAlarms(activities);
        AlarmTool.getInstance().setAlarms(activities);

    }
}
