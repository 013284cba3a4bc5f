package com.briveno.calendar.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * 贺词（送同学）。CalendarNewYearHeciAdapter builds this page only at a position past its
 * TOTAL_PAGER, so the pager never shows it, and no texts for it exist: an empty page.
 */
public class HeCiToClassFragment extends Fragment {
}
