/*
 * Answers two questions through ActivityManager: whether this app's process is in the foreground,
 * and whether a given activity class is at the top of the most recent running task.
 */
package com.netease.pangu.tysite.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.List;

public class TaskUtil {
    public static boolean isRunningForeground(@NonNull Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        // A null process list counts as not foreground. Only a foreground process named exactly
        // like the package counts, so a process with a suffixed name such as "package:remote" does
        // not.
        if (appProcesses != null) {
        	String packageName = context.getApplicationContext().getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (TextUtils.equals(appProcess.processName, packageName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isCurrentTask(Context context, Class clz) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first task is asked for, and no task or no top activity gives false. Matching
        // uses the full class name, so clz must be the exact top activity class, not a superclass
        // of it.
        List<ActivityManager.RunningTaskInfo> appTasks = am.getRunningTasks(1);
        if (appTasks == null  || appTasks.size() == 0) {
            return false;
        }

        ComponentName taskTop = appTasks.get(0).topActivity;
        if (taskTop == null) {
            return false;
        }

        if (TextUtils.equals(taskTop.getClassName(), clz.getName())) {
            return true;
        }
        return false;
    }
}
