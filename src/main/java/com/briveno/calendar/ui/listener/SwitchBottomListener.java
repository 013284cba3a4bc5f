/*
 * Callback pair fired when a switch control turns on or off.
 */
package com.briveno.calendar.ui.listener;

public interface SwitchBottomListener {
	void on();
	void off();
}
