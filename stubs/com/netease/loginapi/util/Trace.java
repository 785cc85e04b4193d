// Stand-in for the account sign-in SDK's trace log: writes to the Android log under the class's name.
package com.netease.loginapi.util;

import android.util.Log;

public class Trace {
    public static void p(Class<?> tag, String format, Object... args) {
        String msg;
        try {
            msg = args == null || args.length == 0 ? format : String.format(format, args);
        } catch (RuntimeException e) {
            msg = format;
        }
        Log.d(tag.getSimpleName(), msg);
    }

    public static void p(Class<?> tag, Throwable throwable) {
        Log.w(tag.getSimpleName(), throwable);
    }
}
