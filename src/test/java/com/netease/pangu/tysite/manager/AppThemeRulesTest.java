/*
 * Pins AppThemeManager's night-mode rules as read back from the config cache. The tests write odd
 * values straight into the cache to show they read as off or as an empty window. They also check
 * that saving a slot turns timed mode on. The timing test builds slots around the current minute
 * to show the window includes its start, excludes its end and can wrap past midnight. on() saves a
 * slot and checks both the stored form and the explicit form, which must agree.
 */
package com.netease.pangu.tysite.manager;

import static com.netease.pangu.tysite.manager.AppThemeManager.*;
import static org.junit.Assert.*;

import com.netease.pangu.tysite.SystemContext;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppThemeRulesTest {
    /**
     * The cache keys for mode and slot, used to plant values the save methods would not write.
     */
    private static final String MODE = "AppThemeManager:key_night_mode", SLOT = "AppThemeManager:key_night_mode_time_slot";

    @Test
    public void storedModeOtherThanManualOrTimeReadsOff() {
        SystemContext.getInstance().getConfigCache().remove(MODE);
        assertEquals(NIGHT_MODE_OFF, getNightMode());
        // 7 is none of the known modes and reads back as off.
        SystemContext.getInstance().getConfigCache().put(MODE, 7);
        assertEquals(NIGHT_MODE_OFF, getNightMode());
        assertFalse(isNightModeOn());
        saveNightMode(NIGHT_MODE_MANUAL);
        assertTrue(isNightModeOn());
        // Timed mode given a null slot reads as off.
        assertFalse(isNightModeOn(NIGHT_MODE_TIME, null));
    }

    @Test
    public void missingOrMalformedSlotIsAnEmptyWindowAndSavingASlotTurnsTimedModeOn() {
        SystemContext.getInstance().getConfigCache().remove(SLOT);
        assertArrayEquals(new int[] {0, 0, 0, 0}, getNightModeTimeSlot());
        // Three parts instead of four read as the empty window, just like a missing slot.
        SystemContext.getInstance().getConfigCache().put(SLOT, "1#2#3");
        assertArrayEquals(new int[] {0, 0, 0, 0}, getNightModeTimeSlot());
        saveNightMode(NIGHT_MODE_TIME);
        // Timed mode over the all-zero window [00:00, 00:00) is never on.
        assertFalse(isNightModeOn());

        saveNightMode(NIGHT_MODE_OFF);
        saveNightModeSlot(22, 5, 6, 30);
        // Saving a slot also switches the mode from off to timed.
        assertEquals(NIGHT_MODE_TIME, getNightMode());
        assertArrayEquals(new int[] {22, 5, 6, 30}, getNightModeTimeSlot());
    }

    @Test
    public void timedWindowIsHalfOpenAndMayCrossMidnight() throws Exception {
        // After second 55 the test sleeps into the next minute, so now stays the same minute
        // throughout.
        if (Calendar.getInstance().get(Calendar.SECOND) > 55) Thread.sleep(6000);
        Calendar c = Calendar.getInstance();
        // Minutes since midnight, e.g. 13:45 gives 825.
        int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        assertTrue(on(now, now + 1));    // on exactly at on
        // The now > 0 guard avoids a slot starting at minute -1 at midnight.
        assertFalse(on(now + 1, now + 2) || (now > 0 && on(now - 1, now))); // off exactly at off
        if (now < 720) { // morning side of a window from 23:00
            // Before noon, a window from 23:00 to now + 1 wraps past midnight and includes now;
            // ending at now excludes it.
            assertTrue(on(23 * 60, now + 1));
            assertFalse(on(23 * 60, now));
        } else {         // evening side of a window to 01:00
            // After noon, [now, 01:00) includes now, while a window starting one minute later and
            // ending at 10:00 leaves now out.
            assertTrue(on(now, 60));
            assertFalse(on(now + 1, 10 * 60));
        }
    }

    /** Night mode now for the slot [on, off) (minutes of the day), by both checks, which must agree. */
    private static boolean on(int on, int off) {
        // Minutes split into hours and minutes, e.g. 1380 gives 23 and 0.
        saveNightModeSlot(on / 60, on % 60, off / 60, off % 60);
        boolean stored = isNightModeOn();
        assertEquals(stored, isNightModeOn(NIGHT_MODE_TIME, new int[] {on / 60, on % 60, off / 60, off % 60}));
        return stored;
    }
}
