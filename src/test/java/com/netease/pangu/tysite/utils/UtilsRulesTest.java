/*
 * Pins edge cases of TimeUtils and ACache: star-sign cutoff days, age before a birthday,
 * out-of-range weekday and time input, and the two caches SystemContext keeps. The audio cache
 * must evict the least recently used entry once its count or size limit is passed. The config
 * cache must drop an entry once its save time has passed. Short sleeps separate writes so their
 * recorded times differ and the eviction order is fixed.
 */
package com.netease.pangu.tysite.utils;

import static org.junit.Assert.*;

import com.netease.pangu.tysite.SystemContext;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {
    @Test
    public void starSignTurnsOnItsCutoffDayIncludingAcrossTheYearEnd() {
        // Each pair checks the day before and the day a sign starts: January 19 and 20, December
        // 21 and 22 across the year end, and August 22 and 23.
        assertEquals("摩羯座", TimeUtils.getStarSign(day(2000, 1, 19)));
        assertEquals("水瓶座", TimeUtils.getStarSign(day(2000, 1, 20)));
        assertEquals("射手座", TimeUtils.getStarSign(day(2000, 12, 21)));
        assertEquals("摩羯座", TimeUtils.getStarSign(day(2000, 12, 22)));
        assertEquals("狮子座", TimeUtils.getStarSign(day(2000, 8, 22)));
        assertEquals("处女座", TimeUtils.getStarSign(day(2000, 8, 23)));
    }

    @Test
    public void ageDropsAYearBeforeTheBirthdayAndWeekOrTimeOutOfRangeReadBlank() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // The birth date is tomorrow twenty years ago, so the birthday has not come yet and the
        // age is one less.
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.YEAR, -20);
        // The expected age is built from c's own year, so it stays right even when adding a day
        // moves into a new year.
        assertEquals(year - c.get(Calendar.YEAR) - 1, TimeUtils.getAge(c.getTimeInMillis()));
        // Two days back makes the birthday yesterday, so the full year count is expected.
        c.add(Calendar.DAY_OF_MONTH, -2);
        assertEquals(year - c.get(Calendar.YEAR), TimeUtils.getAge(c.getTimeInMillis()));
        // A birth time two days in the future gives 0 rather than a negative age.
        assertEquals(0, TimeUtils.getAge(System.currentTimeMillis() + 86400000L * 2));
        assertEquals("日", TimeUtils.getWeekDesp(Calendar.SUNDAY));
        // 0 is not a Calendar weekday constant, so it reads as unknown.
        assertEquals("未知", TimeUtils.getWeekDesp(0));
        assertEquals("", TimeUtils.formatTimeFromCurrent(0));
        // GregorianCalendar months start at 0, so 1 is February; the output pads the time but not
        // month or day.
        assertEquals("2001-2-3 04:05", TimeUtils.formatTimeFromCurrent(new GregorianCalendar(2001, 1, 3, 4, 5).getTimeInMillis()));
    }

    @Test
    public void audioCacheKeepsItsCountAndSizeLimitsDroppingTheLeastRecentlyUsed() throws Exception {
        ACache cache = SystemContext.getInstance().getAudioCache();
        cache.clear();
        cache.put("k0", "v");
        // The 20 ms gaps give k0, k1 and the rest distinct times, so k1 becomes the oldest once k0
        // is read.
        Thread.sleep(20);
        cache.put("k1", "v");
        Thread.sleep(20);
        // This fills the cache to exactly AUDIO_MAX_CACHE_COUNT entries, k0 to kN-1, without going
        // over.
        for (int i = 2; i < SystemContext.AUDIO_MAX_CACHE_COUNT; i++) cache.put("k" + i, "v");
        Thread.sleep(20);
        assertEquals("v", cache.getAsString("k0")); // a read counts as use
        // One more entry passes the count limit and evicts k1, the least recently used, while the
        // just-read k0 stays.
        cache.put("k" + SystemContext.AUDIO_MAX_CACHE_COUNT, "v");
        assertNull(cache.getAsString("k1"));
        assertEquals("v", cache.getAsString("k0"));
        assertEquals("v", cache.getAsString("k2"));

        cache.clear();
        // Each blob is a quarter of the size limit minus 100 bytes, so four fit, 400 bytes under
        // the limit, and a fifth passes it.
        byte[] big = new byte[(int) (SystemContext.AUDIO_MAX_CACHE_SIZE / 4 - 100)];
        for (int i = 0; i < 4; i++) { cache.put("b" + i, big); Thread.sleep(20); }
        assertNotNull(cache.getAsBinary("b0"));
        // The fifth blob evicts b1, since reading b0 made it newer than b1.
        cache.put("b4", big);
        assertNull(cache.getAsBinary("b1"));
        assertNotNull(cache.getAsBinary("b4"));
    }

    @Test
    public void configCacheEntriesExpireAfterTheirSaveTime() throws Exception {
        ACache cache = SystemContext.getInstance().getConfigCache();
        // A save time of 1 second expires after the 1.1 s sleep; the entry saved with -1 is still
        // read after the same wait.
        cache.put("short", "v", 1);
        cache.put("kept", "v", -1);
        assertEquals("v", cache.getAsString("short"));
        Thread.sleep(1100);
        assertNull(cache.getAsString("short"));
        assertEquals("v", cache.getAsString("kept"));
    }

    private static long day(int y, int m, int d) {
        // The month is shifted to Calendar's zero-based months and the time set to noon of that
        // day.
        return new GregorianCalendar(y, m - 1, d, 12, 0).getTimeInMillis();
    }
}
