/*
 * Holds one public string constant, the base address of a web service.
 */
package com.briveno.calendar.utils;

public class RazorAnalyse
{
	public static final String URL = "http://172.25.26.194/web";


}
