/*
 * Robolectric tests of the budilnik channel. rejala schedules a wake-up alarm for BudilnikQabul
 * carrying a title and text, and bekor cancels it. A fired alarm plays the alarm sound under a
 * wake lock, with a notification. The ringing stops after a minute, when the notification is
 * dismissed or opened, or when toxta is called. ring() fires an alarm and checks that it rings;
 * assertSilent checks that it has stopped.
 */
package uz.alojon.planshet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uz.alojon.planshet.Engine.app;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.PowerManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import unnamed.Budilnik;

@RunWith(RobolectricTestRunner.class)
public class BudilnikTest {
    private final AlarmManager alarms = app().getSystemService(AlarmManager.class);
    private final NotificationManager notifications = app().getSystemService(NotificationManager.class);

    @Test
    public void rejalaSchedulesTheAlarmAndBekorCancelsIt() {
        // Exact alarms are allowed, so the alarm below must be exact.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Engine e = new Engine();
        assertEquals(true, e.call("budilnik", "rejala", "vaqt", 1_900_000_000_000L, "sarlavha", "Dars", "matn", "Ingliz tili"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(1_900_000_000_000L, alarm.getTriggerAtMs());
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        // The intent the alarm will deliver names BudilnikQabul and carries both texts as extras.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(BudilnikQabul.class.getName(), fired.getComponent().getClassName());
        assertEquals("Dars", fired.getStringExtra("sarlavha"));
        assertEquals("Ingliz tili", fired.getStringExtra("matn"));

        // bekor answers null and leaves no alarm scheduled.
        assertNull(e.call("budilnik", "bekor"));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        // Without the exact-alarm right the alarm is still set, inexact.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        assertEquals(true, e.call("budilnik", "rejala", "vaqt", 1_900_000_000_000L));
        // Only the window differs from the exact case.
        assertNotEquals(ShadowAlarmManager.WINDOW_EXACT, shadowOf(alarms).peekNextScheduledAlarm().getWindowLengthMs());
    }

    /** Fires the scheduled alarm and returns its notification. */
    private Notification ring(Engine e) throws Exception {
        // The default alarm sound is registered as two minutes long, so a stop at 60 s must come
        // from the app rather than from the sound ending.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(120_000, 0));
        // With vaqt 0 nothing needs to wait: the alarm's PendingIntent is sent by hand and the
        // looper idled so the receiver runs.
        e.call("budilnik", "rejala", "vaqt", 0L, "sarlavha", "Dars", "matn", "Matematika");
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        Engine.idle();
        assertTrue(shadowOf(Budilnik.player).isReallyPlaying());
        assertTrue(Budilnik.wakeLock.isHeld());
        // The notification the alarm posts, looked up by its id.
        return shadowOf(notifications).getNotification(7301);
    }

    /**
     * Silence means the static player was cleared and the given wake lock, captured while ringing,
     * was released.
     */
    private static void assertSilent(PowerManager.WakeLock lock) {
        assertNull(Budilnik.player);
        assertFalse(lock.isHeld());
    }

    @Test
    public void theFiredAlarmRingsForAMinuteAndDismissalStopsIt() throws Exception {
        Engine e = new Engine();
        Notification shown = ring(e);
        assertEquals("Dars", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Matematika", shown.extras.getString(Notification.EXTRA_TEXT));
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // Advancing the main looper by a minute runs the app's delayed stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertSilent(lock);

        // Sending deleteIntent does what swiping the notification away does.
        ring(e).deleteIntent.send();
        Engine.idle();
        assertSilent(ShadowPowerManager.getLatestWakeLock());

        ring(e);
        // toxta answers null and also cancels the notification.
        assertNull(e.call("budilnik", "toxta"));
        assertSilent(ShadowPowerManager.getLatestWakeLock());
        assertNull(shadowOf(notifications).getNotification(7301));
    }

    @Test
    public void openingTheNotificationStopsTheSoundAndTellsTheUi() throws Exception {
        Engine e = new Engine();
        // Opening the notification delivers its content intent to the activity as a new intent.
        Intent opened = shadowOf(ring(e).contentIntent).getSavedIntent();
        e.controller.newIntent(opened);
        assertSilent(ShadowPowerManager.getLatestWakeLock());
        assertNull(shadowOf(notifications).getNotification(7301));
        // event throws when no such event was sent, so this checks that ochildi was sent, with
        // null arguments.
        assertNull(e.event("ochildi"));
    }
}
