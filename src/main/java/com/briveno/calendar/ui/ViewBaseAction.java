/*
 * Declares a contract with two calls, one to show something and one to hide it.
 */
package com.briveno.calendar.ui;

public interface ViewBaseAction {
	public void show();

	public void hide();
}
