/*
 * Drives the birthday and anniversary screens under Robolectric, seeding events straight through
 * AllAgendaOp and opening each screen from the intent the previous one started, via AppStart.open.
 * Results flow back by hand. returnTo and returnPick require the finished screen to have set
 * RESULT_OK, then pass its result intent to the caller's receiveResult. The list fills in the
 * background, so waitRows idles the main looper until the expected row count shows. Each test
 * starts by deleting every saved birthday, so rows from earlier tests cannot change the counts.
 */
package com.briveno.calendar.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.briveno.calendar.R;
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.ui.activitys.dobandary.CalendarBirthdayActivity;
import com.briveno.calendar.ui.activitys.dobandary.CalendarBirthdayCreateActivity;
import com.briveno.calendar.ui.activitys.dobandary.CalendarBirthdayModiflyActivity;
import com.briveno.calendar.ui.activitys.dobandary.MonthDaySelect;
import com.briveno.calendar.ui.customControl.WheelView;
import calendarserver.CalendarServer;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowToast;

/** Birthdays and anniversaries from home's birthday icon (C-birthday §1 J1-J4). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class BirthdayTest {
    /**
     * Started before each test and handed back to AppStart after it.
     */
    private CalendarServer server;

    @Before public void start() throws Exception {
        server = AppStart.startServer();
        AllAgendaOp op = AllAgendaOp.getInstance(null, RuntimeEnvironment.getApplication());
        // getBirth returns null rather than an empty list once nothing is left (the delete test
        // asserts this), so the loop checks for null.
        List<EventEntity> left = op.getBirth();
        for (int i = 0; left != null && i < left.size(); i++) {
            op.deleteAgenda(left.get(i), false);
        }
    }

    @After public void stop() {
        AppStart.stopServer(server);
    }

    @Test public void listSortsByDaysLeftMarksTodayAndEachRowOpensItsDetail() throws Exception {
        Calendar today = Calendar.getInstance();
        // Saved out of order, with one anniversary among the birthdays, so the expected order
        // proves the list sorts by days left rather than by insertion or kind. Only today's row
        // has a photo and the no-year flag.
        save(1, "远的", day(today, 100), null, 0, null);
        save(0, "纪念日", day(today, 3), null, 0, null);
        save(1, "明天的", day(today, 1), null, 0, null);
        save(1, "今天的", day(today, 0), null, 1, photo());
        HomeCalendarActivity home = AppStart.launchHome();
        CalendarBirthdayActivity list = openList(home, 4);

        ListView lv = list.findViewById(R.id.birthday_list_view);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < 4; i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            names.add(text(row, R.id.b_name) + ":" + text(row, R.id.b_days));
        }
        // Today's row shows 今 in place of 0 days. Every other row shows its day count.
        assertEquals("[今天的:今, 明天的:1, 纪念日:3, 远的:100]", names.toString());

        for (int i = 0; i < 4; i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            row.findViewById(R.id.content_layout).performClick();
            ShadowActivity.IntentForResult detail = shadowOf(list).getNextStartedActivityForResult();
            assertNotNull("row " + i + " opens nothing", detail);
            // Every row, like the plus button, starts its screen for result with request code
            // 8120.
            assertEquals(8120, detail.requestCode);
            EventEntity shown = (EventEntity) detail.intent.getSerializableExtra("birthday_event");
            // The day part comes from the row on both sides, so this checks only that the event in
            // the intent has the row's title.
            assertEquals(names.get(i), shown.Title + ":" + names.get(i).split(":")[1]);
            // Launches each detail from its row's intent, so all four seeded variants (photo,
            // anniversary, tomorrow, far date) go through the detail's setup.
            AppStart.open(CalendarBirthdayModiflyActivity.class, detail.intent);
        }
        // The greeting-card button on the list starts the first card step.
        list.findViewById(R.id.songheka).performClick();
        assertEquals(com.briveno.calendar.ui.activitys.greetingcards.CalendarNewYearCardStepOneActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void plusCreatesABirthdayWithAPickedDateThatTheListAndHomeShow() {
        HomeCalendarActivity home = AppStart.launchHome();
        CalendarBirthdayActivity list = openList(home, 0);
        CalendarBirthdayCreateActivity create = openCreate(list);

        // An empty form is refused with a toast.
        create.findViewById(R.id.id_submit_btn).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        create.findViewById(R.id.j_btn).performClick();
        assertEquals(View.VISIBLE, create.findViewById(R.id.j_new_layout).getVisibility());
        ((EditText) create.findViewById(R.id.j_name_value)).setText("  ");
        create.findViewById(R.id.id_submit_btn).performClick();
        assertEquals("请输入纪念日内容", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        // Switching back to birthday hides the anniversary layout again.
        create.findViewById(R.id.b_btn).performClick();
        assertEquals(View.GONE, create.findViewById(R.id.j_new_layout).getVisibility());

        Calendar when = day(Calendar.getInstance(), 5);
        MonthDaySelect picker = openPicker(create, R.id.b_time_btn);
        ((android.widget.CheckBox) picker.findViewById(R.id.date_must_year)).setChecked(false);
        // Unchecking the box shows the year wheel, whose index is the year minus 1902, so 1990 is
        // item 88. The month wheel is zero-based like Calendar.MONTH, and the day wheel holds the
        // day minus one.
        wheel(picker, R.id.year).setCurrentItem(1990 - 1902);
        wheel(picker, R.id.month).setCurrentItem(when.get(Calendar.MONTH));
        wheel(picker, R.id.day).setCurrentItem(when.get(Calendar.DAY_OF_MONTH) - 1);
        returnPick(create, picker);
        // With the year included, the button reads year, month and day, for example 1990年3月7日.
        assertEquals(String.format("1990年%d月%d日", when.get(Calendar.MONTH) + 1, when.get(Calendar.DAY_OF_MONTH)),
                text(create.getWindow().getDecorView(), R.id.b_time_btn).trim());

        ((EditText) create.findViewById(R.id.b_name_value)).setText("小明");
        create.findViewById(R.id.id_submit_btn).performClick();
        // The create screen must have finished with RESULT_OK before the list is handed its result
        // and reloads.
        returnTo(list, create);
        ListView lv = waitRows(list, 1);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("小明", text(row, R.id.b_name));
        // Five days left because only month and day count: the birthday falls five days from
        // today, whatever its 1990 year.
        assertEquals("5", text(row, R.id.b_days));

        List<EventEntity> saved = AllAgendaOp.getInstance(null, list).getBirth();
        // The saved reminder keeps the picked year at 10:00. %<td reuses the previous argument, so
        // a pick of March 7 gives 1990-03-07 10:00.
        assertEquals(String.format("1990-%tm-%<td 10:00", when), saved.get(0).RemindTime.substring(0, 16));
        // Isnoyear stays 0 because the year box was unchecked.
        assertEquals(0, saved.get(0).Isnoyear);
        assertNull(saved.get(0).LunarRemindTime);
        assertTrue(new com.briveno.calendar.utils.PreferencesWrapper(list).getBooleanValue("is_select", false));

        // Home opens on the current month. When five days ahead falls in the next month, one
        // forward fling is needed before the day can be tapped.
        if (when.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            AppStart.fling(home, true);
        }
        AppStart.tapDay(home, when, when.get(Calendar.DAY_OF_MONTH));
        AppStart.waitForDayBox(home);
        assertTrue(AppStart.dayBoxTexts(home).toString(), AppStart.dayBoxTexts(home).toString().contains("小明"));
    }

    @Test public void atTenTheBirthdayOfTheDayAlertsAndNotifiesAndOneFiveDaysAheadNotifies() {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // utc is the milliseconds since UTC midnight. The offset makes local time utc plus offset,
        // which is 10:00:01.
        long utc = System.currentTimeMillis() % (24 * 3600 * 1000L);
        long offset = 10 * 3600 * 1000L + 1000 - utc;
        // For example, at 23:00 UTC the raw offset is -13h+1s, below the -12h limit, so a day is
        // added to give +11h+1s. That still reads 10:00:01, on the next local day.
        if (offset < -12 * 3600 * 1000L) {
            offset += 24 * 3600 * 1000L;
        }
        // a time zone where it is now 10:00, the minute birthday reminders fire
        java.util.TimeZone.setDefault(new java.util.SimpleTimeZone((int) offset, "ten"));
        try {
            Calendar today = Calendar.getInstance();
            Calendar born = day(today, 0);
            born.set(Calendar.YEAR, 1990);
            // Today's birthday in 1990, an anniversary in five days, a birthday tomorrow, and one
            // six days out that must not notify.
            save(1, "今天", born, null, 0, null);
            save(0, "五天后", day(born, 5), null, 1, null);
            save(1, "明天", day(born, 1), null, 0, null);
            save(1, "六天后", day(born, 6), null, 0, null);
            android.app.Application app = RuntimeEnvironment.getApplication();
            // A time-tick broadcast starts the reminder check, and idling the main looper runs
            // what it posted.
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            shadowOf(Looper.getMainLooper()).idle();

            // Only the birthday falling today raises the alert screen, which carries its event
            // under "event".
            Intent alert = shadowOf(app).getNextStartedActivity();
            assertNotNull("no alert", alert);
            assertEquals(com.briveno.calendar.ui.activitys.stroke.AlarmAlertActivity.class.getName(), alert.getComponent().getClassName());
            assertEquals("今天", ((EventEntity) alert.getSerializableExtra("event")).Title);
            List<String> shown = new ArrayList<String>();
            for (android.app.Notification n : shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                shown.add(shadowOf(n).getContentText().toString());
            }
            // Sorted so the check does not depend on the order in which notifications were posted.
            // The six-day birthday is absent from the expected list.
            java.util.Collections.sort(shown);
            assertEquals("[五天后 纪念日快到了，去挑件礼物纪念吧！, 今天 今日生日，去给TA挑件礼物吧！, 明天 生日快到了，去给TA挑件礼物吧！]", shown.toString());

            // The alert plays the tone stored under "path" in "voice_prefrence". Robolectric's
            // media player needs media info registered for a data source before using it: here
            // 1000 ms long and prepared in 0 ms.
            String tone = new File(app.getCacheDir(), "ring.ogg").getPath();
            app.getSharedPreferences("voice_prefrence", 0).edit().putString("path", tone).commit();
            org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(tone),
                    new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
            Activity alarm = AppStart.open(com.briveno.calendar.ui.activitys.stroke.AlarmAlertActivity.class, alert);
            ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
                    .getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            CalendarBirthdayModiflyActivity detail = AppStart.open(CalendarBirthdayModiflyActivity.class, shadowOf(alarm).getNextStartedActivity());
            assertEquals("今天", AppStart.text(detail, R.id.b_name_txt));
            // The detail shows 今 for a birthday today and its full 1990 date.
            assertEquals("今", AppStart.text(detail, R.id.text_bith_day));
            assertEquals(String.format("1990年%d月%d日", born.get(Calendar.MONTH) + 1, born.get(Calendar.DAY_OF_MONTH)),
                    AppStart.text(detail, R.id.b_time_txt).trim());
        } finally {
            // Restores the real zone so the following tests do not run at a forced 10:00.
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test public void detailShowsDaysLeftNameAndDateKeepsTheLunarDateOnEditAndDeleteAsks() {
        Calendar solar = Calendar.getInstance();
        solar.set(1990, Calendar.OCTOBER, 3);
        // A solar date saved together with its lunar text. The list and detail read the lunar
        // text, not the solar date.
        save(1, "老李", solar, "一九九零年八月十五", 0, null);
        HomeCalendarActivity home = AppStart.launchHome();
        CalendarBirthdayActivity list = openList(home, 1);
        ListView lv = list.findViewById(R.id.birthday_list_view);
        // The list row shows only the lunar month and day, without the year.
        assertEquals("八月十五", text(lv.getAdapter().getView(0, null, lv), R.id.b_date));

        CalendarBirthdayModiflyActivity detail = openRow(list, lv);
        // Days left are counted to the next occurrence of lunar month 8 day 15, not to October 3.
        int left = daysToLunar(8, 15);
        assertEquals(left == 0 ? "今" : String.valueOf(left), text(detail.getWindow().getDecorView(), R.id.text_bith_day));
        assertEquals("生日详情", AppStart.text(detail, R.id.text_top));
        assertEquals("老李", AppStart.text(detail, R.id.b_name_txt));
        assertEquals("一九九零年八月十五", AppStart.text(detail, R.id.b_time_txt));

        // Tapping the name swaps the label for an edit field.
        detail.findViewById(R.id.b_name_txt).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.b_name_edit).getVisibility());
        ((EditText) detail.findViewById(R.id.b_name_edit)).setText("老王");
        detail.findViewById(R.id.id_submit_btn).performClick();
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        returnTo(list, detail);
        lv = waitRows(list, 1);
        assertEquals("老王", text(lv.getAdapter().getView(0, null, lv), R.id.b_name));
        EventEntity saved = AllAgendaOp.getInstance(null, list).getBirth().get(0);
        // Renaming keeps both the lunar text and the solar reminder time unchanged.
        assertEquals("一九九零年八月十五", saved.LunarRemindTime);
        assertEquals("1990-10-03 10:00", saved.RemindTime.substring(0, 16));

        detail = openRow(list, lv);
        detail.findViewById(R.id.send_greet_card).performClick();
        assertEquals(com.briveno.calendar.ui.activitys.greetingcards.CalendarNewYearCardStepOneActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // Delete asks first. The negative button leaves the detail open and the event in place.
        detail.findViewById(R.id.delete_bit).performClick();
        android.app.AlertDialog ask = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要删除该生日提醒？", shadowOf(ask).getMessage().toString());
        ask.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(detail.isFinishing());
        detail.findViewById(R.id.delete_bit).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        returnTo(list, detail);
        // After confirming, no birthday is left, so getBirth returns null.
        assertNull(AllAgendaOp.getInstance(null, list).getBirth());
    }

    @Test public void pickerReturnsTheLunarDateWithOrWithoutItsYearAndTheCreateScreenSavesIt() {
        HomeCalendarActivity home = AppStart.launchHome();
        CalendarBirthdayActivity list = openList(home, 0);
        CalendarBirthdayCreateActivity create = openCreate(list);

        MonthDaySelect picker = openPicker(create, R.id.b_time_btn);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.lunar_calendar_btn).getVisibility());
        // Opened from the create screen, the picker offers the lunar switch and starts with the
        // no-year box checked.
        assertTrue("starts without the year", ((android.widget.CheckBox) picker.findViewById(R.id.date_must_year)).isChecked());
        wheel(picker, R.id.month).setCurrentItem(Calendar.FEBRUARY);
        // Day item 28 is the 29th, accepted in February because no year is fixed. The button shows
        // month and day only.
        wheel(picker, R.id.day).setCurrentItem(28);
        returnPick(create, picker);
        assertEquals("2月29日", text(create.getWindow().getDecorView(), R.id.b_time_btn).trim());
        picker = openPicker(create, R.id.b_time_btn);
        picker.findViewById(R.id.lunar_btn).performClick();
        // With the lunar switch on, month 0 and day 0 are the first day of the first lunar month.
        // The result carries the lunar text and both flags.
        wheel(picker, R.id.month).setCurrentItem(0);
        wheel(picker, R.id.day).setCurrentItem(0);
        Intent got = returnPick(create, picker);
        assertEquals("正月初一", got.getStringExtra("lunar"));
        assertEquals("正月初一", text(create.getWindow().getDecorView(), R.id.b_time_btn));
        assertTrue(got.getBooleanExtra("is_lunar", false) && got.getBooleanExtra("no_year", false));

        picker = openPicker(create, R.id.b_time_btn);
        // Reopening starts on the last pick rather than on today.
        assertEquals("opens on 正月初一", "0 0", wheel(picker, R.id.month).getCurrentItem() + " " + wheel(picker, R.id.day).getCurrentItem());
        ((android.widget.CheckBox) picker.findViewById(R.id.date_must_year)).setChecked(false);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.year).getVisibility());
        wheel(picker, R.id.year).setCurrentItem(1990 - 1902);
        // For each lunar month of 1990, day item 29 (the 30th) sticks only if Lunar gives that
        // month 30 days. Otherwise the day wheel falls back to item 0.
        for (int m = 1; m <= 12; m++) {
            wheel(picker, R.id.month).setCurrentItem(m - 1);
            wheel(picker, R.id.day).setCurrentItem(29);
            assertEquals("1990 lunar month " + m, com.briveno.calendar.utils.Lunar.getLunarMonthDays(1990, m) == 30 ? 29 : 0,
                    wheel(picker, R.id.day).getCurrentItem());
        }
        // The loop left the month wheel on item 11, so this picks the 12th lunar month, 8th day,
        // of 1990.
        wheel(picker, R.id.day).setCurrentItem(7);
        returnPick(create, picker);
        picker = openPicker(create, R.id.b_time_btn);
        // A pick that includes its year reopens on that year, item 88.
        assertEquals("1990 腊月初八 opens on 1990", 1990 - 1902, wheel(picker, R.id.year).getCurrentItem());
        wheel(picker, R.id.month).setCurrentItem(7);
        wheel(picker, R.id.day).setCurrentItem(14);
        returnPick(create, picker);
        // Lunar month 8 day 15 with its year shown in full.
        assertEquals("一九九零年八月十五", text(create.getWindow().getDecorView(), R.id.b_time_btn));

        ((EditText) create.findViewById(R.id.b_name_value)).setText("老李");
        create.findViewById(R.id.id_submit_btn).performClick();
        EventEntity saved = AllAgendaOp.getInstance(null, list).getBirth().get(0);
        assertEquals(1, saved.Birthday);
        assertEquals("一九九零年八月十五", saved.LunarRemindTime);
        // RemindTime holds the solar date derived for the lunar pick, the same date the detail
        // test seeds with this lunar text, at 10:00.
        assertEquals("1990-10-03 10:00", saved.RemindTime.substring(0, 16));
        // Isnoyear is 0 because the year was included.
        assertEquals(0, saved.Isnoyear);

        // as the almanac opens it: a solar date with its year, no lunar switch, no year box
        Intent almanac = new Intent(list, MonthDaySelect.class);
        almanac.putExtra("calendar", Calendar.getInstance());
        almanac.putExtra("flag_m", -1);
        almanac.putExtra("change", false);
        picker = AppStart.open(MonthDaySelect.class, almanac);
        // The almanac-style intent hides both the no-year box and the lunar switch.
        assertEquals(View.GONE, picker.findViewById(R.id.date_must_year).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.lunar_calendar_btn).getVisibility());
        // Item 122 is 2024, a leap year, so February 29 is a valid pick. The result returns a
        // Calendar under "select_time".
        wheel(picker, R.id.year).setCurrentItem(2024 - 1902);
        wheel(picker, R.id.month).setCurrentItem(Calendar.FEBRUARY);
        wheel(picker, R.id.day).setCurrentItem(28);
        picker.findViewById(R.id.btn_datetime_sure).performClick();
        Calendar picked = (Calendar) shadowOf(picker).getResultIntent().getSerializableExtra("select_time");
        assertEquals("2024-02-29", String.format("%tF", picked));
    }

    @Test public void daysLeftCountOnAcrossTheYearsEnd() {
        java.time.LocalDate today = java.time.LocalDate.now();
        // Moving back dayOfYear - 1 days lands on January 1 of this year. For example, March 10
        // (day 69) moves back 68 days. The no-year flag makes it recur yearly.
        save(1, "元旦", day(Calendar.getInstance(), -today.getDayOfYear() + 1), null, 1, null);
        // The next January 1 is next year's unless today is January 1. For example, on December 30
        // two days are left.
        long left = today.getDayOfYear() == 1 ? 0 : java.time.temporal.ChronoUnit.DAYS.between(today, today.withDayOfYear(1).plusYears(1));
        HomeCalendarActivity home = AppStart.launchHome();
        CalendarBirthdayActivity list = openList(home, 1);
        ListView lv = list.findViewById(R.id.birthday_list_view);
        assertEquals(left == 0 ? "今" : String.valueOf(left), text(lv.getAdapter().getView(0, null, lv), R.id.b_days));
        // A no-year date shows zero-padded month and day only.
        assertEquals("01月01日", text(lv.getAdapter().getView(0, null, lv), R.id.b_date).trim());
        assertEquals(left == 0 ? "今" : String.valueOf(left), AppStart.text(openRow(list, lv), R.id.text_bith_day));
    }

    // ---- helpers
    private static CalendarBirthdayActivity openList(HomeCalendarActivity home, int rows) {
        // Home's birthday icon starts the list, which is then opened from that intent.
        home.findViewById(R.id.birth_icon_id).performClick();
        CalendarBirthdayActivity list = AppStart.open(CalendarBirthdayActivity.class, shadowOf(home).getNextStartedActivity());
        waitRows(list, rows);
        return list;
    }

    /** The list loads on an AsyncTask: wait until it shows n rows. */
    private static ListView waitRows(Activity list, int n) {
        ListView lv = list.findViewById(R.id.birthday_list_view);
        // Up to 300 rounds of 10 ms (about 3 s), idling the main looper each round so the
        // background load can post its rows. The assertion after the loop reports the real count
        // on timeout.
        for (int i = 0; i < 300 && lv.getAdapter().getCount() != n; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted wait fails the test instead of returning early.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(n, lv.getAdapter().getCount());
        return lv;
    }

    private static CalendarBirthdayCreateActivity openCreate(Activity list) {
        // The plus button starts the create screen for result.
        list.findViewById(R.id.birthday_create_btn).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(8120, asked.requestCode);
        return AppStart.open(CalendarBirthdayCreateActivity.class, asked.intent);
    }

    private static CalendarBirthdayModiflyActivity openRow(Activity list, ListView lv) {
        // Always opens the first row.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.content_layout).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(8120, detail.requestCode);
        return AppStart.open(CalendarBirthdayModiflyActivity.class, detail.intent);
    }

    /** Hands a finished screen's result back to the list, as 8120. */
    private static void returnTo(Activity list, Activity done) {
        // The screen must have finished with RESULT_OK, or the list would be handed a result it
        // never got.
        assertTrue(done.isFinishing());
        ShadowActivity sd = shadowOf(done);
        assertEquals(Activity.RESULT_OK, sd.getResultCode());
        // Robolectric matches this intent to the one the list started, so only the target class
        // has to agree.
        shadowOf(list).receiveResult(new Intent(list, done.getClass()), sd.getResultCode(), sd.getResultIntent());
    }

    /** Days from today to the next lunar month/day (ICU's Chinese calendar, read at noon), 0 for today. */
    static int daysToLunar(int month, int day) {
        Calendar c = Calendar.getInstance();
        // Noon keeps each step's date away from midnight, so a daylight-saving shift cannot move
        // it onto a neighbouring day.
        c.set(Calendar.HOUR_OF_DAY, 12);
        // 400 days covers a full lunar year, including one with a leap month.
        for (int i = 0; i < 400; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
            android.icu.util.ChineseCalendar cc = new android.icu.util.ChineseCalendar(c.getTime());
            // ICU's month is zero-based, hence the +1. Days in a leap month are skipped so only
            // the regular month matches.
            if (cc.get(android.icu.util.Calendar.MONTH) + 1 == month && cc.get(android.icu.util.Calendar.DAY_OF_MONTH) == day
                    && cc.get(android.icu.util.Calendar.IS_LEAP_MONTH) == 0) {
                return i;
            }
        }
        // No match within 400 days fails the test.
        throw new AssertionError();
    }

    private static MonthDaySelect openPicker(Activity caller, int button) {
        // The button is expected to start the picker for result.
        caller.findViewById(button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull(pick);
        return AppStart.open(MonthDaySelect.class, pick.intent);
    }

    private static Intent returnPick(Activity caller, MonthDaySelect picker) {
        picker.findViewById(R.id.btn_datetime_sure).performClick();
        assertTrue(picker.isFinishing());
        ShadowActivity sp = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, sp.getResultCode());
        shadowOf(caller).receiveResult(new Intent(caller, MonthDaySelect.class), sp.getResultCode(), sp.getResultIntent());
        // Returned so callers can check the result's extras.
        return sp.getResultIntent();
    }

    private static WheelView wheel(Activity a, int id) {
        return a.findViewById(id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Calendar day(Calendar from, int days) {
        // Cloned so the caller's Calendar is left unchanged.
        Calendar c = (Calendar) from.clone();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    /** Saves as the create screen does: birthday (1) or anniversary (0), reminder at 10:00. */
    private static EventEntity save(int birthday, String title, Calendar when, String lunar, int noYear, String path) {
        EventEntity e = new EventEntity();
        e.Birthday = birthday;
        // Jnr is always the opposite of Birthday.
        e.Jnr = 1 - birthday;
        e.Title = title;
        // Only the date is taken from when. The time is fixed at 10:00:00.
        e.RemindTime = String.format("%tF 10:00:00", when);
        e.LunarRemindTime = lunar;
        e.Isnoyear = noYear;
        e.Path = path;
        // Appending the title keeps CreateTime distinct for events saved within the same second.
        e.CreateTime = String.format("%tF %<tT", Calendar.getInstance()) + title;
        e.ModifyTime = e.CreateTime;
        // InsertAgenda must return a positive value for the save to count.
        assertTrue(AllAgendaOp.getInstance(null, RuntimeEnvironment.getApplication()).InsertAgenda(e) > 0);
        return e;
    }

    private static String photo() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
        // A 60×60 one-colour PNG in the cache directory. Its path goes into an event's Path.
        Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }
}
