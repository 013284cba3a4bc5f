/*
 * Starts a local CalendarServer, points the "calendar.server" property at it and asks
 * FoodballinfoBiz for the World Cup schedule. It then pumps the main looper until Utils holds the
 * "allmatch" list. It checks a rest day, and the final's teams and score. Last, the third-place
 * match and the final are fed to FoodBallViewAdapter as consecutive rows, so the "next day" header
 * shows only above the second.
 */
package com.briveno.calendar.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.briveno.calendar.R;
import com.briveno.calendar.entity.FoodballBean;
import com.briveno.calendar.ui.adapters.FoodBallViewAdapter;
import com.briveno.calendar.utils.Utils;
import calendarserver.CalendarServer;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The server's schedule as the match lists read it: a rest day, and the last two days with their labels. */
@RunWith(RobolectricTestRunner.class)
public class FoodballinfoBizTest {

	@Test
	public void restDayListsNoMatchAndTheFinalIsTheLastDaysOnlyMatch() throws Exception {
		// Port 0 lets the server take any free port; getUrl carries the one it got.
		CalendarServer vServer = CalendarServer.start(0);
		System.setProperty("calendar.server", vServer.getUrl());
		try {
			FoodballinfoBiz.requestWordcupInfo();
			// Polls for at most 500 × 10 ms, about 5 s. Each idle runs whatever the request posted
			// to the main thread, which is what fills the list.
			for (int i = 0; i < 500 && Utils.getFoodballInfo("allmatch").isEmpty(); i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			// The property is cleared before the server stops, so later tests do not send requests
			// to a dead address.
			System.clearProperty("calendar.server");
			vServer.stop();
		}
		// The whole schedule holds 22 matches.
		assertEquals(22, Utils.getFoodballInfo("allmatch").size());
		// 2014-07-11 has no match, so its list is empty rather than null.
		assertTrue(Utils.getFoodballInfo("2014-07-11").isEmpty());
		List<FoodballBean> vFinal = Utils.getFoodballInfo("2014-07-14");
		assertEquals(1, vFinal.size());
		assertEquals("德国", vFinal.get(0).getTeamA());
		assertEquals("阿根廷", vFinal.get(0).getTeamB());
		assertEquals("1:0", vFinal.get(0).getScore());

		// the third-place match as "today", the final as "tomorrow": the header sits over the final
		List<FoodballBean> vDays = new ArrayList<FoodballBean>(Utils.getFoodballInfo("2014-07-13"));
		vDays.addAll(vFinal);
		Activity vActivity = Robolectric.buildActivity(Activity.class).create().get();
		ListView vList = new ListView(vActivity);
		FoodBallViewAdapter vAdapter = new FoodBallViewAdapter(vActivity, vDays, true, true, 1);
		View vThird = vAdapter.getView(0, null, vList);
		View vLast = vAdapter.getView(1, null, vList);
		assertEquals("3-4名决赛", text(vThird, R.id.id_foodball_match_type));
		// The first row has no date header.
		assertEquals(View.GONE, vThird.findViewById(R.id.foodball_item_date_nextday).getVisibility());
		assertEquals("决赛", text(vLast, R.id.id_foodball_match_type));
		// The second row shows the header, whose text begins with "明日比赛".
		assertEquals(View.VISIBLE, vLast.findViewById(R.id.foodball_item_date_nextday).getVisibility());
		assertTrue(text(vLast, R.id.foodball_item_date_nextday).startsWith("明日比赛"));
	}

	/**
	 * Returns the text of the TextView with id pId inside pRow.
	 */
	private static String text(View pRow, int pId) {
		return ((TextView) pRow.findViewById(pId)).getText().toString();
	}
}
