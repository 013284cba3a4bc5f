/*
 * Robolectric test of the guide screen, opened by an intent that names it. It swipes left once per
 * page. After each swipe it checks that the scroll offset is a whole number of page widths, that
 * the matching dot is marked, and that nothing is started. One more swipe past the last page must
 * start home and finish the guide. swipeLeft builds the touch sequence and runs the slide frames;
 * assertCurrent and dotColour read the dots' state.
 */
package com.briveno.calendar.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.briveno.calendar.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The guide (GudieActivity; nothing in the app starts it): its pages scroll, and going past the last opens home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class GuideTest {

    @Test public void pagesScrollAndGoingPastTheLastOpensHome() {
        GudieActivity guide = AppStart.open(GudieActivity.class, new Intent(RuntimeEnvironment.getApplication(), GudieActivity.class));
        ViewGroup pages = guide.findViewById(R.id.id_guide_scrolllayout);
        ViewGroup dots = guide.findViewById(R.id.id_start_layout);
        int count = pages.getChildCount();
        // The loop needs at least two pages to have something to swipe to.
        assertTrue(count > 1);
        assertCurrent(dots, 0);

        for (int page = 1; page < count; page++) {
            swipeLeft(guide, pages);
            // Page n is fully shown when scrolled by n page widths; for example, page 2 on a
            // 480-pixel-wide layout sits at 960.
            assertEquals("page " + page + " slides in", page * pages.getWidth(), pages.getScrollX());
            assertCurrent(dots, page);
            // Swiping between pages starts nothing.
            assertNull(shadowOf(guide).getNextStartedActivity());
        }
        swipeLeft(guide, pages);
        Intent started = shadowOf(guide).getNextStartedActivity();
        MenuTest.assertOpens(HomeCalendarActivity.class, started);
        assertTrue(guide.isFinishing());
    }

    /** The dot of the current page is the one disabled, and the only one drawn in its colour. */
    private static void assertCurrent(ViewGroup dots, int page) {
        int current = dotColour(dots, page);
        for (int i = 0; i < dots.getChildCount(); i++) {
            // Every dot except the current one stays enabled.
            assertEquals("dot " + i, i != page, dots.getChildAt(i).isEnabled());
            assertEquals("dot " + i + "'s colour", i == page, dotColour(dots, i) == current);
        }
    }

    private static int dotColour(ViewGroup dots, int i) {
        // getCurrent returns the layer for the dot's present state, so the colour read is the one
        // shown; the cast expects a GradientDrawable.
        Drawable dot = ((ImageView) dots.getChildAt(i)).getDrawable().getCurrent();
        return ((GradientDrawable) dot).getColor().getDefaultColor();
    }

    /** A quick swipe from right to left over the pages, then the frames of the slide. */
    private static void swipeLeft(GudieActivity guide, View pages) {
        int[] at = new int[2];
        pages.getLocationInWindow(at);
        // The swipe runs along the middle row from 80% to 20% of the width, in window coordinates
        // because the events go to the activity.
        float y = at[1] + pages.getHeight() / 2f, from = at[0] + pages.getWidth() * 0.8f, to = at[0] + pages.getWidth() * 0.2f;
        long t = SystemClock.uptimeMillis();
        guide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // Four moves 10 ms apart and an up at 50 ms make a quick swipe.
        for (int i = 1; i <= 4; i++) {
            guide.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 4, y, 0));
        }
        guide.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, to, y, 0));
        // Run 1.5 s of frames so the scroll settles before offsets are read.
        AppStart.frames(guide, 1500);
    }
}
