/*
 * Checks the alarm tone screen reached from home's settings. Tests place three tone rows in the
 * media store's internal audio table through DeviceRows, then read the list row by row through its
 * adapter for names and check marks. A tap previews a tone, the reset button keeps the choice in
 * the voice_prefrence preferences, and the alert screen plays the kept path. The record helper
 * goes through the recorder screen and delivers its result back by hand, and each test runs
 * against its own local server.
 */
package com.briveno.calendar.ui.activitys;

import static com.briveno.calendar.ui.activitys.AppStart.launchHome;
import static com.briveno.calendar.ui.activitys.MenuTest.assertOpens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.briveno.calendar.R;
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.start.AppHost;
import com.briveno.calendar.start.DeviceRows;
import com.briveno.calendar.ui.activitys.multimedia.AudioActivity;
import com.briveno.calendar.ui.activitys.settings.SettingVoiceActivity;
import com.briveno.calendar.ui.activitys.stroke.AlarmAlertActivity;
import calendarserver.CalendarServer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.util.DataSource;

/** Settings -> alarm tone (E §1): the device's tones, a preview, the choice kept for the alert screen, a recorded tone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class AlarmToneTest {
    /**
     * Values follow the column order passed to DeviceRows.give: id, path, title, type, is_alarm,
     * is_ringtone, modified time and size. The first two rows are alarms and the third only a
     * ringtone, yet all three are listed.
     */
    private static final Object[][] TONES = {
            { 1, "/system/media/audio/alarms/Cesium.ogg", "Cesium", "audio/ogg", 1, 0, 1700000000, 40000 },
            { 2, "/system/media/audio/alarms/Hassium.ogg", "Hassium", "audio/ogg", 1, 0, 1700000000, 40000 },
            { 3, "/system/media/audio/ringtones/Atria.ogg", "Atria", "audio/ogg", 0, 1, 1700000000, 40000 } };
    private CalendarServer server;

    @Before public void start() throws Exception {
        server = AppStart.startServer();
    }

    @After public void stop() {
        AppStart.stopServer(server);
    }

    @Test public void tonesAreListedPreviewedKeptForTheAlertAndARecordedOneComesFirst() throws Exception {
        DeviceRows.give(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                new String[] { "_id", "_data", "title", "mime_type", "is_alarm", "is_ringtone", "date_modified", "_size" }, TONES);
        // The test reads the last element of this list as the most recently created player.
        List<MediaPlayer> players = AppHost.playableMedia();
        AppHost.sdCard();

        HomeCalendarActivity home = launchHome();
        SettingVoiceActivity voice = openTones(home);
        assertEquals(Arrays.asList("Cesium", "Hassium", "Atria"), shown(voice));
        // With no kept choice, the first tone is the checked one.
        assertEquals(Arrays.asList(true, false, false), checked(voice));

        // Tapping the second row plays it and moves the check there.
        tapRow(voice, 1);
        assertTrue("the tapped tone plays", players.get(players.size() - 1).isPlaying());
        assertEquals(Arrays.asList(false, true, false), checked(voice));
        voice.findViewById(R.id.id_reset_btn).performClick();
        assertTrue(voice.isFinishing());
        // The reset button keeps both the title and the file path of the chosen tone.
        SharedPreferences kept = voice.getSharedPreferences("voice_prefrence", 0);
        assertEquals("Hassium", kept.getString("name", ""));
        assertEquals(TONES[1][1], kept.getString("path", ""));

        EventEntity event = new EventEntity();
        event.Title = "开会";
        AppStart.open(AlarmAlertActivity.class, new Intent(voice, AlarmAlertActivity.class).putExtra("event", event));
        // The alert screen's latest player was given the kept path, the second tone's file.
        assertEquals(DataSource.toDataSource((String) TONES[1][1]), shadowOf(players.get(players.size() - 1)).getDataSource());

        voice = openTones(home);
        assertEquals(Arrays.asList(false, true, false), checked(voice));
        // A recording adds a custom row at the top and checks it, and its audio_path result
        // becomes the kept path.
        ShadowActivity recorded = record(voice);
        assertEquals(Arrays.asList("自定义铃声", "Cesium", "Hassium", "Atria"), shown(voice));
        assertEquals(Arrays.asList(true, false, false, false), checked(voice));
        assertEquals(recorded.getResultIntent().getStringExtra("audio_path"), kept.getString("path", ""));

        // The custom row is still shown on a new visit.
        voice = openTones(home);
        assertEquals(Arrays.asList("自定义铃声", "Cesium", "Hassium", "Atria"), shown(voice));

        kept.edit().clear().commit(); // no kept choice, CACH_VOICE.txt still on the card: no custom row to replace
        voice = openTones(home);
        record(voice);
        assertEquals(Arrays.asList("自定义铃声", "Cesium", "Hassium", "Atria"), shown(voice));
    }

    /**
     * This test does not call AppHost.playableMedia; the tap must still move the check to the
     * third tone.
     */
    @Test public void aToneTheDeviceCannotPlayIsPickedWithoutAPreview() {
        DeviceRows.give(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                new String[] { "_id", "_data", "title", "mime_type", "is_alarm", "is_ringtone", "date_modified", "_size" }, TONES);
        SettingVoiceActivity voice = openTones(launchHome());
        tapRow(voice, 2);
        assertEquals(Arrays.asList(false, false, true), checked(voice));
    }

    /**
     * The recorder is left in the middle of a recording; the full recording that follows must
     * still finish with RESULT_OK.
     */
    @Test public void leavingTheRecorderWhileItRecordsLetsTheNextOneRecord() throws Exception {
        AppHost.sdCard();
        SettingVoiceActivity voice = openTones(launchHome());
        voice.findViewById(R.id.custom_voice).performClick();
        AudioActivity audio = AppStart.open(AudioActivity.class, shadowOf(voice).getNextStartedActivityForResult().intent);
        audio.findViewById(R.id.record).performClick();
        audio.findViewById(R.id.id_back_btn).performClick();
        record(voice);
    }

    /**
     * Records for real time: Thread.sleep lets 1.5 s pass on the wall clock while idle(1000)
     * advances the looper, then the second tap on record stops it. The result is delivered back to
     * the tone screen with the intent it asked with, since nothing else passes it between the two
     * screens here.
     */
    private static ShadowActivity record(SettingVoiceActivity voice) throws Exception {
        voice.findViewById(R.id.custom_voice).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(voice).getNextStartedActivityForResult();
        AudioActivity audio = AppStart.open(AudioActivity.class, asked.intent);
        audio.findViewById(R.id.record).performClick();
        Thread.sleep(1500);
        AppStart.idle(1000);
        audio.findViewById(R.id.record).performClick();
        AppStart.idle(100);
        audio.findViewById(R.id.id_submit_btn).performClick();
        ShadowActivity recorded = shadowOf(audio);
        assertEquals(Activity.RESULT_OK, recorded.getResultCode());
        shadowOf(voice).receiveResult(asked.intent, recorded.getResultCode(), recorded.getResultIntent());
        AppStart.idle(0);
        return recorded;
    }

    private static SettingVoiceActivity openTones(HomeCalendarActivity home) {
        Activity set = SettingsTest.openSettings(home);
        set.findViewById(R.id.set_ring).performClick();
        Intent started = shadowOf(set).getNextStartedActivity();
        assertOpens(SettingVoiceActivity.class, started);
        return AppStart.open(SettingVoiceActivity.class, started);
    }

    /**
     * Clicks the row's view with its position and id both equal to the row index, then runs what
     * the click posted.
     */
    private static void tapRow(SettingVoiceActivity voice, int row) {
        ListView list = voice.findViewById(R.id.notes_voice_listview);
        list.performItemClick(list.getChildAt(row), row, row);
        AppStart.idle(0);
    }

    /**
     * Builds every row through the adapter instead of reading the list's children, so rows not
     * laid out on screen are counted too.
     */
    private static List<String> shown(SettingVoiceActivity voice) {
        ListView list = voice.findViewById(R.id.notes_voice_listview);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.voice_name)).getText().toString());
        }
        return out;
    }

    /**
     * A row counts as checked when its check mark view is visible.
     */
    private static List<Boolean> checked(SettingVoiceActivity voice) {
        ListView list = voice.findViewById(R.id.notes_voice_listview);
        List<Boolean> out = new ArrayList<Boolean>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(list.getAdapter().getView(i, null, list).findViewById(R.id.voice_check).getVisibility() == View.VISIBLE);
        }
        return out;
    }
}
