/*
 * Exercises the coupon screens under Robolectric against a local server started before each test.
 * The first test opens the categories grid and then a category's coupons in a gallery. It collects
 * the second coupon, then switches the gallery to the collection. The second test shows where the
 * categories come from. Within the interval a cache serves them with no server; once the stored
 * check time is 25 minutes old a request goes out; with the categories' cache cleared but icons
 * still on file they still appear. awaitTypes waits for the four names in order, and width reads a
 * shown bitmap's width, so waits can tell a placeholder from a loaded image.
 */
package com.briveno.calendar.ui.activitys.shopping;

import static com.briveno.calendar.ui.activitys.AppStart.until;
import static com.briveno.calendar.ui.activitys.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import com.briveno.calendar.R;
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.entity.LiPinInfo;
import com.briveno.calendar.ui.activitys.AppStart;
import com.briveno.calendar.ui.activitys.HomeCalendarActivity;
import com.briveno.calendar.ui.activitys.coupon.KfcMdlImageShowActivity;
import com.briveno.calendar.ui.customControl.MyGallery;
import com.briveno.calendar.utils.CommUtil;
import com.briveno.calendar.utils.PreferencesWrapper;
import com.briveno.calendar.utils.cache.FileCacheUtil;
import calendarserver.CalendarServer;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Coupons from the menu: the categories (cached), a category's coupons in a gallery, collecting one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CouponsTest {
    /**
     * The expected category names in grid order; awaitTypes compares position i of the grid with
     * TYPES[i].
     */
    private static final String[] TYPES = { "汉堡快餐", "中式快餐", "咖啡甜品", "披萨西餐" };
    /**
     * Nulled when a test stops the server itself, so stop() skips it.
     */
    private CalendarServer server;

    @Before public void start() throws Exception {
        server = AppStart.startServer();
    }

    @After public void stop() {
        if (server != null) {
            AppStart.stopServer(server);
        }
    }

    @Test public void aCategoryShowsItsCouponsOneOfWhichIsCollectedAndShownInTheCollection() throws Exception {
        HomeCalendarActivity home = AppStart.launchHome();
        // fromMenu presses the quan entry of the home menu and returns the started Intent; the
        // second test reopens the screen from this same Intent several times.
        Intent started = AppStart.fromMenu(home, R.id.menu_quan_ll);
        YouhuiGouActivity types = AppStart.open(YouhuiGouActivity.class, started);
        GridView grid = awaitTypes(types);
        // the server's icons (150 wide) replace the placeholders once all have arrived
        until("the icons", () -> width(grid.getChildAt(3).findViewById(R.id.huigou_icon)) == 150);
        // Position 0 opens the first category, 汉堡快餐.
        grid.performItemClick(grid.getChildAt(0), 0, 0);

        KfcMdlImageShowActivity coupons = AppStart.open(KfcMdlImageShowActivity.class, shadowOf(types).getNextStartedActivity());
        // The coupons arrive later: the wait needs three items in the adapter, a selected view,
        // and that view's image at the 480-pixel width of the downloaded picture, since width
        // returns 0 or another width for a placeholder.
        MyGallery gallery = coupons.findViewById(R.id.kfc_mdl_layout);
        // the first coupon's picture (480 wide) replaces the placeholder
        until("the coupons", () -> gallery.getAdapter().getCount() == 3 && gallery.getSelectedView() != null
                && width(gallery.getSelectedView().findViewById(R.id.id_image_browers)) == 480);

        coupons.findViewById(R.id.id_show_collection).performClick();
        // Before anything is collected, the collection button only toasts and leaves the gallery
        // as it is.
        assertEquals("nothing kept yet", "您还未添加收藏", ShadowToast.getTextOfLatestToast());
        // Selects the second coupon; the idle lets the selection settle before the collect button
        // reads it.
        gallery.setSelection(1);
        AppStart.idle(100);
        coupons.findViewById(R.id.you_hui_collection).performClick();
        // Kind 2 holds the collected coupons, unlike the gifts' kind 1.
        List<LiPinInfo> kept = AllAgendaOp.getInstance(null, coupons).getCollectionLipin(2);
        assertEquals(1, kept.size());
        // The kept coupon is the one selected above, whose picture address ends in coupon_2.png,
        // stored with type 1.
        assertTrue(kept.get(0).picurl.endsWith("/coupon_2.png"));
        assertEquals(1, kept.get(0).type);

        // With one coupon kept, the same button now swaps the gallery to the collection, titled
        // 收藏优惠券, holding that one item.
        coupons.findViewById(R.id.id_show_collection).performClick();
        AppStart.idle(100);
        assertEquals("收藏优惠券", text(coupons, R.id.id_month_day_tv));
        assertEquals(1, gallery.getAdapter().getCount());
    }

    @Test public void categoriesComeFromTheCacheUntilTheIntervalPassesAndShowOnceTheirIconsAreCached() throws Exception {
        HomeCalendarActivity home = AppStart.launchHome();
        Intent started = AppStart.fromMenu(home, R.id.menu_quan_ll);
        awaitTypes(AppStart.open(YouhuiGouActivity.class, started));

        // within the interval the cached categories show, with no request (the server is gone)
        AppStart.stopServer(server);
        server = null;
        // The server is stopped, so the four categories can only come from what the first opening
        // cached.
        GridView cached = AppStart.open(YouhuiGouActivity.class, started).findViewById(R.id.id_youhuiquan_gridview);
        AppStart.idle(100);
        // All four cached categories are shown, in order, the last being 披萨西餐.
        assertEquals(TYPES.length, cached.getChildCount());
        assertEquals(TYPES[3], ((TextView) cached.getChildAt(3).findViewById(R.id.huigou_txt)).getText().toString());

        // after 24 minutes they are asked for again
        server = AppStart.startServer();
        // The server is started again first so the new request has something to answer it; the
        // stored check time is then moved back.
        PreferencesWrapper pw = new PreferencesWrapper(home);
        // 25 minutes before now, one minute past the 24-minute interval: with now = T the stored
        // value is T - 1,500,000 ms.
        long before = System.currentTimeMillis() - 1000 * 60 * 25;
        pw.setLongValueAndCommit("youhuiquan_checktime_", before);
        AppStart.open(YouhuiGouActivity.class, started);
        // A later value than the one written shows the screen recorded a new check, i.e. asked for
        // the categories again.
        assertTrue(pw.getLongValue("youhuiquan_checktime_", 0L) > before);

        // the categories' list evicted, the icons still on file: the answer is shown all the same
        new FileCacheUtil(CommUtil.getStoragePath(home) + "/briveno_calendar/cache", "YOUHUIQUAN", 512).clearCache();
        // The FileCacheUtil above empties the YOUHUIQUAN cache under the app's storage path; this
        // opening must still show all four categories from the server's answer.
        awaitTypes(AppStart.open(YouhuiGouActivity.class, started));
    }

    /** Waits until the grid shows the server's categories. */
    private static GridView awaitTypes(YouhuiGouActivity types) throws Exception {
        // Both tests read this grid id, unlike the gifts screen's huigou_item_grid.
        GridView grid = types.findViewById(R.id.id_youhuiquan_gridview);
        until("the server's categories", () -> {
            // Checking the count first guarantees getChildAt(i) exists for every i below
            // TYPES.length in the loop.
            if (grid.getChildCount() != TYPES.length) {
                return false;
            }
            for (int i = 0; i < TYPES.length; i++) {
                if (!TYPES[i].equals(((TextView) grid.getChildAt(i).findViewById(R.id.huigou_txt)).getText().toString())) {
                    return false;
                }
            }
            // Reached only when every position holds its expected name.
            return true;
        });
        return grid;
    }

    /** The width of the picture an ImageView shows, 0 for none. */
    private static int width(ImageView v) {
        // instanceof is false for a null drawable as well, so an empty ImageView gives 0.
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : 0;
    }
}
