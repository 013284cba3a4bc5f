/*
 * A mutable pair with two public typed fields; the no-argument constructor leaves both null.
 */
package com.briveno.calendar.utils;

public class TwoValues<First, Second>{
	public First mFirst;
    public Second mSecond;
    
	public TwoValues(First mFirst, Second mSecond) {
		this.mFirst = mFirst;
		this.mSecond = mSecond;
	}
	
	public TwoValues() {
	}
}
