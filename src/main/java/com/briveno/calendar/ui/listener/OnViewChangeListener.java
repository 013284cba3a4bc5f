/*
 * Callback told when a view change starts, and then with an int identifying the new view.
 */
package com.briveno.calendar.ui.listener;

public interface OnViewChangeListener {
	public void OnViewChange(int view);
	public void OnViewStart();
}
