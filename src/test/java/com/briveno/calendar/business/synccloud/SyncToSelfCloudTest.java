/*
 * Points "calendar.server" at a local port that nothing listens on, then starts the three restore
 * downloads. A main-looper handler collects the what of each message sent back. The ids are sorted
 * before comparing, because the failures arrive asynchronously in no fixed order.
 */
package com.briveno.calendar.business.synccloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The restore's requests when no server answers: each fails with the id CloudService's restore handles. */
@RunWith(RobolectricTestRunner.class)
public class SyncToSelfCloudTest {

	/**
	 * Clears the property even when the test fails, so other tests do not inherit the dead
	 * address.
	 */
	@After
	public void tearDown() {
		System.clearProperty("calendar.server");
	}

	@Test
	public void failedQueriesReportTheFailureIdsTheRestoreClearsItsFlagsWith() throws Exception {
		// Binding port 0 yields a free port; closing the socket right after leaves that port with
		// no listener, so every request is refused.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("calendar.server", "http://127.0.0.1:" + closed.getLocalPort());
		closed.close();
		final List<Integer> what = new ArrayList<Integer>();
		SyncToSelfCloud sync = new SyncToSelfCloud(10001, "user@mail.com", "secret1", new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				what.add(msg.what);
			}
		}, null);
		sync.downloadSyncArchive();
		sync.downloadSyncMoney();
		sync.downloadSyncEvent();
		// Waits up to 1000 × 10 ms, about 10 s, for three messages, idling the main looper so the
		// handler receives them.
		for (int i = 0; i < 1000 && what.size() < 3; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		java.util.Collections.sort(what);
		// CloudService.downloadSyncInfo clears bit 1, 2, 4 of SyncToSelfCloud.flag on 10010, 10012, 10014
		assertEquals(java.util.Arrays.asList(10010, 10012, 10014), what);
	}
}
