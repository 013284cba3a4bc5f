/*
 * Feeds fake device-calendar rows through DeviceRows and checks which events home's start copies
 * into the app's own events. Each startHome launches home and joins any running SyncLocalCalendar
 * thread, so imported() reads a settled database by keyword. The import spans starts: the first
 * only marks it begun, a later one copies rows in batches, and an import cut off midway must
 * resume on the next start without copying an event twice.
 */
package com.briveno.calendar.ui.activitys;

import static com.briveno.calendar.ui.activitys.AppStart.launchHome;
import static org.junit.Assert.assertEquals;

import android.net.Uri;
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.business.SyncLocalCalendar;
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.start.DeviceRows;
import calendarserver.CalendarServer;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Home's start imports the device calendar's events into the app's events once (A-home, business.SyncLocalCalendar). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CalendarImportTest {
    /**
     * The device calendar's events table, with the columns each fake row fills, in this order.
     */
    private static final Uri EVENTS = Uri.parse("content://com.android.calendar/events");
    private static final String[] COLUMNS = { "_id", "title", "dtstart", "dtend", "allDay" };
    private CalendarServer server;

    @Before public void start() throws Exception {
        server = AppStart.startServer();
    }

    @After public void stop() {
        AppStart.stopServer(server);
    }

    @Test public void homesStartImportsTheDeviceCalendarsEventsOnce() throws Exception {
        Object[][] rows = Arrays.copyOf(events("设备日程", 3), 4);
        long newYear = Timestamp.valueOf("2027-01-01 00:00:00").getTime();
        // Its id 4 follows the three generated ids 1 to 3. Timestamp.valueOf reads the time in the
        // local zone.
        rows[3] = new Object[] { 4, "设备元旦", newYear, newYear + 24 * 3600000L, 1 }; // all day: dtend is the next midnight
        DeviceRows.give(EVENTS, COLUMNS, rows);
        startHome();
        assertEquals("the first start only marks the import as begun", Collections.emptyList(), imported("设备日程"));
        startHome();
        assertEquals(titles("设备日程", 0, 3), imported("设备日程"));
        EventEntity first = AllAgendaOp.getInstance(null, RuntimeEnvironment.getApplication()).getAgendaByKeyWords("设备日程 0").values()
                .iterator().next().get(0);
        // The import stores the start as CreateTime and the end as RemindTime, both as local text.
        assertEquals("2026-03-02 09:00:00", first.CreateTime);
        assertEquals("2026-03-02 10:00:00", first.RemindTime);
        Map<String, List<EventEntity>> newYears = AllAgendaOp.getInstance(null, RuntimeEnvironment.getApplication()).getAgendaByKeyWords("设备元旦");
        // The all-day event is filed only under January 1, although its end falls on the next
        // midnight.
        assertEquals("on its own day", Collections.singleton("2027-01-01"), newYears.keySet());
        assertEquals("all day", 1, newYears.get("2027-01-01").get(0).AllDay);
        startHome();
        assertEquals("imported once", titles("设备日程", 0, 3), imported("设备日程"));
    }

    @Test public void anImportCutOffMidwayResumesWithoutImportingAnEventTwice() throws Exception {
        DeviceRows calendar = DeviceRows.give(EVENTS, COLUMNS, events("设备事件", 150));
        startHome();
        // The provider fails at row 120, cutting the second start's import partway through.
        calendar.dieAtRow(120);
        startHome();
        assertEquals("the first batch of 101 is kept", titles("设备事件", 0, 101), imported("设备事件"));
        // The next start resumes after the kept rows and reaches all 150.
        startHome();
        assertEquals(titles("设备事件", 0, 150), imported("设备事件"));
        // Yet another start adds nothing.
        startHome();
        assertEquals(titles("设备事件", 0, 150), imported("设备事件"));
    }

    /** Home starts, and its import (a background thread) runs to its end. */
    private static void startHome() throws InterruptedException {
        launchHome();
        // Joins every SyncLocalCalendar thread for up to 60 s each. A thread that has already
        // ended returns at once.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof SyncLocalCalendar) {
                t.join(60000);
            }
        }
    }

    /** Events "title 0".. of 2026-03-02 onwards, one a day, 09:00-10:00. */
    private static Object[][] events(String title, int n) {
        Object[][] rows = new Object[n][];
        java.util.Calendar c = java.util.Calendar.getInstance();
        // Clearing first zeroes seconds and milliseconds, so each start falls on a whole hour.
        c.clear();
        c.set(2026, java.util.Calendar.MARCH, 2, 9, 0);
        for (int i = 0; i < n; i++) {
            // Ids count from 1, the end is one hour after the start, and allDay is 0.
            rows[i] = new Object[] { i + 1, title + " " + i, c.getTimeInMillis(), c.getTimeInMillis() + 3600000L, 0 };
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return rows;
    }

    private static List<String> titles(String title, int from, int to) {
        List<String> out = new ArrayList<String>();
        for (int i = from; i < to; i++) {
            out.add(title + " " + i);
        }
        return out;
    }

    /** The titles of the app's events that begin with title (the app's database outlives a test), by number. */
    private static List<String> imported(String title) {
        List<EventEntity> all = new ArrayList<EventEntity>();
        // The trailing space matches the numbered titles this test creates.
        for (List<EventEntity> day : AllAgendaOp.getInstance(null, RuntimeEnvironment.getApplication()).getAgendaByKeyWords(title + " ").values()) {
            all.addAll(day);
        }
        List<String> out = new ArrayList<String>();
        for (EventEntity e : all) {
            out.add(e.Title);
        }
        // Sorted by the number after the title and its space, so 10 follows 9 rather than 1.
        Collections.sort(out, (a, b) -> Integer.parseInt(a.substring(title.length() + 1)) - Integer.parseInt(b.substring(title.length() + 1)));
        return out;
    }
}
