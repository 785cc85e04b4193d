/*
 * Stores the night-mode setting and a daily night-mode time window in SystemContext's config
 * cache, and decides whether night mode is in effect at the current moment. getNightMode turns any
 * stored value other than MANUAL or TIME into OFF. The window is kept as one "#"-joined string of
 * on hour, on minute, off hour and off minute, and getNightModeTimeSlot parses it back. Saving a
 * window also sets the mode to TIME. Both isNightModeOn methods build on/off Calendars for today,
 * shift them by a day when the window crosses midnight, and test whether the current minute falls
 * inside.
 */
package com.netease.pangu.tysite.manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.text.TextUtils;

import com.netease.pangu.tysite.SystemContext;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;
import java.util.Locale;

/**
 * 适用于支持多种app主题的管理类，目前支持夜间模式的切换
 */
public class AppThemeManager {
    private static final String SEPARATE = "#";// 分隔符

    /**
     * Format of the stored window. On 22:30 and off 7:00 are written as "22#30#7#0", and
     * getNightModeTimeSlot splits on SEPARATE in this same order.
     */
    private static final String TEMPLATE = "%d" + SEPARATE + "%d" + SEPARATE + "%d" + SEPARATE + "%d";// 起始，结束时间

    private static final String KEY_NIGHT_MODE = "AppThemeManager:key_night_mode";// int，记录模式

    private static final String KEY_NIGHT_MODE_TIME_SLOT = "AppThemeManager:key_night_mode_time_slot";// String，记录时间段

    public static final int NIGHT_MODE_OFF = 0;// 不开启夜间模式

    public static final int NIGHT_MODE_MANUAL = 1;// 手动开启夜间模式

    public static final int NIGHT_MODE_TIME = 2;// 开启夜间模式的同时，在指定时间段内开启

    @NightMode
    public static int getNightMode() {
        int mode = SystemContext.getInstance().getConfigCache().getAsInt(KEY_NIGHT_MODE, NIGHT_MODE_OFF);
        // A stored value such as 5 is read back as OFF, so callers only ever see one of the three
        // constants.
        if (mode != NIGHT_MODE_MANUAL && mode != NIGHT_MODE_TIME) {
            mode = NIGHT_MODE_OFF;
        }
        return mode;
    }

    /**
     * Writes the int as given without checking it; getNightMode applies the range check when the
     * value is read.
     */
    public static void saveNightMode(@NightMode int nightMode) {
        SystemContext.getInstance().getConfigCache().put(KEY_NIGHT_MODE, nightMode);
    }

    @Size(4)
    @NonNull
    public static int[] getNightModeTimeSlot() {
        // Returns the on hour, on minute, off hour and off minute. A missing or empty string, or
        // one that does not split into exactly four parts, gives all zeros. With all zeros, on and
        // off are both today's 00:00, so the TIME check never reports night.
        String timeSlot = SystemContext.getInstance().getConfigCache().getAsString(KEY_NIGHT_MODE_TIME_SLOT);
        if (TextUtils.isEmpty(timeSlot)) {
            return new int[] {0, 0, 0, 0};
        } else {
            String[] slots = timeSlot.split(SEPARATE);
            if (slots.length != 4) {
                return new int[] {0, 0, 0, 0};
            } else {
                // Integer.valueOf throws NumberFormatException if any part is not a decimal
                // integer, and this method does not catch it.
                return new int[] {Integer.valueOf(slots[0]), Integer.valueOf(slots[1]), Integer.valueOf(slots[2]),
                        Integer.valueOf(slots[3])};
            }
        }
    }

    /**
     * The mode is switched to TIME before the window is written, so a saved window always takes
     * effect. Locale.CHINA makes %d produce ASCII digits, which the later split and
     * Integer.valueOf can read back.
     */
    public static void saveNightModeSlot(int on_h, int on_m, int off_h, int off_m) {
        //如果设置时间段，那么mode默认设置为time
        saveNightMode(NIGHT_MODE_TIME);
        SystemContext.getInstance().getConfigCache()
                .put(KEY_NIGHT_MODE_TIME_SLOT, String.format(Locale.CHINA, TEMPLATE, on_h, on_m, off_h, off_m));
    }

