/*
 * Static helpers for a permission check, for showing and hiding the soft keyboard, and for a
 * horizontal shake animation on a view.
 */
package com.netease.pangu.tysite.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;

public class CommonUtils {

    public static boolean checkPermission(Context context, String permission) {
        String pkg = context.getPackageName();
        // Asks PackageManager about this app's own package, so the answer reflects what was
        // granted to the app itself.
        int perm = context.getPackageManager().checkPermission(permission, pkg);
        if (perm == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }


    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Uses the window token of the decor view, and peekDecorView does not create one, so the
        // window's decor must already exist.
        imm.hideSoftInputFromWindow(activity.getWindow().peekDecorView().getWindowToken(), 0);
    }


    public static void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    public static void showKeyBoard(final View view) {
        // Posting runs the request later on the UI thread, after the view is attached and able to
        // take input.
        view.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        });


    }


    /**
     * 制作动画
     *
     * @param duration 动画时间
     * @param delta    浮动大小，向右水平浮动
     */
    public static void shake(View view, int duration, int delta) {
        TranslateAnimation animation = new TranslateAnimation(0, delta, 0, 0);
        animation.setRepeatMode(Animation.REVERSE);
        // Four repeats with REVERSE give five passes of duration each and end at delta; with
        // duration 50 the shake lasts 250 ms. No fill-after is set, so the view returns to its
        // place at the end.
        animation.setRepeatCount(4);
        animation.setDuration(duration);
        view.startAnimation(animation);
    }
}
