/*
 * Callback pair for moving one page forward or back.
 */
package com.briveno.calendar.ui.listener;

public interface OnChangePageListener {
	void nextPage();
	void backPage();
}
