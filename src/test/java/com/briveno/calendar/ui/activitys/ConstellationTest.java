/*
 * Drives the horoscope screens under Robolectric against a CalendarServer that is started fresh
 * for each test. One test picks a sign from the home day box and then again from settings, and
 * checks the saved preferences and the label each caller shows. The other seeds a sign in
 * preferences, waits for the horoscope to arrive, and checks the detail screen's two pages before
 * changing sign from there. Screens are started through intents the shadows record, opened with
 * AppStart and answered with receiveResult, so each step reads the request or result code the
 * previous screen left.
 */
package com.briveno.calendar.ui.activitys;

import static com.briveno.calendar.ui.activitys.AppStart.dayBoxTexts;
import static com.briveno.calendar.ui.activitys.AppStart.launchHome;
import static com.briveno.calendar.ui.activitys.MenuTest.assertOpens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.briveno.calendar.R;
import com.briveno.calendar.entity.ConstellationListInfo;
import com.briveno.calendar.ui.activitys.constellation.CalendarCLDetailActivity;
import com.briveno.calendar.ui.activitys.settings.CalendarSetActivity;
import com.briveno.calendar.ui.activitys.settings.CalendarSetSelectCLActivity;
import com.briveno.calendar.utils.PreferencesWrapper;
import calendarserver.CalendarServer;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Choosing a sign and reading its horoscope (D §1 K1-K3). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ConstellationTest {
    /**
     * Set in start and stopped in stop, so no server outlives its test.
     */
    private CalendarServer server;

    @Before public void start() throws Exception {
        server = AppStart.startServer();
    }

    @After public void stop() {
        AppStart.stopServer(server);
    }

    @Test public void signChosenFromTheDayBoxOpensTheDetailAndFromSettingsComesBack() {
        HomeCalendarActivity home = launchHome();
        // With no sign saved, the day box shows the not-set prompt, and the row holding id_cl_name
        // is the one that opens the chooser.
        assertTrue(dayBoxTexts(home).contains("未设置星座属性"));
        clickDayBoxRow(home, R.id.id_cl_name);
        Intent asked = shadowOf(home).getNextStartedActivity();
        assertOpens(CalendarSetSelectCLActivity.class, asked);
        // 1005 tells the chooser it was started from the home card. The settings path below uses
        // request code 1000 and result 1002, and the detail screen uses 1010 and 1015.
        assertEquals(1005, asked.getIntExtra("start", 0));

        CalendarSetSelectCLActivity select = AppStart.open(CalendarSetSelectCLActivity.class, asked);
        GridView grid = select.findViewById(R.id.set_select_gridview);
        // The grid has one cell per sign, twelve in all, and position 3 is the sign whose date
        // range is checked next.
        assertEquals(12, grid.getAdapter().getCount());
        assertEquals("巨蟹座", cellText(grid, 3, R.id.set_select_cl_name));
        assertEquals("6/22 - 7/22", cellText(grid, 3, R.id.set_select_cl_time));
        // For this start code, tapping saves the choice, starts the detail screen and finishes the
        // chooser.
        tapCell(grid, 3);
        PreferencesWrapper prefs = new PreferencesWrapper(select);
        assertEquals("巨蟹座", prefs.getStringValue("cl_name", ""));
        assertEquals(3, prefs.getIntValue("cl_position", -1));
        // Both image ids follow position plus one: position 3 maps to stars_0004 and
        // detail_star_today_4.
        assertEquals(R.drawable.stars_0004, prefs.getIntValue("cl_imgid", 0));
        assertEquals(R.drawable.detail_star_today_4, prefs.getIntValue("cl_detail_imgid", 0));
        assertOpens(CalendarCLDetailActivity.class, shadowOf(select).getNextStartedActivity());
        assertTrue(select.isFinishing());
        // back on home, the card shows the sign and its "today" label
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        // The pause and resume stand for coming back to home, so its resume path redraws the card
        // from the new preferences; the idle lets that redraw run.
        AppStart.idle(100);
        // shownRow reads only the rows the list has laid out, unlike clickDayBoxRow, so it checks
        // what is on screen.
        View card = shownRow(home, R.id.id_cl_name);
        assertEquals("巨蟹座", ((TextView) card.findViewById(R.id.id_cl_name)).getText().toString());
        assertEquals(View.VISIBLE, card.findViewById(R.id.id_cl_point).getVisibility());

        // settings -> the sign row: the chooser hands the name back under 1002
        CalendarSetActivity set = AppStart.open(CalendarSetActivity.class, new Intent(home, CalendarSetActivity.class));
        assertEquals("巨蟹座", AppStart.text(set, R.id.cl_textView_name));
        set.findViewById(R.id.select_Cl_rl).performClick();
        // The settings row starts the chooser for a result under request code 1000.
        ShadowActivity.IntentForResult forResult = shadowOf(set).getNextStartedActivityForResult();
        assertEquals(1000, forResult.requestCode);
        select = AppStart.open(CalendarSetSelectCLActivity.class, forResult.intent);
        tapCell((GridView) select.findViewById(R.id.set_select_gridview), 9);
        ShadowActivity chosen = shadowOf(select);
        assertEquals(1002, chosen.getResultCode());
        assertTrue(select.isFinishing());
        // The shadows only record the chooser's result, and receiveResult hands it to settings,
        // which updates its label from the cl_name extra.
        shadowOf(set).receiveResult(forResult.intent, chosen.getResultCode(), chosen.getResultIntent());
        assertEquals(chosen.getResultIntent().getStringExtra("cl_name"), AppStart.text(set, R.id.cl_textView_name));
        // Settings also stores the new position, 9, over the 3 saved earlier.
        assertEquals(9, new PreferencesWrapper(set).getIntValue("cl_position", -1));
    }

    @Test public void setSignsCardOpensTodaysAndTomorrowsHoroscopeAndTheDetailChangesSign() {
        PreferencesWrapper prefs = new PreferencesWrapper(RuntimeEnvironment.getApplication());
        prefs.setStringValueAndCommit("cl_name", "巨蟹座");
        prefs.setIntValueAndCommit("cl_imgid", R.drawable.stars_0004);
        prefs.setIntValueAndCommit("cl_position", 3);
        prefs.setIntValueAndCommit("cl_detail_imgid", R.drawable.detail_star_today_4);
        // Clearing the shared singleton's lists makes awaitHoroscope wait for this run's answer,
        // because lists left from the earlier test would end its wait at once.
        ConstellationListInfo.getInstance().setToday(null);
        ConstellationListInfo.getInstance().setTomorrow(null);
        HomeCalendarActivity home = launchHome();
        // The card checks below need the horoscope to have arrived before the day box is read.
        awaitHoroscope();
        List<String> box = dayBoxTexts(home);
        assertTrue(box.toString(), box.contains("巨蟹座") && box.contains("今日运势"));
        clickDayBoxRow(home, R.id.id_cl_name);
        CalendarCLDetailActivity detail = AppStart.open(CalendarCLDetailActivity.class, shadowOf(home).getNextStartedActivity());

        assertEquals("巨蟹座", AppStart.text(detail, R.id.detail_text_top));
        ViewPager pager = detail.findViewById(R.id.detail_id_content_vp);
        // Both page views are kept and checked again after the sign change, which shows the detail
        // redraws the same pages rather than building new ones.
        View today = page(pager, 0), tomorrow = page(pager, 1);
        assertEquals("76%", text(today, R.id.vp_tv_health));
        assertEquals("2", text(today, R.id.vp_tv_luckyNumber));
        assertEquals("银色", text(today, R.id.vp_tv_color));
        assertEquals("双鱼座", text(today, R.id.vp_tv_compatibility));
        assertTrue(text(today, R.id.vp_tv_description).length() > 10);
        // Each level row has five stars, and the count is how many of them show the lit star
        // drawable.
        assertEquals(3, litStars(today, R.id.vp_img_summary_level_1));
        assertEquals(5, litStars(today, R.id.vp_img_love_level_1));
        assertEquals(2, litStars(today, R.id.vp_img_wealth_level_1));
        assertEquals("天蝎座", text(tomorrow, R.id.vp_tv_compatibility));
        assertEquals(4, litStars(tomorrow, R.id.vp_img_summary_level_1));
        // The tomorrow tab in the title moves the pager to page 1.
        detail.findViewById(R.id.detail_id_title_tv_tomorrow).performClick();
        assertEquals(1, pager.getCurrentItem());

        // the button on the right chooses another sign, which the detail then shows
        detail.findViewById(R.id.detail_id_submit_btn).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
        // 1010 marks a start from the detail screen, and the chooser answers it with result code
        // 1015.
        assertEquals(1010, asked.intent.getIntExtra("start", 0));
        CalendarSetSelectCLActivity select = AppStart.open(CalendarSetSelectCLActivity.class, asked.intent);
        tapCell((GridView) select.findViewById(R.id.set_select_gridview), 4);
        ShadowActivity chosen = shadowOf(select);
        assertEquals(1015, chosen.getResultCode());
        // Once the result is handed back, the detail shows position 4 and redraws both kept pages
        // in place.
        shadowOf(detail).receiveResult(asked.intent, chosen.getResultCode(), chosen.getResultIntent());
        assertEquals("狮子座", AppStart.text(detail, R.id.detail_text_top));
        assertEquals("金色", text(today, R.id.vp_tv_color));
        assertEquals(5, litStars(today, R.id.vp_img_summary_level_1));
        assertEquals("紫色", text(tomorrow, R.id.vp_tv_color));
    }

    /** ConstellationBiz's answer from the server arrives on the main looper. */
    static void awaitHoroscope() {
        // Polls until tomorrow's list is set, for at most 500 rounds of a looper idle plus a 10 ms
        // sleep, so about five seconds of sleeping before the assertion below fails; the sleep
        // gives the server's answer time to come back between idles.
        for (int i = 0; i < 500 && ConstellationListInfo.getInstance().getTomorrow() == null; i++) {
            AppStart.idle(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        assertNotNull("no horoscope came", ConstellationListInfo.getInstance().getTomorrow());
        // Today's list holds one entry per sign, matching the chooser's twelve cells.
        assertEquals(12, ConstellationListInfo.getInstance().getToday().size());
    }

    /** The pager's pages are added in order: today, then tomorrow. */
    static View page(ViewPager pager, int position) {
        // Two children means both pages were created, with position 0 for today and 1 for
        // tomorrow.
        assertEquals(2, pager.getChildCount());
        return pager.getChildAt(position);
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Lit stars of a row of five whose first star has this id. */
    static int litStars(View page, int firstId) {
        // The stars are siblings, so the first star's parent holds the whole row, and any
        // non-image children in it are skipped.
        ViewGroup row = (ViewGroup) page.findViewById(firstId).getParent();
        int lit = 0;
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof ImageView) {
                Drawable star = ((ImageView) row.getChildAt(i)).getDrawable();
                // Robolectric's drawable shadow records the resource a drawable was loaded from,
                // and only the platform's lit big star counts, so a row showing 3 of 5 lit gives
                // 3.
                lit += shadowOf(star).getCreatedFromResId() == android.R.drawable.btn_star_big_on ? 1 : 0;
            }
        }
        return lit;
    }

    /** The row the day box's list shows that holds a view with this id. */
    static View shownRow(Activity home, int id) {
        // Only rows the ListView has laid out are searched, so a row not yet drawn or scrolled
        // away raises the error below.
        ListView lv = home.findViewById(R.id.id_day_schedule_lv);
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (lv.getChildAt(i).findViewById(id) != null) {
                return lv.getChildAt(i);
            }
        }
        throw new AssertionError("the day box shows no row holding " + home.getResources().getResourceEntryName(id));
    }

    static String cellText(GridView grid, int position, int id) {
        // The adapter builds a fresh view with nothing to recycle, so the check does not depend on
        // the grid's layout or scroll position.
        View cell = grid.getAdapter().getView(position, null, grid);
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    static void tapCell(GridView grid, int position) {
        // The position also serves as the row id passed to the item-click listener.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** Clicks the day box's row that holds a view with this id, as the list shows it. */
    static void clickDayBoxRow(Activity home, int id) {
        ListView lv = home.findViewById(R.id.id_day_schedule_lv);
        ListAdapter adapter = lv.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every adapter position gets a fresh view, laid out or not, and the first one holding
            // the id is clicked, so its own click listener does the work.
            View row = adapter.getView(i, null, lv);
            if (row.findViewById(id) != null) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no day box row holds " + home.getResources().getResourceEntryName(id));
    }
}
