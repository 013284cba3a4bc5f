/*
 * Checks the reminder path end to end: two events saved for the current minute, the minute tick
 * that starts their alert screens, the tone, and the three dialog buttons. thisMinute gives the
 * due time. alertOf ticks and polls nextAlert until an alert intent for one of this test's titles
 * appears, then opens it. snooze finds a title's delayed-alert alarm among the scheduled alarms.
 * Alerts are started through the application, so they are read from its shadow, and intents for
 * other tests' due events are skipped.
 */
package com.briveno.calendar.ui.activitys;

import static com.briveno.calendar.ui.activitys.AppStart.idle;
import static com.briveno.calendar.ui.activitys.AppStart.launchHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.widget.TextView;
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.start.AppHost;
import com.briveno.calendar.start.DeviceRows;
import com.briveno.calendar.ui.activitys.stroke.AlarmAlertActivity;
import com.briveno.calendar.ui.activitys.stroke.CalendarModiflyActivity;
import calendarserver.CalendarServer;
import java.util.Arrays;
import java.util.Calendar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Reminders: the minute tick opens the alert of an event due now; delay, cancel and details. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ReminderTest {
    /**
     * Saved as the chosen tone and registered with the media player shadow, so the alert's player
     * can be checked against it.
     */
    private static final String TONE = "/system/media/audio/alarms/Alarm_Beep.ogg";
    private CalendarServer server;

    @Before public void start() throws Exception {
        server = AppStart.startServer();
        AppHost.sdCard();
    }

    @After public void stop() {
        AppStart.stopServer(server);
    }

    @Test public void theTickAtItsMinuteOpensTheAlertWithTheChosenToneAndDelayCancelDetailsDoTheirJobs() {
        Application app = RuntimeEnvironment.getApplication();
        // Writes the chosen tone name and path before home starts; commit writes synchronously, so
        // the value is in place before the alert reads it.
        app.getSharedPreferences("voice_prefrence", Context.MODE_PRIVATE).edit().putString("name", "Beep").putString("path", TONE).commit();
        // Registers the path with a 3000 ms duration so the player shadow accepts it as playable
        // media.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TONE), new ShadowMediaPlayer.MediaInfo(3000, 0));
        launchHome();
        // A second event at the same minute; the tick starts its alert first, and the latest start is taken first.
        AllAgendaOp.getInstance(null, app).InsertAgenda(EventsTest.event("订会议室", thisMinute(), 0));
        AllAgendaOp.getInstance(null, app).InsertAgenda(EventsTest.event("交季度报告", thisMinute(), 0));

        // true makes alertOf send the tick; the event inserted last is alerted first.
        AlarmAlertActivity alert = alertOf("交季度报告", true);
        // The player sits in a private field, so it is read by reflection.
        MediaPlayer tone = ReflectionHelpers.getField(alert, "mAlarmPlayer");
        assertEquals(DataSource.toDataSource(TONE), shadowOf(tone).getDataSource());
        assertTrue(tone.isPlaying());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("日程：交季度报告", ((TextView) shadowOf(dialog).getView()).getText().toString());

        // The positive button delays: it finishes the alert and, as checked below, sets an alarm
        // ten minutes on.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(alert.isFinishing());
        // The same tick also queued the other event's alert, so no second tick is sent here.
        alertOf("订会议室", false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm later = snooze(alarms, "交季度报告");
        assertNotNull("delay sets an alarm", later);
        assertNotNull("and another event's delay its own", snooze(alarms, "订会议室"));
        // Allows 5000 ms of slack because the alarm was set before this line reads the clock; for
        // example, a trigger at now plus 600000 read 2 s later gives 598000.
        assertEquals(10 * 60 * 1000, later.triggerAtTime - System.currentTimeMillis(), 5000);
        // Firing sends the alarm's saved intent, and the app starts a fresh alert for that event
        // without a tick.
        alarms.fireAlarm(later);
        alert = alertOf("交季度报告", false);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertTrue(alert.isFinishing());
        assertNull("cancel leaves no alarm", snooze(alarms, "交季度报告"));
        assertNotNull("but the other event's", snooze(alarms, "订会议室"));
        // No further alert is queued for either title after the cancel.
        assertNull(nextAlert(app));

        // The event is still due, since thisMinute left room in the minute, so a new tick alerts
        // it again.
        alert = alertOf("交季度报告", true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(10);
        // The details screen is started from the alert, so its intent is read from the alert's
        // shadow and not the application's.
        Intent details = shadowOf(alert).getNextStartedActivity();
        CalendarModiflyActivity edit = AppStart.open(CalendarModiflyActivity.class, details);
        assertEquals("交季度报告", AppStart.text(edit, com.briveno.calendar.R.id.id_theme_edit).trim());
        assertNull("details leaves no alarm", snooze(alarms, "交季度报告"));
        assertNotNull("but the other event's", snooze(alarms, "订会议室"));

        // Deleting from the edit screen asks for confirmation, and the positive button confirms.
        edit.findViewById(com.briveno.calendar.R.id.id_delete_calendar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        // That tick opened the other event's alert too; the other event goes, so the next tick has none.
        AllAgendaOp.getInstance(null, app).deleteAgenda((EventEntity) nextAlert(app).getSerializableExtra("event"), false);
        AppHost.timeTick();
        assertNull("a deleted event alerts no more", nextAlert(app));
    }

    @Test public void withNoToneChosenAndNoneOnTheDeviceTheAlertRingsTheAppsOwn() {
        // Supplies zero rows for the internal audio table with these columns, so no alarm sound is
        // found on the device.
        DeviceRows.give(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, new String[] { "_id", "_data", "title", "is_alarm", "is_ringtone" }, new Object[0][]);
        AppHost.playableMedia();
        EventEntity event = EventsTest.event("交季度报告", Calendar.getInstance(), 0);
        // Opens the alert directly with an event extra, with no tick and no tone saved in
        // preferences for this test.
        AlarmAlertActivity alert = AppStart.open(AlarmAlertActivity.class, new Intent(RuntimeEnvironment.getApplication(), AlarmAlertActivity.class).putExtra("event", event));
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(alert, "mAlarmPlayer")).isPlaying());
    }

    /** The event's delayed alert's alarm, if one is set. */
    private static ShadowAlarmManager.ScheduledAlarm snooze(ShadowAlarmManager alarms, String title) {
        // Returns the first scheduled alarm whose saved intent has the delayed-alert action and
        // carries an event with this title, or null.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent saved = shadowOf(a.operation).getSavedIntent();
            if ("android.briveno.calendar.alarm2".equals(saved.getAction()) && title.equals(((EventEntity) saved.getSerializableExtra("event")).Title)) {
                return a;
            }
        }
        return null;
    }

    /** The next alert of this test's events: other tests' events stay in the shared store and may be due now too. */
    private static Intent nextAlert(Application app) {
        Intent started = shadowOf(app).getNextStartedActivity();
        // Takes queued start intents until one is for either title; intents for other titles are
        // dropped, and the loop ends with null once the queue is empty.
        while (started != null && !Arrays.asList("订会议室", "交季度报告").contains(((EventEntity) started.getSerializableExtra("event")).Title)) {
            started = shadowOf(app).getNextStartedActivity();
        }
        return started;
    }

    /** Now to the minute; waits for the next minute when this one is about to end. */
    static Calendar thisMinute() {
        Calendar now = Calendar.getInstance();
        // Past second 45 it sleeps to one second into the next minute, for example 11 s at second
        // 50, so the ticks and checks that follow fall within the event's minute.
        if (now.get(Calendar.SECOND) > 45) {
            try {
                Thread.sleep((61 - now.get(Calendar.SECOND)) * 1000L);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            now = Calendar.getInstance();
        }
        // Zeroing seconds and milliseconds puts the event start exactly on the minute.
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        return now;
    }

    /** The alert the app opens (after a tick, or started by other means); checks it is about the title. */
    private static AlarmAlertActivity alertOf(String title, boolean tick) {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = null;
        // Polls up to 100 times, and each empty round idles 10 and sleeps 20 ms so work on other
        // threads can post the alert. The tick is sent only on the first round.
        for (int i = 0; i < 100 && started == null; i++) {
            if (i == 0 && tick) {
                AppHost.timeTick();
            }
            started = nextAlert(app);
            if (started == null) {
                idle(10);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        assertNotNull("no alert", started);
        assertEquals(title, ((EventEntity) started.getSerializableExtra("event")).Title);
        return AppStart.open(AlarmAlertActivity.class, started);
    }
}
