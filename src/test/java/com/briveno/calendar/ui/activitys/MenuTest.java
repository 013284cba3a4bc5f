/*
 * Drives home's two menus under Robolectric against a calendar server that is started before each
 * test and stopped after it. The first test clicks the bottom icons in turn and follows the
 * recorded for-result intent into a real MenuActivity. It then taps one entry per round and checks
 * the screen that entry starts. The second test opens the left slider by menu key or button on
 * alternate rows, taps a list row, and checks the started screen or, for the share row, the share
 * record. assertOpens is also used by other test classes to check an intent's target class and
 * that the manifest resolves it.
 */
package com.briveno.calendar.ui.activitys;

import static com.briveno.calendar.ui.activitys.AppStart.launchHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import com.briveno.calendar.R;
import com.briveno.calendar.ui.activitys.billing.NotesMoneyActivity;
import com.briveno.calendar.ui.activitys.cloudstored.SyllabusActivity;
import com.briveno.calendar.ui.activitys.curriculum.CalendarCloudActivity;
import com.briveno.calendar.ui.activitys.games.GameListActivity;
import com.briveno.calendar.ui.activitys.gatherings.CalendarJuhuiActivity;
import com.briveno.calendar.ui.activitys.gifts.CalendarLiPinActivity;
import com.briveno.calendar.ui.activitys.greetingcards.CalendarNewYearCardStepOneActivity;
import com.briveno.calendar.ui.activitys.search.CalendarSearchActivity;
import com.briveno.calendar.ui.activitys.settings.CalendarSetActivity;
import com.briveno.calendar.ui.activitys.settings.CalendarSetSelectCLActivity;
import com.briveno.calendar.ui.activitys.settings.CalendarSkinActivity;
import com.briveno.calendar.ui.activitys.shopping.YouhuiGouActivity;
import com.briveno.calendar.ui.customControl.LeftSliderLayout;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import calendarserver.CalendarServer;
import java.util.Calendar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Home's two menus: the bottom icon's MenuActivity and the left slide-out menu (A-home §1). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MenuTest {
    /**
     * Handle from AppStart.startServer, kept so stop can pass the same instance to stopServer
     * after each test.
     */
    private CalendarServer server;

    @Before public void start() throws Exception {
        server = AppStart.startServer();
    }

    @After public void stop() {
        AppStart.stopServer(server);
    }

    @Test public void bottomIconOpensTheMenuWhoseEntriesOpenTheirScreens() {
        HomeCalendarActivity home = launchHome();
        // Pairs of entry view id and expected screen class; round i taps entry i, so the order
        // only decides which round checks which screen.
        Object[][] entries = {
                { R.id.menu_new_ll, CalendarNewYearCardStepOneActivity.class },
                { R.id.menu_money_ll, NotesMoneyActivity.class },
                { R.id.menu_bir_ll, CalendarSetSelectCLActivity.class },
                { R.id.menu_syll_ll, SyllabusActivity.class },
                { R.id.menu_game_ll, GameListActivity.class },
                { R.id.menu_quan_ll, YouhuiGouActivity.class },
                { R.id.menu_liwu_ll, CalendarLiPinActivity.class },
                { R.id.menu_shopcard_ll, CalendarJuhuiActivity.class } };
        for (int i = 0; i < entries.length; i++) {
            // Even rounds click the icon and odd rounds its surrounding layout, so each of the two
            // click targets is shown to open the menu four times over the eight entries.
            home.findViewById(i % 2 == 0 ? R.id.money_txt_icon_id : R.id.ll_money_txt_icon_id).performClick();
            // Home stays the same activity across rounds; each click queues a new for-result
            // start, and it is taken off here so the next round reads its own.
            ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
            assertNotNull("the bottom icon opens nothing", asked);
            assertEquals(903, asked.requestCode);
            // The menu is launched from the very intent home asked with, so any extras home put
            // there reach it.
            MenuActivity menu = AppStart.open(MenuActivity.class, asked.intent);

            menu.findViewById((Integer) entries[i][0]).performClick();
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertOpens((Class<?>) entries[i][1], started);
            assertTrue(menu.isFinishing());
            if (entries[i][1] == NotesMoneyActivity.class) {
                // Comparing %tF strings (year-month-day) checks only the date of the Calendar
                // extra, so the time of day it carries does not matter.
                Calendar day = (Calendar) started.getSerializableExtra("calendar");
                assertEquals(String.format("%tF", Calendar.getInstance()), String.format("%tF", day));
            }
            if (entries[i][1] == CalendarSetSelectCLActivity.class) {
                assertEquals(1005, started.getIntExtra("start", 0));
            }
        }
    }

    @Test public void menuKeyOrLeftButtonOpensTheLeftMenuWhoseRowsOpenTheirScreens() {
        HomeCalendarActivity home = launchHome();
        LeftSliderLayout slider = home.findViewById(R.id.layout_content);
        ListView rows = home.findViewById(R.id.more_list);
        View menu = home.findViewById(R.id.id_menu_self);
        // Indexed by list row; null marks a row that starts no activity. Row 0 is never tapped,
        // and row 2 is checked through the share record instead.
        Class<?>[] screens = { null, CalendarSkinActivity.class, null, CalendarSetActivity.class,
                CalendarSearchActivity.class, CalendarCloudActivity.class };
        // Cleared so a share record left by an earlier test cannot make row 2 pass.
        UMSocialService.lastShare = null;
        for (int row = 1; row < screens.length; row++) {
            // Even rows (2, 4) open the slider with a menu key down and up pair, odd rows (1, 3,
            // 5) with the button, so both ways are covered.
            if (row % 2 == 0) {
                home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
                home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
            } else {
                home.findViewById(R.id.id_money_btn).performClick();
            }
            // Lets the slide run for a while before its end position is read.
            AppStart.frames(home, 500);
            assertTrue(slider.isOpen());
            // Fully open means scrolled by the menu's whole width to the left, so scrollX equals
            // the negative width.
            assertEquals("the menu slides fully out", -menu.getWidth(), slider.getScrollX());

            // performItemClick takes the row's view; the child at index row is that view while the
            // list shows from its top.
            rows.performItemClick(rows.getChildAt(row), row, rows.getItemIdAtPosition(row));
            AppStart.frames(home, 500);
            assertFalse(slider.isOpen());
            assertEquals(0, slider.getScrollX());
            Intent started = shadowOf(home).getNextStartedActivity();
            if (screens[row] != null) {
                assertOpens(screens[row], started);
            } else {
                // The share row starts nothing; the share service instead records the asking
                // activity and the content per platform, and the SINA text must name the app.
                assertNull(started);
                UMSocialService.Share share = UMSocialService.lastShare;
                assertNotNull("row 2 opens no share board", share);
                assertEquals(HomeCalendarActivity.class.getName(), share.activity);
                assertTrue(share.contents.get(SHARE_MEDIA.SINA).getShareContent().contains("彩日历"));
            }
        }
    }

    /** The intent names the screen, and the manifest declares it. */
    static void assertOpens(Class<?> screen, Intent started) {
        assertNotNull(screen.getSimpleName() + " not started", started);
        // Compares full class names, so a class of the same simple name in another package fails.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // resolveActivity gives null for an activity the manifest does not declare, which on a
        // device would throw when started.
        assertNotNull(screen.getSimpleName() + " not in the manifest",
                org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started, 0));
    }
}
