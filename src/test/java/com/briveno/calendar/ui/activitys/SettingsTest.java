/*
 * Exercises the settings screen reached through left menu row 3 and checks that home follows its
 * switches after coming back. The main test flips the grid, holiday and shake switches and checks
 * the stored preferences. It then runs update, feedback, cache clearing, the sign picker and
 * about, and finally compares home's drawn month before and after. The second test sets the
 * week-start switch both ways and checks the week title and the column of day 1.
 */
package com.briveno.calendar.ui.activitys;

import static com.briveno.calendar.ui.activitys.AppStart.drawnCells;
import static com.briveno.calendar.ui.activitys.AppStart.idle;
import static com.briveno.calendar.ui.activitys.AppStart.launchHome;
import static com.briveno.calendar.ui.activitys.AppStart.shownMonth;
import static com.briveno.calendar.ui.activitys.AppStart.text;
import static com.briveno.calendar.ui.activitys.MenuTest.assertOpens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.briveno.calendar.R;
import com.briveno.calendar.ui.activitys.settings.CalendarAboutActivity;
import com.briveno.calendar.ui.activitys.settings.CalendarSetActivity;
import com.briveno.calendar.ui.activitys.settings.CalendarSetSelectCLActivity;
import com.briveno.calendar.ui.customControl.MonthView;
import com.briveno.calendar.utils.CommUtil;
import com.briveno.calendar.utils.Constants;
import com.briveno.calendar.utils.PreferencesWrapper;
import calendarserver.CalendarServer;
import java.io.File;
import java.util.Calendar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Left menu "settings" (E §1): the switches home follows, update, feedback, clear cache, the sign, about. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SettingsTest {
    private CalendarServer server;

    @Before public void start() throws Exception {
        server = AppStart.startServer();
    }

    @After public void stop() {
        AppStart.stopServer(server);
    }

    @Test public void settingsKeepTheSwitchesHomeFollowsAndRunUpdateFeedbackClearSignAndAbout() throws Exception {
        HomeCalendarActivity home = launchHome();
        // Counts line draws of home's month on a fresh canvas; with the grid off it draws none.
        assertEquals("no grid by default", 0, drawnLines(shownMonth(home)));
        // Text of all 42 cells before any switch changes, compared cell by cell at the end.
        String[][] before = drawnCells(shownMonth(home));
        CalendarSetActivity set = openSettings(home);
        // Reads the same preference store the switches write to.
        PreferencesWrapper prefs = new PreferencesWrapper(set);

        // Each switch row has its own on and off views, so the click is scoped by the row's id
        // first.
        set.findViewById(R.id.id_show_grid).findViewById(R.id.on_tv).performClick();
        set.findViewById(R.id.id_show_jia).findViewById(R.id.off_tv).performClick();
        // The label is the first child of the shake switch's parent row, checked so that the right
        // row is the one flipped.
        assertEquals("摇一摇随机换肤", ((TextView) ((android.view.ViewGroup) set.findViewById(R.id.id_shake).getParent()).getChildAt(0)).getText().toString());
        set.findViewById(R.id.id_shake).findViewById(R.id.off_tv).performClick();
        // Each read defaults to the opposite of the expected value, so a key that was never
        // written fails.
        assertTrue(prefs.getBooleanValue("gridValue", false));
        assertFalse(prefs.getBooleanValue("jiaValue", true));
        assertFalse(prefs.getBooleanValue("shakeValue", true));

        set.findViewById(R.id.set_update).performClick();
        // Gives the update check time to post its toast.
        idle(100);
        assertEquals("没有更新", ShadowToast.getTextOfLatestToast());

        ShadowLog.clear();
        // The log was cleared first, so the first FeedbackAgent line read here comes from this
        // click and must name the calling activity.
        set.findViewById(R.id.set_fankui).performClick();
        assertTrue("the feedback stand-in is not reached", ShadowLog.getLogsForTag("FeedbackAgent").get(0).msg
                .contains(CalendarSetActivity.class.getName()));

        // One file in the app's cache dir and one under the app's storage root; clearing must
        // remove both.
        File inner = new File(set.getCacheDir(), "webviewCache/page.html");
        File data = new File(CommUtil.getStoragePath(set) + "/" + Constants.ROOT_DIR + "/cache/holiday.png");
        for (File f : new File[] { inner, data }) {
            f.getParentFile().mkdirs();
            assertTrue(f.createNewFile());
        }
        set.findViewById(R.id.set_clear).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要清除缓存吗？", ((ShadowAlertDialog) Shadow.extract(ask)).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The files are gone after a plain idle, but the done toast is read only after 1500 more.
        idle(0);
        assertFalse(inner.exists() || data.exists());
        idle(1500);
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());

        set.findViewById(R.id.select_Cl_rl).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(set).getNextStartedActivityForResult();
        assertEquals(1000, asked.requestCode);
        CalendarSetSelectCLActivity signs = AppStart.open(CalendarSetSelectCLActivity.class, asked.intent);
        GridView grid = signs.findViewById(R.id.set_select_gridview);
        // Taps grid position 4; Robolectric does not deliver results between activities, so the
        // result is handed back to settings by hand.
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        ShadowActivity back = shadowOf(signs);
        shadowOf(set).receiveResult(asked.intent, back.getResultCode(), back.getResultIntent());
        assertEquals("狮子座", text(set, R.id.cl_textView_name));
        assertEquals("狮子座", prefs.getStringValue("cl_name", null));

        set.findViewById(R.id.set_about).performClick();
        Intent about = shadowOf(set).getNextStartedActivity();
        assertOpens(CalendarAboutActivity.class, about);
        AppStart.open(CalendarAboutActivity.class, about);

        set.findViewById(R.id.go_back).performClick();
        assertTrue(set.isFinishing());
        // Brings home back to the front so it re-reads the changed settings.
        AppStart.comeBack(home);
        assertTrue("home draws the grid", drawnLines(shownMonth(home)) > 0);
        assertFalse(HomeCalendarActivity.SHAKE);
        String[][] after = drawnCells(shownMonth(home));
        // Six weeks of seven make 42 cells; a holiday name in the second text slot must change
        // once holidays are off, and every other name must stay the same.
        for (int i = 0; i < 42; i++) {
            if (isFestival(before[i][1])) {
                assertFalse("holidays are hidden: " + before[i][1], after[i][1].equals(before[i][1]));
            } else {
                assertEquals(before[i][1], after[i][1]);
            }
        }
    }

    @Test public void mondayFirstSwitchMovesTheWeeksFirstColumnOnHome() {
        HomeCalendarActivity home = launchHome();
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Column of the 1st in a Sunday-first week: a month starting on Wednesday gives 4 - 1 = 3.
        // Monday-first moves it one column left, and (c + 6) % 7 wraps Sunday from 0 to 6.
        int sundayFirstCell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        // Before any change, home starts its weeks on Monday.
        assertWeekStarts(home, "一", (sundayFirstCell + 6) % 7);
        for (boolean monday : new boolean[] { false, true }) {
            CalendarSetActivity set = openSettings(home);
            set.findViewById(R.id.id_week_first).findViewById(monday ? R.id.on_tv : R.id.off_tv).performClick();
            // The default is the opposite of the value set, so an unwritten key fails.
            assertEquals(monday, new PreferencesWrapper(set).getBooleanValue("weekValue", !monday));
            set.finish();
            AppStart.comeBack(home);
            assertWeekStarts(home, monday ? "一" : "日", monday ? (sundayFirstCell + 6) % 7 : sundayFirstCell);
        }
    }

    private static void assertWeekStarts(HomeCalendarActivity home, String day, int cellOfThe1st) {
        LinearLayout title = home.findViewById(R.id.id_main_week_title);
        assertEquals(day, ((TextView) title.getChildAt(0)).getText().toString());
        assertEquals(7, title.getChildCount());
        String[][] cells = drawnCells(shownMonth(home));
        assertEquals("1", cells[cellOfThe1st][0]);
        // The cell before the 1st, if any, must not also show 1, so the match is at exactly that
        // column.
        assertFalse(cellOfThe1st > 0 && "1".equals(cells[cellOfThe1st - 1][0]));
    }

    static CalendarSetActivity openSettings(HomeCalendarActivity home) {
        Intent started = AppStart.leftMenuRow(home, 3);
        assertOpens(CalendarSetActivity.class, started);
        return AppStart.open(CalendarSetActivity.class, started);
    }

    private static boolean isFestival(String name) {
        // Matches by substring of this space-separated list of holiday names.
        return "元旦 情人节 妇女节 植树节 愚人节 劳动节 青年节 儿童节 建党节 建军节 教师节 国庆节 平安夜 圣诞节 春节 元宵节 龙抬头 端午节 七夕 中元节 中秋节 重阳节 腊八节 小年 除夕"
                .contains(name);
    }

    static int drawnLines(MonthView view) {
        // Draws onto a bitmap of the view's size; the legacy canvas shadow counts the paints used
        // for line draws.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return ((ShadowLegacyCanvas) Shadow.extract(canvas)).getLinePaintHistoryCount();
    }
}
