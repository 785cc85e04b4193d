package com.netease.pangu.tysite.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

/**
 * 读取系统栏的尺寸：状态栏、ActionBar和导航栏的高度（像素）。
 */
public class SystemBarTintManager {
    private final SystemBarConfig mConfig;

    public SystemBarTintManager(Activity activity) {
        mConfig = new SystemBarConfig(activity);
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
            mNavigationBarHeight = hasNavBar(activity) ? getInternalDimensionSize(res, "navigation_bar_height") : 0;
        }

        private static int getActionBarHeight(Activity activity) {
            TypedValue tv = new TypedValue();
            if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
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
            return !hasMenuKey && !hasBackKey;
        }

        private static int getInternalDimensionSize(Resources res, String key) {
            int resourceId = res.getIdentifier(key, "dimen", "android");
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
