/*
 * Robolectric tests of the home calendar screen, run against a local server. They cover the
 * splash, month turning, day taps, the year-month picker and the lunar new-year data the splash
 * loads. openPicker, pickMonth and returnPick open the picker with request 11, set its wheels and
 * hand its result back by hand; the year wheel counts from 1902. assertShows and framedCells read
 * the drawn month grid, treating it as 7 columns by 6 rows. day builds dates with every field
 * cleared and the time set to 09:30.
 */
package com.briveno.calendar.ui.activitys;

import static com.briveno.calendar.ui.activitys.AppStart.cellOf;
import static com.briveno.calendar.ui.activitys.AppStart.dayBoxTexts;
import static com.briveno.calendar.ui.activitys.AppStart.drawnCells;
import static com.briveno.calendar.ui.activitys.AppStart.fling;
import static com.briveno.calendar.ui.activitys.AppStart.idle;
import static com.briveno.calendar.ui.activitys.AppStart.launchHome;
import static com.briveno.calendar.ui.activitys.AppStart.launchSplash;
import static com.briveno.calendar.ui.activitys.AppStart.shownMonth;
import static com.briveno.calendar.ui.activitys.AppStart.tapDay;
import static com.briveno.calendar.ui.activitys.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;
import com.briveno.calendar.R;
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.ui.customControl.MonthView;
import com.briveno.calendar.ui.customControl.WheelView;
import com.briveno.calendar.utils.Constants;
import com.briveno.calendar.utils.Lunar;
import calendarserver.CalendarServer;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** The home screen's jobs, from the launcher on (A-home §1). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class HomeTest {
    private CalendarServer server;

    @Before public void start() throws Exception {
        server = AppStart.startServer();
        // syncTime is static, so it is zeroed before each test.
        MonthView.syncTime = 0;
    }

    @After public void stop() {
        AppStart.stopServer(server);
    }

    @Test public void launcherOpensHomeAfterTheSplashOnThisMonthWithTodaysLunarDayMarked() {
        // Taken before the launch so the splash delay is measured from it.
        long t0 = SystemClock.uptimeMillis();
        Activity splash = AppStart.launchSplash();
        // Advance to 2199 ms after t0, less the time already spent, so home must not have been
        // started yet.
        idle(t0 + 2199 - SystemClock.uptimeMillis());
        assertNull("home opens only after 2.2 s", shadowOf(splash).getNextStartedActivity());
        // One more millisecond reaches 2.2 s, and the splash starts home and finishes.
        idle(1);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        HomeCalendarActivity home = AppStart.open(HomeCalendarActivity.class, next);

        Calendar today = Calendar.getInstance();
        assertEquals(String.format("%tY-%<tm", today), text(home, R.id.id_month_year_btn));
        String box = text(home, R.id.id_day_schedule_title);
        // The day box names today's solar date as MM月DD日 together with its lunar day, e.g. 初五.
        assertTrue(box, box.contains(String.format("%tm月%<td日", today)) && box.contains(lunarDayName(today)));
        assertEquals("no 'today' button on today", View.GONE, home.findViewById(R.id.id_more_btn).getVisibility());

        MonthView month = shownMonth(home);
        // drawnCells(month)[cell][0] is the solar day number drawn in the cell that cellOf gives
        // for today.
        int cell = cellOf(today, today.get(Calendar.DAY_OF_MONTH));
        assertEquals(String.valueOf(today.get(Calendar.DAY_OF_MONTH)), drawnCells(month)[cell][0]);
        assertTrue("today is framed", framedCells(month).contains(cell));
    }

    @Test public void verticalFlingTurnsTheMonthWithin1902To2037() {
        HomeCalendarActivity home = launchHome();
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        // true flings forward one month and false back one, so one forward and two back end a
        // month before the start.
        fling(home, true);
        month.add(Calendar.MONTH, 1);
        assertShows(home, month);
        fling(home, false);
        fling(home, false);
        month.add(Calendar.MONTH, -2);
        assertShows(home, month);

        // December 2037 is the last month shown, so a forward fling there changes nothing;
        // likewise January 1902 ignores a backward fling but still moves forward.
        pickMonth(home, 2037, Calendar.DECEMBER);
        fling(home, true);
        assertShows(home, day(2037, Calendar.DECEMBER, 1));
        pickMonth(home, 1902, Calendar.JANUARY);
        fling(home, false);
        assertShows(home, day(1902, Calendar.JANUARY, 1));
        fling(home, true);
        assertShows(home, day(1902, Calendar.FEBRUARY, 1));
    }

    @Test public void tappingADayListsItsEventsAndAlmanacAndTodayComesBack() {
        Calendar today = Calendar.getInstance();
        // The tapped day is the 10th, or the 11th when today is the 10th, so the tap always leaves
        // today and the today button appears.
        int d = today.get(Calendar.DAY_OF_MONTH) == 10 ? 11 : 10;
        Calendar tapped = day(today.get(Calendar.YEAR), today.get(Calendar.MONTH), d);
        saveEvent("交房租", tapped);
        // An event on the following day must not appear in the tapped day's box.
        Calendar other = (Calendar) tapped.clone();
        other.add(Calendar.DAY_OF_MONTH, 1);
        saveEvent("看牙医", other);
        HomeCalendarActivity home = launchHome();

        tapDay(home, tapped, d);
        AppStart.waitForDayBox(home);
        String box = text(home, R.id.id_day_schedule_title);
        assertTrue(box, box.contains(String.format("%tm月%<td日", tapped)) && box.contains(lunarDayName(tapped)));
        List<String> rows = dayBoxTexts(home);
        assertTrue(rows.toString(), rows.contains("交房租") && !rows.contains("看牙医"));
        // Besides events, the box carries an almanac card with rows for 宜 and 忌.
        assertTrue("the almanac card: " + rows, rows.contains("宜") && rows.contains("忌"));
        View todayBtn = home.findViewById(R.id.id_more_btn);
        assertEquals(View.VISIBLE, todayBtn.getVisibility());

        // The today button brings the box and the month title back to today and then hides itself.
        todayBtn.performClick();
        AppStart.waitForDayBox(home);
        box = text(home, R.id.id_day_schedule_title);
        assertTrue(box, box.contains(String.format("%tm月%<td日", today)));
        assertFalse(dayBoxTexts(home).contains("交房租"));
        assertEquals(View.GONE, todayBtn.getVisibility());
        assertEquals(String.format("%tY-%<tm", today), text(home, R.id.id_month_year_btn));
    }

    @Test public void monthTitleOpensThePickerAndTheSolarOrLunarMonthPickedComesBack() {
        HomeCalendarActivity home = launchHome();
        pickMonth(home, 2030, Calendar.MAY);
        assertShows(home, day(2030, Calendar.MAY, 1));

        // lunar 2024, first month: it begins on 2024-02-10 (春节)
        YearMonthSelect picker = openPicker(home);
        picker.findViewById(R.id.lunar_btn).performClick();
        // In lunar mode, year item 122 is 2024 and month item 0 is the first lunar month.
        wheel(picker, R.id.year).setCurrentItem(2024 - 1902);
        wheel(picker, R.id.month).setCurrentItem(0);
        returnPick(home, picker);
        Calendar feb = day(2024, Calendar.FEBRUARY, 1);
        assertShows(home, feb);
        String[][] cells = drawnCells(shownMonth(home));
        // The second text in each cell is the lunar label: the new-year name on the 10th, 初二 on
        // the 11th, a solar term on the 4th and a festival on the 14th.
        assertEquals("春节", cells[cellOf(feb, 10)][1]);
        assertEquals("初二", cells[cellOf(feb, 11)][1]);
        assertEquals("立春", cells[cellOf(feb, 4)][1]);
        assertEquals("情人节", cells[cellOf(feb, 14)][1]);
    }

    @Test public void aMonthScrolledToThenShownInLunarComesBackTheSame() {
        HomeCalendarActivity home = launchHome();
        YearMonthSelect picker = openPicker(home);
        wheel(picker, R.id.year).setCurrentItem(2024 - 1902);
        wheel(picker, R.id.month).setCurrentItem(Calendar.JANUARY);
        // Switching to lunar after picking January 2024 moves the wheels to lunar 2023, item 11;
        // confirming must still show January 2024.
        picker.findViewById(R.id.lunar_btn).performClick();
        // lunar 2023, twelfth month: it begins on 2024-01-11
        assertEquals(2023 - 1902, wheel(picker, R.id.year).getCurrentItem());
        assertEquals(11, wheel(picker, R.id.month).getCurrentItem());
        returnPick(home, picker);
        assertShows(home, day(2024, Calendar.JANUARY, 1));
    }

    @Test public void homeStaysInTheMonthViewsRangeWhateverThePickerReturns() {
        HomeCalendarActivity home = launchHome();
        pickMonth(home, 2037, Calendar.DECEMBER);
        Calendar last = day(2037, Calendar.DECEMBER, 1);
        assertShows(home, last);
        // lunar 2037, twelfth month: it begins in January 2038, past the last month the view holds
        YearMonthSelect picker = openPicker(home);
        picker.findViewById(R.id.lunar_btn).performClick();
        wheel(picker, R.id.year).setCurrentItem(2037 - 1902);
        wheel(picker, R.id.month).setCurrentItem(11);
        // This lunar month maps past December 2037, so home keeps December 2037, and a forward
        // fling from there stays put too.
        returnPick(home, picker);
        assertShows(home, last);
        fling(home, true);
        assertShows(home, last);
    }

    @Test public void newYearDatesTheSplashLoadsAreTheLunarCalendars() throws InterruptedException {
        launchSplash();
        // The splash fills newYear in the background; poll up to 500 times, 10 ms apart, until all
        // 136 years from 1902 to 2037 are present.
        for (int i = 0; i < 500 && Constants.newYear.size() < 2037 - 1902 + 1; i++) {
            Thread.sleep(10);
        }
        assertEquals(2037 - 1902 + 1, Constants.newYear.size());
        for (int y = 1902; y <= 2037; y++) {
            // Values are month-day numbers, e.g. 210 for February 10, so mmdd / 100 - 1 is
            // Calendar's zero-based month and mmdd % 100 is the day; that date must be lunar 1-1.
            int mmdd = Constants.newYear.get(String.valueOf(y));
            Lunar l = new Lunar(day(y, mmdd / 100 - 1, mmdd % 100).getTime());
            assertEquals(y + "-" + mmdd, "1-1", l.getLunarMonth() + "-" + l.getLunarDay());
        }
    }

    private static void assertShows(HomeCalendarActivity home, Calendar month) {
        assertEquals(String.format("%tY-%<tm", month), text(home, R.id.id_month_year_btn));
        String[][] cells = drawnCells(shownMonth(home));
        int last = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        assertEquals("1", cells[cellOf(month, 1)][0]);
        assertEquals(String.valueOf(last), cells[cellOf(month, last)][0]);
        // When the 1st is not the first cell, the cell before it must not also read 1, which would
        // mean the grid is shifted by one.
        if (cellOf(month, 1) > 0) {
            assertFalse("the day before the 1st", "1".equals(cells[cellOf(month, 1) - 1][0]));
        }
    }

    private static YearMonthSelect openPicker(HomeCalendarActivity home) {
        home.findViewById(R.id.id_month_year_btn).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        // returnPick later delivers the result through an intent naming YearMonthSelect, so home
        // is expected to have asked with request 11.
        assertEquals(11, asked.requestCode);
        return AppStart.open(YearMonthSelect.class, asked.intent);
    }

    static void pickMonth(HomeCalendarActivity home, int year, int month) {
        YearMonthSelect picker = openPicker(home);
        // Year items start at 1902, so 2037 is item 135; the month item is Calendar's zero-based
        // month.
        wheel(picker, R.id.year).setCurrentItem(year - 1902);
        wheel(picker, R.id.month).setCurrentItem(month);
        returnPick(home, picker);
    }

    private static void returnPick(HomeCalendarActivity home, YearMonthSelect picker) {
        // Confirming must finish the picker with RESULT_OK.
        picker.findViewById(R.id.btn_datetime_sure).performClick();
        assertTrue(picker.isFinishing());
        ShadowActivity sp = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, sp.getResultCode());
        Intent asked = new Intent(home, YearMonthSelect.class);
        shadowOf(home).receiveResult(asked, sp.getResultCode(), sp.getResultIntent());
        // Give home 500 ms to apply the picked month and redraw.
        idle(500);
    }

    private static WheelView wheel(Activity a, int id) {
        return a.findViewById(id);
    }

    private static Calendar day(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        // clear wipes the current time, so only the given date and 09:30 remain.
        c.clear();
        c.set(y, m, d, 9, 30);
        return c;
    }

    private static void saveEvent(String title, Calendar when) {
        EventEntity e = new EventEntity();
        e.Title = title;
        // All three times are the event's moment as yyyy-MM-dd HH:mm:ss, e.g. 2024-02-10 09:30:00.
        e.RemindTime = String.format("%tF %<tT", when);
        e.CreateTime = e.RemindTime;
        e.ModifyTime = e.RemindTime;
        // A positive return from InsertAgenda is taken as a stored event.
        assertTrue(AllAgendaOp.getInstance(null, RuntimeEnvironment.getApplication()).InsertAgenda(e) > 0);
    }

    /** Cells with a rounded frame drawn around them (the today mark; the selected day is filled). */
    private static List<Integer> framedCells(MonthView view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        // Under legacy graphics the shadow canvas records each round rect drawn, together with its
        // paint.
        view.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        List<Integer> cells = new ArrayList<Integer>();
        for (int i = 0; i < drawn.getRoundRectPaintHistoryCount(); i++) {
            ShadowCanvas.RoundRectPaintHistoryEvent r = drawn.getDrawnRoundRect(i);
            if (r.paint.getStyle() == Paint.Style.STROKE) {
                // The rect's centre picks the cell: x times 7 over the width gives the column and
                // y times 6 over the height the row; on a 700-wide view, a centre at x 350 is
                // column 3.
                int col = (int) ((r.left + r.right) / 2 * 7 / view.getWidth());
                int row = (int) ((r.top + r.bottom) / 2 * 6 / view.getHeight());
                cells.add(row * 7 + col);
            }
        }
        return cells;
    }

    /** The lunar day's name (初一..三十) from ICU's Chinese calendar. */
    static String lunarDayName(Calendar day) {
        int d = new android.icu.util.ChineseCalendar(day.getTime()).get(android.icu.util.Calendar.DAY_OF_MONTH);
        String[] n = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };
        // 1 to 10 take 初, 11 to 19 十, 20 is 二十, 21 to 29 廿 and 30 is 三十; for example, 23 gives 廿三.
        return d <= 10 ? "初" + n[d - 1] : d < 20 ? "十" + n[d - 11] : d == 20 ? "二十" : d < 30 ? "廿" + n[d - 21] : "三十";
    }
}
