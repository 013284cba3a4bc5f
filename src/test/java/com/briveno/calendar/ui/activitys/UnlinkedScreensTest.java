/*
 * Opens, by explicit intent, screens that no screen of the app starts, and checks what they store
 * and show. The plugin test flips both plugin switches and checks their preferences,
 * CMPluginManager's static flags and the home screen's plugin button after home comes back. The
 * grade test drives CalendarGradeActivity.checkGradePannel through a counter kept in preferences
 * under __grade_score_count_. answerPrompt makes the four silent calls and the fifth that opens
 * the prompt. The gallery test hands PrivilegeViewActivity a list of drawable ids.
 */
package com.briveno.calendar.ui.activitys;

import static com.briveno.calendar.ui.activitys.AppStart.launchHome;
import static com.briveno.calendar.ui.activitys.MenuTest.assertOpens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import com.briveno.calendar.R;
import com.briveno.calendar.plugin.CMPluginManager;
import com.briveno.calendar.start.AppHost;
import com.briveno.calendar.utils.PreferencesWrapper;
import calendarserver.CalendarServer;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Screens in the build that nothing in the app starts, started by intent (E §1 J13-J15). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class UnlinkedScreensTest {
    private CalendarServer server;

    @Before public void start() throws Exception {
        server = AppStart.startServer();
    }

    @After public void stop() {
        AppStart.stopServer(server);
    }

    @Test public void pluginSwitchesAreKeptAndHomesPluginButtonFollows() {
        HomeCalendarActivity home = launchHome();
        View pluginButton = home.findViewById(R.id.mdl_buy_icon_id);
        // Both plugins start enabled, and home shows its plugin button.
        assertEquals(View.VISIBLE, pluginButton.getVisibility());
        CalendarChaJianActivity plugins = AppStart.open(CalendarChaJianActivity.class, new Intent(home, CalendarChaJianActivity.class));
        assertEquals(R.drawable.chajian_on, background(plugins, R.id.chajian_jz_on_off));
        assertEquals(R.drawable.chajian_on, background(plugins, R.id.chajian_kc_on_off));

        plugins.findViewById(R.id.chajian_jz_on_off).performClick();
        plugins.findViewById(R.id.chajian_kc_on_off).performClick();
        assertEquals(R.drawable.chajian_off, background(plugins, R.id.chajian_jz_on_off));
        PreferencesWrapper prefs = new PreferencesWrapper(plugins);
        // With true as the default, this passes only if both keys were actually written as false.
        assertFalse(prefs.getBooleanValue(CMPluginManager.PLUGIN_MONEY, true) || prefs.getBooleanValue(CMPluginManager.PLUGIN_SYLL, true));
        assertFalse(CMPluginManager.JiZhangEnabled || CMPluginManager.KeChengEnabled);
        plugins.finish();
        // The button changes only once home comes back to the front, where it is hidden while both
        // plugins are off.
        AppStart.comeBack(home);
        assertEquals(View.GONE, pluginButton.getVisibility());

        plugins = AppStart.open(CalendarChaJianActivity.class, new Intent(home, CalendarChaJianActivity.class));
        assertEquals(R.drawable.chajian_off, background(plugins, R.id.chajian_kc_on_off));
        // Turning only the first switch back on is enough to show the button again.
        plugins.findViewById(R.id.chajian_jz_on_off).performClick();
        assertTrue(CMPluginManager.JiZhangEnabled);
        AppStart.comeBack(home);
        assertEquals(View.VISIBLE, pluginButton.getVisibility());
    }

    @Test public void gradePromptComesEveryFifthCallUntilGoneAndAnswersSetTheCount() {
        HomeCalendarActivity home = launchHome();
        // No market app is reported as installed, so the go answer has nothing to open.
        AppHost.installedApps(false);
        PreferencesWrapper prefs = new PreferencesWrapper(home);
        answerPrompt(home, R.id.id_grade_lateron);
        // Answering later sets the counter to 5, and the next answerPrompt again takes five calls
        // to bring up the prompt.
        assertEquals(5, prefs.getIntValue("__grade_score_count_", 0));
        answerPrompt(home, R.id.id_grade_go);
        // Without a market, go only shows this toast.
        assertEquals("请安装电子市场后，进入评分", ShadowToast.getTextOfLatestToast());
        assertEquals("no market app: asked again later", 5, prefs.getIntValue("__grade_score_count_", 0));
        answerPrompt(home, R.id.id_grade_leave);
        // Leave sets -1, after which ten further calls start nothing and the counter stays at -1.
        assertEquals(-1, prefs.getIntValue("__grade_score_count_", 0));
        for (int i = 0; i < 10; i++) {
            CalendarGradeActivity.checkGradePannel(home);
        }
        assertNull("never asked again", shadowOf(home).getNextStartedActivity());
        assertEquals(-1, prefs.getIntValue("__grade_score_count_", 0));

        AppHost.installedApps(true);
        // With a market present, the prompt is opened directly. Go starts the market page for the
        // app's own package, leaves -1 in place and finishes the prompt.
        CalendarGradeActivity grade = AppStart.open(CalendarGradeActivity.class, new Intent(home, CalendarGradeActivity.class));
        grade.findViewById(R.id.id_grade_go).performClick();
        Intent market = shadowOf(grade).getNextStartedActivity();
        assertEquals("market://details?id=com.briveno.calendar", market.getDataString());
        assertEquals(-1, prefs.getIntValue("__grade_score_count_", 0));
        assertTrue(grade.isFinishing());
    }

    /** Four calls ask nothing, the fifth opens the prompt, whose button is tapped. */
    private static void answerPrompt(HomeCalendarActivity home, int button) {
        // None of the first four calls starts anything; the prompt comes on the fifth.
        for (int i = 0; i < 4; i++) {
            CalendarGradeActivity.checkGradePannel(home);
            assertNull(shadowOf(home).getNextStartedActivity());
        }
        CalendarGradeActivity.checkGradePannel(home);
        Intent asked = shadowOf(home).getNextStartedActivity();
        assertOpens(CalendarGradeActivity.class, asked);
        // The default of -2 makes sure the 0 read here was stored rather than missing.
        assertEquals(0, new PreferencesWrapper(home).getIntValue("__grade_score_count_", -2));
        CalendarGradeActivity grade = AppStart.open(CalendarGradeActivity.class, asked);
        grade.findViewById(button).performClick();
        // Each answer tapped here finishes the prompt.
        assertTrue(grade.isFinishing());
    }

    @Test public void privilegeGalleryShowsTheImagesItIsGiven() {
        HomeCalendarActivity home = launchHome();
        // An ArrayList of three drawable ids, passed as the privilege extra, so the putExtra
        // overload taking a Serializable is used.
        ArrayList<Integer> images = new ArrayList<Integer>(Arrays.asList(R.drawable.share_image, R.drawable.icon, R.drawable.box1));
        PrivilegeViewActivity view = AppStart.open(PrivilegeViewActivity.class,
                new Intent(home, PrivilegeViewActivity.class).putExtra("privilege", images));
        Gallery gallery = view.findViewById(R.id.privileges);
        assertEquals(3, gallery.getCount());
        for (int i = 0; i < 3; i++) {
            // Each selection is followed by an idle so the gallery lays out the selected view
            // before its drawable's source id is compared.
            gallery.setSelection(i);
            AppStart.idle(0);
            ImageView shown = (ImageView) gallery.getSelectedView();
            assertEquals((int) images.get(i), shadowOf(shown.getDrawable()).getCreatedFromResId());
        }
    }

    private static int background(android.app.Activity a, int id) {
        // The resource id that the view's background drawable was created from, as recorded by
        // Robolectric's shadow.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }
}
