package com.briveno.calendar.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.briveno.calendar.entity.ConstellationListInfo;
import calendarserver.CalendarServer;
import java.io.File;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The horoscope is fetched once a day: a file written today answers, one from yesterday does not. */
@RunWith(RobolectricTestRunner.class)
public class ConstellationBizTest {

	@Test
	public void todaysFileAnswersWithoutTheServerAndYesterdaysIsNotRead() throws Exception {
		// the path is fixed when the class loads (the external storage of the first test that used it)
		Field vPath = ConstellationBiz.class.getDeclaredField("filePath");
		vPath.setAccessible(true);
		File vFile = new File((String) vPath.get(null));
		ConstellationBiz.deleteFile();
		CalendarServer vServer = CalendarServer.start(0);
		System.setProperty("calendar.server", vServer.getUrl());
		try {
			clear();
			assertFalse(ConstellationBiz.isFiles());
			ConstellationBiz.isRequestCL(RuntimeEnvironment.getApplication());
			for (int i = 0; i < 500 && ConstellationListInfo.getInstance().getToday() == null; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertNotNull("the server's horoscope never came", ConstellationListInfo.getInstance().getToday());
			assertTrue(vFile.exists());
		} finally {
			System.clearProperty("calendar.server");
			vServer.stop();
		}

		// the server is gone: today's file fills both days at once
		clear();
		assertTrue(ConstellationBiz.isFiles());
		ConstellationBiz.isRequestCL(RuntimeEnvironment.getApplication());
		assertEquals(12, ConstellationListInfo.getInstance().getToday().size());
		assertEquals("狮子座", ConstellationListInfo.getInstance().getTomorrow().get(4).getName());

		// a file of yesterday is stale: it is not read, and the failed request leaves nothing
		assertTrue(vFile.setLastModified(System.currentTimeMillis() - 24 * 60 * 60 * 1000L));
		clear();
		assertFalse(ConstellationBiz.isFiles());
		ConstellationBiz.isRequestCL(RuntimeEnvironment.getApplication());
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ConstellationListInfo.getInstance().getToday());
	}

	private static void clear() {
		ConstellationListInfo.getInstance().setToday(null);
		ConstellationListInfo.getInstance().setTomorrow(null);
	}
}
