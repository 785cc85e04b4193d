// Stand-in for the bug-report SDK's CrashHandler: writes what it is given to the Android log, uploads nothing.
package com.netease.nis.bugrpt;

import android.content.Context;
import android.util.Log;

public class CrashHandler {
    private static final String TAG = "CrashHandler";

    public static void init(Context context) {
        Log.i(TAG, "init " + context.getPackageName());
    }

    public static void setUserId(String userId) {
        Log.d(TAG, "userId=" + userId);
    }

    public static void setUserTag(String userTag) {
        Log.d(TAG, "userTag=" + userTag);
    }

    public static void uploadUserDefineLog(String key, String value) {
        Log.d(TAG, "log " + key + ": " + value);
    }

    public static void uploadTrackRecord(String record) {
        Log.d(TAG, "track " + record);
    }
}
