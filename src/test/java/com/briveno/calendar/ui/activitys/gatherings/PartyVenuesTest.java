/*
 * Walks the party-venue screen, CalendarJuhuiActivity, and a shop's pages against a CalendarServer
 * started for each test. The device's position comes from the calendar.location.* system
 * properties: start sets one fix, locate moves it mid-test, and stop clears all four. awaitShops
 * polls until the list holds the expected number of shops, not counting its footer, and returns
 * their titles. dragDown makes the slow drag that the list answers by loading its next page.
 */
package com.briveno.calendar.ui.activitys.gatherings;

import static com.briveno.calendar.ui.activitys.AppStart.until;
import static com.briveno.calendar.ui.activitys.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.briveno.calendar.R;
import com.briveno.calendar.entity.Deal;
import com.briveno.calendar.ui.activitys.AppStart;
import com.briveno.calendar.ui.activitys.HomeCalendarActivity;
import com.briveno.calendar.ui.activitys.shopping.CalendarShopInfoMapActivity;
import calendarserver.CalendarServer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Party venues from the menu: the located place, its shops by category or keyword, more on scrolling, relocation; a shop's page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PartyVenuesTest {
    private CalendarServer server;

    @Before public void start() throws Exception {
        server = AppStart.startServer();
        // Each test begins at the same fix; the screen joins its district and street into the
        // place name.
        locate("22.511585", "113.936432", "南山区", "文心五路");
    }

    @After public void stop() {
        AppStart.stopServer(server);
        // Cleared so that no later test inherits a fix.
        for (String k : new String[] { "lat", "lng", "district", "street" }) {
            System.clearProperty("calendar.location." + k);
        }
    }

    @Test public void theFixNamesThePlaceAndItsShopsShowByCategoryKeywordAndPageAndAfterRelocation() throws Exception {
        HomeCalendarActivity home = AppStart.launchHome();
        // Entered from the menu's venue entry; the other test enters from the birthday list.
        CalendarJuhuiActivity venues = AppStart.open(CalendarJuhuiActivity.class, AppStart.fromMenu(home, R.id.menu_shopcard_ll));
        ListView list = venues.findViewById(R.id.bussnis_list_view);
        // 22 food shops within 5 km, best rated first, 20 a page; those with deals lead the page
        List<String> food = awaitShops(list, 20);
        // District and street are joined with nothing between them.
        assertEquals("南山区文心五路", text(venues, R.id.weizhi_value));
        assertEquals(Arrays.asList("粤香楼(海岸城店)", "老码头火锅(后海店)"), food.subList(0, 2));
        assertEquals("顺德私房菜(蛇口店)", food.get(9)); // the best rated without a deal

        // at the end of the list the user drags it a little and lets go: the footer loads the last 2, then goes
        list.setSelectionFromTop(19, 0);
        AppStart.idle(100);
        dragDown(venues, list, 30);
        // The footer count reaching 0 marks that the last page is in, giving 20 plus 2 shops.
        until("the next page", () -> list.getFooterViewsCount() == 0);
        List<String> all = awaitShops(list, 22);
        assertTrue(all.contains("兰州拉面(南山店)"));

        // A category button replaces the list with that category's shops.
        venues.findViewById(R.id.patcy_ktv).performClick();
        assertEquals(Arrays.asList("星光KTV(南山店)", "麦霸量贩KTV(科技园店)", "欢唱KTV(南头店)"), awaitShops(list, 3));

        ((EditText) venues.findViewById(R.id.key_values)).setText("火锅");
        // A keyword search replaces the category result with matching shops around the current
        // fix.
        venues.findViewById(R.id.keyword_seach_btn).performClick();
        assertEquals(Arrays.asList("老码头火锅(后海店)", "潮汕牛肉火锅(南山店)"), awaitShops(list, 2));

        // relocated, the chosen category (KTV) is searched there: none; its food then
        locate("39.899", "116.397", "东城区", "前门大街");
        // Relocating reruns the chosen category at the new fix. With no KTV there, nothing_layout
        // is shown, which awaitShops could not wait for, since it needs the list visible.
        venues.findViewById(R.id.dingwei).performClick();
        until("no shop", () -> venues.findViewById(R.id.nothing_layout).getVisibility() == View.VISIBLE);
        assertEquals("东城区前门大街", text(venues, R.id.weizhi_value));
        venues.findViewById(R.id.patcy_meishi).performClick();
        assertEquals(Arrays.asList("胡同火锅(鼓楼店)", "老北京炸酱面(前门店)"), awaitShops(list, 2));
    }

    @Test public void aShopShowsItsDetailsDealAndLatestReviewAndOpensItsMapDialerCouponAndReviews() throws Exception {
        // from the birthday list's party button
        HomeCalendarActivity home = AppStart.launchHome();
        CalendarJuhuiActivity venues = AppStart.open(CalendarJuhuiActivity.class, AppStart.fromBirthdays(home, R.id.jucan));
        ListView list = venues.findViewById(R.id.bussnis_list_view);
        // The first page holds 20 shops, so adapter position 20 is the footer.
        awaitShops(list, 20);
        // the "loading more" footer is no shop: a tap on it opens nothing
        list.setSelectionFromTop(19, 0);
        AppStart.idle(100);
        // The footer's child index is its adapter position minus the first visible position, and
        // it is tapped at its centre.
        AppStart.tap(venues, list.getChildAt(20 - list.getFirstVisiblePosition()), 0.5f, 0.5f);
        AppStart.idle(300);
        assertNull(shadowOf(venues).getNextStartedActivity());

        list.setSelection(0);
        AppStart.idle(100);
        AppStart.tap(venues, list.getChildAt(0), 0.5f, 0.5f);
        AppStart.idle(300);
        // The first row, a shop with a deal, opens its detail page.
        CalendarJuhuiShopInfoActivity1 shop = AppStart.open(CalendarJuhuiShopInfoActivity1.class, shadowOf(venues).getNextStartedActivity());
        assertEquals("粤香楼(海岸城店)", text(shop, R.id.shop_name));
        assertEquals("￥ 98.0", text(shop, R.id.shop_info_c_right));
        assertEquals("8.6", text(shop, R.id.shop_info_kouwei_value));
        assertEquals("文心五路34号", text(shop, R.id.shop_addr));
        assertEquals("凭券满200减30", text(shop, R.id.shop_youhuijuan));
        ListView deals = shop.findViewById(R.id.shop_deal_list_view);
        View deal = deals.getAdapter().getView(0, null, deals);
        assertEquals("粤香楼", ((TextView) deal.findViewById(R.id.tuan_name)).getText().toString());
        assertEquals("￥168", ((TextView) deal.findViewById(R.id.price)).getText().toString());
        // a deal whose description names a value in 元 before its price
        ((Deal) deals.getAdapter().getItem(0)).setDeals_description("粤香楼!价值238元四人套餐，仅售168元");
        // The shown price is still ￥168, not the 238 named earlier in the description.
        assertEquals("￥168", ((TextView) deals.getAdapter().getView(0, null, deals).findViewById(R.id.price)).getText().toString());
        // The review arrives after the page, so its layout is awaited before it is read.
        until("the review", () -> shop.findViewById(R.id.pinglun_content_layout).getVisibility() == View.VISIBLE);
        assertEquals("吃货小王", text(shop, R.id.nick_name)); // the newer of its 2 reviews
        assertEquals("2014-03-02 19:40:00", text(shop, R.id.time));

        shop.findViewById(R.id.shop_addr_layout).performClick();
        CalendarShopInfoMapActivity map = AppStart.open(CalendarShopInfoMapActivity.class, shadowOf(shop).getNextStartedActivity());
        assertEquals("粤香楼(海岸城店)", text(map, R.id.text_top));
        // The map centres on the shop's own point, not the user's fix of 22.511585, 113.936432.
        // The E6 integers are divided by 1E6 and compared within 1E-5.
        GeoPoint center = ((MapView) map.findViewById(R.id.bmapsView)).getMapCenter();
        assertEquals(22.515585, center.getLatitudeE6() / 1E6, 1E-5);
        assertEquals(113.938432, center.getLongitudeE6() / 1E6, 1E-5);

        shop.findViewById(R.id.shop_telephone_layout).performClick();
        Intent dial = shadowOf(shop).getNextStartedActivity();
        // The phone number opens the dialer rather than placing a call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:075500000001", dial.getDataString());

        shop.findViewById(R.id.shop_youhuijuan_layout).performClick();
        // The coupon and review pages are served by the local server, so their URLs are built from
        // its address.
        assertEquals(server.getUrl() + "/web/coupon/10011", shadowOf(shop).getNextStartedActivity().getDataString());

        shop.findViewById(R.id.pinglun_content_layout).performClick();
        CalendarJuhuiShopInfoActivity reviews = AppStart.open(CalendarJuhuiShopInfoActivity.class, shadowOf(shop).getNextStartedActivity());
        assertEquals(server.getUrl() + "/web/shop/1001/reviews", shadowOf((WebView) reviews.findViewById(R.id.shop_info)).getLastLoadedUrl());
    }

    /** A slow drag of a finger down the view by dy pixels (too slow to fling), then released. */
    private static void dragDown(Activity a, View v, int dy) {
        // The view's centre in window coordinates, where the drag starts.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // All events share the down time t. The finger moves half the distance by 500 ms and the
        // rest by 1000 ms, then lifts where it stopped; for the test's 30 pixels that is 30 pixels
        // a second.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y + dy / 2f, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y + dy, 0));
        // The idle lets the list act on the release, which is what brings the next page in the
        // test.
        AppStart.idle(100);
    }

    private static void locate(String lat, String lng, String district, String street) {
        System.setProperty("calendar.location.lat", lat);
        System.setProperty("calendar.location.lng", lng);
        System.setProperty("calendar.location.district", district);
        System.setProperty("calendar.location.street", street);
    }

    /** Waits until the list shows n shops; their titles. */
    static List<String> awaitShops(ListView list, int n) {
        // Counts adapter items minus footers so the loading footer never counts as a shop. The
        // list must also be visible, which is not the case while nothing_layout shows.
        until(n + " shops", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() - list.getFooterViewsCount() == n);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            // Each row is built fresh from the adapter, so titles are read even for shops outside
            // the visible part of the list.
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title_values)).getText().toString());
        }
        return titles;
    }
}
