package com.briveno.calendar.start;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import calendarserver.CalendarServer;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: starts the replacement server (stubs/server) and points calendar.server at it, launches
 * the manifest's LAUNCHER activity, follows each activity it starts while the
 * main looper's clock advances, and saves a PNG of each screen. Not a *Test: AppMain runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    static final long MAX_WAIT_MS = Long.getLong("app.maxWaitMs", 5_000);
    static final int MAX_SCREENS = Integer.getInteger("app.maxScreens", 2);

    @Test public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no LAUNCHER activity in the manifest", intent);
        // the replacement server on a loopback port, and the setting that points the app at it
        CalendarServer server = CalendarServer.start(0);
        System.setProperty("calendar.server", server.getUrl());
        System.out.println("server: " + server.getUrl());
        AppHost.bindCloudService();
        AppHost.wifi(); // a device on Wi-Fi: the start fetches the holiday pictures too
        // native graphics are loaded here on the main thread, before an image thread of the app can be the first
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).recycle();
        int n = 0;
        while (intent != null && n < MAX_SCREENS) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            AppHost.top(cls);
            Activity a = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            File png = Screens.save(a, String.format("%02d-%s", ++n, cls.getSimpleName()));
            System.out.println("screen " + n + ": " + cls.getName() + " -> " + png.getPath());
            intent = null;
            for (long waited = 0; waited <= MAX_WAIT_MS && intent == null; waited += 100) {
                intent = shadowOf(a).getNextStartedActivity();
                if (intent == null) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        }
    }
}
