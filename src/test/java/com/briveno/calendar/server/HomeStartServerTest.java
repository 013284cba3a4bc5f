/*
 * Robolectric tests of what the home screen's start fetches from a local CalendarServer. Each test
 * gets its own server in setUp, which also points the app at it through the "calendar.server"
 * system property and sets up a bound CloudService and a Wi-Fi network through AppHost. Screens
 * are built through open, which makes the class the top of the task and then drains the main
 * looper. The app's HTTP work runs on worker threads, so every check that depends on a server
 * answer polls through await. tearDown clears the property and stops the server.
 */
package com.briveno.calendar.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import calendarserver.CalendarServer;

import com.briveno.calendar.R;
import com.briveno.calendar.entity.App;
import com.briveno.calendar.start.AppHost;
import com.briveno.calendar.ui.activitys.AppDetailActivity;
import com.briveno.calendar.ui.activitys.AppListActivity;
import com.briveno.calendar.ui.activitys.FirstLoadActivity;
import com.briveno.calendar.ui.activitys.HomeCalendarActivity;
import com.briveno.calendar.utils.PreferencesWrapper;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * What the home screen's start fetches from the replacement server besides the holidays: the welcome
 * pictures the next splash shows, the e-business address, and (the ad server answering "closed") the
 * recommended apps behind the home icon.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeStartServerTest {

	private CalendarServer mServer;
	private Application mApp;

	@Before
	public void setUp() throws Exception {
		mServer = CalendarServer.start(0);
		// The address is set before any screen is built, so the requests the screens make go to
		// this test's server.
		System.setProperty("calendar.server", mServer.getUrl());
		mApp = RuntimeEnvironment.getApplication();
		AppHost.bindCloudService();
		AppHost.wifi();
		// as on a device, a picture file that is not there decodes to null
		ShadowBitmapFactory.setAllowInvalidImageData(false);
	}

	@After
	public void tearDown() {
		System.clearProperty("calendar.server");
		mServer.stop();
	}

	@Test
	public void welcomePictureOfTodayIsFetchedAndShownByTheNextSplash() throws Exception {
		open(HomeCalendarActivity.class, null);
		// of the server's three pictures (past, today's, later) only today's is fetched, though the list starts with the past one
		final File dir = new File(mApp.getCacheDir(), "briveno_calendar/welcome_image");
		// The condition answers null until the directory holds exactly one file whose name ends in
		// "_img.done", so the poll keeps running while nothing has been written yet.
		File done = await(new Callable<File>() {
			public File call() {
				File[] files = dir.listFiles();
				return files != null && files.length == 1 && files[0].getName().endsWith("_img.done") ? files[0] : null;
			}
		});
		// The pause and extra idle give a second download time to land, so a wrongly fetched past
		// or later picture would make the count below 2 instead of 1.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, dir.listFiles().length);
		assertTrue(done.length() > 0);

		// The splash is built only after the picture is on disk, so its background must come from
		// that file and be a live 480 by 800 bitmap.
		Activity splash = open(FirstLoadActivity.class, null);
		Drawable bg = splash.findViewById(R.id.main_first_layout).getBackground();
		assertTrue("not a picture: " + bg, bg instanceof BitmapDrawable);
		Bitmap picture = ((BitmapDrawable) bg).getBitmap();
		assertFalse("the splash shows a recycled bitmap", picture.isRecycled());
		assertEquals(480, picture.getWidth());
		assertEquals(800, picture.getHeight());
	}

	@Test
	public void eBusinessAddressIsKeptInItsPreference() throws Exception {
		open(HomeCalendarActivity.class, null);
		assertEquals(mServer.getUrl() + "/web/mall", awaitShoppingUrl());
	}

	@Test
	public void homeIconOpensTheRecommendedAppsPageByPageAndTheirDetails() throws Exception {
		HomeCalendarActivity home = (HomeCalendarActivity) open(HomeCalendarActivity.class, null);
		// A non-null shopping address means the start's requests have been answered, so the home
		// icon is clicked only after the ad check is done.
		awaitShoppingUrl(); // the start's requests, the ad check among them, have been answered
		Thread.sleep(300);
		home.findViewById(R.id.mdl_app_icon_id).performClick();
		Intent list = shadowOf(home).getNextStartedActivity();
		assertEquals(AppListActivity.class.getName(), list.getComponent().getClassName());

		Activity apps = open(AppListActivity.class, list);
		final ListView lv = (ListView) apps.findViewById(R.id.app_list_list_view);
		Callable<Integer> rows = new Callable<Integer>() {
			public Integer call() {
				// The footer row is left out so that the "更多" entry is not counted as an app.
				return lv.getAdapter().getCount() - lv.getFooterViewsCount();
			}
		};
		awaitCount(rows, 12);
		assertEquals("天气早知道", ((App) lv.getItemAtPosition(0)).getSoftname());
		// "更多" loads the next 12, then the last 3 of the server's 27
		View more = ((ListView) apps.findViewById(R.id.app_list_list_view)).getAdapter().getView(12, null, lv);
		assertEquals("更多", ((TextView) more).getText().toString());
		more.performClick();
		awaitCount(rows, 24);
		more.performClick();
		awaitCount(rows, 27);

		// Position 13 lies on the second page, so the detail page is checked with an app that came
		// from a "更多" load.
		App app = (App) lv.getItemAtPosition(13);
		lv.performItemClick(lv.getAdapter().getView(13, null, lv), 13, 13);
		Intent detail = shadowOf(apps).getNextStartedActivity();
		assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
		Activity page = open(AppDetailActivity.class, detail);
		assertEquals(app.getSoftname(), ((TextView) page.findViewById(R.id.id_detail_name)).getText().toString());
		assertEquals("开发者：" + app.getProvider_name(), ((TextView) page.findViewById(R.id.id_detail_author)).getText().toString());
		assertEquals(app.getmSoftshortdesc(), ((TextView) page.findViewById(R.id.id_detail_synopsis_tv)).getText().toString());
		assertTrue(app.getmScreenshot1().startsWith(mServer.getUrl() + "/pic/"));
		// the icon and the screenshots are the server's pictures
		final ImageView icon = (ImageView) page.findViewById(R.id.id_detail_icon);
		final Gallery shots = (Gallery) page.findViewById(R.id.id_detail_snapshot_context);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return icon.getDrawable() instanceof BitmapDrawable && shots.getChildCount() > 0
						&& ((ImageView) shots.getChildAt(0)).getDrawable() instanceof BitmapDrawable ? Boolean.TRUE : null;
			}
		});
		assertEquals(72, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		assertEquals(320, ((BitmapDrawable) ((ImageView) shots.getChildAt(0)).getDrawable()).getBitmap().getWidth());
	}

	/**
	 * Setting the top of the task first matters because the app reads the running task list as
	 * soon as the activity is created.
	 */
	private Activity open(Class<? extends Activity> cls, Intent intent) {
		AppHost.top(cls);
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private String awaitShoppingUrl() throws Exception {
		return await(new Callable<String>() {
			public String call() {
				return new PreferencesWrapper(mApp).getStringValue("shoppingurl", null);
			}
		});
	}

	private static void awaitCount(final Callable<Integer> count, final int n) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Using >= lets an overshoot stop the poll, and the assertEquals below then fails
				// on it, for example 13 rows when 12 are expected.
				return count.call() >= n ? Boolean.TRUE : null;
			}
		});
		assertEquals(n, (int) count.call());
	}

	/** Runs the main looper until the condition gives a value (the app's HTTP work runs on worker threads). */
	private static <T> T await(Callable<T> condition) throws Exception {
		// The deadline is 15 s; the condition is tried before each 20 ms sleep, and at the
		// deadline the loop ends with null, which fails "timed out".
		long end = System.currentTimeMillis() + 15000;
		T value = null;
		while ((value = condition.call()) == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("timed out", value);
		return value;
	}
}
