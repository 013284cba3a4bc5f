/*
 * Robolectric tests of the bill screens, reached as a user reaches them: home's bottom icon opens
 * the menu, whose bills entry opens NotesMoneyActivity, and that screen's summary rows open day,
 * week, month and year lists. Each test gets a fresh calendar server and an empty bill table. Most
 * tests store bills directly with saveBill before launching home, so the screens load them from
 * the database on their first show. Helpers open each screen from the intent the previous one
 * started, and assertDay and assertList read back the titles, totals and rows.
 */
package com.briveno.calendar.ui.activitys;

import static com.briveno.calendar.ui.activitys.AppStart.dayBoxTexts;
import static com.briveno.calendar.ui.activitys.AppStart.launchHome;
import static com.briveno.calendar.ui.activitys.AppStart.tapDay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import com.briveno.calendar.R;
import com.briveno.calendar.start.AppHost;
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.dao.DBHelper;
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.ui.activitys.billing.NotesMoneyActivity;
import com.briveno.calendar.ui.activitys.billing.NotesMoneyDeatilActivity;
import com.briveno.calendar.ui.activitys.billing.NotesMoneyYearMonthActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Bills (D-bills B1-B5): menu "bills" -> billing.NotesMoneyActivity and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class BillsTest {
    /**
     * Set in start and stopped in stop, so each test runs against its own server.
     */
    private CalendarServer server;

    /**
     * The server starts before any screen is built, so the app finds the calendar.server property
     * when it launches.
     */
    @Before public void start() throws Exception {
        server = AppStart.startServer();
        // the app keeps one database for the whole run: start each test without bills
        DBHelper.getInstance(RuntimeEnvironment.getApplication(), "calendar").getWritableDatabase().delete("newcalendar", null, null);
    }

    /**
     * Clears the property before stopping the server.
     */
    @After public void stop() {
        AppStart.stopServer(server);
    }

    /**
     * Two refused saves, then a date, amounts, a description and a photo, then the save, read back
     * from the database and from home's day box.
     */
    @Test public void recordABillWithDateAndPhotoAndTheDayBoxListsIt() throws Exception {
        HomeCalendarActivity home = launchHome();
        NotesMoneyActivity notes = openBills(home);

        // With both amount fields empty, saving is refused with a toast.
        notes.findViewById(R.id.notes_ok).performClick();
        assertEquals("收入与支出不能同时为空！", ShadowToast.getTextOfLatestToast());
        // ".5" is refused as an invalid number, and the refused field is emptied.
        type(notes, R.id.money_in_edit, ".5");
        notes.findViewById(R.id.notes_ok).performClick();
        assertEquals("请输入合法数字!", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppStart.text(notes, R.id.money_in_edit));

        Calendar today = Calendar.getInstance();
        // The bill's day is never today: on the 10th it is the 11th, on any other day the 10th.
        // That lets a later check expect nothing at all stored for today.
        int d = today.get(Calendar.DAY_OF_MONTH) == 10 ? 11 : 10;
        type(notes, R.id.money_in_edit, "100");
        type(notes, R.id.money_out_edit, "20.5");
        type(notes, R.id.money_desc_edit, "工资和午饭");
        // The date button starts MonthDaySelect for a result with request code 9031. The picker is
        // built from that intent, and its result is passed back to notes by hand through
        // receiveResult.
        notes.findViewById(R.id.money_time_btn).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(notes).getNextStartedActivityForResult();
        assertEquals(9031, asked.requestCode);
        // Only the day wheel is turned, and it is zero-based: d = 10 is index 9. The expected
        // label therefore keeps today's year and month.
        MonthDaySelect picker = AppStart.open(MonthDaySelect.class, asked.intent);
        ((WheelView) picker.findViewById(R.id.day)).setCurrentItem(d - 1);
        picker.findViewById(R.id.btn_datetime_sure).performClick();
        shadowOf(notes).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The month is zero-padded and then unpadded; the day is a plain int. For example, March
        // with d = 10 gives "2025年03月10日", which becomes "2025年3月10日".
        assertEquals(String.format("%tY年%<tm月%d日", today, d).replace("年0", "年"), AppStart.text(notes, R.id.money_time_btn));

        // the photo: the camera writes its picture where the app asked
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppHost.mediaStore();
        // The photo button shows a chooser dialog whose first item is "take photo". Clicking that
        // item starts ACTION_IMAGE_CAPTURE for a result.
        notes.findViewById(R.id.money_photo_btn).performClick();
        AlertDialog choose = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView choices = choose.getListView();
        assertEquals(notes.getString(R.string.take_photo), choices.getAdapter().getItem(0));
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        asked = shadowOf(notes).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        // The EXTRA_OUTPUT Uri is looked up for its DATA path. The test then plays the camera by
        // writing a 200x150 PNG to that file.
        Cursor row = notes.getContentResolver().query((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
        assertTrue(row.moveToFirst());
        String photo = row.getString(0);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // No data intent comes back, so the app must find the picture at the path it asked for.
        // The delete button then shows.
        shadowOf(notes).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, notes.findViewById(R.id.delete_image_show).getVisibility());

        // After saving, a query for day d returns exactly one bill, with the typed amounts, the
        // description and the photo path, and the photo file still exists.
        notes.findViewById(R.id.notes_ok).performClick();
        assertEquals("已完成", ShadowToast.getTextOfLatestToast());
        Calendar day = (Calendar) today.clone();
        day.set(Calendar.DAY_OF_MONTH, d);
        List<EventEntity> saved = AllAgendaOp.getInstance(null, notes).getAgendaDayForDay(day.getTime(), 2);
        assertEquals(1, saved.size());
        EventEntity bill = saved.get(0);
        assertEquals(100, bill.InMoney, 0);
        assertEquals(20.5, bill.OutMoney, 0);
        assertEquals("工资和午饭", bill.MoneyDesc);
        assertEquals(photo, bill.Path);
        assertTrue(new File(bill.Path).exists());
        assertNull("the refused saves stored nothing", AllAgendaOp.getInstance(null, notes).getAgendaDayForDay(today.getTime(), 2));

        // Tapping day d on home's month view reloads the day box. Its rows show amounts with two
        // decimals, so 20.5 appears as "20.50".
        tapDay(home, today, d);
        AppStart.waitForDayBox(home);
        List<String> rows = dayBoxTexts(home);
        assertTrue(rows.toString(), rows.contains("收入：100.00") && rows.contains("支出：20.50"));
    }

    /**
     * 12345678901 exceeds the int range (2147483647), yet it must be saved and read back exactly
     * as a double.
     */
    @Test public void aWholeAmountOfElevenDigitsIsSaved() throws Exception {
        NotesMoneyActivity notes = openBills(launchHome());
        type(notes, R.id.money_out_edit, "12345678901");
        notes.findViewById(R.id.notes_ok).performClick();
        assertEquals("已完成", ShadowToast.getTextOfLatestToast());
        assertEquals(12345678901.0, AllAgendaOp.getInstance(null, notes).getAgendaDayForDay(Calendar.getInstance().getTime(), 2).get(0).OutMoney, 0);
    }

    /**
     * A bill stored for today appears in home's day box. Clicking its row opens NotesMoneyActivity
     * in edit mode, where the save and modify buttons stay hidden until a field changes.
     */
    @Test public void aBillRowInTheDayBoxOpensItForEditingAndDeleting() {
        Calendar today = Calendar.getInstance();
        int nid = saveBill(today, 100, 20.5, "工资和午饭");
        HomeCalendarActivity home = launchHome();

        NotesMoneyActivity edit = openBillRow(home, "支出：20.50");
        assertEquals("100.00", AppStart.text(edit, R.id.money_in_edit));
        assertEquals("20.50", AppStart.text(edit, R.id.money_out_edit));
        assertEquals("工资和午饭", AppStart.text(edit, R.id.money_desc_edit));
        assertEquals(View.GONE, edit.findViewById(R.id.notes_ok).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.id_modi_money).getVisibility());
        // Changing the outgoing amount to 30 shows the modify button. Modifying finishes the
        // screen and updates only that field; the creation date (the first 10 characters,
        // yyyy-MM-dd) is kept.
        type(edit, R.id.money_out_edit, "30");
        assertEquals(View.VISIBLE, edit.findViewById(R.id.id_modi_money).getVisibility());
        edit.findViewById(R.id.id_modi_money).performClick();
        assertEquals("修改完成", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        List<EventEntity> saved = AllAgendaOp.getInstance(null, edit).getAgendaByNid(nid);
        assertEquals(30, saved.get(0).OutMoney, 0);
        assertEquals(100, saved.get(0).InMoney, 0);
        assertEquals(String.format("%tF", today), saved.get(0).CreateTime.substring(0, 10));

        // Today is tapped again so the day box reloads and its row shows the new 30.00.
        tapDay(home, today, today.get(Calendar.DAY_OF_MONTH));
        AppStart.waitForDayBox(home);
        NotesMoneyActivity delete = openBillRow(home, "支出：30.00");
        // Deleting asks for confirmation first. idle(0) runs the work posted after the positive
        // button, and then the bill's nid looks up to null rather than to an empty list.
        delete.findViewById(R.id.id_delete_money).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("是否删除记账？", shadowOf(ask).getMessage());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.idle(0);
        assertTrue(delete.isFinishing());
        assertNull(AllAgendaOp.getInstance(null, delete).getAgendaByNid(nid));
        tapDay(home, today, today.get(Calendar.DAY_OF_MONTH));
        AppStart.waitForDayBox(home);
        assertFalse(dayBoxTexts(home).contains("支出：30.00"));
    }

    /**
     * Stored bills: today 10 in and 1 out; the 15th of last month 50 out; the same date last year
     * 1000 in; and, from April on, March 1 with 66 in. Setting the 15th before stepping back a
     * month gives a date that exists in every month and never falls in this week.
     */
    @Test public void theBillsScreenSumsToday_theWeek_theMonth_theEarlierMonthsAndTheYears() throws Exception {
        Calendar today = Calendar.getInstance();
        int month = today.get(Calendar.MONTH), year = today.get(Calendar.YEAR);
        saveBill(today, 10, 1, "");
        Calendar lastMonth = (Calendar) today.clone();
        lastMonth.set(Calendar.DAY_OF_MONTH, 15);
        lastMonth.add(Calendar.MONTH, -1);
        saveBill(lastMonth, 0, 50, "");
        Calendar lastYear = (Calendar) today.clone();
        lastYear.add(Calendar.YEAR, -1);
        saveBill(lastYear, 1000, 0, "");
        if (month > Calendar.MARCH) saveBill(day(year, Calendar.MARCH, 1), 66, 0, ""); // not in 2月's row
        // Expected, for example, in May: three rows of 10/1, then 4月 0/50, 3月 66/0, 2月 and 1月 at
        // 0/0. The year row is 76/51. The previous year's row is 1000/0; in January it is 1000/50,
        // since last month then lies in the previous year.
        HomeCalendarActivity home = launchHome();
        NotesMoneyActivity notes = openBills(home);

        List<String> want = new ArrayList<String>();
        want.add("今天 ￥10.00 ￥1.00");
        want.add("本周 ￥10.00 ￥1.00");
        want.add("本月 ￥10.00 ￥1.00");
        // Earlier months of this year are listed newest first, down to January.
        for (int m = month - 1; m >= 0; m--) {
            want.add((m + 1) + "月 ￥" + (m == Calendar.MARCH ? "66.00" : "0.00") + " ￥" + (m == month - 1 ? "50.00" : "0.00"));
        }
        want.add(year + "年 ￥" + (month > Calendar.MARCH ? "76.00" : "10.00") + " ￥" + (month > 0 ? "51.00" : "1.00"));
        want.add((year - 1) + "年 ￥1000.00 ￥" + (month > 0 ? "0.00" : "50.00"));
        assertEquals("earlier years without bills are left out", want, summaryRows(notes));
    }

    /**
     * Today has two bills (10 in; 1 + 2 = 3 out; balance 7), yesterday 5 out and tomorrow 7 in.
     * The arrows and swipes step one day at a time, and the title picks a day.
     */
    @Test public void theTodayRowOpensTheDayWhoseArrowsSwipeAndTitlePickOtherDays() throws Exception {
        Calendar today = Calendar.getInstance();
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        saveBill(today, 10, 1, "午饭");
        saveBill(today, 0, 2, "");
        saveBill(yesterday, 0, 5, "");
        saveBill(tomorrow, 7, 0, "");
        NotesMoneyActivity notes = openBills(launchHome());

        // The summary's first row, "today", opens the day detail for a result.
        ListView rows = notes.findViewById(R.id.notes_listview);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult asked = shadowOf(notes).getNextStartedActivityForResult();
        NotesMoneyDeatilActivity day = AppStart.open(NotesMoneyDeatilActivity.class, asked.intent);
        assertDay(day, today, "10.00", "3.00", "7.00", 2);

        // Left goes back one day. Two clicks on right then reach tomorrow. A swipe with the finger
        // moving right goes back a day; moving left goes forward.
        day.findViewById(R.id.money_left_btn).performClick();
        assertDay(day, yesterday, "0.00", "5.00", "-5.00", 1);
        day.findViewById(R.id.money_right_btn).performClick();
        day.findViewById(R.id.money_right_btn).performClick();
        assertDay(day, tomorrow, "7.00", "0.00", "7.00", 1);
        AppStart.swipe(day, page(day, R.id.slide_view).getChildAt(0), false);
        assertDay(day, today, "10.00", "3.00", "7.00", 2);
        AppStart.swipe(day, page(day, R.id.slide_view).getChildAt(0), true);
        assertDay(day, tomorrow, "7.00", "0.00", "7.00", 1);

        // The title starts MonthDaySelect with request code 1001. The year wheel's index is the
        // year less 1902, for example 2025 gives 123; month and day are zero-based.
        day.findViewById(R.id.top_time).performClick();
        asked = shadowOf(day).getNextStartedActivityForResult();
        assertEquals(1001, asked.requestCode);
        MonthDaySelect picker = AppStart.open(MonthDaySelect.class, asked.intent);
        ((WheelView) picker.findViewById(R.id.year)).setCurrentItem(yesterday.get(Calendar.YEAR) - 1902);
        ((WheelView) picker.findViewById(R.id.month)).setCurrentItem(yesterday.get(Calendar.MONTH));
        ((WheelView) picker.findViewById(R.id.day)).setCurrentItem(yesterday.get(Calendar.DAY_OF_MONTH) - 1);
        picker.findViewById(R.id.btn_datetime_sure).performClick();
        shadowOf(day).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertDay(day, yesterday, "0.00", "5.00", "-5.00", 1);
    }

    /**
     * Today has 10 in and 1 out; the 15th of last month has 50 out. The week, month and year rows
     * each open a NotesMoneyYearMonthActivity whose title, totals and rows are checked.
     */
    @Test public void theWeekMonthAndYearRowsOpenListsThatPageAndPickAMonth() throws Exception {
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR), month = today.get(Calendar.MONTH);
        Calendar lastMonth = (Calendar) today.clone();
        lastMonth.set(Calendar.DAY_OF_MONTH, 15);
        lastMonth.add(Calendar.MONTH, -1);
        saveBill(today, 10, 1, "");
        saveBill(lastMonth, 0, 50, "");
        NotesMoneyActivity notes = openBills(launchHome());

        NotesMoneyYearMonthActivity week = openSummaryRow(notes, "本周");
        assertEquals("本周账单", AppStart.text(week, R.id.top_time));
        // Rows of a week or month list are labelled by zero-padded day, for example "05日".
        assertList(week, "10.00", "1.00", String.format("%td日", today));

        NotesMoneyYearMonthActivity list = openSummaryRow(notes, "本月");
        // A month list opened from the summary has an unpadded month in its title, for example
        // "2025.3月账单".
        assertEquals(year + "." + (month + 1) + "月账单", AppStart.text(list, R.id.top_time));
        assertList(list, "10.00", "1.00", String.format("%td日", today));
        list.findViewById(R.id.money_left_btn).performClick();
        assertEquals(lastMonth.get(Calendar.YEAR) + "." + (lastMonth.get(Calendar.MONTH) + 1) + "月账单", AppStart.text(list, R.id.top_time));
        assertList(list, "0.00", "50.00", "15日");
        list.findViewById(R.id.money_right_btn).performClick();
        assertList(list, "10.00", "1.00", String.format("%td日", today));
        AppStart.idle(100);
        // A swipe with the finger moving left shows the next month, which has no bills: totals are
        // 0/0 and "no data" shows.
        AppStart.swipe(list, page(list, R.id.year_month_viewswitcher).getChildAt(0), true);
        assertList(list, "0.00", "0.00");
        // The title starts YearMonthSelect. Choosing last month's year and month brings back its
        // single 15日 row.
        list.findViewById(R.id.top_time).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        YearMonthSelect picker = AppStart.open(YearMonthSelect.class, asked.intent);
        ((WheelView) picker.findViewById(R.id.year)).setCurrentItem(lastMonth.get(Calendar.YEAR) - 1902);
        ((WheelView) picker.findViewById(R.id.month)).setCurrentItem(lastMonth.get(Calendar.MONTH));
        picker.findViewById(R.id.btn_datetime_sure).performClick();
        shadowOf(list).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertList(list, "0.00", "50.00", "15日");

        // The year list always has twelve rows, "01月" to "12月". Its outgoing total includes last
        // month's 50 only when last month lies in the same year.
        NotesMoneyYearMonthActivity years = openSummaryRow(notes, year + "年");
        assertEquals(year + "年账单", AppStart.text(years, R.id.top_time));
        String[] months = new String[12];
        for (int m = 0; m < 12; m++) {
            months[m] = String.format("%02d月", m + 1);
        }
        assertList(years, "10.00", month > 0 ? "51.00" : "1.00", months);
        // The row index equals the zero-based month. A month list opened from here pads its
        // title's month, for example "2025.03月账单", unlike one opened from the summary.
        NotesMoneyYearMonthActivity thisMonth = openRow(years, month, NotesMoneyYearMonthActivity.class);
        assertEquals(String.format("%tY.%<tm月账单", today), AppStart.text(thisMonth, R.id.top_time));
        assertList(thisMonth, "10.00", "1.00", String.format("%td日", today));
        NotesMoneyDeatilActivity day = openRow(thisMonth, 0, NotesMoneyDeatilActivity.class);
        assertDay(day, today, "10.00", "1.00", "9.00", 1);
    }

    /**
     * Bills sit at fixed dates on both sides of two month ends. Each month list, the year list and
     * the week list must count only the days inside their own range.
     */
    @Test public void monthYearAndWeekListsSumTheirOwnDaysOnly() throws Exception {
        saveBill(day(2025, Calendar.FEBRUARY, 28), 0, 28, "");
        saveBill(day(2025, Calendar.MARCH, 1), 0, 3, "");
        saveBill(day(2025, Calendar.NOVEMBER, 30), 30, 0, "");
        saveBill(day(2025, Calendar.DECEMBER, 1), 1, 0, "");
        // The November list holds only the 30th. The right arrow moves to December, where only the
        // 1st shows.
        NotesMoneyYearMonthActivity nov = openList(2, "2025.11");
        assertList(nov, "30.00", "0.00", "30日");
        nov.findViewById(R.id.money_right_btn).performClick();
        assertList(nov, "1.00", "0.00", "01日");
        assertList(openList(2, "2025.2"), "0.00", "28.00", "28日");
        // Flag 3 with "2025.1——2025.12" gives a year list. Incoming is 30 + 1 = 31 and outgoing is
        // 28 + 3 = 31; row 1 (February) shows 28 out and row 10 (November) shows 30 in.
        NotesMoneyYearMonthActivity year = openList(3, "2025.1——2025.12");
        assertList(year, "31.00", "31.00", "01月", "02月", "03月", "04月", "05月", "06月", "07月", "08月", "09月", "10月", "11月", "12月");
        ListView months = page(year, R.id.year_month_viewswitcher);
        assertEquals("支出：28.00", ((TextView) months.getAdapter().getView(1, null, months).findViewById(R.id.detail_item_out)).getText().toString());
        assertEquals("收入：30.00", ((TextView) months.getAdapter().getView(10, null, months).findViewById(R.id.detail_item_in)).getText().toString());

        // the week list is always this week, Monday to Sunday
        Calendar monday = Calendar.getInstance();
        // The loop walks back from today to this week's Monday. On a Monday it does not move.
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            monday.add(Calendar.DAY_OF_MONTH, -1);
        }
        Calendar sunday = (Calendar) monday.clone();
        sunday.add(Calendar.DAY_OF_MONTH, 6);
        saveBill(monday, 1, 0, "");
        saveBill(sunday, 2, 0, "");
        // The Sunday before and the Monday after this week get 100 and 200, which must be left
        // out. The two calendars are then moved back so they format this week's days.
        monday.add(Calendar.DAY_OF_MONTH, -1);
        saveBill(monday, 100, 0, "");
        sunday.add(Calendar.DAY_OF_MONTH, 1);
        saveBill(sunday, 200, 0, "");
        sunday.add(Calendar.DAY_OF_MONTH, -1);
        monday.add(Calendar.DAY_OF_MONTH, 1);
        // Only 1 + 2 = 3 counts. Rows run newest first, so Sunday's day comes before Monday's.
        assertList(openList(1, "本周"), "3.00", "0.00", String.format("%td日", sunday), String.format("%td日", monday));
    }

    /**
     * The detail opened from November's only row is the 30th. Right crosses into December 1, and
     * two lefts reach November 29, which has no bills.
     */
    @Test public void dayPagingGoesFromTheDayShownAcrossTheMonthEnd() throws Exception {
        saveBill(day(2025, Calendar.NOVEMBER, 30), 30, 0, "");
        saveBill(day(2025, Calendar.DECEMBER, 1), 1, 0, "");
        NotesMoneyDeatilActivity detail = openRow(openList(2, "2025.11"), 0, NotesMoneyDeatilActivity.class);
        assertDay(detail, day(2025, Calendar.NOVEMBER, 30), "30.00", "0.00", "30.00", 1);
        detail.findViewById(R.id.money_right_btn).performClick();
        assertDay(detail, day(2025, Calendar.DECEMBER, 1), "1.00", "0.00", "1.00", 1);
        detail.findViewById(R.id.money_left_btn).performClick();
        detail.findViewById(R.id.money_left_btn).performClick();
        assertDay(detail, day(2025, Calendar.NOVEMBER, 29), "0.00", "0.00", "0.00", 0);
    }

    /** Home's bottom icon -> MenuActivity -> "bills". */
    static NotesMoneyActivity openBills(HomeCalendarActivity home) throws InterruptedException {
        // The bottom icon starts MenuActivity for a result. The menu is built from that intent,
        // and its bills entry starts NotesMoneyActivity.
        home.findViewById(R.id.money_txt_icon_id).performClick();
        MenuActivity menu = AppStart.open(MenuActivity.class, shadowOf(home).getNextStartedActivityForResult().intent);
        menu.findViewById(R.id.menu_money_ll).performClick();
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertNotNull(started);
        NotesMoneyActivity notes = AppStart.open(NotesMoneyActivity.class, started);
        ListView rows = notes.findViewById(R.id.notes_listview);
        // The summary fills in later. The test waits up to 500 rounds of 10 ms, about 5 s,
        // sleeping to let other threads run and idling to run what they post.
        for (int i = 0; i < 500 && rows.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            AppStart.idle(0);
        }
        assertTrue("the summary never loaded", rows.getAdapter().getCount() > 0);
        return notes;
    }

    /**
     * The started intent must carry a "money" extra before it is opened as NotesMoneyActivity.
     */
    static NotesMoneyActivity openBillRow(HomeCalendarActivity home, String text) {
        AppStart.dayBoxRow(home, text).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull(started);
        assertTrue(started.hasExtra("money"));
        return AppStart.open(NotesMoneyActivity.class, started);
    }

    /** A bill as NotesMoneyActivity stores it. */
    static int saveBill(Calendar day, double in, double out, String desc) {
        // CreateTime is written as "yyyy-MM-dd HH:mm:ss", for example "2025-11-30 12:00:00" for
        // day(2025, NOVEMBER, 30). ModifyTime and RemindTime get the same text.
        EventEntity e = new EventEntity();
        e.InMoney = in;
        e.OutMoney = out;
        e.MoneyDesc = desc;
        e.CreateTime = String.format("%tF %<tT", day);
        e.ModifyTime = e.CreateTime;
        e.RemindTime = e.CreateTime;
        e.IsSync = 1;
        e.BackId = -1;
        // The returned nid must be positive; tests use it to look the bill up again.
        int nid = AllAgendaOp.getInstance(null, RuntimeEnvironment.getApplication()).InsertAgenda(e);
        assertTrue(nid > 0);
        return nid;
    }

    /** The day detail shows the day, its totals and one row per bill. */
    static void assertDay(NotesMoneyDeatilActivity day, Calendar shown, String in, String out, String balance, int bills) {
        AppStart.idle(0); // the screen shows a day through its handler
        // The title pads month and day, for example "2025.11.30账单".
        assertEquals(String.format("%tY.%<tm.%<td账单", shown), AppStart.text(day, R.id.top_time));
        assertEquals("收入：" + in, AppStart.text(day, R.id.money_in_txt));
        assertEquals("支出：" + out, AppStart.text(day, R.id.money_out_txt));
        assertEquals("结余：" + balance, AppStart.text(day, R.id.money_had_txt));
        ListView list = page(day, R.id.slide_view);
        // With zero bills only "no data" is checked. The list's count is read only when bills are
        // expected.
        if (bills == 0) {
            assertEquals(View.VISIBLE, day.findViewById(R.id.no_data).getVisibility());
        } else {
            assertEquals(View.GONE, day.findViewById(R.id.no_data).getVisibility());
            assertEquals(bills, list.getAdapter().getCount());
        }
    }

    /** A week (1), month (2) or year (3) list as the summary's rows open it. */
    static NotesMoneyYearMonthActivity openList(int flag, String date) {
        // The list opens as if from a summary row. moneyIn and moneyOut are passed as 1.0 and 0.0,
        // but the totals the tests assert come from the stored bills.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotesMoneyYearMonthActivity.class);
        intent.putExtra("date", date);
        intent.putExtra("moneyIn", 1.0);
        intent.putExtra("moneyOut", 0.0);
        intent.putExtra("flag", flag);
        return AppStart.open(NotesMoneyYearMonthActivity.class, intent);
    }

    /**
     * clear drops the current time and time zone fields, so only year, month (zero-based) and day
     * are set, at 12:00. Formatting that calendar gives "12:00:00".
     */
    static Calendar day(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m, d, 12, 0);
        return c;
    }

    /** Clicks the summary row with that title and opens the list it starts. */
    static NotesMoneyYearMonthActivity openSummaryRow(NotesMoneyActivity notes, String title) {
        // A row matches only if the title and a space begin it, so the title must be the row's
        // whole first field. The position is passed both as position and as id.
        List<String> rows = summaryRows(notes);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(title + " ")) {
                ListView lv = notes.findViewById(R.id.notes_listview);
                lv.performItemClick(lv.getChildAt(i), i, i);
                return AppStart.open(NotesMoneyYearMonthActivity.class, shadowOf(notes).getNextStartedActivityForResult().intent);
            }
        }
        throw new AssertionError("no row " + title + ": " + rows);
    }

    /** Clicks a row of a week, month or year list and opens the screen it starts. */
    static <T extends Activity> T openRow(NotesMoneyYearMonthActivity list, int row, Class<T> screen) {
        // getChildAt counts visible rows only, so row must be on screen.
        ListView lv = page(list, R.id.year_month_viewswitcher);
        lv.performItemClick(lv.getChildAt(row), row, row);
        return AppStart.open(screen, shadowOf(list).getNextStartedActivityForResult().intent);
    }

    /** A week, month or year list shows these totals and one row per day or month (none: "no data"). */
    static void assertList(NotesMoneyYearMonthActivity list, String in, String out, String... rows) throws InterruptedException {
        ListView lv = page(list, R.id.year_month_viewswitcher);
        AppStart.idle(0); // the list shows through its handler; the first time it loads on a worker thread
        // The in-total label stays empty until the list first loads. The wait is capped at about 5
        // s, as in openBills.
        for (int i = 0; i < 500 && AppStart.text(list, R.id.money_in_txt).isEmpty(); i++) {
            Thread.sleep(10);
            AppStart.idle(0);
        }
        assertEquals("收入：" + in, AppStart.text(list, R.id.money_in_txt));
        assertEquals("支出：" + out, AppStart.text(list, R.id.money_out_txt));
        // "No data" must show exactly when no rows are expected.
        assertEquals(rows.length == 0 ? View.VISIBLE : View.GONE, list.findViewById(R.id.no_data).getVisibility());
        List<String> shown = new ArrayList<String>();
        // With no rows expected the adapter is not read, so the empty shown list matches.
        for (int i = 0; rows.length > 0 && i < lv.getAdapter().getCount(); i++) {
            shown.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.id_money_time)).getText().toString());
        }
        assertEquals(java.util.Arrays.asList(rows), shown);
    }

    /** The list on the shown page of a day, week, month or year screen's switcher. */
    static ListView page(Activity screen, int switcher) {
        // The switcher's current page holds the list, found by id moeny_listview.
        return ((ViewSwitcher) screen.findViewById(switcher)).getCurrentView().findViewById(R.id.moeny_listview);
    }

    /** The summary list's rows: "title in out". */
    static List<String> summaryRows(NotesMoneyActivity notes) {
        // Each row is built fresh by getView, so rows not on screen are read too. Texts are joined
        // by spaces, for example "今天 ￥10.00 ￥1.00".
        ListView lv = notes.findViewById(R.id.notes_listview);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            rows.add(((TextView) row.findViewById(R.id.id_date_type)).getText() + " "
                    + ((TextView) row.findViewById(R.id.id_moeny_in_txt)).getText() + " "
                    + ((TextView) row.findViewById(R.id.id_moeny_out_txt)).getText());
        }
        return rows;
    }

    /**
     * Sets the text directly, with no key events. The edit test relies on this still showing the
     * modify button.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
