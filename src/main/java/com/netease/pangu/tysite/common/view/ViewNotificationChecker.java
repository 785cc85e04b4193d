/*
 * A banner stays hidden unless the system reports this app's notifications as turned off; it then
 * shows, and its button opens the app's system details screen. check runs on its own after XML
 * inflation and can be called again to refresh the banner. How notification state is read is
 * chosen once per process in the static block. From KitKat on, NotificationManagerCompat answers;
 * earlier versions always count as enabled, so the banner never shows there.
 */
package com.netease.pangu.tysite.common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.pangu.tysite.R;

/**
 * 检查通知栏状态，在必要时显示通知栏未开启提示
 */
public class ViewNotificationChecker extends LinearLayout
        implements View.OnClickListener {

    private View btnOpenSettingDetails;

    public ViewNotificationChecker(Context context) {
        this(context, null);
    }

    public ViewNotificationChecker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hidden from the start, so nothing appears before check decides.
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_notification_checker, this, true);
        btnOpenSettingDetails = findViewById(R.id.btn_setting_details);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onFinishInflate runs only when the view comes from XML; a view built in code needs check
        // called by hand.
        check();
    }

    /**
     * 关闭checker
     */
    public void close() {
        setVisibility(View.GONE);
    }

    /**
     * 检查通知栏状态
     */
    public void check() {
        // In the layout editor preview the check is skipped and the view stays GONE.
        if (!isInEditMode()) {
            if (IMPL.areNotificationsEnabled(getContext())) {
                setVisibility(View.GONE);
                // The click listener is dropped while hidden and set again only when the banner
                // shows.
                btnOpenSettingDetails.setOnClickListener(null);
            } else {
                setVisibility(View.VISIBLE);
                btnOpenSettingDetails.setOnClickListener(this);
            }
        }
    }

    /**
     * 打开通知栏设置界面
     */
    @Override
    public void onClick(View view) {
        Intent i = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // A package-scheme Uri with this app's package name points the settings intent at this
        // app's own details page.
        i.setData(Uri.fromParts(SCHEMA, getContext().getPackageName(), null));
        getContext().startActivity(i);
    }

    private static final String SCHEMA = "package";

    private interface Impl {
        boolean areNotificationsEnabled(Context context);
    }

    private static class ImplBase implements Impl {
        @Override
        public boolean areNotificationsEnabled(Context context) {
            // Older versions offer no query, so notifications are assumed on.
            return true;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static class ImplKitKat implements Impl {
        @Override
        public boolean areNotificationsEnabled(Context context) {
            NotificationManagerCompat compat = NotificationManagerCompat.from(context);
            return compat.areNotificationsEnabled();
        }
    }

    /**
     * Set once when the class loads and shared by every instance.
     */
    private static Impl IMPL;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            IMPL = new ImplKitKat();
        } else {
            IMPL = new ImplBase();
        }
    }
}
