/*
 * Reads system bar sizes and draws a status bar tint. The constructor first builds a
 * SystemBarConfig, whose status bar height sizes a hidden view added to the top of the window's
 * decor view. setStatusBarTintEnabled and setStatusBarTintColor then show and colour that view.
 * The config reads each height once, in pixels, at construction, so later configuration changes
 * are not reflected.
 */
package com.netease.pangu.tysite.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 读取系统栏的尺寸：状态栏、ActionBar和导航栏的高度（像素）；
 * 在透明状态栏下，用一个与状态栏等高的着色view代替状态栏颜色。
 */
public class SystemBarTintManager {
    private final SystemBarConfig mConfig;
    private final View mStatusBarTintView;

    public SystemBarTintManager(Activity activity) {
        mConfig = new SystemBarConfig(activity);
        // 着色view放在decor view顶部，默认隐藏
        mStatusBarTintView = new View(activity);
        // The config must exist before this line because its status bar height gives the view's
        // height; a height of 0 leaves the view empty.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mConfig.getStatusBarHeight());
        params.gravity = Gravity.TOP;
        mStatusBarTintView.setLayoutParams(params);
        mStatusBarTintView.setVisibility(View.GONE);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(mStatusBarTintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        // Visibility is the only switch; a colour set earlier is kept while the view is hidden.
        mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintColor(int color) {
        mStatusBarTintView.setBackgroundColor(color);
    }

    public SystemBarConfig getConfig() {
        return mConfig;
    }

    public static class SystemBarConfig {
        private final int mStatusBarHeight;
        private final int mActionBarHeight;
        private final int mNavigationBarHeight;

        private SystemBarConfig(Activity activity) {
            Resources res = activity.getResources();
            mStatusBarHeight = getInternalDimensionSize(res, "status_bar_height");
            mActionBarHeight = getActionBarHeight(activity);
            // Without an on-screen navigation bar the height is 0, even if the dimension resource
            // exists.
            mNavigationBarHeight = hasNavBar(activity) ? getInternalDimensionSize(res, "navigation_bar_height") : 0;
        }

        private static int getActionBarHeight(Activity activity) {
            TypedValue tv = new TypedValue();
            if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                // Converts the theme's dimension to pixels with the display metrics; the result is
                // 0 when the theme defines no action bar size.
                return TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
            }
            return 0;
        }

        /**
         * 没有实体菜单键和返回键时才有屏幕上的导航栏
         */
        private static boolean hasNavBar(Activity activity) {
            boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            // Either physical key being present means no navigation bar is assumed.
            return !hasMenuKey && !hasBackKey;
        }

        private static int getInternalDimensionSize(Resources res, String key) {
            int resourceId = res.getIdentifier(key, "dimen", "android");
            // Looks up the framework's dimen by name; the result is 0 when the name is not found.
            return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
        }

        public int getStatusBarHeight() {
            return mStatusBarHeight;
        }

        public int getActionBarHeight() {
            return mActionBarHeight;
        }

        public int getNavigationBarHeight() {
            return mNavigationBarHeight;
        }
    }
}
