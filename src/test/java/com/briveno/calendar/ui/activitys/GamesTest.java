/*
 * Robolectric tests that walk from the home screen through the menu to the game list. Each test
 * runs against a local calendar server that is started before it and stopped after it.
 * gamesFromMenu replays the menu path and returns the intent the menu fires, so each test can
 * launch the list in its own way. One test checks the list the server returns, including its
 * names, descriptions and icon. It then taps a game played inside the app and a game opened by its
 * address. The other test cuts the network and expects the list to close during creation and show
 * a toast.
 */
package com.briveno.calendar.ui.activitys;

import static com.briveno.calendar.ui.activitys.AppStart.launchHome;
import static com.briveno.calendar.ui.activitys.MenuTest.assertOpens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.briveno.calendar.R;
import com.briveno.calendar.protocol.ResponseString;
import com.briveno.calendar.ui.activitys.games.GameInfoActivity;
import com.briveno.calendar.ui.activitys.games.GameListActivity;
import com.briveno.calendar.ui.activitys.gifts.CalendarLiPinListActivity;
import com.briveno.calendar.ui.activitys.greetingcards.CalendarNewYearCardStepOneActivity;
import calendarserver.CalendarServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The games from the menu: the server's list, a game played in the app or opened by its address (D §1 G1). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class GamesTest {
    /**
     * Started fresh in start and stopped in stop, so each test gets its own server; its base URL
     * is what the expected game addresses are built from.
     */
    private CalendarServer server;

    @Before public void start() throws Exception {
        server = AppStart.startServer();
    }

    @After public void stop() {
        AppStart.stopServer(server);
    }

    @Test public void menuGamesListsTheServersGamesAndOpensThem() {
        GameListActivity games = AppStart.open(GameListActivity.class, gamesFromMenu());
        ListView list = games.findViewById(R.id.games_list);
        // The rows arrive later than the screen, so counting at once could see none; the wait ends
        // as soon as the adapter holds any row.
        AppStart.until("the server's games", () -> list.getAdapter().getCount() > 0);
        assertEquals(6, list.getAdapter().getCount());
        // Give the list time to lay out its rows before reading child views with getChildAt.
        AppStart.idle(100);
        View first = list.getChildAt(0);
        assertEquals("消除方块", ((TextView) first.findViewById(R.id.game_name)).getText().toString());
        // Row 3 is built straight from the adapter rather than taken from the attached children,
        // so the check does not depend on which rows are on screen; its description is expected
        // cut to 53 characters ending in "...".
        String sudoku = ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.game_desc)).getText().toString();
        assertEquals(53, sudoku.length());
        assertTrue(sudoku.endsWith("..."));
        ImageView icon = first.findViewById(R.id.game_icon);
        // The icon is replaced after the row is first shown, so the wait ends only once a bitmap
        // 96 pixels wide is in place.
        AppStart.until("the icon", () -> icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 96);
        assertEquals("the server's 96x96 icon", 96, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

        // type 0 plays in the app, and its box leads to the gifts or the greeting cards
        list.performItemClick(first, 0, 0);
        // getNextStartedActivity removes the intent it returns, so each click's intent is read
        // once, right after the click.
        Intent play = shadowOf(games).getNextStartedActivity();
        assertOpens(GameInfoActivity.class, play);
        GameInfoActivity info = AppStart.open(GameInfoActivity.class, play);
        assertEquals("消除方块", AppStart.text(info, R.id.text_top));
        WebView page = info.findViewById(R.id.game_play);
        // The in-app game loads a page from the test server's web/game path.
        assertEquals(server.getUrl() + "/web/game/match", shadowOf(page).getLastLoadedUrl());
        // The test does not fix which ad is shown, so it reads whether the gifts ad is visible and
        // expects the box click to lead to the matching screen.
        boolean gifts = info.findViewById(R.id.game_adsense_1).getVisibility() == View.VISIBLE;
        info.findViewById(R.id.game_adsense_box).performClick();
        Intent boxed = shadowOf(info).getNextStartedActivity();
        assertOpens(gifts ? CalendarLiPinListActivity.class : CalendarNewYearCardStepOneActivity.class, boxed);
        if (gifts) {
            // The gifts screen is expected to get 31 under "data"; the 0 default only appears if
            // the extra is missing, which fails the check.
            assertEquals(31, boxed.getIntExtra("data", 0));
        }
        // Clicking the box also hides it.
        assertEquals(View.GONE, info.findViewById(R.id.game_adsense_box).getVisibility());

        // another type opens its address
        list.performItemClick(list.getChildAt(4), 4, 4);
        // Games of other types leave the app through an ACTION_VIEW intent whose data is the
        // game's address.
        Intent view = shadowOf(games).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.getUrl() + "/web/game/chess", view.getDataString());
        // The adapter item at the tapped position is the server's record, which confirms that the
        // row tapped is the one with this name.
        assertEquals("象棋", ((ResponseString.ResGameInfo) list.getAdapter().getItem(4)).name);
    }

    @Test public void offlineTheGamesCloseAtOnce() {
        Intent intent = gamesFromMenu();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow ConnectivityManager reports no connection, so
        // the activity finds itself offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // an activity that finishes in onCreate goes straight to onDestroy, as on a device
        ActivityController<GameListActivity> games = Robolectric.buildActivity(GameListActivity.class, intent).create();
        // create() is enough here: the activity must already be finishing, and must already have
        // shown the no-network toast, before it is ever resumed.
        assertTrue(games.get().isFinishing());
        assertEquals("未发现可用网络！", ShadowToast.getTextOfLatestToast());
        // Destroying it completes the lifecycle instead of leaving a half-built activity behind.
        games.destroy();
    }

    /**
     * Home starts the menu for a result from the top icon; the games entry's intent is returned
     * without being started, so callers choose how to launch the list.
     */
    private static Intent gamesFromMenu() {
        HomeCalendarActivity home = launchHome();
        home.findViewById(R.id.money_txt_icon_id).performClick();
        MenuActivity menu = AppStart.open(MenuActivity.class, shadowOf(home).getNextStartedActivityForResult().intent);
        menu.findViewById(R.id.menu_game_ll).performClick();
        Intent games = shadowOf(menu).getNextStartedActivity();
        assertNotNull(games);
        return games;
    }
}
