/*
 * Maps a value as v * scale + offset, and transformFrom undoes it. With scale 2 and offset 1, 3
 * maps to 7 and 7 maps back to 3.
 */
package com.melrevo.mibody.Utils;

public class LinearTransform {
	
	private final float 		scale_m;
	private final float			offset_m;
	
	public LinearTransform(float scale, float offset) {
		super();
		scale_m = scale;
		offset_m = offset;
	}
	
	public float getScale() { return scale_m; }
	public float getOffset() { return offset_m; }
	
	public float	transformTo(float v) {
		return v * scale_m + offset_m;
	}
	
	public float	transformFrom(float v) {
		return (v - offset_m) / scale_m;
	}
};
