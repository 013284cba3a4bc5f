/*
 * Drives the event screens reached from home under Robolectric: creating, editing and deleting
 * events, attaching media, inviting contacts and texting them, searching, browsing and sharing a
 * day's media, and the year review. Before each test a CalendarServer starts, and AppHost prepares
 * the storage and media store that the media steps use. askedFor catches each screen started for a
 * result and checks its request code, AppStart.open opens it, and returnTo or receiveResult
 * answers it, so clicks must come in the order the screens queue their intents. saved reads back
 * what a screen stored by asking the agenda store by keyword and day.
 */
package com.briveno.calendar.ui.activitys;

import static com.briveno.calendar.ui.activitys.AppStart.dayBoxTexts;
import static com.briveno.calendar.ui.activitys.AppStart.idle;
import static com.briveno.calendar.ui.activitys.AppStart.launchHome;
import static com.briveno.calendar.ui.activitys.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import com.briveno.calendar.R;
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.start.AppHost;
import com.briveno.calendar.ui.activitys.multimedia.AudioActivity;
import com.briveno.calendar.ui.activitys.multimedia.FileSchedulActivity;
import com.briveno.calendar.ui.activitys.multimedia.ImageShowFlipperActivity;
import com.briveno.calendar.ui.activitys.multimedia.RecordActivity;
import com.briveno.calendar.ui.activitys.search.CalendarSearchActivity;
import com.briveno.calendar.ui.activitys.settings.NewSetAddressActivity;
import com.briveno.calendar.ui.activitys.stroke.CalendarModiflyActivity;
import com.briveno.calendar.ui.activitys.stroke.CalendarNewActivity;
import com.briveno.calendar.ui.activitys.stroke.CalendarZhouqiActivity;
import com.briveno.calendar.ui.activitys.stroke.MyCalendarChoseActivity;
import com.briveno.calendar.ui.customControl.WheelView;
import calendarserver.CalendarServer;
import java.io.File;
import java.util.Calendar;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** The event jobs from home: new, edit and delete, search, media. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class EventsTest {
    private CalendarServer server;

    @Before public void start() throws Exception {
        server = AppStart.startServer();
        // AppHost prepares the storage and media store that the photo, recording and grid steps
        // below write to and look files up in.
        AppHost.sdCard();
        AppHost.mediaStore();
    }

    @After public void stop() {
        AppStart.stopServer(server);
    }

    @Test public void newEventWithTimeLeadRepeatPlaceAndInviteeShowsOnItsDay() {
        HomeCalendarActivity home = launchHome();
        CalendarNewActivity add = openNew(home);

        // Submitting with an empty subject only shows a toast, and the screen stays open.
        add.findViewById(R.id.id_submit_btn).performClick();
        assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
        assertTrue(!add.isFinishing());

        ((EditText) add.findViewById(R.id.id_theme_edit)).setText("产品评审会");
        add.findViewById(R.id.event_btn).performClick();
        // The time picker is started under request code 722, as every time pick in these tests is.
        add.findViewById(R.id.calendar_event).performClick();
        MyCalendarChoseActivity chose = AppStart.open(MyCalendarChoseActivity.class, askedFor(add, 722));
        Calendar day = Calendar.getInstance();
        // Wheel indexes match the values they show, so hour index 15 and minute index 40 give
        // 15:40.
        wheel(chose, R.id.hours_list).setCurrentItem(15);
        wheel(chose, R.id.min_list).setCurrentItem(40);
        // Taps land at a fraction of each seek bar's width and height. 60% along the lead bar
        // gives the half-hour lead and the middle of the repeat bar gives weekly, as the labels
        // below confirm.
        AppStart.tap(chose, chose.findViewById(R.id.tixing_seekbar), 0.6f, 0.5f);
        AppStart.tap(chose, chose.findViewById(R.id.chongfu_seekbar), 0.5f, 0.5f);
        chose.findViewById(R.id.sure_btn).performClick();
        returnTo(add, 722, chose);
        assertEquals("15:40", text(add, R.id.time_txt));
        assertEquals("提前半小时提醒", text(add, R.id.tixing_txt));
        assertEquals("每周重复", text(add, R.id.chongfu_txt));

        add.findViewById(R.id.zhouqi_btn).performClick();
        // The repeat button opens a popup window, and its address item starts the place screen
        // under request code 1112.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.set_address).performClick();
        NewSetAddressActivity place = AppStart.open(NewSetAddressActivity.class, askedFor(add, 1112));
        ((EditText) place.findViewById(R.id.add_value)).setText("三楼会议室");
        place.findViewById(R.id.id_sure_btn).performClick();
        returnTo(add, 1112, place);
        assertEquals("地点:三楼会议室", text(add, R.id.address_txt));

        // AppHost.contacts returns one Uri for each name and number pair it is given.
        android.net.Uri wang = AppHost.contacts("王小明", "138-0013-8000")[0];
        add.findViewById(R.id.yaoqing_btn).performClick();
        Intent pick = askedFor(add, 4);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick is answered with the contact's Uri, and the screen reads the name from it and
        // appends it with a trailing comma.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(wang));
        assertEquals("邀请人：王小明,", text(add, R.id.yaoqingren_txt));

        add.findViewById(R.id.id_submit_btn).performClick();
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button is enough to save. The SMS test uses the positive one, which also
        // texts the invitees.
        ask.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        returnTo(home, 903, add);
        AppStart.waitForDayBox(home);
        List<String> rows = dayBoxTexts(home);
        // The row shows the reminder time, not the event time: 15:40 minus the 30-minute lead is
        // 15:10, followed by the weekly label.
        assertTrue(rows.toString(), rows.contains("产品评审会") && rows.contains("15:10       每周"));

        List<EventEntity> saved = saved("评审", day);
        assertEquals(1, saved.size());
        EventEntity e = saved.get(0);
        // The date comes from day, taken when the picker opened, and the store keeps only the
        // reminder moment.
        assertEquals(String.format("%tF 15:10", day), e.RemindTime.substring(0, 16));
        assertEquals(30, e.BeforTime);
        // Weekly repeat is stored as 7, and yearly as 365 in the lunar test.
        assertEquals(7, e.Round);
        // An ordinary event is saved with 10, while the media note below saves 1.
        assertEquals(10, e.Suishouji);
        assertEquals("三楼会议室", e.Place);
        // The number is stored with its dashes removed, joined to the name by a dash, and ending
        // in a comma.
        assertEquals("13800138000-王小明,", e.Phone);
    }

    @Test public void newNotePicksAPhotoTakesOneThenARecordingThenAVideoAndLeavingKeepsADraft() throws Exception {
        HomeCalendarActivity home = launchHome();
        CalendarNewActivity add = openNew(home);
        ((EditText) add.findViewById(R.id.id_theme_edit)).setText("样品照片");

        File picked = photo(new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/picked.jpg"));
        android.net.Uri row = AppHost.media("images", picked.getPath(), "image/jpeg", picked.length(), picked.lastModified() / 1000);
        add.findViewById(R.id.radio_photo_schedule).performClick();
        // Item 1 of the photo dialog picks from the gallery under request code 3021, and item 0
        // takes a picture under code 1.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent gallery = askedFor(add, 3021);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(row));
        assertEquals(View.VISIBLE, add.findViewById(R.id.radio_photo_schedule1).getVisibility());

        add.findViewById(R.id.radio_photo_schedule).performClick();
        android.app.AlertDialog choose = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choose).clickOnItem(0);
        Intent camera = askedFor(add, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture intent names its output as a media-store Uri, and file turns that Uri into
        // the path the camera would write to.
        File photo = file((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        jpeg(photo);
        // No data comes back, as from a camera that wrote to the output it was handed, so the
        // screen must read the file at that path.
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, add.findViewById(R.id.radio_photo_schedule1).getVisibility());

        add.findViewById(R.id.radio_audio_schedule).performClick();
        AudioActivity audio = AppStart.open(AudioActivity.class, askedFor(add, 3));
        audio.findViewById(R.id.record).performClick();
        // The pause between start and stop gives the recording some length before it is saved.
        Thread.sleep(1500);
        audio.findViewById(R.id.record).performClick();
        idle(10);
        audio.findViewById(R.id.id_submit_btn).performClick();
        String recorded = shadowOf(audio).getResultIntent().getStringExtra("audio_path");
        assertTrue(recorded, recorded.endsWith(".amr"));
        returnTo(add, 3, audio);
        assertEquals(View.VISIBLE, add.findViewById(R.id.radio_audio_schedule1).getVisibility());
        // Attaching audio hides the photo indicator, so only the latest attachment stays shown.
        assertEquals(View.INVISIBLE, add.findViewById(R.id.radio_photo_schedule1).getVisibility());

        add.findViewById(R.id.radio_video_schedule).performClick();
        Intent video = askedFor(add, 2);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.getAction());
        android.net.Uri clip = AppHost.media("video", "/sdcard/DCIM/clip.3gp", "video/3gpp", 200000, System.currentTimeMillis() / 1000);
        shadowOf(add).receiveResult(video, Activity.RESULT_OK, new Intent().setData(clip));
        assertEquals(View.VISIBLE, add.findViewById(R.id.radio_video_schedule1).getVisibility());

        add.findViewById(R.id.id_submit_btn).performClick();
        returnTo(home, 903, add);
        EventEntity note = saved("样品照片", Calendar.getInstance()).get(0);
        assertEquals(1, note.Suishouji);
        // Only the last attachment, the video, is saved, as its path with PathType 3.
        assertEquals("/sdcard/DCIM/clip.3gp", note.Path);
        assertEquals(3, note.PathType);

        CalendarNewActivity draft = openNew(home);
        ((EditText) draft.findViewById(R.id.id_theme_edit)).setText("还没想好");
        // Back is sent as a down and an up key event, the pair a key press makes.
        draft.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        draft.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(draft.isFinishing());
        assertEquals("nothing saved on leaving", 0, saved("还没想好", Calendar.getInstance()).size());
        // Nothing reached the store, yet the next new-event screen opens with the unsaved subject,
        // so the draft is kept outside the agenda store.
        assertEquals("还没想好", text(openNew(home), R.id.id_theme_edit).trim());
    }

    /** The file behind a MediaStore Uri. */
    private static File file(android.net.Uri uri) {
        // Reads the DATA column, the file path the media store holds for the Uri; moveToFirst
        // fails the test if the Uri has no row.
        android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        assertTrue(c.moveToFirst());
        File f = new File(c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA)));
        c.close();
        return f;
    }

    /** What the camera writes: a small JPEG at the path it was handed. */
    private static void jpeg(File file) throws Exception {
        // The folder is created first, since the output path may point into a directory that does
        // not exist yet.
        file.getParentFile().mkdirs();
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        // A blank 320 by 240 bitmap compressed at quality 90 gives a real but small JPEG for the
        // screen to load.
        android.graphics.Bitmap.createBitmap(320, 240, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    @Test public void aLunarAllDayYearlyEventKeepsItsLunarLabel() {
        HomeCalendarActivity home = launchHome();
        CalendarNewActivity add = openNew(home);
        ((EditText) add.findViewById(R.id.id_theme_edit)).setText("外婆生日宴");
        add.findViewById(R.id.event_btn).performClick();
        add.findViewById(R.id.calendar_event).performClick();
        MyCalendarChoseActivity chose = AppStart.open(MyCalendarChoseActivity.class, askedFor(add, 722));
        // Switches the picker to the lunar calendar, and the idle lets the wheels refill with
        // lunar months and days before they are set.
        chose.findViewById(R.id.calendar_chang_btn).performClick();
        idle(10);
        wheel(chose, R.id.month_list).setCurrentItem(7);
        // Indexes are zero-based, so month 7 and day 14 pick the eighth month's fifteenth day that
        // the label expects.
        wheel(chose, R.id.date_list).setCurrentItem(14);
        chose.findViewById(R.id.is_allday).performClick();
        // A tap near the far end of the repeat bar gives yearly repeat, stored as 365.
        AppStart.tap(chose, chose.findViewById(R.id.chongfu_seekbar), 0.98f, 0.5f);
        chose.findViewById(R.id.sure_btn).performClick();
        returnTo(add, 722, chose);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The label is the lunar year's name from Utils followed by the month and day, rebuilt
        // here so the expected text follows the current year.
        String label = com.briveno.calendar.utils.Utils.getLunarYear(year) + "八月十五";
        assertEquals(label, text(add, R.id.time_select_btn));
        assertEquals("全天", text(add, R.id.time_txt));
        assertEquals("每年重复", text(add, R.id.chongfu_txt));

        add.findViewById(R.id.id_submit_btn).performClick();
        // The converter returns the solar date as yyyyMMdd digits, and the slices feed
        // Calendar.set with the month made zero-based, so the lunar event is looked up under its
        // solar day.
        String mid = com.briveno.calendar.utils.ChineseCalendar.sCalendarLundarToSolar(year, 8, 15);
        Calendar day = Calendar.getInstance();
        day.set(Integer.parseInt(mid.substring(0, 4)), Integer.parseInt(mid.substring(4, 6)) - 1, Integer.parseInt(mid.substring(6, 8)));
        EventEntity e = saved("外婆生日宴", day).get(0);
        assertEquals(label, e.LunarRemindTime);
        assertEquals(365, e.Round);
        assertEquals(1, e.AllDay);

        // Edited without the time picker, it keeps its lunar label.
        CalendarModiflyActivity edit = AppStart.open(CalendarModiflyActivity.class,
                new Intent(home, CalendarModiflyActivity.class).putExtra("event", e).putExtra("calendar", day));
        assertEquals(label, text(edit, R.id.time_select_btn));
        // Only the subject changes and the time picker is never opened, so the lunar label must
        // survive from the event passed in.
        edit.findViewById(R.id.id_theme_edit).performClick();
        ((EditText) edit.findViewById(R.id.id_theme_edit)).setText("外婆八十大寿");
        edit.findViewById(R.id.id_submit_btn).performClick();
        assertEquals(label, saved("外婆八十大寿", day).get(0).LunarRemindTime);
    }

    @Test public void aDayRowOpensTheEventWithEveryFieldAndItsChangesAndDeletionReachTheDay() {
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 9);
        at.set(Calendar.MINUTE, 0);
        // A 30-minute lead stores a RemindTime of 08:30 for this 09:00 event.
        EventEntity e = event("周会", at, 30);
        e.Round = 7;
        e.Place = "大会议室";
        e.Phone = "13800138000-王小明,";
        // The event goes straight into the store without passing through the new-event screen, so
        // the edit screen must rebuild every field from the saved row.
        AllAgendaOp.getInstance(null, RuntimeEnvironment.getApplication()).InsertAgenda(e);
        HomeCalendarActivity home = launchHome();

        CalendarModiflyActivity edit = openRow(home, "周会");
        assertEquals("周会", text(edit, R.id.id_theme_edit).trim());
        assertEquals("the event time, not the reminder's", "09:00", text(edit, R.id.time_txt));
        assertEquals(String.format("%tY年%<tm月%<td日", at), text(edit, R.id.time_select_btn));
        assertEquals("地点：大会议室", text(edit, R.id.address_txt));
        assertEquals("邀请人：王小明,", text(edit, R.id.yaoqingren_txt));
        assertEquals("the saved lead", "提前半小时提醒", text(edit, R.id.tixing_txt));
        assertEquals("the saved repeat", "每周重复", text(edit, R.id.chongfu_txt));
        edit.findViewById(R.id.calendar_event).performClick();
        Intent picker = askedFor(edit, 722);
        // The picker is handed the saved lead and repeat, so it opens on them rather than on
        // defaults.
        assertEquals(30, picker.getIntExtra("before", -1));
        assertEquals(7, picker.getIntExtra("zhouqi_val", -1));
        MyCalendarChoseActivity chose = AppStart.open(MyCalendarChoseActivity.class, picker);
        chose.findViewById(R.id.sure_btn).performClick();
        returnTo(edit, 722, chose);
        assertEquals("the picker keeps the minute", "09:00", text(edit, R.id.time_txt));

        ((EditText) edit.findViewById(R.id.id_theme_edit)).setText("周会改到下午");
        edit.findViewById(R.id.id_submit_btn).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertTrue(edit.isFinishing());
        AppStart.waitForDayBox(home);
        assertTrue(dayBoxTexts(home).contains("周会改到下午"));
        EventEntity back = saved("周会改到下午", at).get(0);
        // Saving again keeps the reminder 30 minutes before the unchanged 09:00 start, so the
        // stored time is still 08:30.
        assertEquals(String.format("%tF 08:30", at), back.RemindTime.substring(0, 16));
        assertEquals(30, back.BeforTime);
        assertEquals(7, back.Round);
        assertEquals("大会议室", back.Place);
        assertEquals("13800138000-王小明,", back.Phone);

        edit = openRow(home, "周会改到下午");
        // The positive button of the dialog that follows confirms the delete.
        edit.findViewById(R.id.id_delete_calendar).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(edit.isFinishing());
        AppStart.waitForDayBox(home);
        assertTrue(!dayBoxTexts(home).contains("周会改到下午"));
        // The keyword matches both the old and the new subject, so an empty result means no copy
        // is left on that day.
        assertEquals(0, saved("周会", at).size());
    }

    @Test public void savingWithInviteesAndChoosingToNotifyTextsEachNumber() {
        // The two numbers are written with dashes and with spaces, and both are stored as digits
        // only.
        android.net.Uri[] people = AppHost.contacts("王小明", "138-0013-8000", "李雷", "139 0013 9000");
        HomeCalendarActivity home = launchHome();
        CalendarNewActivity add = openNew(home);
        ((EditText) add.findViewById(R.id.id_theme_edit)).setText("周末聚餐");
        for (android.net.Uri person : people) {
            add.findViewById(R.id.yaoqing_btn).performClick();
            // Each invitee takes its own pick, answered with that contact's Uri, and the names
            // build up in the order they were picked.
            shadowOf(add).receiveResult(askedFor(add, 4), Activity.RESULT_OK, new Intent().setData(person));
        }
        assertEquals("邀请人：王小明,李雷,", text(add, R.id.yaoqingren_txt));

        // The positive button of the dialog that follows saves the event and texts each invitee.
        add.findViewById(R.id.id_submit_btn).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(add.isFinishing());
        ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        assertNotNull("no SMS sent", sms);
        // The shadow keeps only the last message sent, so this checks the second invitee's number.
        assertEquals("13900139000", sms.getDestinationAddress());
        assertEquals("the phone's default service centre", null, sms.getScAddress());
        assertTrue(sms.getText(), sms.getText().startsWith("您的好友分享日程：周末聚餐【彩历】"));
        assertEquals("13800138000-王小明,13900139000-李雷,", saved("周末聚餐", Calendar.getInstance()).get(0).Phone);
    }

    @Test public void searchListsMatchingEventsByDayWithLunarDayAndWeekdayAndARowOpensTheEvent() {
        Calendar first = Calendar.getInstance();
        // Fixed dates keep the expected header's lunar day and weekday stable.
        first.set(2026, Calendar.MARCH, 2, 10, 0);
        Calendar second = (Calendar) first.clone();
        second.set(Calendar.DAY_OF_MONTH, 20);
        AllAgendaOp op = AllAgendaOp.getInstance(null, RuntimeEnvironment.getApplication());
        op.InsertAgenda(event("项目复盘一", first, 0));
        op.InsertAgenda(event("项目复盘二", second, 0));
        // This same-day event does not match, so the second day's row must list only the matching
        // event.
        op.InsertAgenda(event("午饭", second, 0));
        HomeCalendarActivity home = launchHome();
        // The button opens the side menu, and frames lets its animation finish so the menu rows
        // are laid out before item 4 is clicked to start the search screen.
        home.findViewById(R.id.id_money_btn).performClick();
        AppStart.frames(home, 500);
        android.widget.ListView menu = home.findViewById(R.id.more_list);
        menu.performItemClick(menu.getChildAt(4), 4, menu.getItemIdAtPosition(4));
        AppStart.frames(home, 500);
        CalendarSearchActivity search = AppStart.open(CalendarSearchActivity.class, shadowOf(home).getNextStartedActivity());

        search.findViewById(R.id.find_btn).performClick();
        // An empty query only shows a toast.
        assertEquals(search.getString(R.string.find_cant_be_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.find_edit)).setText(" 复 盘");
        // The query has spaces around and inside the word and still finds both titles, so spaces
        // are dropped before matching.
        search.findViewById(R.id.find_btn).performClick();
        idle(10);
        android.widget.ListView found = search.findViewById(R.id.find_reslut_list);
        // Results are grouped by day, so two matching days give two rows, however many events each
        // day holds.
        assertEquals(2, found.getAdapter().getCount());
        View day = found.getAdapter().getView(1, null, found);
        List<String> texts = new java.util.ArrayList<String>();
        collect(day, texts);
        // collect walks the row depth first, so the day header comes before each event's time and
        // title.
        assertEquals(java.util.Arrays.asList("2026-03-20  初二   星期五", "10:00", "项目复盘二"), texts);

        ((android.view.ViewGroup) day.findViewById(R.id.search_content_ll)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(search).getNextStartedActivityForResult();
        // The event opens for a result under request code 1.
        assertEquals(1, opened.requestCode);
        CalendarModiflyActivity edit = AppStart.open(CalendarModiflyActivity.class, opened.intent);
        assertEquals("项目复盘二", text(edit, R.id.id_theme_edit).trim());

        ((EditText) search.findViewById(R.id.find_edit)).setText("没有这个");
        search.findViewById(R.id.find_btn).performClick();
        idle(10);
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_no_data).getVisibility());
        // With no match, the empty-state view replaces the list.
        assertEquals(View.GONE, found.getVisibility());
    }

    @Test public void theDaysMediaRowOpensTheGridWhoseImageOpensTheViewerThatDeletesAndShareModeSharesTheFramedPhoto() throws Exception {
        File dir = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM");
        long now = System.currentTimeMillis() / 1000;
        File first = photo(new File(dir, "first.jpg"));
        // Zero-filled files stand in the clip's and the voice note's places, and their sizes go
        // into the media rows.
        File clip = bytes(new File(dir, "clip.3gp"), 80000);
        File voice = bytes(new File(dir, "voice.amr"), 6000);
        File second = photo(new File(dir, "second.jpg"));
        AppHost.media("images", first.getPath(), "image/jpeg", first.length(), now);
        AppHost.media("video", clip.getPath(), "video/3gpp", clip.length(), now);
        AppHost.media("audio", voice.getPath(), "audio/amr", voice.length(), now);
        AppHost.media("images", second.getPath(), "image/jpeg", second.length(), now);
        HomeCalendarActivity home = launchHome();

        // The day box sums the day's media into a single row, here of four files.
        assertTrue(dayBoxTexts(home).toString(), dayBoxTexts(home).contains("共4个多媒体文件"));
        // The media row starts the grid with a plain start, not for a result, so the next started
        // activity is read directly.
        openRow(home, "共4个多媒体文件", null);
        FileSchedulActivity grid = AppStart.open(FileSchedulActivity.class, shadowOf(home).getNextStartedActivity());
        android.widget.GridView files = grid.findViewById(R.id.file_list_grid);
        assertEquals(4, files.getAdapter().getCount());
        int at = -1;
        // The grid's order is not assumed, so the loop finds the second photo's position by its
        // path.
        for (int i = 0; i < 4; i++) {
            if (((com.briveno.calendar.entity.MediaInfo) files.getAdapter().getItem(i)).mPath.equals(second.getPath())) {
                at = i;
            }
        }
        files.performItemClick(files.getChildAt(at), at, at);
        Intent show = askedFor(grid, 100010);
        // The viewer receives all the paths plus the index of the tapped one.
        assertEquals("the tapped photo opens", second.getPath(), show.getStringArrayListExtra("paths").get(show.getIntExtra("index", -1)));
        ImageShowFlipperActivity viewer = AppStart.open(ImageShowFlipperActivity.class, show);
        viewer.findViewById(R.id.id_delete_file_btn).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        // Confirming the delete removes the file itself, not only the grid entry.
        assertTrue(!second.exists());
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        returnTo(grid, 100010, viewer);
        // Back in the grid, the deleted photo is gone from the adapter.
        assertEquals(3, files.getAdapter().getCount());

        // This button switches the grid to share mode, where tapping an item selects it and
        // share_btn hands it on.
        grid.findViewById(R.id.new_ok_finish).performClick();
        assertEquals(View.VISIBLE, grid.findViewById(R.id.share_show).getVisibility());
        files.performItemClick(files.getChildAt(0), 0, 0);
        // lastShare is cleared first, so only a share made by this click can satisfy the check.
        com.umeng.socialize.controller.UMSocialService.lastShare = null;
        grid.findViewById(R.id.share_btn).performClick();
        com.umeng.socialize.controller.UMSocialService.Share share = com.umeng.socialize.controller.UMSocialService.lastShare;
        assertNotNull("nothing handed to the share board", share);
        assertNotNull(share.contents.get(com.umeng.socialize.bean.SHARE_MEDIA.SINA).getShareImage());
    }

    /** A photo the camera took: a JPEG of noise, over 50 KB as MediaUtil asks of photos. */
    private static File photo(File file) throws Exception {
        file.getParentFile().mkdirs();
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(400, 400, android.graphics.Bitmap.Config.ARGB_8888);
        // A fixed seed keeps the noise, and with it the file size, the same on every run. Random
        // pixels at quality 100 compress poorly, which keeps the file large.
        java.util.Random r = new java.util.Random(7);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                b.setPixel(x, y, 0xff000000 | r.nextInt(0xffffff));
            }
        }
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return file;
    }

    private static File bytes(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        // Writes the given number of zero bytes.
        out.write(new byte[size]);
        out.close();
        return file;
    }

    @Test public void yearReviewHandsItsPictureAndTextToTheShareBoard() {
        HomeCalendarActivity home = launchHome();
        home.findViewById(R.id.id_review_btn).performClick();
        CalendarReViewrEventActivity review = AppStart.open(CalendarReViewrEventActivity.class, shadowOf(home).getNextStartedActivity());
        com.umeng.socialize.controller.UMSocialService.lastShare = null;
        review.findViewById(R.id.id_submit_btn).performClick();
        com.umeng.socialize.controller.UMSocialService.Share share = com.umeng.socialize.controller.UMSocialService.lastShare;
        assertNotNull("nothing handed to the share board", share);
        // The review fills four platforms' contents. The text checked next goes to one of them and
        // the picture to another.
        assertEquals(4, share.contents.size());
        assertTrue(share.contents.get(com.umeng.socialize.bean.SHARE_MEDIA.SINA).getShareContent().contains("十大主要事件"));
        assertNotNull(share.contents.get(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_CIRCLE).getShareImage());
        // The reset button leaves the review.
        review.findViewById(R.id.id_reset_btn).performClick();
        assertTrue(review.isFinishing());
    }

    @Test public void theRepeatPickerAndTheVideoRecorderAnswerWhoStartsThem() {
        Activity caller = AppStart.open(CalendarNewActivity.class, new Intent(RuntimeEnvironment.getApplication(), CalendarNewActivity.class));
        // A check_id of 7 asks the repeat picker to open on weekly repeat.
        Intent repeat = new Intent(caller, CalendarZhouqiActivity.class).putExtra("check_id", 7);
        CalendarZhouqiActivity zhouqi = AppStart.open(CalendarZhouqiActivity.class, repeat);
        assertTrue(((android.widget.CheckBox) zhouqi.findViewById(R.id.check_zhouqi_week)).isChecked());
        ((android.widget.CheckBox) zhouqi.findViewById(R.id.check_zhouqi_year)).performClick();
        // The boxes exclude each other, so ticking yearly clears weekly.
        assertTrue(!((android.widget.CheckBox) zhouqi.findViewById(R.id.check_zhouqi_week)).isChecked());
        zhouqi.findViewById(R.id.sure_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(zhouqi).getResultCode());
        // The picker returns the chosen repeat as check_values, 365 for yearly.
        assertEquals(365, shadowOf(zhouqi).getResultIntent().getIntExtra("check_values", -1));

        // Registers one camera so the recorder finds a device to record from.
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
        RecordActivity record = AppStart.open(RecordActivity.class, new Intent(caller, RecordActivity.class));
        record.findViewById(R.id.Begin).performClick();
        // Stop is enabled only once recording has begun.
        assertTrue("recording", record.findViewById(R.id.Stop).isEnabled());
        record.findViewById(R.id.Stop).performClick();
        record.findViewById(R.id.Play).performClick();
        // Play finishes the recorder and returns the file's path under video_data.
        assertTrue(record.isFinishing());
        String video = shadowOf(record).getResultIntent().getStringExtra("video_data");
        assertTrue(video, video.endsWith(".3gp") && new File(video).exists());
    }

    /** An event as New saves it: at a time, reminded the lead (minutes) before. */
    static EventEntity event(String title, Calendar at, int lead) {
        EventEntity e = new EventEntity();
        e.Title = title;
        // 10 is what the new-event screen saves for an ordinary event, as the first test checks.
        e.Suishouji = 10;
        e.BeforTime = lead;
        Calendar remind = (Calendar) at.clone();
        // The reminder is the event time minus the lead, so 09:00 with a lead of 30 gives 08:30.
        remind.add(Calendar.MINUTE, -lead);
        // Stored as yyyy-MM-dd HH:mm:ss, the form whose first 16 characters the assertions
        // compare.
        e.RemindTime = String.format("%tF %<tT", remind);
        e.CreateTime = String.format("%tF %<tT", Calendar.getInstance());
        e.ModifyTime = e.CreateTime;
        return e;
    }

    /** Taps the day box's row that shows the title; it opens the event's edit screen. */
    private static CalendarModiflyActivity openRow(HomeCalendarActivity home, String title) {
        return openRow(home, title, CalendarModiflyActivity.class);
    }

    /** Taps the day box's row that shows the text; opens the screen it starts, if a class is given. */
    private static <T extends Activity> T openRow(HomeCalendarActivity home, String text, Class<T> screen) {
        android.widget.ListView lv = home.findViewById(R.id.id_day_schedule_lv);
        // Each position gets a fresh view, texts are compared after trimming, and the first row
        // holding the text is clicked.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            java.util.List<String> texts = new java.util.ArrayList<String>();
            View row = lv.getAdapter().getView(i, null, lv);
            collect(row, texts);
            if (texts.contains(text)) {
                row.performClick();
                // A null screen only clicks, for rows whose started screen the caller opens
                // itself.
                return screen == null ? null : AppStart.open(screen, shadowOf(home).getNextStartedActivity());
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void collect(View v, List<String> out) {
        // TextView subclasses such as buttons and edit fields count too, and each text is trimmed.
        if (v instanceof android.widget.TextView) {
            out.add(((android.widget.TextView) v).getText().toString().trim());
        }
        // Depth first: a view's own text comes before its children's, which follow in child order.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            collect(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The events whose title holds the word, on the day, as the store reads them back. */
    private static List<EventEntity> saved(String word, Calendar day) {
        // The store answers with a map keyed by yyyy-MM-dd date. A day with no match has no key,
        // and the empty list lets callers check size instead of null.
        List<EventEntity> found = AllAgendaOp.getInstance(null, RuntimeEnvironment.getApplication()).getAgendaByKeyWords(word)
                .get(String.format("%tF", day));
        return found == null ? new java.util.ArrayList<EventEntity>() : found;
    }

    private static CalendarNewActivity openNew(HomeCalendarActivity home) {
        // The home add button starts the new-event screen under request code 903.
        home.findViewById(R.id.app_list_icon_id).performClick();
        idle(10);
        return AppStart.open(CalendarNewActivity.class, askedFor(home, 903));
    }

    private static Intent askedFor(Activity from, int requestCode) {
        // Takes the next queued start-for-result off the shadow, so each call consumes one and a
        // second call for the same click finds nothing.
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing started", asked);
        assertEquals(requestCode, asked.requestCode);
        return asked.intent;
    }

    private static void returnTo(Activity caller, int requestCode, Activity done) {
        // The screen must have finished itself before its result is handed back.
        assertTrue(done.isFinishing());
        ShadowActivity s = shadowOf(done);
        // The finished screen's own intent is the one the caller started it with, which
        // receiveResult uses to match the waiting request; the idle lets the caller's redraw run.
        shadowOf(caller).receiveResult(done.getIntent(), s.getResultCode(), s.getResultIntent());
        idle(10);
    }

    private static WheelView wheel(Activity a, int id) {
        return (WheelView) a.findViewById(id);
    }
}
