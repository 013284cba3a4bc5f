/*
 * Checks the skin screen reached through left menu row 1, and shaking on home. The first test
 * checks the sixteen grid cells' oval colours and the check mark, taps skin 7, and reads the new
 * colour from the skin screen's bar and home's bars. The second sends two accelerometer readings
 * to home's listener. It then checks that a skin is picked, the shake sound plays, listening
 * pauses and resumes, and the player is released on destroy. assertBars, colour and ovalColour
 * compare background or drawn colours with SimpleSkin's values.
 */
package com.briveno.calendar.ui.activitys;

import static com.briveno.calendar.ui.activitys.AppStart.idle;
import static com.briveno.calendar.ui.activitys.AppStart.launchHome;
import static com.briveno.calendar.ui.activitys.MenuTest.assertOpens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.GridView;
import com.briveno.calendar.R;
import com.briveno.calendar.start.AppHost;
import com.briveno.calendar.ui.activitys.settings.CalendarSkinActivity;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.utils.PreferencesWrapper;
import calendarserver.CalendarServer;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensorManager;

/** Left menu "skin" (E §1): sixteen colours, a tap recolours every open screen; a shake on home picks one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SkinTest {
    private CalendarServer server;

    @Before public void start() throws Exception {
        server = AppStart.startServer();
    }

    @After public void stop() {
        AppStart.stopServer(server);
    }

    @Test public void skinScreenShowsSixteenColoursAndATapRecoloursTheOpenScreens() {
        HomeCalendarActivity home = launchHome();
        // Skin 13 is the one home shows before any choice.
        assertBars(home, 13);
        Intent started = AppStart.leftMenuRow(home, 1);
        assertOpens(CalendarSkinActivity.class, started);
        CalendarSkinActivity skins = AppStart.open(CalendarSkinActivity.class, started);
        GridView grid = skins.findViewById(R.id.id_skin_gridview);
        assertEquals(16, grid.getAdapter().getCount());
        for (int i = 0; i < 16; i++) {
            // Builds each cell from the adapter rather than the grid's children, so all sixteen
            // are checked whether or not they are laid out.
            View cell = grid.getAdapter().getView(i, null, grid);
            assertEquals(SimpleSkin.getResIdOrValue(i, SimpleSkin.COL_BOTTOM), ovalColour(cell.findViewById(R.id.skin_item_view)));
            // Only the cell of the current skin shows the check mark.
            assertEquals(i == 13 ? View.VISIBLE : View.GONE, cell.findViewById(R.id.skin_check).getVisibility());
        }

        grid.performItemClick(grid.getChildAt(7), 7, 7);
        idle(0);
        // Defaults to the old skin 13, so a tap that saves nothing fails.
        assertEquals(7, new PreferencesWrapper(skins).getIntValue("skin", 13));
        assertEquals(View.VISIBLE, grid.getAdapter().getView(7, null, grid).findViewById(R.id.skin_check).getVisibility());
        assertEquals(SimpleSkin.getResIdOrValue(7, SimpleSkin.COL_TOP), colour(skins.findViewById(R.id.id_top_bar)));
        // Home, still open beneath, is recoloured without being recreated.
        assertBars(home, 7);
    }

    @Test public void shakingThePhoneOnHomePicksASkinWithASound() throws InterruptedException {
        AppHost.accelerometer();
        // The last player in this list is read as the shake sound.
        List<MediaPlayer> players = AppHost.playableMedia();
        HomeCalendarActivity home = launchHome();
        SensorManager sm = (SensorManager) home.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(sm);
        Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        assertTrue("home listens to the accelerometer", sensors.getListeners().size() > 0);

        // Two readings with opposite x and y, far above gravity and more than 100 ms apart, make
        // one shake.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] { -40, -30, 9.8f }).build());
        Thread.sleep(120); // the detector reads the wall clock: readings at least 100 ms apart
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] { 40, 30, 9.8f }).build());
        // -1 as the default fails the range check if nothing was saved.
        int skin = new PreferencesWrapper(home).getIntValue("skin", -1);
        assertTrue("a skin is picked: " + skin, skin >= 0 && skin < 16);
        assertBars(home, skin);
        assertTrue("the shake sound plays", players.get(players.size() - 1).isPlaying());
        // Right after the shake home has no listener; after idling 2000 it has exactly one again.
        assertEquals("the detector pauses after a shake", 0, sensors.getListeners().size());
        idle(2000);
        assertEquals(1, sensors.getListeners().size());

        home.onDestroy(); // as the system does when home goes away
        assertEquals("the shake sound is released", ShadowMediaPlayer.State.END,
                shadowOf(players.get(players.size() - 1)).getState());
    }

    private static void assertBars(HomeCalendarActivity home, int skin) {
        assertEquals(SimpleSkin.getResIdOrValue(skin, SimpleSkin.COL_TOP), colour(home.findViewById(R.id.id_top_bar)));
        assertEquals(SimpleSkin.getResIdOrValue(skin, SimpleSkin.COL_BOTTOM), colour(home.findViewById(R.id.id_handler)));
        assertEquals(SimpleSkin.getResIdOrValue(skin, SimpleSkin.COL_SLIDERBOX), colour(home.findViewById(R.id.sliding_title_ll)));
    }

    private static int colour(View bar) {
        // The bar must have a ColorDrawable background; any other drawable throws
        // ClassCastException and fails the test.
        return ((ColorDrawable) bar.getBackground()).getColor();
    }

    private static int ovalColour(View v) {
        // Lays the view out at 40 by 40 so it has a size, draws it on a bitmap of that size, and
        // returns the paint colour of the first oval drawn.
        v.layout(0, 0, 40, 40);
        Canvas canvas = new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        v.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        return drawn.getDrawnOval(0).paint.getColor();
    }
}
