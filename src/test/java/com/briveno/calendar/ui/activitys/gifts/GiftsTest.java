/*
 * Drives the gift screens end to end under Robolectric against a local CalendarServer that each
 * test starts before and stops after. The first test goes from the birthday list to the
 * categories, then a category's gifts, stars one, and reads it back from local storage. It then
 * stops the server, opens the favourites and opens the gift's page. The second test removes the
 * active network and expects the categories screen to toast and finish during onCreate. The server
 * field is shared by setup, test and teardown, and a test that stops the server itself nulls it.
 */
package com.briveno.calendar.ui.activitys.gifts;

import static com.briveno.calendar.ui.activitys.AppStart.until;
import static com.briveno.calendar.ui.activitys.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import com.briveno.calendar.R;
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.entity.LiPinInfo;
import com.briveno.calendar.ui.activitys.AppStart;
import com.briveno.calendar.ui.activitys.HomeCalendarActivity;
import calendarserver.CalendarServer;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Gifts: categories, a category's gifts, the favourites and a gift's page; offline. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class GiftsTest {
    /**
     * Set by start(); nulled by a test that stops the server mid-way, so stop() only stops one
     * that is still running.
     */
    private CalendarServer server;

    @Before public void start() throws Exception {
        server = AppStart.startServer();
    }

    @After public void stop() {
        // Without this check, teardown would try to stop a server the test had already stopped.
        if (server != null) {
            AppStart.stopServer(server);
        }
    }

    @Test public void categoriesOpenTheirGiftsWhoseStarKeepsThemInTheFavouritesAndWhichOpenTheirPage() throws Exception {
        // from the birthday list's gift button (MenuTest covers the menu's entry)
        HomeCalendarActivity home = AppStart.launchHome();
        // AppStart.fromBirthdays presses the songli button on the home screen's birthday list and
        // returns the Intent it started; open launches that Intent as the categories activity.
        CalendarLiPinActivity types = AppStart.open(CalendarLiPinActivity.class, AppStart.fromBirthdays(home, R.id.songli));
        GridView grid = types.findViewById(R.id.huigou_item_grid);
        // The grid fills asynchronously from the server's answer, so until polls until the six
        // category cells exist before index 1 is read.
        until("the categories", () -> grid.getChildCount() == 6);
        assertEquals("蛋糕", ((TextView) grid.getChildAt(1).findViewById(R.id.huigou_txt)).getText().toString());
        // Position 1 and id 1 match the 蛋糕 cell checked above; the click starts the list activity,
        // which getNextStartedActivity picks up next.
        grid.performItemClick(grid.getChildAt(1), 1, 1);

        CalendarLiPinListActivity list = AppStart.open(CalendarLiPinListActivity.class, shadowOf(types).getNextStartedActivity());
        assertEquals("蛋糕", text(list, R.id.text_top));
        GridView gifts = list.findViewById(R.id.id_gridview);
        // The category's list also arrives from the server; three gifts are expected.
        until("the gifts", () -> gifts.getChildCount() == 3);
        View first = gifts.getChildAt(0);
        assertEquals("水果奶油生日蛋糕 8寸", ((TextView) first.findViewById(R.id.id_lipin_title)).getText().toString());
        assertEquals("158.00", ((TextView) first.findViewById(R.id.id_lipin_price)).getText().toString());
        TextView base = first.findViewById(R.id.id_lipin_price2);
        assertEquals("198.00", base.getText().toString());
        // The mask is nonzero only if STRIKE_THRU_TEXT_FLAG is set on the base price; the message
        // is what a failure reports.
        assertTrue("the base price is not struck through", (base.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        ImageView picture = first.findViewById(R.id.id_lipin_pic);
        // The picture is loaded after the text, so the wait ends only once a BitmapDrawable
        // exactly 300 pixels wide is shown.
        until("the gift's picture", () -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 300);

        // Pressing the star on the first gift stores it locally; the read below checks that it was
        // stored.
        first.findViewById(R.id.id_lipin_collection).performClick();
        // getCollectionLipin(1) reads the kept items of kind 1, the kind this star writes;
        // CouponsTest reads kind 2 for coupons.
        List<LiPinInfo> kept = AllAgendaOp.getInstance(null, list).getCollectionLipin(1);
        assertEquals(1, kept.size());
        assertEquals("水果奶油生日蛋糕 8寸", kept.get(0).user_title);

        // the favourites come from the phone: with the server gone they still show
        AppStart.stopServer(server);
        // Nulling the field makes stop() skip the second stop.
        server = null;
        // lipin_collection on the categories screen opens the favourites in the same list
        // activity, titled 收藏.
        types.findViewById(R.id.lipin_collection).performClick();
        CalendarLiPinListActivity favourites = AppStart.open(CalendarLiPinListActivity.class, shadowOf(types).getNextStartedActivity());
        assertEquals("收藏", text(favourites, R.id.text_top));
        GridView saved = favourites.findViewById(R.id.id_gridview);
        // Nothing has to arrive from the network here, so a short fixed idle replaces until before
        // the child count is read.
        AppStart.idle(100);
        assertEquals(1, saved.getChildCount());
        assertEquals("水果奶油生日蛋糕 8寸", ((TextView) saved.getChildAt(0).findViewById(R.id.id_lipin_title)).getText().toString());

        // Opens the single kept gift at position 0 with id 0.
        saved.performItemClick(saved.getChildAt(0), 0, 0);
        CalendarLiPinDetailActivity page = AppStart.open(CalendarLiPinDetailActivity.class, shadowOf(favourites).getNextStartedActivity());
        WebView web = page.findViewById(R.id.detail_info_webview);
        // Only the path's end is compared, so the test does not depend on the local server's host
        // and port.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/web/gift/4"));
    }

    @Test public void offlineTheGiftsScreenSaysSoAndCloses() {
        HomeCalendarActivity home = AppStart.launchHome();
        // Clearing the active network info makes the app see no network before the activity is
        // created.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // as on a device, an activity that finishes in onCreate is neither started nor resumed
        CalendarLiPinActivity types = Robolectric.buildActivity(CalendarLiPinActivity.class,
                AppStart.fromMenu(home, R.id.menu_liwu_ll)).create().get();
        // The toast is shown during create, so it is already the latest toast right after
        // create().
        assertEquals("未发现可用网络！", ShadowToast.getTextOfLatestToast());
        assertTrue(types.isFinishing());
        // The null lookup shows the categories grid was never put on screen before the activity
        // finished.
        assertNull(types.findViewById(R.id.huigou_item_grid));
    }
}
