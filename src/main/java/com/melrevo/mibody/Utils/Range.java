/*
 * Holds an immutable pair of lower and upper bounds of any type; their order is not checked.
 */
package com.melrevo.mibody.Utils;

import java.io.Serializable;

public final class Range<T> implements Serializable {
	
	private final T lower_m; 
	private final T upper_m;
	
	public Range(T lower, T upper)
	{
		this.lower_m = lower; 
		this.upper_m = upper;
	}
	
	public T getLower() { return this.lower_m; }
	public T getUpper() { return this.upper_m; }
}