    /**
     * Reads the stored mode and window again on every call, so a new save is seen on the next
     * check without any caching.
     */
    public static boolean isNightModeOn() {
        boolean isNightMode = false;
        switch (getNightMode()) {
            case NIGHT_MODE_TIME:
                int[] timeslot = getNightModeTimeSlot();
                Calendar current = getInitCalendar();
                Calendar on = getInitCalendar(timeslot[0], timeslot[1]);
                Calendar off = getInitCalendar(timeslot[2], timeslot[3]);
                // If on is later than off, the window crosses midnight, so off moves to tomorrow.
                // For 22:00–07:00 at 01:00, current is also moved to tomorrow 01:00 and lands
                // between today 22:00 and tomorrow 07:00, giving night. At 12:00, current becomes
                // tomorrow 12:00, which is past off, giving day.
                if (on.getTimeInMillis() > off.getTimeInMillis()) {
                    off.add(Calendar.DAY_OF_MONTH, 1);
                    if (current.getTimeInMillis() < on.getTimeInMillis()) {
                        current.add(Calendar.DAY_OF_MONTH, 1);
                    }
                }
                // The window is half-open: the on minute counts as night and the off minute does
                // not. Equal on and off times never count as night.
                if (current.getTimeInMillis() < on.getTimeInMillis() || current.getTimeInMillis() >= off.getTimeInMillis()) {
                    isNightMode = false;
                } else {
                    isNightMode = true;
                }
                break;
            case NIGHT_MODE_MANUAL:
                isNightMode = true;
                break;
            case NIGHT_MODE_OFF:
            default:
                break;
        }
        return isNightMode;
    }

    /**
     * Same decision as the stored-setting version, but it uses the mode and window passed in and
     * does not read the cache. A null window in TIME mode returns false. A window with fewer than
     * four entries throws ArrayIndexOutOfBoundsException.
     */
    public static boolean isNightModeOn(@NightMode int nightMode,@Nullable @Size(4) int[] timeslot) {
        boolean isNightMode = false;
        switch (nightMode) {
            case NIGHT_MODE_TIME:
                if(timeslot==null)break;
                Calendar current = getInitCalendar();
                Calendar on = getInitCalendar(timeslot[0], timeslot[1]);
                Calendar off = getInitCalendar(timeslot[2], timeslot[3]);
                if (on.getTimeInMillis() > off.getTimeInMillis()) {
                    off.add(Calendar.DAY_OF_MONTH, 1);
                    if (current.getTimeInMillis() < on.getTimeInMillis()) {
                        current.add(Calendar.DAY_OF_MONTH, 1);
                    }
                }
                if (current.getTimeInMillis() < on.getTimeInMillis() || current.getTimeInMillis() >= off.getTimeInMillis()) {
                    isNightMode = false;
                } else {
                    isNightMode = true;
                }
                break;
            case NIGHT_MODE_MANUAL:
                isNightMode = true;
                break;
            case NIGHT_MODE_OFF:
            default:
                break;
        }
        return isNightMode;
    }


    /**
     * Keeps today's date from Calendar.getInstance in the default time zone and replaces only the
     * time of day, so on, off and current all start on the same day.
     */
    private static Calendar getInitCalendar(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Clears seconds and milliseconds so comparisons work at whole-minute precision. For example,
     * 07:00:30 becomes 07:00:00, which equals an off time of 07:00 and so already counts as day.
     */
    private static Calendar getInitCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Has no members and is kept at runtime. It only labels ints that are meant to be one of the
     * NIGHT_MODE_ constants.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface NightMode {
    }
}
