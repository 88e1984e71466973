package com.melrevo.mibody.Controls.GraphView;

import android.graphics.PointF;

/**
 * One plotted point plus the source object it came from. All fields are public and mutable.
 */
public class GraphPoint {
	// Members
	public PointF pos;
	public float auxValue;  	// Store anything here
	public Object object;  	// Object associated with this point
	public int colour;  		// Colour for rendering
	public int index;  		// Some point index - meaning is up to the trace
	
	public String label;
	
	public boolean hitTarget;

	/**
	 * Leaves pos null and hitTarget false, unlike the full constructor, which enables hit testing.
	 */
	public GraphPoint() {
		
	}
	
	public GraphPoint(PointF pos, float auxValue, Object object, int color, int index) {
		this.pos = pos;
		this.auxValue = auxValue;
		this.object = object;
		this.colour = color;
		this.index = index;
		hitTarget = true;
		label = null;
	}

}
