/*
 * Maps a day index from 0 to 6 to an English weekday name, starting with Sunday; any other value
 * prints a message and becomes Sunday.
 */
package com.briveno.calendar.utils;

class Week {

	private String[] sWeek = { "Sunday", "Monday", "Tuesday", "Wednesday",
			"Thursday", "Friday", "Saturday" };

	int iWeek;

	public Week() {
		iWeek = 0;
	}

	public Week(int w) {

		if (w <= 6 && w >= 0) {
			iWeek = w;
		} else {
			System.out.println("Week out of range, I think you want Sunday");
			iWeek = 0;
		}
	}

	public String toString() {

		return sWeek[iWeek];
	}

}
