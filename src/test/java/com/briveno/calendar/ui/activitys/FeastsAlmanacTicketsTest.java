/*
 * Robolectric tests that drive the home screen into three pages and check what each shows. The
 * pages are the day's almanac, a festival's description and the train-ticket reminders. Each test
 * starts a local CalendarServer in the @Before method and stops it in @After. It launches home,
 * clicks a card or banner, and opens the intent home started as the next activity. Helpers read
 * the shown ViewSwitcher page, tap grid cells by fractions of the grid, and send a three-event
 * swipe. Reminder tests seed and read the saved days through Utils.saveChunYun and
 * Utils.getChunYun.
 */
package com.briveno.calendar.ui.activitys;

import static com.briveno.calendar.ui.activitys.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import com.briveno.calendar.R;
import com.briveno.calendar.entity.HuangLi;
import com.briveno.calendar.ui.activitys.dobandary.MonthDaySelect;
import com.briveno.calendar.ui.activitys.feaststhealmanac.CalendarFesActivity;
import com.briveno.calendar.ui.activitys.feaststhealmanac.HuangLiActivity;
import com.briveno.calendar.ui.activitys.trainticketsremind.CalendarTrainTicketActivity;
import com.briveno.calendar.ui.customControl.MonthView;
import com.briveno.calendar.ui.customControl.TicketView;
import com.briveno.calendar.ui.customControl.WheelView;
import com.briveno.calendar.utils.Utils;
import com.umeng.socialize.controller.UMSocialService;
import calendarserver.CalendarServer;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * From home: the almanac (黄历) of the day box's almanac card, the festival page of the festival banner, and the
 * train-ticket reminders (春运) of the reminder-day banner (D-bills-timetable-almanac H1, H2, F1, R1).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class FeastsAlmanacTicketsTest {
    /**
     * The server each test starts in start() and hands back to AppStart.stopServer in stop().
     */
    private CalendarServer server;

    @Before public void start() throws Exception {
        server = AppStart.startServer();
        // Resets a static MonthView field before each test, so every test starts from the same
        // value and not one left by an earlier test.
        MonthView.syncTime = 0;
    }

    @After public void stop() {
        AppStart.stopServer(server);
    }

    /**
     * Also checks the card's 宜 and 忌 text, page turns by tap, picking a day in the title's wheel
     * picker, share, and a shake back to today.
     */
    @Test public void dayBoxCardOpensTheDaysAlmanacThatPagesPicksAndShakesBackToToday() {
        // the device's accelerometer, and the shake sound it can play
        Context app = RuntimeEnvironment.getApplication();
        // Without a registered accelerometer the page would have no sensor to listen to, and the
        // sensor events sent later would reach no listener.
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor is added through the application's SensorManager shadow; the page reads that
        // same manager later, when the shake is sent.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accel);
        // Gives the shadow media player a known shake sound resource, 800 ms long with no
        // preparation delay, so a shake can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.shake_sound),
                new ShadowMediaPlayer.MediaInfo(800, 0));

        HomeCalendarActivity home = AppStart.launchHome();
        Calendar today = Calendar.getInstance();
        // The almanac row is looked up by ISO date: "%tF" turns the calendar into a string such as
        // "2024-02-10".
        HuangLi hl = Utils.getHuangli(String.format("%tF", today));
        assertNotNull("today has its almanac row", hl);
        View card = almanacCard(home);
        // The day box texts are joined with "|" so a failed check prints every text the card held.
        String cardText = String.join("|", AppStart.dayBoxTexts(home));
        assertTrue(cardText, cardText.contains(hl.getmYi()) && cardText.contains(hl.getmJi()));

        card.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // Only the day of the year of the "date" extra is compared, not its year or time of day.
        assertEquals(today.get(Calendar.DAY_OF_YEAR), ((Calendar) next.getSerializableExtra("date")).get(Calendar.DAY_OF_YEAR));
        // Robolectric only records the started intent, so the test builds the almanac page from
        // that intent itself.
        HuangLiActivity page = AppStart.open(HuangLiActivity.class, next);
        assertShows(page, today, hl);

        // a page turn from the right half goes forward a day, from the left half back a day
        View content = page.findViewById(R.id.id_huangli_all_content);
        Calendar day = (Calendar) today.clone();
        // The tap at 80% of the width and half the height is on the right half and moves one day
        // forward.
        AppStart.tap(page, content, 0.8f, 0.5f);
        day.add(Calendar.DAY_OF_MONTH, 1);
        assertShows(page, day, Utils.getHuangli(String.format("%tF", day)));
        // Two taps on the left half step back two days, which leaves the page on the day before
        // today.
        AppStart.tap(page, content, 0.2f, 0.5f);
        AppStart.tap(page, content, 0.2f, 0.5f);
        day.add(Calendar.DAY_OF_MONTH, -2);
        assertShows(page, day, Utils.getHuangli(String.format("%tF", day)));

        // the title picks a day: 2024-02-10 is a 甲辰 day, clashing the dog, 煞 south, lucky 寅辰巳申酉亥
        page.findViewById(R.id.text_top).performClick();
        // The title opens the picker for a result; the recorded request is kept so its result can
        // be fed back to the page.
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        MonthDaySelect picker = AppStart.open(MonthDaySelect.class, asked.intent);
        ((WheelView) picker.findViewById(R.id.year)).setCurrentItem(2024 - 1902);
        ((WheelView) picker.findViewById(R.id.month)).setCurrentItem(Calendar.FEBRUARY);
        ((WheelView) picker.findViewById(R.id.day)).setCurrentItem(10 - 1);
        picker.findViewById(R.id.btn_datetime_sure).performClick();
        // The picker's result code and intent are handed to the page by hand, as the shadow does
        // not pass them back on its own.
        shadowOf(page).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("2024年02月", text(page, R.id.text_top));
        assertEquals("10", text(page, R.id.id_huangli_day_txt_big));
        assertEquals("甲辰龙年", text(page, R.id.id_huangli_date_txt_right_top));
        assertEquals("丙寅月甲辰日", text(page, R.id.id_huangli_date_txt_right_bottom));
        assertEquals("农历正月", text(page, R.id.id_huangli_date_txt_left_top));
        assertEquals("初一", text(page, R.id.id_huangli_date_txt_left_bottom));
        // The weekday text is trimmed before it is compared, so padding around it does not fail
        // the check.
        assertEquals("星期六", text(page, R.id.id_huangli_date_txt_small).trim());
        assertEquals("冲\n狗", text(page, R.id.id_huangli_chong_txt));
        assertEquals("煞\n南", text(page, R.id.id_huangli_sha_txt));
        assertEquals("寅\n吉", text(page, R.id.id_yin));
        assertEquals("子\n凶", text(page, R.id.id_zi));
        assertEquals("亥\n吉", text(page, R.id.id_hai));

        // share hands a screenshot of the page to the share board
        UMSocialService.lastShare = null;
        page.findViewById(R.id.id_submit_btn).performClick();
        assertEquals(HuangLiActivity.class.getName(), UMSocialService.lastShare.activity);
        // The share request made from the page must name the almanac activity and carry four
        // contents.
        assertEquals(4, UMSocialService.lastShare.contents.size());

        // a shake (four strong readings) comes back to today
        SensorManager sm = (SensorManager) page.getSystemService(Context.SENSOR_SERVICE);
        // Four readings of 20 on x with gravity's 9.8 on y are sent to every listener the
        // SensorManager shadow holds.
        for (int i = 0; i < 4; i++) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] {20f, 9.8f, 0f}).build());
        }
        // After the shake the page again shows today with today's almanac row, not the picked
        // 2024-02-10.
        assertShows(page, today, hl);
    }

    /** The laid-out row of the day box that shows the almanac's 宜 and 忌. */
    private static View almanacCard(Activity home) {
        // getChildCount and getChildAt cover only the rows the list has laid out, so the card must
        // be among them.
        ListView lv = home.findViewById(R.id.id_day_schedule_lv);
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            View yi = row.findViewById(R.id.id_yi_txt);
            // The first laid-out row whose 宜 view exists and is visible counts as the almanac
            // card; other rows are skipped.
            if (yi != null && yi.getVisibility() == View.VISIBLE) {
                return row;
            }
        }
        // No such row fails the test here, before any click is tried.
        throw new AssertionError("no almanac card in the day box");
    }

    /**
     * Checks the page's title, big day, lunar day, 宜, 忌 and 冲 against one day and its almanac row.
     */
    private static void assertShows(Activity page, Calendar day, HuangLi hl) {
        // Formats the title as year and two-digit month, for example "2024年02月" for 2024-02-10.
        assertEquals(String.format("%tY年%<tm月", day), text(page, R.id.text_top));
        // The big day is not zero-padded: the 10th shows "10", the 5th "5".
        assertEquals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), text(page, R.id.id_huangli_day_txt_big));
        assertEquals(HomeTest.lunarDayName(day), text(page, R.id.id_huangli_date_txt_left_bottom));
        // Only the start is compared, "宜", a newline, then the trimmed 宜 text, so text after it
        // does not fail the check.
        assertTrue(text(page, R.id.id_huangli_yi_txt), text(page, R.id.id_huangli_yi_txt).startsWith("宜\n" + hl.getmYi().trim()));
        assertTrue(text(page, R.id.id_huangli_ji_txt), text(page, R.id.id_huangli_ji_txt).startsWith("忌\n" + hl.getmJi().trim()));
        String chong = hl.getmChong();
        // Only the last character of the 冲 value is shown under "冲", as in "冲\n狗".
        assertEquals("冲\n" + chong.charAt(chong.length() - 1), text(page, R.id.id_huangli_chong_txt));
    }

    /**
     * Picks March 2020 through the month button, checks that the 15th hides the festival banner,
     * then opens the 12th's festival and shares it.
     */
    @Test public void festivalBannerOfADayOpensItsFestivalWithDescriptionToShare() {
        HomeCalendarActivity home = AppStart.launchHome();
        home.findViewById(R.id.id_month_year_btn).performClick();
        // The month button's picker is not run; its request intent is only kept so a result can be
        // returned to it.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        Calendar month = Calendar.getInstance();
        month.set(2020, Calendar.MARCH, 1);
        // The result carries the month as the "calendar" extra, with day 1 of March 2020.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("calendar", month));
        // Gives home time to redraw the month before a day is tapped.
        AppStart.idle(500);
        View banner = home.findViewById(R.id.id_festival_img);
        AppStart.tapDay(home, month, 15); // no festival the banner could name
        AppStart.waitForDayBox(home);
        // The 15th has no festival to name, so the banner stays GONE.
        assertEquals(View.GONE, banner.getVisibility());
        AppStart.tapDay(home, month, 12);
        AppStart.waitForDayBox(home);

        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("植树节", text(home, R.id.festival_name));
        banner.performClick();
        Intent fes = shadowOf(home).getNextStartedActivity();
        // The festival intent has no "fes" extra; the page must find 植树节 on its own.
        assertNull(fes.getSerializableExtra("fes"));
        Activity page = AppStart.open(CalendarFesActivity.class, fes);
        assertEquals("植树节", text(page, R.id.text_top));
        // The message shows the whole description if it does not start with the expected words.
        assertTrue(text(page, R.id.festival_descption), text(page, R.id.festival_descption).startsWith("植树节号召人们"));

        UMSocialService.lastShare = null;
        page.findViewById(R.id.id_submit_btn).performClick();
        assertEquals(CalendarFesActivity.class.getName(), UMSocialService.lastShare.activity);
        // Share from the festival page must name that activity and carry four contents.
        assertEquals(4, UMSocialService.lastShare.contents.size());
    }

    /**
     * Uses 2014-01-20 to show the banner and its sale dates, then adds that day in the grid, lists
     * it and deletes it. It then saves today and checks the banner on home.
     */
    @Test public void reminderDayBannerOpensTheGridWhereADayIsAddedThenListedWithSaleDatesAndDeleted() {
        Calendar today = Calendar.getInstance();
        // Today as an ISO date string, saved later as a reminder day that is not on the grid.
        String todayStr = String.format("%tF", today);
        HomeCalendarActivity home = AppStart.launchHome();

        // nothing saved yet: a day that the ticket grid offers (2014-01-20) shows the banner with its sale dates
        View banner = home.findViewById(R.id.id_chunyun_layout);
        // The banner starts GONE while no day is saved and today is shown.
        assertEquals(View.GONE, banner.getVisibility());
        HomeTest.pickMonth(home, 2014, Calendar.JANUARY);
        AppStart.tapDay(home, new GregorianCalendar(2014, Calendar.JANUARY, 1), 20);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Sale dates are the day plus 17 for stations and plus 19 for the internet: 2014-01-20
        // gives February 6 and February 8.
        assertEquals("车站窗口/代售点预订2月6日票", text(home, R.id.location_dingpiao));
        assertEquals("互联网/电话预订2月8日票", text(home, R.id.net_dingpiao));
        banner.performClick();
        Activity page = AppStart.open(CalendarTrainTicketActivity.class, shadowOf(home).getNextStartedActivity());

        // the first page is a picture; a swipe shows the grid of 2013-12-28..2014-02-07 (Sunday first)
        swipe(page, true);
        TicketView grid = (TicketView) shownPage(page);
        // The frames let the grid lay out before its cells are tapped.
        AppStart.frames(page, 32);
        // Column 0 is Sunday, so column 1 is Monday; row 4 of the grid is 2014-01-20.
        tapCell(page, grid, 4, 1); // 2014-01-20, a Monday
        // Row 0, column 5 is the cell that holds 添加提醒 (add reminder).
        tapCell(page, grid, 0, 5); // 添加提醒
        assertEquals("添加提醒成功！", ShadowToast.getTextOfLatestToast());
        // The saved list now holds just the added day.
        assertEquals(Arrays.asList("2014-01-20"), Utils.getChunYun(page));

        // the next page lists the reminders with their sale dates: station +17, internet +19
        swipe(page, true);
        ListView list = shownPage(page).findViewById(R.id.chunyun_list);
        View row = list.getChildAt(0);
        assertEquals(Arrays.asList("1月20日", "车站窗口/代售点预订2月6日票", "互联网/电话预订2月8日票"), texts(row));
        // Only one reminder was saved, so the list has exactly one row.
        assertEquals(1, list.getChildCount());

        // The row must be selected first; delete then asks, and the dialog's positive button
        // confirms.
        list.performItemClick(row, 0, 0);
        page.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The idle time lets the delete finish before the saved list is read.
        AppStart.idle(100);
        assertEquals(Arrays.asList(), Utils.getChunYun(page));
        // With no reminder left, the page shows its "nothing" view.
        assertEquals(View.VISIBLE, page.findViewById(R.id.nothing).getVisibility());

        // a saved day off the grid (today), reached with home's "today" button, shows the banner with its own sale dates
        Utils.saveChunYun(page, Arrays.asList(todayStr));
        home.findViewById(R.id.id_more_btn).performClick();
        assertEquals(View.VISIBLE, banner.getVisibility());
        Calendar sale = (Calendar) today.clone();
        sale.add(Calendar.DAY_OF_MONTH, 17);
        // Today's sale dates use the same offsets, 17 days for stations and 2 more (19) for the
        // internet, in month and day without zero padding.
        assertEquals(String.format("车站窗口/代售点预订%d月%d日票", sale.get(Calendar.MONTH) + 1, sale.get(Calendar.DAY_OF_MONTH)),
                text(home, R.id.location_dingpiao));
        sale.add(Calendar.DAY_OF_MONTH, 2);
        assertEquals(String.format("互联网/电话预订%d月%d日票", sale.get(Calendar.MONTH) + 1, sale.get(Calendar.DAY_OF_MONTH)),
                text(home, R.id.net_dingpiao));
    }

    /**
     * Seeds two days out of order across the year end, then checks sorting and sale dates, delete
     * with nothing selected, deleting down to none, and that "nothing" leads to the grid.
     */
    @Test public void listSortsTheDaysWithSaleDatesOverTheYearEndAndDeletesTheSelectedOneUntilNoneIsLeft() {
        Utils.saveChunYun(RuntimeEnvironment.getApplication(), Arrays.asList("2014-02-07", "2013-12-28"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarTrainTicketActivity.class);
        Activity page = AppStart.open(CalendarTrainTicketActivity.class, intent);
        // Swiping right from the first page, the picture, wraps round to the last page, the list.
        swipe(page, false); // the pages wrap around: back from the picture is the list
        ListView list = shownPage(page).findViewById(R.id.chunyun_list);
        // 2013-12-28 comes first though it was saved second; its sale dates are January 14 (+17)
        // and January 16 (+19).
        assertEquals(Arrays.asList("12月28日", "车站窗口/代售点预订1月14日票", "互联网/电话预订1月16日票"), texts(list.getChildAt(0)));
        assertEquals(Arrays.asList("2月7日", "车站窗口/代售点预订2月24日票", "互联网/电话预订2月26日票"), texts(list.getChildAt(1)));

        View delete = page.findViewById(R.id.delete);
        delete.performClick();
        // Delete with no row selected opens no dialog.
        assertNull("nothing selected, nothing to delete", ShadowDialog.getLatestDialog());
        // The first row is deleted each time: 2013-12-28 first, which leaves 2014-02-07, then
        // 2014-02-07, which leaves none (null here).
        for (String left : new String[] {"2014-02-07", null}) {
            list.performItemClick(list.getChildAt(0), 0, 0);
            delete.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppStart.idle(100);
            assertEquals(left == null ? Arrays.asList() : Arrays.asList(left), Utils.getChunYun(page));
        }
        View nothing = page.findViewById(R.id.nothing);
        assertEquals(View.VISIBLE, nothing.getVisibility());
        // Tapping the "nothing" view, after 500 frames, moves to the ticket grid.
        nothing.performClick();
        AppStart.frames(page, 500);
        assertTrue(shownPage(page) instanceof TicketView);
    }

    /**
     * Returns the row's day, station sale text and internet sale text, in that order.
     */
    private static List<String> texts(View row) {
        return Arrays.asList(((TextView) row.findViewById(R.id.tixing_day)).getText().toString(),
                ((TextView) row.findViewById(R.id.location_dingpiao)).getText().toString(),
                ((TextView) row.findViewById(R.id.net_dingpiao)).getText().toString());
    }

    /** The page the screen's ViewSwitcher shows. */
    private static View shownPage(Activity page) {
        // The content view's first child is the ViewSwitcher; its current view's first child is
        // the page that is shown.
        ViewSwitcher pages = (ViewSwitcher) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        return ((ViewGroup) pages.getCurrentView()).getChildAt(0);
    }

    /** A tap on a cell of the ticket grid: a weekday strip of 5% of its height, then 7 rows of 7 cells. */
    private static void tapCell(Activity page, View grid, int row, int col) {
        // The x fraction is the cell's center, (col+0.5)/7. The y fraction skips the 5% weekday
        // strip, so row 4 lands at 0.05+0.95×4.5/7 ≈ 0.66 of the height.
        AppStart.tap(page, grid, (col + 0.5f) / 7, 0.05f + 0.95f * (row + 0.5f) / 7);
        AppStart.frames(page, 32);
    }

    /** A quick swipe across the screen, to the left (the next page) or to the right. */
    private static void swipe(Activity page, boolean left) {
        View decor = page.getWindow().getDecorView();
        // The swipe runs at half the screen height, from 90% of the width to 10% for left, or 10%
        // to 90% for right.
        float y = decor.getHeight() / 2f, from = decor.getWidth() * (left ? 0.9f : 0.1f), to = decor.getWidth() - from;
        long t = SystemClock.uptimeMillis();
        // Down, move and up are 10 ms apart, a 20 ms stroke, and go through the activity so the
        // page sees the whole gesture.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, y, 0));
        AppStart.frames(page, 500);
    }
}
