/*
 * Persists which of two modules was last displayed in the config cache and reads it back. Any
 * stored value other than the comic constant, or no stored value, is read back as the game module.
 */
package com.netease.pangu.tysite.constant;

import android.support.annotation.IntDef;

import com.netease.pangu.tysite.SystemContext;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ModuleConfig {
    public static final int MODULE_COMIC = 1;
    public static final int MODULE_GAME = 2;

    private static final String KEY_LAST_DISPLAY_PAGE = "key_last_display_page";

    public static void saveLastDisplayModule(@Module int lastDisplayModule) {
        SystemContext.getInstance().getConfigCache().put(KEY_LAST_DISPLAY_PAGE, lastDisplayModule);
    }

    @Module
    public static int getLastDisplayModule() {
        int asInt = SystemContext.getInstance().getConfigCache().getAsInt(KEY_LAST_DISPLAY_PAGE, MODULE_GAME);
        if (asInt == MODULE_COMIC) {
            return MODULE_COMIC;
        } else {
            return MODULE_GAME;
        }
    }

    /**
     * This source-retained IntDef lets lint flag ints other than the two module constants at
     * annotated parameters and returns; it has no runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MODULE_COMIC, MODULE_GAME})
    public @interface Module {
    }
}
