package com.briveno.calendar.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import calendarserver.CalendarServer;

import com.briveno.calendar.R;
import com.briveno.calendar.business.HolidayUtil;
import com.briveno.calendar.business.SplashUtil;
import com.briveno.calendar.entity.HolidayInfo;
import com.briveno.calendar.start.AppHost;
import com.briveno.calendar.utils.cache.FileCacheUtil;
import com.briveno.calendar.ui.activitys.HomeCalendarActivity;
import com.briveno.calendar.ui.activitys.YearMonthSelect;
import com.briveno.calendar.ui.activitys.feaststhealmanac.CalendarFesActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * The holidays from the replacement server (info/getholiday): fetched and cached by the home screen's
 * start and by its daily alarm, shown as the festival banner with the server's picture, opened as the
 * festival page; and fetched again (splash and holiday pictures) when the device joins a Wi-Fi network.
 */
@RunWith(RobolectricTestRunner.class)
public class HolidayServerTest {

	private CalendarServer mServer;
	private Application mApp;

	@Before
	public void setUp() throws Exception {
		mServer = CalendarServer.start(0);
		System.setProperty("calendar.server", mServer.getUrl());
		mApp = RuntimeEnvironment.getApplication();
		AppHost.bindCloudService();
		// as on a device, a picture file that is not there decodes to null
		ShadowBitmapFactory.setAllowInvalidImageData(false);
	}

	@After
	public void tearDown() {
		System.clearProperty("calendar.server");
		mServer.stop();
	}

