/*
 * Single-method callback that hands a String message to its implementer.
 */
package com.briveno.calendar.util;

public  interface ILocationCallBack {
	public void getLocationMeg(String pMeg);
}
