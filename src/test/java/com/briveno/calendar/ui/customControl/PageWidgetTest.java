package com.briveno.calendar.ui.customControl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The almanac page (HuangLiActivity) turns back a day when the finger goes down on the page's left
 * half, and forward a day on its right half.
 */
@RunWith(RobolectricTestRunner.class)
public class PageWidgetTest {

	@Test
	public void leftHalfTurnsBackRightHalfTurnsForward() {
		PageWidget vPage = new PageWidget(RuntimeEnvironment.getApplication(), null);
		vPage.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		vPage.layout(0, 0, 400, 600);

		vPage.calcCornerXY(50, 500);
		assertTrue(vPage.DragToRight());
		vPage.calcCornerXY(350, 100);
		assertFalse(vPage.DragToRight());
		vPage.calcCornerXY(199, 100);
		assertTrue(vPage.DragToRight());
	}
}
