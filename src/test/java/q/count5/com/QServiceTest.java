/*
 * Tests the alarm-driven background work. The alarm receiver takes a wake lock and queues a job
 * whose work releases it. At 1 AM local time the work signs in, sends the push token and checks
 * in. Failed sign-ins count once per day, and the tenth locks the work out and leaves no alarm.
 * Boot sets the first alarm.
 */
package q.count5.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

public class QServiceTest extends ServerTestBase {

    /**
     * Captured when the test object is built, before any test changes the default, so
     * restoreTimeZone can put it back for later tests in the same JVM.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(zone);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private void runWork() {
        // Calls onHandleWork directly with an empty intent, so the work runs synchronously on the
        // test thread.
        Robolectric.buildService(QService.class).create().get().onHandleWork(new Intent());
    }

    private void assertAlarmIn(int minutes) {
        long due = System.currentTimeMillis() + minutes * 60000L;
        // A 5 second tolerance allows for the service reading the clock slightly before this
        // method does.
        assertEquals(due, alarms().getNextScheduledAlarm().triggerAtTime, 5000);
    }

    @Test
    public void alarmTakesLockAndQueuesWorkThatReleasesIt() {
        new AlarmReceiver().onReceive(app, new Intent());
        assertTrue(QService.m_WakeLock.isHeld());
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(QService.JOB_ID, jobs.getAllPendingJobs().get(0).getId());

        runWork();
        assertFalse(QService.m_WakeLock.isHeld());
    }

    @Test
    public void oneAmWorkSignsInSendsTokenAndChecksIn() {
        int utcHour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        // Picks the offset that makes local time 1 AM now: at 14:xx UTC, (37 - 14) % 24 - 12 = 11,
        // and 14 + 11 = 25, which is 1 the next day. Offsets range from -12 to +11 hours.
        TimeZone.setDefault(new SimpleTimeZone(((37 - utcHour) % 24 - 12) * 3600000, "one am"));
        store(ANN, ANN_PWD);
        // A leftover failure count that a successful sign-in is expected to clear.
        prefs().edit().putInt("signin_fail_cnt", 3).commit();

        runWork();
        assertEquals(7, QActivity.acct_id);
        assertFalse(server.accounts.get(ANN).pushToken.isEmpty());
        assertEquals(1, server.accounts.get(ANN).checkIns);
        assertFalse(prefs().contains("signin_fail_cnt"));
        assertAlarmIn(60);
    }

    @Test
    public void tenthFailedDayLocksOut() {
        store(ANN, "wrong");
        runWork();
        runWork();  // the same day counts once
        assertEquals(1, prefs().getInt("signin_fail_cnt", 0));
        assertAlarmIn(60);

        // A stored failure day of -1 never matches today, so the next run counts as a new failed
        // day, taking the count from 9 to 10.
        prefs().edit().putInt("signin_fail_cnt", 9).putInt("signin_fail_day", -1).commit();
        runWork();
        assertEquals(10, prefs().getInt("signin_fail_cnt", 0));
        assertNull(alarms().peekNextScheduledAlarm());

        store(ANN, ANN_PWD);
        runWork();  // locked out: no sign-in
        // acct_id stays at the -1 that ServerTestBase set, showing no sign-in ran even though the
        // password is now right.
        assertEquals(-1, QActivity.acct_id);
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void bootSetsAlarmInFiveMinutes() {
        new BootUpReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertAlarmIn(5);
    }
}
