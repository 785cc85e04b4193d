/*
 * Shows toasts through two cached Toast objects with custom layouts: one for general messages and
 * one for the points toast. setAppContext must run first; until then, both show methods log an
 * error and return. Because each Toast is reused, a new message replaces the text of the one on
 * screen instead of queueing another toast. Both methods pick the text color by night mode, and
 * the points toast also picks its background that way.
 */
package com.netease.pangu.tysite.utils;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.manager.AppThemeManager;

public class ToastUtil {
    /**
     * Set by setAppContext and used for creating toasts, inflating layouts and reading resources.
     */
    private static Context mAppContext;
    private static Toast mToast;
    private static Toast mShareToast;
    private static String TAG = "ToastUtil";

    public static void setAppContext(Context context) {
        mAppContext = context;
    }

    public static void showToast(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showToast(CharSequence text, int duration) {
        showToast(text, Gravity.CENTER, duration);
    }

    /**
     * 所有的toast的汇聚点
     *
     * @param text     内容
     * @param gravity  位置,如果为0,就是采用makeText自带的位置
     * @param duration Toast.LENGTH_SHORT /  Toast.LENGTH_LONG
     */
    public static void showToast(CharSequence text, int gravity, int duration) {

        if (mAppContext == null) {
            Log.e(TAG, "showToast fail, app context is null");
            return;
        }

        if (mToast == null) {
            // Created on first use and reused by later calls. The text given here is overwritten
            // by setText below, because the custom view is installed.
            mToast = Toast.makeText(mAppContext, text, duration);
            LayoutInflater inflate = LayoutInflater.from(mAppContext);
            RelativeLayout layout = (RelativeLayout) inflate.inflate(R.layout.toast_layout, null);
            mToast.setView(layout);
        }

        // The toast is only shown if the layout has the content view; otherwise the call does
        // nothing.
        TextView textView = (TextView) ((RelativeLayout) mToast.getView()).findViewById(R.id.tv_toast_content);
        if (textView != null) {
            textView.setText(text);

            //因为toast不能动态变换背景, 所以换个字体颜色处理
            if (AppThemeManager.isNightModeOn()) {
                textView.setTextColor(mAppContext.getResources().getColor(R.color.common_margin_color));
            } else {
                textView.setTextColor(0xFFffffff);
            }

            // With gravity 0 the toast keeps the gravity it already has. After an earlier call,
            // that is the last non-zero gravity set, not the default.
            if (gravity != 0)
                mToast.setGravity(gravity, 0, 0);

            mToast.setDuration(duration);
            mToast.show();
        }
    }

    /**
     * Cancels both cached toasts. They stay cached, and the next show call reuses them.
     */
    public static void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
        if (mShareToast != null) {
            mShareToast.cancel();
        }
    }

    /**
     * 添加谕票
     */
    public static void showAddYupiaoToast(CharSequence text, int gravity, int duration) {
        if (mAppContext == null) {
            Log.e(TAG, "showToast fail, app context is null");
            return;
        }

        if (mShareToast == null) {
            mShareToast = Toast.makeText(mAppContext, text, duration);
            LayoutInflater inflate = LayoutInflater.from(mAppContext);
            RelativeLayout layout = (RelativeLayout) inflate.inflate(R.layout.toast_share_layout, null);
            mShareToast.setView(layout);
        }
        //往toast中放入分享背景
        RelativeLayout toastView = (RelativeLayout) mShareToast.getView();
        TextView textView = (TextView) toastView.findViewById(R.id.tv_toast_content);
        // 设置文字信息
        textView.setText(text);
        //按日夜间模式设置字体颜色和背景
        if (AppThemeManager.isNightModeOn()) {
            textView.setTextColor(mAppContext.getResources().getColor(R.color.night_white_text_color));
            toastView.setBackgroundResource(R.drawable.toast_share_dark_back);
        } else {
            textView.setTextColor(0xFFffffff);
            toastView.setBackgroundResource(R.drawable.toast_share_back);
        }
        //设置外部配置的对象属性
        if (gravity != 0) {
            mShareToast.setGravity(gravity, 0, 0);
        }
        mShareToast.setDuration(duration);
        mShareToast.show();
    }
}
