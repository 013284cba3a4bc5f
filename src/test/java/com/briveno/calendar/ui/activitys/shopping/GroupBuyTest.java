/*
 * Opens the group-buy page from the home screen's icon and checks the page's web view under
 * Robolectric. It waits for the loading indicator to go, then expects the shop's home address to
 * have been loaded. A link tapped on the page is loaded in the same view. The back, forward and
 * refresh buttons act on that web view. The server is started and stopped around the test and is
 * never stopped inside it.
 */
package com.briveno.calendar.ui.activitys.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import com.briveno.calendar.R;
import com.briveno.calendar.ui.activitys.AppStart;
import com.briveno.calendar.ui.activitys.HomeCalendarActivity;
import calendarserver.CalendarServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

/** Home's group-buy icon opens the shop's page, with back, forward and refresh. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class GroupBuyTest {
    /**
     * The address the page is expected to load first.
     */
    private static final String HOME = "http://shop.example/wap/touch/home/index.jsp";
    private CalendarServer server;

    @Before public void start() throws Exception {
        server = AppStart.startServer();
    }

    @After public void stop() {
        // No null check is needed: this test never stops or clears the server itself.
        AppStart.stopServer(server);
    }

    @Test public void groupBuyIconOpensTheShopPageWhoseLinksStayInsideAndBackForwardRefreshWork() throws Exception {
        HomeCalendarActivity home = AppStart.launchHome();
        home.findViewById(R.id.group_buy_icon_id).performClick();
        GroupBuyInfoActivity page = AppStart.open(GroupBuyInfoActivity.class, shadowOf(home).getNextStartedActivity());
        WebView web = page.findViewById(R.id.info_webview);
        // The loading view going to GONE marks the end of loading; the web view must then be
        // visible.
        AppStart.until("the page loaded", () -> page.findViewById(R.id.info_loading).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, web.getVisibility());
        ShadowWebView shown = shadowOf(web);
        assertEquals(HOME, shown.getLastLoadedUrl());

        // a link tapped on the page opens in the same view; the history is the device web view's part
        shown.pushEntryToHistory(HOME);
        // A second page on the same site, used as the link the page's client is asked about.
        String deal = "http://shop.example/wap/touch/deal/1.jsp";
        // true means the page's WebViewClient took over the link, and the next assertion shows it
        // loaded it in this same view.
        assertTrue(shown.getWebViewClient().shouldOverrideUrlLoading(web, deal));
        assertEquals(deal, shown.getLastLoadedUrl());
        // The shadow keeps no history of its own, so both pages are pushed to give back and
        // forward somewhere to go.
        shown.pushEntryToHistory(deal);
        page.findViewById(R.id.webview_back).performClick();
        // Back moves from the deal page to the home page in the pushed history.
        assertEquals(HOME, web.getUrl());
        page.findViewById(R.id.webview_next).performClick();
        assertEquals(deal, web.getUrl());
        page.findViewById(R.id.webview_refresh).performClick();
        // Refresh calls reload exactly once.
        assertEquals(1, shown.getReloadInvocations());
    }
}
