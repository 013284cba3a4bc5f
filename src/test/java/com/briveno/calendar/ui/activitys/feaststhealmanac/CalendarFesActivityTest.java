package com.briveno.calendar.ui.activitys.feaststhealmanac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.briveno.calendar.R;
import com.briveno.calendar.start.AppHost;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The festival page of a calendar day ("cal") takes the first match among the lunar festivals, the
 * solar festivals and the solar terms of the arrays.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarFesActivityTest {

	@Test
	public void aDayShowsItsLunarFestivalElseSolarFestivalElseSolarTerm() {
		assertPage(2024, Calendar.JUNE, 10, "端午节", "五月初五端午节"); // lunar 05-05
		assertPage(2024, Calendar.MAY, 4, "青年节", "五四青年节"); // lunar 03-26
		assertPage(2020, Calendar.OCTOBER, 1, "中秋节", "八月十五中秋节"); // also 国庆节
		assertPage(2024, Calendar.DECEMBER, 21, "冬至", "冬至这一天"); // lunar 11-21
		assertPage(2026, Calendar.FEBRUARY, 16, "除夕", "除夕是"); // 腊月 has 29 days that year
	}

	private static void assertPage(int pYear, int pMonth, int pDay, String pTitle, String pDescStart) {
		Calendar vDay = Calendar.getInstance();
		vDay.set(pYear, pMonth, pDay);
		AppHost.top(CalendarFesActivity.class);
		Activity vPage = Robolectric.buildActivity(CalendarFesActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CalendarFesActivity.class).putExtra("cal", vDay))
				.setup().get();
		assertEquals(pTitle, ((TextView) vPage.findViewById(R.id.text_top)).getText().toString());
		String vDesc = ((TextView) vPage.findViewById(R.id.festival_descption)).getText().toString();
		assertTrue(vDesc, vDesc.startsWith(pDescStart));
	}
}
