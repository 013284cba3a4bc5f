package com.briveno.calendar.start;

import android.widget.ViewAnimator;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part: a device runs ViewAnimator's own code. Robolectric's default shadow keeps the shown child
 * in a field of its own, so ViewSwitcher.getNextView() (which reads the real one) returns the shown view and
 * the home month switcher fills the visible view instead of the next one. This shadow lets the real code run.
 * Set in robolectric.properties.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