	@Test
	public void holidayBannerShowsTheServerPictureAndOpensTheFestivalPage() throws Exception {
		AppHost.wifi();
		final HomeCalendarActivity home = startHome();
		// the start fetched the holidays (last, this and next year), cached them and, on Wi-Fi, their pictures
		final List<HolidayInfo> holidays = await(new Callable<List<HolidayInfo>>() {
			public List<HolidayInfo> call() {
				List<HolidayInfo> vList = HolidayUtil.loadLocalData(mApp);
				if (vList == null) {
					return null;
				}
				for (HolidayInfo h : vList) {
					if (!new File(h.small_path + ".fes").exists() || !new File(h.big_path + ".fes").exists()) {
						return null;
					}
				}
				return vList;
			}
		});
		assertEquals(14 * 3, holidays.size());

		// May Day of this year: the banner holds the server's small picture and opens its festival page
		int year = Calendar.getInstance().get(Calendar.YEAR);
		tapDay(home, year, Calendar.MAY, 1);
		View banner = home.findViewById(R.id.id_festival_img);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.festival_name).getVisibility());
		assertPicture(banner.getBackground(), 160, 100);

		banner.performClick();
		Intent fes = shadowOf(home).getNextStartedActivity();
		assertEquals(CalendarFesActivity.class.getName(), fes.getComponent().getClassName());
		HolidayInfo info = (HolidayInfo) fes.getSerializableExtra("fes");
		assertEquals("劳动节", info.name);
		assertEquals(year + "0501", info.date);
		Activity page = open(CalendarFesActivity.class, fes);
		assertEquals("劳动节", ((TextView) page.findViewById(R.id.text_top)).getText().toString());
		assertEquals("国际劳动节，全世界劳动人民共同的节日。",
				((TextView) page.findViewById(R.id.festival_descption)).getText().toString());
		assertPicture(page.findViewById(R.id.id_festival_image).getBackground(), 480, 720);

		// July 1st is in R.array.festivals but no server holiday: the banner names it and opens it by date
		tapDay(home, year, Calendar.JULY, 1);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("建党节", ((TextView) home.findViewById(R.id.festival_name)).getText().toString());
		banner.performClick();
		Intent cal = shadowOf(home).getNextStartedActivity();
		assertNull(cal.getSerializableExtra("fes"));
		Calendar day = (Calendar) cal.getSerializableExtra("cal");
		assertEquals(Calendar.JULY, day.get(Calendar.MONTH));
		assertEquals(1, day.get(Calendar.DAY_OF_MONTH));
		page = open(CalendarFesActivity.class, cal);
		assertEquals("建党节", ((TextView) page.findViewById(R.id.text_top)).getText().toString());
		assertEquals("中国共产党成立纪念日。", ((TextView) page.findViewById(R.id.festival_descption)).getText().toString());
	}

	@Test
	public void bannerOfAServerHolidayOnTheStartDayOpensThatHoliday() throws Exception {
		AppHost.wifi();
		startHome();
		// the cached server list, as when it holds a holiday on the day the app starts
		HolidayInfo today = awaitHolidays().get(3);
		today.type = 0;
		today.date = String.format("%tY%<tm%<td", Calendar.getInstance());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(bytes));
		out.writeObject(new ArrayList<HolidayInfo>(Collections.singletonList(today)));
		out.close();
		File dir = new File(mApp.getCacheDir(), "briveno_calendar/cache");
		assertTrue(new FileCacheUtil(dir.getPath(), "HOLIDAY", 64).setFile("__holiday", bytes.toByteArray()));

		HomeCalendarActivity home = startHome();
		home.findViewById(R.id.id_festival_img).performClick();
		Intent fes = shadowOf(home).getNextStartedActivity();
		assertEquals(CalendarFesActivity.class.getName(), fes.getComponent().getClassName());
		assertEquals(today.name, ((HolidayInfo) fes.getSerializableExtra("fes")).name);
	}

	@Test
	public void onMobileDataATappedHolidayDownloadsJustItsOwnPictures() throws Exception {
		AppHost.connect(ConnectivityManager.TYPE_MOBILE);
		HomeCalendarActivity home = startHome();
		List<HolidayInfo> holidays = awaitHolidays();
		final File dir = new File(mApp.getCacheDir(), "briveno_calendar/holiday_img");
		assertEquals(0, dir.list().length); // HolidayUtil fetches the pictures on Wi-Fi only

		int year = Calendar.getInstance().get(Calendar.YEAR);
		tapDay(home, year, Calendar.MAY, 1);
		final View banner = home.findViewById(R.id.id_festival_img);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("劳动节", ((TextView) home.findViewById(R.id.festival_name)).getText().toString());
		HolidayInfo mayDay = null;
		for (HolidayInfo h : holidays) {
			if ((year + "0501").equals(h.date)) {
				mayDay = h;
			}
		}
		final File small = new File(mayDay.small_path + ".fes");
		final File big = new File(mayDay.big_path + ".fes");
		await(new Callable<Boolean>() {
			public Boolean call() {
				// the placeholder is a picture too: wait for the holiday's own (160 wide)
				Drawable bg = banner.getBackground();
				return small.exists() && big.exists() && bg instanceof BitmapDrawable
						&& ((BitmapDrawable) bg).getBitmap().getWidth() == 160 ? Boolean.TRUE : null;
			}
		});
		assertPicture(banner.getBackground(), 160, 100);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, dir.list().length);
	}

	@Test
	public void dailyHolidayAlarmFetchesTheHolidaysAgain() throws Exception {
		AppHost.wifi();
		startHome();
		awaitHolidays();
		// the home screen set a daily alarm for the holiday request
		AlarmManager am = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = null;
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			if ("android.briveno.calendar.HolidayAlarm".equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				alarm = a;
			}
		}
		assertNotNull(alarm);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

		// the alarm's broadcast reaches HolidayAlarmReceiver, which fetches the holidays anew
		deleteHolidayCache();
		assertNull(HolidayUtil.loadLocalData(mApp));
		alarm.operation.send();
		assertEquals(14 * 3, awaitHolidays().size());
	}

	@Test
	public void joiningWifiFetchesTheSplashAndHolidayPicturesAgain() throws Exception {
		// holidays fetched on mobile data: cached, but their pictures wait for Wi-Fi
		AppHost.connect(ConnectivityManager.TYPE_MOBILE);
		HolidayUtil.rquestHoliday(mApp);
		final List<HolidayInfo> holidays = awaitHolidays();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(holidays.get(0).big_path + ".fes").exists());
		assertNull(SplashUtil.getSplashBitmap(mApp));

		AppHost.wifi();
		mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		await(new Callable<Boolean>() {
			public Boolean call() {
				for (HolidayInfo h : holidays) {
					if (!new File(h.small_path + ".fes").exists() || !new File(h.big_path + ".fes").exists()) {
						return null;
					}
				}
				return SplashUtil.getSplashBitmap(mApp) != null ? Boolean.TRUE : null;
			}
		});
	}

	private HomeCalendarActivity startHome() {
		AppHost.top(HomeCalendarActivity.class);
		HomeCalendarActivity home = Robolectric.buildActivity(HomeCalendarActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	private Activity open(Class<? extends Activity> cls, Intent intent) {
		AppHost.top(cls);
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** Picks the month with the year-month button (YearMonthSelect's answer), then taps the day in the month view. */
	private static void tapDay(HomeCalendarActivity home, int year, int month, int day) {
		home.findViewById(R.id.id_month_year_btn).performClick();
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(YearMonthSelect.class.getName(), pick.getComponent().getClassName());
		Calendar vMonth = Calendar.getInstance();
		vMonth.set(year, month, 1);
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("calendar", vMonth));
		shadowOf(Looper.getMainLooper()).idle();

		View monthView = ((ViewSwitcher) home.findViewById(R.id.id_calendar_content_vp)).getCurrentView();
		// the grid (6 rows of 7 days) starts on the Monday on or before the 1st
		Calendar first = Calendar.getInstance();
		first.clear();
		first.set(year, month, 1);
		int back = (first.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		int cell = back + day - 1;
		float x = (cell % 7 + 0.5f) * monthView.getWidth() / 7;
		float y = (cell / 7 + 0.5f) * monthView.getHeight() / 6;
		long t = SystemClock.uptimeMillis();
		monthView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		monthView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertPicture(Drawable d, int w, int h) {
		assertTrue("not a picture: " + d, d instanceof BitmapDrawable);
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		assertEquals(w, b.getWidth());
		assertEquals(h, b.getHeight());
	}

	private List<HolidayInfo> awaitHolidays() throws Exception {
		return await(new Callable<List<HolidayInfo>>() {
			public List<HolidayInfo> call() {
				return HolidayUtil.loadLocalData(mApp);
			}
		});
	}

	private void deleteHolidayCache() {
		File dir = new File(mApp.getCacheDir(), "briveno_calendar/cache");
		for (File f : dir.listFiles()) {
			assertTrue(f.delete());
		}
	}

	/** Runs the main looper until the condition gives a value (the app's HTTP work runs on worker threads). */
	private static <T> T await(Callable<T> condition) throws Exception {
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
