/*
 * Schedules alarms for three activities with AlarmTool and reads them back through
 * ShadowAlarmManager. The activity an hour away gets two RTC_WAKEUP alarms, at its start and 30
 * minutes before. The one ten minutes away gets only its start alarm, and the past one gets none,
 * so there are three in total. Setting the far activity again keeps the count at three, and
 * cancelling it removes both of its alarms.
 */
package com.netease.pangu.tysite.gameactivites;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.netease.pangu.tysite.gameactivites.model.Activity;
import com.netease.pangu.tysite.gameactivites.model.ActivityDefinition;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {
    @Test
    public void alarmsAtStartAndHalfAnHourBeforeUnlessPastAndCancelRemovesBoth() throws Exception {
        // The static field is reset by reflection, so getInstance builds a tool tied to this
        // test's application.
        java.lang.reflect.Field instance = AlarmTool.class.getDeclaredField("mAlarmInstance");
        instance.setAccessible(true);
        instance.set(null, null); // the singleton holds the alarm manager of an earlier test's app
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        long now = System.currentTimeMillis();
        // For near, start is now + 600,000 ms, so its half-hour alarm would fall at now −
        // 1,200,000 ms, already past, and is not scheduled.
        Activity far = activity(1, now + 3600000), near = activity(2, now + 600000), past = activity(3, now - 1000);
        AlarmTool tool = AlarmTool.getInstance();
        tool.setAlarm(far);
        tool.setAlarm(near);
        tool.setAlarm(past);
        assertEquals(3, alarms.getScheduledAlarms().size());
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            assertEquals(AlarmManager.RTC_WAKEUP, a.getType());
            times.add(a.getTriggerAtMs());
        }
        // The early alarm is 30 × 60 × 1000 = 1,800,000 ms before the start.
        assertTrue(times.contains(far.startTime) && times.contains(far.startTime - 30 * 60 * 1000));
        assertTrue(times.contains(near.startTime));

        tool.setAlarm(far); // rescheduling replaces, never duplicates
        assertEquals(3, alarms.getScheduledAlarms().size());
        tool.cancelAlarm(far);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(near.startTime, alarms.getScheduledAlarms().get(0).getTriggerAtMs());
    }

    /**
     * Sets only id, start time and a definition named 活动 plus the id, enough for scheduling.
     */
    private static Activity activity(long id, long start) {
        Activity a = new Activity();
        a.id = id;
        a.startTime = start;
        a.activityDefinition = new ActivityDefinition();
        a.activityDefinition.name = "活动" + id;
        return a;
    }
}
