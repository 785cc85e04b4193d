// Stand-in for the Crashlytics crash reporter: every call writes to the Android log, nothing is uploaded.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    /**
     * Goes to logcat here, unlike Crashlytics, whose one-argument log only adds the message to the
     * crash report.
     */
    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag == null ? TAG : tag, msg == null ? "null" : msg);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }

    public static void setUserIdentifier(String identifier) {
        Log.d(TAG, "userIdentifier=" + identifier);
    }

    public static void setUserName(String name) {
        Log.d(TAG, "userName=" + name);
    }

    public static void setUserEmail(String email) {
        Log.d(TAG, "userEmail=" + email);
    }
}
