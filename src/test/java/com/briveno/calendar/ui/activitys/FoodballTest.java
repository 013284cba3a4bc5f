/*
 * Robolectric tests of the World Cup match pages, reached from home's icon and from the day box's
 * match card. The first test waits for the started server's schedule and checks the day box of
 * 2014-06-13. It then walks the pager: today/tomorrow, all matches and news. The second test
 * writes a schedule of its own and checks where the all-matches list opens. Helpers read view
 * text, read which drawable resource a flag came from, and send a multi-step left swipe.
 */
package com.briveno.calendar.ui.activitys;

import static com.briveno.calendar.ui.activitys.AppStart.dayBoxTexts;
import static com.briveno.calendar.ui.activitys.AppStart.launchHome;
import static com.briveno.calendar.ui.activitys.ConstellationTest.clickDayBoxRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import com.briveno.calendar.R;
import com.briveno.calendar.protocol.ResponseString;
import com.briveno.calendar.utils.Utils;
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

/** World Cup 2014 matches from the server: the home icon, the day box's match card and the three pages (D §1 W1-W2). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class FoodballTest {
    private CalendarServer server;

    @Before public void start() throws Exception {
        server = AppStart.startServer();
    }

    @After public void stop() {
        AppStart.stopServer(server);
    }

    @Test public void homeIconAndTheDayBoxsMatchCardOpenTheMatchPages() {
        HomeCalendarActivity home = launchHome();
        // Waits until the stored "allmatch" info is non-empty; the day box cannot list matches
        // before the server's schedule is stored.
        AppStart.until("the server's matches", () -> !Utils.getFoodballInfo("allmatch").isEmpty());
        // the day box of 2014-06-13 lists the matches of the 14th
        Calendar june = Calendar.getInstance();
        // clear() zeroes every field first, so the later set leaves no seconds or milliseconds
        // from now.
        june.clear();
        june.set(2014, Calendar.JUNE, 13, 9, 30);
        HomeTest.pickMonth(home, 2014, Calendar.JUNE);
        AppStart.tapDay(home, june, 13);
        AppStart.waitForDayBox(home);
        List<String> box = dayBoxTexts(home);
        // The box of 2014-06-13 shows the Mexico-Cameroon match at 00:00, that is, a match of the
        // 14th.
        assertTrue(box.toString(), box.contains("墨西哥") && box.contains("喀麦隆") && box.contains("00:00"));
        // Croatia is absent, so not every match is listed in this day box.
        assertFalse(box.toString(), box.contains("克罗地亚"));
        clickDayBoxRow(home, R.id.id_layout_foodball_1);
        Intent fromBox = shadowOf(home).getNextStartedActivity();
        MenuTest.assertOpens(FoodballActivity.class, fromBox);
        // The card passes its day as milliseconds in "Calendar_Time", checked here as an ISO date.
        assertEquals("2014-06-13", String.format("%tF", fromBox.getLongExtra("Calendar_Time", 0)));

        home.findViewById(R.id.ll_mdl_buy_icon_id).performClick();
        FoodballActivity matches = AppStart.open(FoodballActivity.class, shadowOf(home).getNextStartedActivity());
        ViewPager pager = matches.findViewById(R.id.pager);
        // page 1: today and tomorrow, which hold no match now
        View first = pager.getChildAt(0);
        // Today and tomorrow have no match because the server's schedule lies in 2014.
        assertTrue(text(first, R.id.foodball_item_date_teday).startsWith("今日无赛事"));
        assertTrue(text(first, R.id.foodball_item_date_nextday_nomatch).startsWith("明日无赛事"));
        assertEquals(0, ((ListView) first.findViewById(R.id.foodball_listview)).getAdapter().getCount());

        // page 2: every match by its number, group stage to the final
        matches.findViewById(R.id.foodball_radio_allmatchers).performClick();
        // The frames let the pager finish scrolling to the all-matches page.
        AppStart.frames(matches, 600);
        assertEquals(1, pager.getCurrentItem());
        ListView all = pager.getChildAt(1).findViewById(R.id.foodball_listview);
        // The server's schedule holds 22 matches; index 0 is the opening and index 21 the final.
        assertEquals(22, all.getAdapter().getCount());
        // Rows are built straight from the adapter, so a row can be checked without being laid
        // out.
        View opening = all.getAdapter().getView(0, null, all);
        assertEquals("巴西", text(opening, R.id.id_foodball_match_text1));
        assertEquals("3:1", text(opening, R.id.id_foodball_time_remind));
        assertEquals("小组赛", text(opening, R.id.id_foodball_match_type));
        assertEquals(R.drawable.f_a1, flag(opening, R.id.id_foodball_image1));
        assertEquals(R.drawable.f_a2, flag(opening, R.id.id_foodball_image2));
        View last = all.getAdapter().getView(21, null, all);
        assertEquals("德国", text(last, R.id.id_foodball_match_text1));
        assertEquals("决赛", text(last, R.id.id_foodball_match_type));
        assertEquals("03:00", text(last, R.id.id_foodball_text_time));
        // Germany as a knockout team with no group gets the default icon, not a group flag.
        assertEquals("a knockout team of no group has the placeholder", R.drawable.default_icon, flag(last, R.id.id_foodball_image1));

        // a swipe to the left shows the news page and checks its button
        swipeLeft(matches, pager);
        // The swipe leaves the pager on item 2 and also checks the news radio button.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(((RadioButton) matches.findViewById(R.id.foodball_radio_news)).isChecked());
        matches.findViewById(R.id.foodball_radio_taday).performClick();
        // Tapping the today button brings the pager back to item 0.
        assertEquals(0, pager.getCurrentItem());
    }

    /**
     * Checks that the full list opens at the first match after tomorrow, not at the top.
     */
    @Test public void withNoMatchTodayOrTomorrowAllMatchesOpensAtTheDayAftersFirst() {
        // a schedule of 30 matches, one a day from 10 days ago; none today or tomorrow, numbers 11 and 12 the day after
        List<ResponseString.ResWordcupInfo> schedule = new ArrayList<ResponseString.ResWordcupInfo>();
        Calendar day = Calendar.getInstance();
        // The first match is 10 days before today.
        day.add(Calendar.DAY_OF_MONTH, -10);
        for (int id = 1; id <= 30; id++) {
            ResponseString.ResWordcupInfo m = new ResponseString.ResWordcupInfo();
            m.match_id = id;
            // Dates are written as year, month and day with no separators, such as "20140613".
            m.date = String.format("%tY%<tm%<td", day);
            m.time = "04:00";
            m.group_id = "A";
            m.teamA = "A" + id;
            m.teamB = "B" + id;
            schedule.add(m);
            // Matches 1–10 fall on days -10 to -1. After match 10 the day jumps 3, so 11 and 12
            // both fall on day +2, and 13–30 follow on +3 to +20.
            day.add(Calendar.DAY_OF_MONTH, id == 10 ? 3 : id == 11 ? 0 : 1);
        }
        Utils.writeWordcupInfo(schedule);
        FoodballActivity matches = AppStart.open(FoodballActivity.class, new Intent(RuntimeEnvironment.getApplication(), FoodballActivity.class));
        ViewPager pager = matches.findViewById(R.id.pager);
        View first = pager.getChildAt(0);
        assertTrue(text(first, R.id.foodball_item_date_teday).startsWith("今日无赛事"));
        assertTrue(text(first, R.id.foodball_item_date_nextday_nomatch).startsWith("明日无赛事"));

        ListView all = pager.getChildAt(1).findViewById(R.id.foodball_listview);
        assertEquals(30, all.getAdapter().getCount());
        // Position 10 is zero-based, so it is match 11, the first match of the day after tomorrow.
        assertEquals("the full schedule opens at match 11", 10, all.getFirstVisiblePosition());
    }

    private static void swipeLeft(FoodballActivity a, ViewPager pager) {
        int[] at = new int[2];
        // The pager's place in the window is read because touch events sent to the activity use
        // window coordinates.
        pager.getLocationInWindow(at);
        float y = at[1] + pager.getHeight() / 2f, from = at[0] + pager.getWidth() * 0.9f;
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // Five moves, each 15% of the pager's width further left, going from 90% to 15% of the
        // width within 50 ms.
        for (int i = 1; i <= 5; i++) {
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, from - pager.getWidth() * 0.15f * i, y, 0));
        }
        // The up event lands at 90% minus 75% of the width, the same spot as the last move, 60 ms
        // after the down.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, from - pager.getWidth() * 0.75f, y, 0));
        // The frames let the pager settle before its current item is read.
        AppStart.frames(a, 600);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int flag(View row, int id) {
        // The flag is the ImageView's background, not its image.
        Drawable d = ((ImageView) row.findViewById(id)).getBackground();
        // Returns the resource id the drawable was created from, so flags are compared by
        // resource.
        return shadowOf(d).getCreatedFromResId();
    }
}
