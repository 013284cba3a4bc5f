/*
 * Builds a MonthView directly and lays it out at 700 by 600 pixels, so each of the 42 cells is a
 * 100-pixel square, 7 columns by 6 rows. tap dispatches a down and an up at a cell's centre; the
 * listener copies the reported millis into mTapped, which tap turns into a Calendar. The
 * week-start flag is static and shared by every MonthView, so each test sets it and restoreDefault
 * resets it to true.
 */
package com.briveno.calendar.ui.customControl;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The month grid: 6 rows of 7 days starting on the week's first day, which the "weekValue" setting
 * (MonthView.mMondayFirstWeekEnable, true = Monday) chooses. A tap on a cell reports that cell's day.
 */
@RunWith(RobolectricTestRunner.class)
public class MonthViewTest {

	/**
	 * Cell side in pixels: the layout is 7 * CELL wide and 6 * CELL high, so a row and column map
	 * straight to a rectangle.
	 */
	private static final int CELL = 100;
	/**
	 * Reset to 0 before each tap, so a tap that reports nothing leaves 0 and fails the date
	 * assertion.
	 */
	private long mTapped;

	@After
	public void restoreDefault() {
		// Puts the static flag back so the next test starts with Monday first.
		MonthView.mMondayFirstWeekEnable = true;
	}

	@Test
	public void weekStartSettingMovesTheFirstOfTheMonth() {
		// 2014-01-01 is a Wednesday.
		MonthView.mMondayFirstWeekEnable = true;
		MonthView vMondayFirst = showMonth(2014, Calendar.JANUARY);
		// Monday first: Wednesday 1 January sits in column 2 (Mon 0, Tue 1, Wed 2), so column 0 is
		// two days earlier, 30 December.
		assertDay(2013, Calendar.DECEMBER, 30, tap(vMondayFirst, 0, 0));
		assertDay(2014, Calendar.JANUARY, 1, tap(vMondayFirst, 0, 2));

		MonthView.mMondayFirstWeekEnable = false;
		MonthView vSundayFirst = showMonth(2014, Calendar.JANUARY);
		// Sunday first: Wednesday moves to column 3, so column 0 is three days earlier, 29
		// December.
		assertDay(2013, Calendar.DECEMBER, 29, tap(vSundayFirst, 0, 0));
		assertDay(2014, Calendar.JANUARY, 1, tap(vSundayFirst, 0, 3));
	}

	@Test
	public void monthStartingOnTheWeekStartFillsTheFirstCellAndSpans42Days() {
		// 2014-09-01 is a Monday: no day of August is shown, and the grid ends on October 12.
		MonthView.mMondayFirstWeekEnable = true;
		MonthView vView = showMonth(2014, Calendar.SEPTEMBER);
		assertDay(2014, Calendar.SEPTEMBER, 1, tap(vView, 0, 0));
		// The grid holds 42 days from 1 September: September's 30 fill cells 0 to 29, so cell 41
		// (row 5, column 6) is 12 October.
		assertDay(2014, Calendar.OCTOBER, 12, tap(vView, 5, 6));
	}

	private MonthView showMonth(int pYear, int pMonth) {
		MonthView vView = new MonthView(RuntimeEnvironment.getApplication());
		vView.setOnEventListener(new MonthView.IMonthViewOnEventListener() {
			@Override
			public void onItemClick_MonthView(long millis) {
				mTapped = millis;
			}

			@Override
			public void onViewFling(float startX, float endX, float startY, float endY) {
			}
		});
		Time vTime = new Time();
		// Time.set takes day, month, year in that order; the 15th is mid-month so the shown month
		// is the one asked for.
		vTime.set(15, pMonth, pYear);
		vView.setSelectedTime(vTime);
		// Measuring and laying out are needed before touches, so the view knows its cell geometry.
		vView.measure(View.MeasureSpec.makeMeasureSpec(7 * CELL, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(6 * CELL, View.MeasureSpec.EXACTLY));
		vView.layout(0, 0, 7 * CELL, 6 * CELL);
		return vView;
	}

	private Calendar tap(MonthView pView, int pRow, int pColumn) {
		mTapped = 0;
		// Centre of the cell: column 2 gives x = 2 * 100 + 50 = 250.
		float vX = pColumn * CELL + CELL / 2f;
		float vY = pRow * CELL + CELL / 2f;
		long vNow = SystemClock.uptimeMillis();
		pView.dispatchTouchEvent(MotionEvent.obtain(vNow, vNow, MotionEvent.ACTION_DOWN, vX, vY, 0));
		// An up 50 ms after the down, at the same point, makes a tap rather than a fling.
		pView.dispatchTouchEvent(MotionEvent.obtain(vNow, vNow + 50, MotionEvent.ACTION_UP, vX, vY, 0));
		Calendar vDay = Calendar.getInstance();
		vDay.setTimeInMillis(mTapped);
		return vDay;
	}

	private static void assertDay(int pYear, int pMonth, int pDay, Calendar pActual) {
		// Comparing one year-month-day string shows all three parts in a failure message; months
		// are printed 1-based.
		assertEquals(pYear + "-" + (pMonth + 1) + "-" + pDay, pActual.get(Calendar.YEAR) + "-"
				+ (pActual.get(Calendar.MONTH) + 1) + "-" + pActual.get(Calendar.DAY_OF_MONTH));
	}
}
