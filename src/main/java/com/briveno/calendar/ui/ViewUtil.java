package com.briveno.calendar.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * View helpers.
 */
public class ViewUtil {

	/**
	 * Sets a ListView's height to the sum of its rows, so a list placed inside a ScrollView shows
	 * every row instead of scrolling on its own. Call it again after the adapter's data changes.
	 *
	 * @param pListView
	 *            the list; nothing happens while it has no adapter
	 * @param pWithDivider
	 *            true to count the dividers between the rows too
	 */
	public static void setListViewHeightBasedOnChildren(ListView pListView, boolean pWithDivider) {
		ListAdapter vAdapter = pListView.getAdapter();
		if (vAdapter == null) {
			return;
		}
		int vWidth = pListView.getWidth() - pListView.getPaddingLeft() - pListView.getPaddingRight();
		int vWidthSpec = vWidth > 0 ? View.MeasureSpec.makeMeasureSpec(vWidth, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int vHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		int vCount = vAdapter.getCount();
		int vTotalHeight = pListView.getPaddingTop() + pListView.getPaddingBottom();
		for (int i = 0; i < vCount; i++) {
			View vItem = vAdapter.getView(i, null, pListView);
			vItem.measure(vWidthSpec, vHeightSpec);
			vTotalHeight += vItem.getMeasuredHeight();
		}
		if (pWithDivider && vCount > 1) {
			vTotalHeight += pListView.getDividerHeight() * (vCount - 1);
		}

		ViewGroup.LayoutParams vParams = pListView.getLayoutParams();
		if (vParams == null) {
			vParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, vTotalHeight);
		} else {
			vParams.height = vTotalHeight;
		}
		pListView.setLayoutParams(vParams);
	}
}
