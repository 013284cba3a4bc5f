/*
 * Generic mutable holder pairing two values of independent types in public fields.
 */
package com.briveno.calendar.util;

public class TwoValues<First,Second> {
	public TwoValues(){}

	public TwoValues(First pFirst,Second pSecond){
		mFirst = pFirst;
		mSecond = pSecond;
	}

	public First mFirst;
	public Second mSecond;
}
