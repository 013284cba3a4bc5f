package com.briveno.calendar.ui.activitys;

import static com.briveno.calendar.ui.activitys.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import com.briveno.calendar.R;
import com.briveno.calendar.ui.activitys.trainticketsremind.CalendarTrainTicketActivity;
import com.briveno.calendar.ui.customControl.MonthView;
import com.briveno.calendar.ui.customControl.TicketView;
import com.briveno.calendar.utils.Utils;
import calendarserver.CalendarServer;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Train-ticket reminders (春运), from home's banner on a reminder day (D-bills-timetable-almanac R1). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class TrainTicketTest {
    private CalendarServer server;

    @Before public void start() throws Exception {
        server = AppStart.startServer();
        MonthView.syncTime = 0;
    }

    @After public void stop() {
        AppStart.stopServer(server);
    }

    @Test public void reminderDayBannerOpensTheGridWhereADayIsAddedThenListedWithSaleDatesAndDeleted() {
        Calendar today = Calendar.getInstance();
        String todayStr = String.format("%tF", today);
        Utils.saveChunYun(RuntimeEnvironment.getApplication(), Arrays.asList(todayStr));
        HomeCalendarActivity home = AppStart.launchHome();

        View banner = home.findViewById(R.id.id_chunyun_layout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        Calendar sale = (Calendar) today.clone();
        sale.add(Calendar.DAY_OF_MONTH, 17);
        assertEquals(String.format("车站窗口/代售点预订%d月%d日票", sale.get(Calendar.MONTH) + 1, sale.get(Calendar.DAY_OF_MONTH)),
                text(home, R.id.location_dingpiao));
        sale.add(Calendar.DAY_OF_MONTH, 2);
        assertEquals(String.format("互联网/电话预订%d月%d日票", sale.get(Calendar.MONTH) + 1, sale.get(Calendar.DAY_OF_MONTH)),
                text(home, R.id.net_dingpiao));
        banner.performClick();
        Activity page = AppStart.open(CalendarTrainTicketActivity.class, shadowOf(home).getNextStartedActivity());

        // the first page is a picture; a swipe shows the grid of 2013-12-28..2014-02-07 (Sunday first)
        swipe(page, true);
        TicketView grid = (TicketView) shownPage(page);
        AppStart.frames(page, 32);
        tapCell(page, grid, 4, 1); // 2014-01-20, a Monday
        tapCell(page, grid, 0, 5); // 添加提醒
        assertEquals("添加提醒成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("2014-01-20", todayStr), Utils.getChunYun(page));

        // the next page lists the reminders with their sale dates: station +17, internet +19
        swipe(page, true);
        ListView list = shownPage(page).findViewById(R.id.chunyun_list);
        View row = list.getChildAt(0);
        assertEquals("1月20日", ((TextView) row.findViewById(R.id.tixing_day)).getText().toString());
        assertEquals("车站窗口/代售点预订2月6日票", ((TextView) row.findViewById(R.id.location_dingpiao)).getText().toString());
        assertEquals("互联网/电话预订2月8日票", ((TextView) row.findViewById(R.id.net_dingpiao)).getText().toString());
        assertEquals(2, list.getChildCount());

        list.performItemClick(row, 0, 0);
        page.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.idle(100);
        assertEquals(Arrays.asList(todayStr), Utils.getChunYun(page));
        assertEquals(1, list.getChildCount());
    }

    @Test public void listSortsTheDaysWithSaleDatesOverTheYearEndAndDeletesTheSelectedOneUntilNoneIsLeft() {
        Utils.saveChunYun(RuntimeEnvironment.getApplication(), Arrays.asList("2014-02-07", "2013-12-28"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarTrainTicketActivity.class);
        Activity page = AppStart.open(CalendarTrainTicketActivity.class, intent);
        swipe(page, false); // the pages wrap around: back from the picture is the list
        ListView list = shownPage(page).findViewById(R.id.chunyun_list);
        assertEquals(Arrays.asList("12月28日", "车站窗口/代售点预订1月14日票", "互联网/电话预订1月16日票"), texts(list.getChildAt(0)));
        assertEquals(Arrays.asList("2月7日", "车站窗口/代售点预订2月24日票", "互联网/电话预订2月26日票"), texts(list.getChildAt(1)));

        View delete = page.findViewById(R.id.delete);
        delete.performClick();
        assertNull("nothing selected, nothing to delete", ShadowDialog.getLatestDialog());
        for (String left : new String[] {"2014-02-07", null}) {
            list.performItemClick(list.getChildAt(0), 0, 0);
            delete.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppStart.idle(100);
            assertEquals(left == null ? Arrays.asList() : Arrays.asList(left), Utils.getChunYun(page));
        }
        View nothing = page.findViewById(R.id.nothing);
        assertEquals(View.VISIBLE, nothing.getVisibility());
        nothing.performClick();
        AppStart.frames(page, 500);
        assertTrue(shownPage(page) instanceof TicketView);
    }

    private static List<String> texts(View row) {
        return Arrays.asList(((TextView) row.findViewById(R.id.tixing_day)).getText().toString(),
                ((TextView) row.findViewById(R.id.location_dingpiao)).getText().toString(),
                ((TextView) row.findViewById(R.id.net_dingpiao)).getText().toString());
    }

    /** The page the screen's ViewSwitcher shows. */
    private static View shownPage(Activity page) {
        ViewSwitcher pages = (ViewSwitcher) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        return ((ViewGroup) pages.getCurrentView()).getChildAt(0);
    }

    /** A tap on a cell of the ticket grid: a weekday strip of 5% of its height, then 7 rows of 7 cells. */
    private static void tapCell(Activity page, View grid, int row, int col) {
        AppStart.tap(page, grid, (col + 0.5f) / 7, 0.05f + 0.95f * (row + 0.5f) / 7);
        AppStart.frames(page, 32);
    }

    /** A quick swipe across the screen, to the left (the next page) or to the right. */
    private static void swipe(Activity page, boolean left) {
        View decor = page.getWindow().getDecorView();
        float y = decor.getHeight() / 2f, from = decor.getWidth() * (left ? 0.9f : 0.1f), to = decor.getWidth() - from;
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, y, 0));
        AppStart.frames(page, 500);
    }
}
