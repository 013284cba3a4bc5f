/*
 * Drives the class timetable through Robolectric, reaching SyllabusActivity from the home screen
 * through the menu as openTimetable does. Tapping a time cell or a term date starts
 * SyllTimeSelectActivity for a result. pickTime and pickDate set that screen's wheels, and
 * returnPick confirms and hands the result back to the table. Tapping a day cell starts
 * SyllabusAddActivity the same way, and its result is forwarded by hand too. Each test gets its
 * own CalendarServer and an emptied timetable, because the database lasts for the whole run.
 */
package com.briveno.calendar.ui.activitys;

import static com.briveno.calendar.ui.activitys.AppStart.launchHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.briveno.calendar.R;
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.entity.Syllabus;
import com.briveno.calendar.plugin.CMPluginManager;
import com.briveno.calendar.ui.activitys.cloudstored.SyllTimeSelectActivity;
import com.briveno.calendar.ui.activitys.cloudstored.SyllabusActivity;
import com.briveno.calendar.ui.activitys.cloudstored.SyllabusAddActivity;
import com.briveno.calendar.ui.adapters.SlidingBoxAdapter;
import com.briveno.calendar.ui.customControl.WheelView;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The class timetable (D-bills T1-T4): menu "timetable" -> cloudstored.SyllabusActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class TimetableTest {
    /**
     * Toast shown when the picked time already belongs to another row; the pick is then not
     * applied.
     */
    private static final String TAKEN = "已经有该时段的课程表信息了";
    /**
     * Toast shown when a chosen term start would not fall before the end; the refused date is not
     * kept.
     */
    private static final String START_AFTER_END = "同学，课程开始时间应该早于结束时间哦";
    private CalendarServer server;

    @Before public void start() throws Exception {
        server = AppStart.startServer();
        // the app keeps one database for the whole run: start each test with an empty timetable
        AllAgendaOp.getInstance(null, RuntimeEnvironment.getApplication()).deleteSyllabus();
    }

    /**
     * Runs even when a test fails, so the next test can start its own server.
     */
    @After public void stop() {
        AppStart.stopServer(server);
    }

    @Test public void theLastRowAddsTimesATimeCellMovesItsRowAndADayCellEditsTheCourse() {
        SyllabusActivity table = openTimetable(launchHome());
        // An empty timetable shows a single row, the one that adds a time.
        assertEquals("only the add row", 1, rows(table).getAdapter().getCount());

        // Tapping the last row asks with request code 11200 and appends a row. Rows 0, 1 and then
        // 2 are each the last row in turn, so the third pick of 08:00 collides with row 0.
        pickTime(table, 0, 11200, 8, 0);
        pickTime(table, 1, 11200, 10, 30);
        pickTime(table, 2, 11200, 8, 0);
        assertEquals(TAKEN, ShadowToast.getTextOfLatestToast());
        // The empty third entry is the add row, which stays last.
        assertEquals(List.of("08:00", "10:30", ""), times(table));

        // Tapping an existing time row asks with 11201 instead and moves that row in place: 10:30
        // becomes 09:15 and no row is added.
        pickTime(table, 1, 11201, 9, 15);
        assertEquals(List.of("08:00", "09:15", ""), times(table));
        // Moving row 1 onto row 0's 08:00 is refused the same way, and row 1 keeps 09:15.
        pickTime(table, 1, 11201, 8, 0);
        assertEquals(TAKEN, ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("08:00", "09:15", ""), times(table));

        // item2 is Monday of the 08:00 row; its tap starts the course editor with flag 1.
        cell(table, 0, R.id.item2).performClick();
        AppStart.idle(300);
        ShadowActivity.IntentForResult asked = shadowOf(table).getNextStartedActivityForResult();
        assertEquals(1, asked.intent.getIntExtra("flag", 0));
        SyllabusAddActivity add = AppStart.open(SyllabusAddActivity.class, asked.intent);
        ((EditText) add.findViewById(R.id.id_syllabus_class_room_value)).setText("A101");
        ((EditText) add.findViewById(R.id.id_syllabus_name_value)).setText("  ");
        // A name of only spaces counts as missing, so finishing is refused with a toast.
        add.findViewById(R.id.id_syllabus_finish).performClick();
        assertEquals("课程名称为必填项！", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.id_syllabus_name_value)).setText("高等数学分析");
        // With a name set, finishing leaves a result code and intent on the editor, which are then
        // passed to the table through receiveResult.
        add.findViewById(R.id.id_syllabus_finish).performClick();
        shadowOf(table).receiveResult(asked.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        AppStart.idle(100);
        // The cell shows the name cut to its first four characters (six here, so 高等数学) with the
        // room on the next line.
        assertEquals("高等数学\nA101", ((TextView) cell(table, 0, R.id.item2)).getText().toString());
        // A day with no course shows as a bare line break.
        assertEquals("\n", ((TextView) cell(table, 0, R.id.item3)).getText().toString());
        Syllabus first = AllAgendaOp.getInstance(null, table).getSyllabus().get(0);
        // The stored day keeps the full name, the room and then *, since no description was
        // entered, one field per line; the row's time is stored apart.
        assertEquals("高等数学分析\nA101\n*", first.monday);
        assertEquals("08:00", first.time);
    }

    @Test public void aCourseWhoseDescriptionIsALineBreakOpensAgain() {
        SyllabusActivity table = openTimetable(launchHome());
        pickTime(table, 0, 11200, 8, 0);
        cell(table, 0, R.id.item2).performClick();
        AppStart.idle(300);
        ShadowActivity.IntentForResult asked = shadowOf(table).getNextStartedActivityForResult();
        SyllabusAddActivity add = AppStart.open(SyllabusAddActivity.class, asked.intent);
        ((EditText) add.findViewById(R.id.id_syllabus_name_value)).setText("语文");
        ((EditText) add.findViewById(R.id.id_syllabus_desc_value)).setText("\n");
        add.findViewById(R.id.id_syllabus_finish).performClick();
        shadowOf(table).receiveResult(asked.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // Reopening the same cell loads the stored course back into the editor. The description
        // was the same line break that separates the stored fields, and the name must still come
        // back whole.
        cell(table, 0, R.id.item2).performClick();
        AppStart.idle(300);
        add = AppStart.open(SyllabusAddActivity.class, shadowOf(table).getNextStartedActivityForResult().intent);
        assertEquals("语文", AppStart.text(add, R.id.id_syllabus_name_value));
    }

    @Test public void aCourseOfTheDayShowsAsARowOfTheDayBox() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Loaded by hand, as this test builds the adapter directly without launching any screen.
        CMPluginManager.loadPluginConfig(app);
        Syllabus course = new Syllabus();
        course.time = "08:00";
        // Monday's field in the stored form: name, room, then *.
        course.monday = "高等数学\nA101\n*";
        Calendar monday = Calendar.getInstance();
        monday.set(2013, Calendar.SEPTEMBER, 2); // inside the default term
        SlidingBoxAdapter box = new SlidingBoxAdapter(app);
        // 2 September 2013 is a Monday, so the monday field is the one that applies to that day.
        assertTrue(box.addSyllabus(List.of(course), monday));
        // A row built straight from the adapter, with a throwaway ListView as parent, shows the
        // time and the first line of the day's field.
        android.view.View row = box.getView(0, null, new ListView(app));
        assertEquals("时间：08:00", ((TextView) row.findViewById(R.id.id_event_time)).getText().toString());
        assertEquals("课程：高等数学", ((TextView) row.findViewById(R.id.id_event_content)).getText().toString());
    }

    @Test public void theTermsStartAndEndArePickedKeptAndAStartAfterTheEndIsRefused() {
        SyllabusActivity table = openTimetable(launchHome());
        // A fresh timetable shows the default term, 2013/07/01 to 2014/02/01.
        assertEquals("2013/07/01", AppStart.text(table, R.id.id_syllabus_time_start));
        assertEquals("2014/02/01", AppStart.text(table, R.id.id_syllabus_time_end));

        // Months are 0-based, so 8 is September. 2026/09/01 lies after the default end of
        // 2014/02/01 and is refused; 9052 is the start's request code.
        pickDate(table, R.id.id_syllabus_time_start, 9052, 2026, 8, 1);
        assertEquals(START_AFTER_END, ShadowToast.getTextOfLatestToast());
        assertEquals("2013/07/01", AppStart.text(table, R.id.id_syllabus_time_start));
        // The end is set first with 9053 to 2027/01/15, after which the same start of 2026/09/01
        // is accepted.
        pickDate(table, R.id.id_syllabus_time_end, 9053, 2027, 0, 15);
        pickDate(table, R.id.id_syllabus_time_start, 9052, 2026, 8, 1);
        assertEquals("2026/09/01", AppStart.text(table, R.id.id_syllabus_time_start));
        assertEquals("2027/01/15", AppStart.text(table, R.id.id_syllabus_time_end));

        // a refused start leaves the kept one in force for the next check
        ShadowToast.reset();
        // 2027/03/01 lies after the end of 2027/01/15, so it is refused.
        pickDate(table, R.id.id_syllabus_time_start, 9052, 2027, 2, 1);
        assertEquals(START_AFTER_END, ShadowToast.getTextOfLatestToast());
        // Cleared so that a missing toast reads as null below, rather than as the earlier one.
        ShadowToast.reset();
        pickDate(table, R.id.id_syllabus_time_end, 9053, 2027, 1, 1);
        // No toast, because 2027/02/01 is after 2026/09/01.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals("2027/02/01", AppStart.text(table, R.id.id_syllabus_time_end));

        // After item1 is tapped, a newly opened timetable shows the same dates, so the term
        // outlives the activity.
        table.findViewById(R.id.item1).performClick();
        table = openTimetable(launchHome());
        assertEquals("2026/09/01", AppStart.text(table, R.id.id_syllabus_time_start));
        assertEquals("2027/02/01", AppStart.text(table, R.id.id_syllabus_time_end));
    }

    /** Home's bottom icon -> MenuActivity -> "timetable". */
    static SyllabusActivity openTimetable(HomeCalendarActivity home) {
        // The bottom icon starts MenuActivity for a result, while the menu's timetable entry uses
        // a plain start; hence the two different shadow calls.
        home.findViewById(R.id.money_txt_icon_id).performClick();
        MenuActivity menu = AppStart.open(MenuActivity.class, shadowOf(home).getNextStartedActivityForResult().intent);
        menu.findViewById(R.id.menu_syll_ll).performClick();
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertNotNull(started);
        return AppStart.open(SyllabusActivity.class, started);
    }

    static ListView rows(SyllabusActivity table) {
        return table.findViewById(android.R.id.list);
    }

    /** A shown cell of the table: item1 is the time, item2..item8 Monday..Sunday. */
    static android.view.View cell(SyllabusActivity table, int row, int id) {
        // Idles first so the list has laid out its rows. row is an index among the shown children,
        // which matches the adapter position only while the list is at the top.
        AppStart.idle(100);
        return rows(table).getChildAt(row).findViewById(id);
    }

    static List<String> times(SyllabusActivity table) {
        List<String> out = new ArrayList<String>();
        // Reads only the rows the list currently shows, including the add row with its empty time.
        for (int i = 0; i < rows(table).getChildCount(); i++) {
            out.add(((TextView) cell(table, i, R.id.item1)).getText().toString());
        }
        return out;
    }

    /** Taps a row's time cell and picks a time on the wheels. */
    static void pickTime(SyllabusActivity table, int row, int request, int hour, int minute) {
        cell(table, row, R.id.item1).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(table).getNextStartedActivityForResult();
        // Checks which request the tap made: in these tests 11200 comes from the add row and 11201
        // from an existing row.
        assertEquals(request, asked.requestCode);
        SyllTimeSelectActivity picker = AppStart.open(SyllTimeSelectActivity.class, asked.intent);
        ((WheelView) picker.findViewById(R.id.hours)).setCurrentItem(hour);
        ((WheelView) picker.findViewById(R.id.min)).setCurrentItem(minute);
        returnPick(table, asked, picker);
    }

    /** Taps the term's start or end and picks a date on the wheels. */
    static void pickDate(SyllabusActivity table, int label, int request, int year, int month, int day) {
        table.findViewById(label).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(table).getNextStartedActivityForResult();
        // 9052 is used for the term's start and 9053 for its end.
        assertEquals(request, asked.requestCode);
        // The year wheel's index 0 is 1902, so 2026 is index 124. The month index is 0-based as in
        // Calendar, and day index 0 is day 1.
        SyllTimeSelectActivity picker = AppStart.open(SyllTimeSelectActivity.class, asked.intent);
        ((WheelView) picker.findViewById(R.id.year)).setCurrentItem(year - 1902);
        ((WheelView) picker.findViewById(R.id.month)).setCurrentItem(month);
        ((WheelView) picker.findViewById(R.id.day)).setCurrentItem(day - 1);
        returnPick(table, asked, picker);
    }

    private static void returnPick(SyllabusActivity table, ShadowActivity.IntentForResult asked, SyllTimeSelectActivity picker) {
        // Confirming must end the picker with RESULT_OK. The result goes back with the same intent
        // so the shadow can match it to the pending request code, and the idle lets the table
        // redraw.
        picker.findViewById(R.id.btn_datetime_sure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(table).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        AppStart.idle(100);
    }
}
