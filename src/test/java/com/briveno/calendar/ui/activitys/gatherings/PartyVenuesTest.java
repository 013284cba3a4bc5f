package com.briveno.calendar.ui.activitys.gatherings;

import static com.briveno.calendar.ui.activitys.AppStart.await;
import static com.briveno.calendar.ui.activitys.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.briveno.calendar.R;
import com.briveno.calendar.ui.activitys.AppStart;
import com.briveno.calendar.ui.activitys.HomeCalendarActivity;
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

/** Party venues from the menu: the located place, its shops by category or keyword, more on scrolling, relocation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PartyVenuesTest {
    private CalendarServer server;

    @Before public void start() throws Exception {
        server = AppStart.startServer();
        locate("22.511585", "113.936432", "南山区", "文心五路");
    }

    @After public void stop() {
        AppStart.stopServer(server);
        for (String k : new String[] { "lat", "lng", "district", "street" }) {
            System.clearProperty("calendar.location." + k);
        }
    }

    @Test public void theFixNamesThePlaceAndItsShopsShowByCategoryKeywordAndPageAndAfterRelocation() throws Exception {
        HomeCalendarActivity home = AppStart.launchHome();
        CalendarJuhuiActivity venues = AppStart.open(CalendarJuhuiActivity.class, AppStart.fromMenu(home, R.id.menu_shopcard_ll));
        ListView list = venues.findViewById(R.id.bussnis_list_view);
        // 22 food shops within 5 km, best rated first, 20 a page; those with deals lead the page
        List<String> food = awaitShops(list, 20);
        assertEquals("南山区文心五路", text(venues, R.id.weizhi_value));
        assertEquals(Arrays.asList("粤香楼(海岸城店)", "老码头火锅(后海店)"), food.subList(0, 2));
        assertEquals("顺德私房菜(蛇口店)", food.get(9)); // the best rated without a deal

        // scrolled to the end, the footer loads the last 2, then goes
        list.smoothScrollToPosition(list.getCount() - 1);
        AppStart.frames(venues, 1500);
        List<String> all = awaitShops(list, 22);
        assertEquals(0, list.getFooterViewsCount());
        assertTrue(all.contains("兰州拉面(南山店)"));

        venues.findViewById(R.id.patcy_ktv).performClick();
        assertEquals(Arrays.asList("星光KTV(南山店)", "麦霸量贩KTV(科技园店)", "欢唱KTV(南头店)"), awaitShops(list, 3));

        ((EditText) venues.findViewById(R.id.key_values)).setText("火锅");
        venues.findViewById(R.id.keyword_seach_btn).performClick();
        assertEquals(Arrays.asList("老码头火锅(后海店)", "潮汕牛肉火锅(南山店)"), awaitShops(list, 2));

        // relocated, the chosen category (KTV) is searched there: none; its food then
        locate("39.899", "116.397", "东城区", "前门大街");
        venues.findViewById(R.id.dingwei).performClick();
        await(() -> venues.findViewById(R.id.nothing_layout).getVisibility() == View.VISIBLE ? true : null);
        assertEquals("东城区前门大街", text(venues, R.id.weizhi_value));
        venues.findViewById(R.id.patcy_meishi).performClick();
        assertEquals(Arrays.asList("胡同火锅(鼓楼店)", "老北京炸酱面(前门店)"), awaitShops(list, 2));
    }

    private static void locate(String lat, String lng, String district, String street) {
        System.setProperty("calendar.location.lat", lat);
        System.setProperty("calendar.location.lng", lng);
        System.setProperty("calendar.location.district", district);
        System.setProperty("calendar.location.street", street);
    }

    /** Waits until the list shows n shops; their titles. */
    static List<String> awaitShops(ListView list, int n) throws Exception {
        return await(() -> {
            if (list.getVisibility() != View.VISIBLE || list.getAdapter().getCount() - list.getFooterViewsCount() != n) {
                return null;
            }
            List<String> titles = new ArrayList<String>();
            for (int i = 0; i < n; i++) {
                titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title_values)).getText().toString());
            }
            return titles;
        });
    }
}
