/*
 * Static checks on a Context: whether it counts as finishing, a resource id looked up by name, and
 * whether the top activity of the most recent task belongs to a given package.
 */
package com.netease.pangu.tysite.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.List;

public class ContextUtils {

    public static boolean isFinishing(Context context) {
        // Treats null and any non-Activity context as finishing, whereas isActivityFinish treats a
        // non-Activity context as still alive.
        return context == null
                || !(context instanceof Activity)
                || ((Activity) context).isFinishing();
    }

    public static boolean isActivityFinish(Context context) {
        return context == null
                || (context instanceof Activity && ((Activity) context)
                .isFinishing());
    }

    public static int getResourceId(@NonNull Context context, String name, String defType) {
        // Looks up the name and type in this app's package; getIdentifier returns 0 when nothing
        // matches.
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    public static boolean isTopActivityMatched(@NonNull Context context, String compareString) {

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is requested; when its top activity is missing, an empty name
        // is compared instead.
        List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);

        if (taskList != null && taskList.size() != 0) {
            String activityPkgName = taskList.get(0).topActivity == null ? "" : taskList.get(0).topActivity.getPackageName();
            return TextUtils.equals(activityPkgName, compareString);
        }

        return false;
    }
}
