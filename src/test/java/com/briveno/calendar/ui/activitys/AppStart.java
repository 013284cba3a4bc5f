package com.briveno.calendar.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import com.briveno.calendar.R;
import com.briveno.calendar.start.AppHost;
import com.briveno.calendar.ui.customControl.MonthView;
import calendarserver.CalendarServer;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** The app's start as a user meets it, and the touches the home tests make. Needs @GraphicsMode(LEGACY). */
public final class AppStart {
    private AppStart() {}

    /** As the start does: the replacement server on a loopback port, and the setting that points the app at it. */
    public static CalendarServer startServer() throws IOException {
        CalendarServer server = CalendarServer.start(0);
        System.setProperty("calendar.server", server.getUrl());
        return server;
    }

    public static void stopServer(CalendarServer server) {
        System.clearProperty("calendar.server");
        server.stop();
    }

    /** Launcher -> splash -> (2.2 s) -> home; returns home once its day box has loaded. */
    public static HomeCalendarActivity launchHome() {
        Activity splash = launchSplash();
        idle(2200);
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash opens nothing", home);
        return open(HomeCalendarActivity.class, home);
    }

    /** The activity the package manager's launch intent names, built as the launcher starts it. */
    static Activity launchSplash() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no LAUNCHER activity", launch);
        assertEquals(FirstLoadActivity.class.getName(), launch.getComponent().getClassName());
        AppHost.bindCloudService();
        return open(FirstLoadActivity.class, launch);
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        AppHost.top(cls);
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        if (a instanceof HomeCalendarActivity) {
            waitForDayBox(a);
        }
        return a;
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets ms pass while the screen draws a frame every 16 ms, as a device's display does (scroll animations run in draw). */
    public static void frames(Activity a, long ms) {
        View decor = a.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 16) {
            idle(16);
            decor.draw(canvas);
        }
    }

    /** The box loads 300 ms after a day is chosen, on an AsyncTask: wait until its list shows. */
    static void waitForDayBox(Activity home) {
        idle(300);
        View loading = home.findViewById(R.id.id_box_loading);
        for (int i = 0; i < 500 && loading.getVisibility() == View.VISIBLE; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("the day box never loaded", View.GONE, loading.getVisibility());
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Every text shown in the day box's rows (id_day_schedule_lv). */
    static List<String> dayBoxTexts(Activity home) {
        ListView lv = home.findViewById(R.id.id_day_schedule_lv);
        ListAdapter adapter = lv.getAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            collectTexts(adapter.getView(i, null, lv), out);
        }
        return out;
    }

    private static void collectTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString().trim());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static MonthView shownMonth(Activity home) {
        return (MonthView) ((ViewSwitcher) home.findViewById(R.id.id_calendar_content_vp)).getCurrentView();
    }

    /** Cell of a day in the shown month's 6x7 grid (weeks start on Monday, the default "weekValue"). */
    static int cellOf(Calendar month, int day) {
        Calendar first = (Calendar) month.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        return (first.get(Calendar.DAY_OF_WEEK) + 5) % 7 + day - 1;
    }

    /** What the month view draws, cell by cell: {day, lunar day / festival / solar term}. */
    static String[][] drawnCells(MonthView view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        assertEquals("6 weeks of 7 days, two texts a day", 84, drawn.getTextHistoryCount());
        String[][] cells = new String[42][];
        for (int i = 0; i < 42; i++) {
            cells[i] = new String[] { drawn.getDrawnTextEvent(2 * i).text, drawn.getDrawnTextEvent(2 * i + 1).text };
        }
        return cells;
    }

    /** A finger tap at a point of a view (fractions of its size), sent through the window. */
    public static void tap(Activity a, View v, float fx, float fy) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() * fx, y = at[1] + v.getHeight() * fy;
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a day of the shown month on the month view. */
    static void tapDay(Activity home, Calendar month, int day) {
        int cell = cellOf(month, day);
        tap(home, shownMonth(home), (cell % 7 + 0.5f) / 7, (cell / 7 + 0.5f) / 6);
    }

    /** A quick vertical swipe over the month view: up shows the next month, down the previous. */
    static void fling(Activity home, boolean up) {
        View v = shownMonth(home);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float from = at[1] + v.getHeight() * (up ? 0.8f : 0.2f), to = at[1] + v.getHeight() * (up ? 0.2f : 0.8f);
        long t = SystemClock.uptimeMillis();
        home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, (from + to) / 2, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, to, 0));
        idle(500);
    }

    /** The day box's shown row that holds a text (as dayBoxTexts reads it), to click it. */
    static View dayBoxRow(Activity home, String text) {
        ListView lv = home.findViewById(R.id.id_day_schedule_lv);
        for (int i = 0; i < lv.getChildCount(); i++) {
            List<String> texts = new ArrayList<String>();
            collectTexts(lv.getChildAt(i), texts);
            if (texts.contains(text)) {
                return lv.getChildAt(i);
            }
        }
        throw new AssertionError("no day box row shows " + text + ": " + dayBoxTexts(home));
    }

    /** A quick horizontal swipe across a view: toLeft moves the finger from right to left. */
    static void swipe(Activity a, View v, boolean toLeft) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float y = at[1] + v.getHeight() / 2f;
        float from = at[0] + v.getWidth() * (toLeft ? 0.8f : 0.2f), to = at[0] + v.getWidth() * (toLeft ? 0.2f : 0.8f);
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, y, 0));
        idle(500);
    }

    /** Opens home's left slide-out menu with the top-left button, taps a row, and returns what the row started. */
    static Intent leftMenuRow(HomeCalendarActivity home, int row) {
        home.findViewById(R.id.id_money_btn).performClick();
        frames(home, 500);
        ListView rows = home.findViewById(R.id.more_list);
        rows.performItemClick(rows.getChildAt(row), row, rows.getItemIdAtPosition(row));
        frames(home, 500);
        return shadowOf(home).getNextStartedActivity();
    }

    /** The user went to another screen and comes back to this one: it pauses, stops, restarts and resumes. */
    static void comeBack(Activity a) {
        android.app.Instrumentation in = org.robolectric.shadows.ShadowInstrumentation.getInstrumentation();
        in.callActivityOnPause(a);
        in.callActivityOnStop(a);
        in.callActivityOnRestart(a);
        in.callActivityOnStart(a);
        in.callActivityOnResume(a);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until cond holds (work on other threads, answers of the server), at most 20 s. */
    public static void until(String what, java.util.function.BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain: " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Home's left menu, row 5 (cloud): the screen it opens, built. */
    static com.briveno.calendar.ui.activitys.curriculum.CalendarCloudActivity openCloud(HomeCalendarActivity home) {
        return open(com.briveno.calendar.ui.activitys.curriculum.CalendarCloudActivity.class, leftMenuRow(home, 5));
    }

    /** Home's bottom icon opens the menu; the menu entry (e.g. R.id.menu_liwu_ll) is tapped: the intent it starts. */
    public static Intent fromMenu(HomeCalendarActivity home, int entry) {
        home.findViewById(R.id.money_txt_icon_id).performClick();
        MenuActivity menu = open(MenuActivity.class, shadowOf(home).getNextStartedActivityForResult().intent);
        shadowOf(home).getNextStartedActivity(); // the same start, in the list of all starts
        menu.findViewById(entry).performClick();
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertNotNull("the menu entry opens nothing", started);
        return started;
    }

    /** Home's birthday icon opens the birthday list; its button (e.g. R.id.songli) is tapped: the intent it starts. */
    public static Intent fromBirthdays(HomeCalendarActivity home, int button) {
        home.findViewById(R.id.birth_icon_id).performClick();
        Activity birthdays = open(com.briveno.calendar.ui.activitys.dobandary.CalendarBirthdayActivity.class, shadowOf(home).getNextStartedActivity());
        birthdays.findViewById(button).performClick();
        Intent started = shadowOf(birthdays).getNextStartedActivity();
        assertNotNull("the birthday list's button opens nothing", started);
        return started;
    }
}
