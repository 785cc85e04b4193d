/*
 * Static helpers for Android UI code: checking whether the app's own package holds a permission,
 * hiding or showing the soft keyboard through the InputMethodManager system service, and shaking a
 * view to signal an error. The methods keep no state and can be called in any order.
 */
package com.netease.urs.android.support.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;

public class Androids {

    /**
     * The permission is checked against the calling app's own package name, so the result is what
     * this app was granted.
     */
    public static boolean checkPermission(Context context, String permission) {
        String packageName = context.getPackageName();
        int perm = context.getPackageManager().checkPermission(
                permission, packageName);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    public static void hideKeyboard(Activity activity) {
        // The token comes from peekDecorView, which does not create the decor view, so the
        // activity's window must already be set up when this runs.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getWindow().peekDecorView().getWindowToken(), 0);
    }

    public static void hideKeyBoard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static void showKeyBoard(final View v) {
        // The request is posted to the view's message queue, so it runs later on the UI thread
        // rather than inside the caller.
        v.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
            }
        });

    }

    /**
     * 抖动view，显示错误
     *
     * @param viewToAnimate 要抖动的view
     * @param duration      补间动画执行时间
     * @param deviation     抖动位移幅度
     */
    public static void shake(View viewToAnimate, int duration, int deviation) {

        // Moves from the view's place to deviation pixels along x. REVERSE with four repeats gives
        // five passes of duration each, so a duration of 50 runs 250 ms in all.
        TranslateAnimation animation = new TranslateAnimation(0, deviation, 0, 0);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(4);
        animation.setDuration(duration);
        viewToAnimate.startAnimation(animation);
    }
}
