/*
 * Serves as the common base for the app's activities. It colours the status bar, runs the
 * analytics tracker between resume and pause, applies or removes the night-mode mask on every
 * resume, and turns a fast rightward fling into an overridable finish hook. The static mIsAlive
 * flag is shared by all instances. onStop clears it when another package's task is on top, and the
 * next onResume of any subclass sets it again and starts ReloginAsyncTask if the last account
 * check is more than six hours old or from another day. That task verifies the current account on
 * the shared executor and then calls every registered static listener on the main thread. Finish
 * and destroy flags are kept so callers can tell whether an activity is still usable.
 */
package com.netease.pangu.tysite.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mobidroid.DATracker;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.account.Account;
import com.netease.pangu.tysite.account.AccountProxy;
import com.netease.pangu.tysite.common.view.ViewMaskLayout;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.manager.AppThemeManager;
import com.netease.pangu.tysite.utils.ShareUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.UIUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaseActivity extends AppCompatActivity {
    /**
     * 1000 * 60 * 60 * 6 = 21,600,000 ms, which is six hours.
     */
    private static final long RELOGIN_INTEGER_MILS = 1000 * 60 * 60 * 6;
    /**
     * Starts true, so the first resume after launch does not trigger a re-login.
     */
    private static boolean mIsAlive = true;
    /**
     * Static and shared by all activities; a listener stays registered until removeReloginListener
     * is called.
     */
    private static List<OnReloginListener> mListReloginListeners = new ArrayList<OnReloginListener>();

    public static void addReloginListener(OnReloginListener listener) {
        mListReloginListeners.add(listener);
    }

    public static void removeReloginListener(OnReloginListener listener) {
        mListReloginListeners.remove(listener);
    }

    private boolean isActivityDestroyed = false;
    @Override
    protected void onDestroy() {
        // Set before super.onDestroy, so checks made during teardown already see the activity as
        // destroyed.
        isActivityDestroyed = true;
        super.onDestroy();
    }

    public boolean isActivityDestroy() {
        return isActivityDestroyed;
    }

    /**
     * Any context that is not a BaseActivity gives false.
     */
    public static boolean checkIsActivityDestroy(Context context) {
        boolean isActivityDestroy = false;

        if (context instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) context;
            if (baseActivity.isActivityDestroy()) {
                isActivityDestroy = true;
            }
        }

        return isActivityDestroy;
    }

    public interface OnReloginListener {
        public void onRelogin();
    }

    private boolean isActivityFinish = false;
    @Override
    public void finish() {
        isActivityFinish = true;
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareUtil.commonQQShareResultHandler(requestCode, resultCode, data);
    }

    public boolean isActivityFinish() {
        return isActivityFinish;
    }

    // 通过反射调用 Activity.isResumed
    public boolean getIsResumed() {
        // Defaults to true; the default is returned when no isResumed method is found, when
        // invoking it throws one of the caught exceptions, or when it does not return a Boolean.
        boolean bCallOk = true;
        try {
            Method[] methods = Activity.class.getDeclaredMethods();
            for (Method method : methods) {
                method.setAccessible(true);
                if (StringUtil.equals(method.getName(), "isResumed")) {
                    // Invoked with no arguments; an overload that takes parameters would throw
                    // IllegalArgumentException, which ends the scan and yields true.
                    Object result = method.invoke(this);
                    if (result instanceof Boolean) {
                        return (Boolean) result;
                    }
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return bCallOk;
    }
    private GestureDetector mGestureDectector;
    private GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            boolean bFinish = false;
            float density = SystemContext.getInstance().getSystemMetric().density;
            // 限定滑动速度和滑动距离
            // 手指向右侧
            float movex = e2.getX() - e1.getX();
            float movey = e2.getY() - e1.getY();
            // Finishes only when horizontal speed beats vertical speed, the finger moves right
            // faster than 500 dp/s (1500 px/s at density 3), and the horizontal travel beats the
            // vertical travel. The hook's result decides whether the touch is consumed.
            if (isNeedSlideFinish() && Math.abs(velocityX) > Math.abs(velocityY) && velocityX > 500 * density && Math.abs(movex) > Math.abs(movey)) {
                bFinish = onFlingFinish();
            }
            return bFinish;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full-screen styles keep their own status bar handling.
        if (!UIUtil.isFullScreenStyle(this)) {
            UIUtil.transparentStatusBar(getWindow());
            UIUtil.setStatusBarColor(this, getStatusBarColor());
            if (needTranslucentStatusBar()) {
                // 页面内容延伸到状态栏下面
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }

        DATracker.enableTracker(this, "YOUR_DATRACKER_APP_KEY", Config.getAppVersion(this), "Download");

        // Must exist before the first touch, because dispatchTouchEvent uses it unconditionally.
        mGestureDectector = new GestureDetector(this, mOnGestureListener);
    }

    /**
     * 夜间模式：打开时在界面最上层盖一层遮罩（layout_mask），关闭时去掉。
     */
    protected void setNightMode(boolean on) {
        // Scans the decor view's children for a ViewMaskLayout and adds layout_mask only when none
        // is found, so repeated calls with the same value change nothing. The scan can find the
        // mask only if that layout's root is a ViewMaskLayout.
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        View mask = null;
        for (int i = 0; i < decorView.getChildCount(); i++) {
            if (decorView.getChildAt(i) instanceof ViewMaskLayout) {
                mask = decorView.getChildAt(i);
            }
        }
        if (on && mask == null) {
            decorView.addView(LayoutInflater.from(this).inflate(R.layout.layout_mask, decorView, false));
        } else if (!on && mask != null) {
            decorView.removeView(mask);
        }
    }

    /**
     * Shows this screen in the night mode stored by AppThemeManager (manual, or timed and now in the slot).
     */
    protected void validateTheme() {
        setNightMode(AppThemeManager.isNightModeOn());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a theme change made on another screen shows up when the user
        // returns.
        validateTheme();

        // Verification runs only on the first resume after the app went to the background.
        if (!mIsAlive) {
            mIsAlive = true;

            long lastVerifyTime = AccountProxy.getInstance().getLastVerifyTime();
            // Either condition triggers it. Checked at 23:00 and resumed at 01:00: only 2 h have
            // passed, but the day differs. Checked at 08:00 and resumed at 15:00: 7 h is more than
            // 6 h.
            if ((System.currentTimeMillis() - lastVerifyTime) > RELOGIN_INTEGER_MILS ||
                    !isTimemilToday(lastVerifyTime)) {
                new ReloginAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
            }
        }

        // Pairs with close() in onPause.
        DATracker.getInstance().resume();

        ShareUtil.checkAndTrackShareEvent();
    }

    private class ReloginAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            Account account = AccountProxy.getInstance().getCurrent();
            try {
                // Verifies the current account's token; no account, or a failure, is only passed over.
                if (account != null) {
                    AccountProxy.getInstance().verifyWithOutServerError(account);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the check, whether or not it succeeded or an account
            // existed; the list must not change while this loop runs.
            for (OnReloginListener listener : mListReloginListeners) {
                listener.onRelogin();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With SimpleOnGestureListener only onFling can report the event as handled, so an event
        // goes no further only when onFlingFinish accepted the fling.
        if (mGestureDectector.onTouchEvent(ev)) {
            return true;
        }
        else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Checks only the calendar day, not the six-hour window used in onResume.
     */
    public void checkIfNeedRelogin() {
        if (!BaseActivity.isTimemilToday(AccountProxy.getInstance().getLastVerifyTime())) {
            new ReloginAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    }

    /**
     * 在非主线程执行：已在后台线程时直接执行，在主线程时交给线程池
     */
    public void runOnNotMainThread(Runnable runnable) {
        // Off the main thread the runnable runs synchronously on the caller's thread; from the
        // main thread it is queued on the shared executor and returns at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runnable.run();
        } else {
            SystemContext.getInstance().getExecutor().execute(runnable);
        }
    }

    /**
     * 状态栏颜色，子类可以换成自己的颜色
     */
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.common_gold_color);
    }

    /**
     * 页面内容是否延伸到状态栏下面（如顶部随滚动变色的页面）
     */
    protected boolean needTranslucentStatusBar() {
        return false;
    }

    /**
     * 是否允许滑动关闭页面，主页等不允许的页面返回false
     */
    protected boolean isNeedSlideFinish() {
        return true;
    }

    /**
     * 屏幕滑动关闭页面的操作
     */
    protected boolean onFlingFinish() {
        // With the default false the fling is not consumed and the touch reaches the views
        // normally.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        DATracker.getInstance().close();
    }

    @Override
    protected void onStop() {
        // Switching between this app's own activities leaves mIsAlive true; only a task from
        // another package on top marks the app as backgrounded.
        if (isApplicationBroughtToBackground(this)) {
            mIsAlive = false;
        }
        super.onStop();
    }


    public static boolean isApplicationBroughtToBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is read; an empty list counts as still in the foreground.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTimemilToday(long timeMil) {
        Date dateLast = new Date(timeMil);
        Date dateNow = new Date();

        // Compares the year, month and day in the default time zone using the deprecated Date
        // getters. A time of 0, for example, falls in 1970 and gives false.
        if (dateLast.getYear() == dateNow.getYear() && dateLast.getMonth() == dateNow.getMonth() && dateLast.getDate() == dateNow.getDate()) {
            return true;
        }
        else {
            return false;
        }
    }
}
