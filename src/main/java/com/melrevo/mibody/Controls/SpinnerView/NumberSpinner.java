package com.melrevo.mibody.Controls.SpinnerView;

import android.content.Context;

import com.melrevo.mibody.System.UIScale;

/**
 * Spinner view specialized for selecting a numeric value from a specific range
 * Offers optional scaling for presentation to the user
 */
public class NumberSpinner extends SpinnerView
{
	/**
	 * Interface that can be used to dynamically add content to the spinner
	 */
	public interface GetItemHandler
	{
		public abstract String spinnerGetItemString(NumberSpinner sender, int position);
	}
	
	private int minValue_m;
	
	/**
	 * The scaling factor to convert from internal to human-readable units 
	 */
	private final float scale_m;
	
	/**
	 * Optional offset of the range in human readable scale. Useful for 
	 * telescoping the range when using a limited range spinner on a 
	 * long scale eg, weight between 40Kg and 120kg 
	 */
	private final float offset_m;
	
	/**
	 * Format string for item text. Defaults to no DP, but can be set otherwise
	 */
	private String numDPFormatString_m = "%.0f"; 

	/**
	 * Optional dynamic item generator
	 */
	private GetItemHandler getItemHandler_m;

	/**
	 * Constructor
	 * @param context Parent context
	 * @param minValue Minimum range value
	 * @param maxValue Maximum range value
	 * @param scale Scaling factor for converting internal range to human units
	 * @param offset Offset to apply after scaling
	 */
	public NumberSpinner(Context context, int minValue, int maxValue, float scale, float offset)
	{
		// The position count includes both ends, so 1 to 31 gives 31 positions.
		super(context, maxValue - minValue + 1, (int)(14.0f * UIScale.getScale()));
		
		minValue_m = minValue;
		scale_m = scale;
		offset_m = offset;
	}
	
	/**
	 * Constructor for integer range with no scaling factor
	 * @param context Parent context
	 * @param minValue Minimum range value
	 * @param maxValue Maximum range value
	 */
	public NumberSpinner(Context context, int minValue, int maxValue)
	{
		super(context, maxValue - minValue + 1, (int)(14.0f * UIScale.getScale()));
		
		minValue_m = minValue;
		
		// No scaling factors
		scale_m = 1;
		offset_m = 0;
	}
	
	/**
	 * Get the maximum range value. Correctly accounts for minValue
	 * @return The maximum range value
	 */
	public int getMax()
	{
		// The max is derived from the count: 12 positions from min 1 gives 12.
		return getNumPositions() + minValue_m - 1;
	}
	
	/**
	 * Returns the mininimum range value
	 * @return The minimum range value
	 */
	public int getMin()
	{
		return minValue_m;
	}
	
	/**
	 * Retrieve the scaling factor of the spinner 
	 * @return The scaling factor
	 */
	public float getScaling()
	{
		return scale_m;
	}
	
	/**
	 * Get the display offset of the spinner
	 * @return The display offset
	 */
	public float getOffset()
	{
		return offset_m;
	}

	/**
	 * Set the number of decimal places displayed. Defaults to zero.
	 * @param decimalPlaces
	 */
	public void setNumDP(int decimalPlaces)
	{
		// "%%" gives a literal percent sign, so 2 becomes "%.2f". A negative count produces a
		// format that fails when an item is formatted.
		numDPFormatString_m = String.format("%%.%df",decimalPlaces);	
	}
	
	/**
	 * Set the currently selected value of the spinner in internal units
	 * @param position The position in internal units
	 */
	@Override
	public void setPosition(int position,boolean animate)
	{
		// Callers pass absolute values, and the base class stores a zero-based index: 2015 with
		// min 1900 becomes 115.
		super.setPosition(position - minValue_m, animate);
	}
	
	/**
	 * Get the currently selected position in internal units
	 * @return The position in internal units
	 */
	@Override
	public int getPosition()
	{
		return super.getPosition() + minValue_m;
	}
	
	/**
	 * Set an optional listener that can return row text dynamically
	 * @param handler The handler object
	 */
	public void setGetItemHandler(GetItemHandler handler)
	{
		getItemHandler_m = handler;
	}
	
	/**
	 * Set a new range for the spinner
	 * @param minValue New range minimum value
	 * @param maxValue New range maximum value
	 */
	public void setRange(int minValue, int maxValue)
	{
		// The min is stored first so the count and later positions are relative to the new range.
		minValue_m = minValue;
		this.setNumPositions(maxValue-minValue_m + 1);
	}
	
	/**
	 * Return the string representation of an item
	 * @param position Position in spinner, 0 to numPositions-1
	 * @return The item's display text
	 */
	@Override
	protected String getItemString(int position)
	{
		// The handler receives the absolute value, not the index. Scale, offset and format are not
		// applied to it.
		if (getItemHandler_m != null)
			return getItemHandler_m.spinnerGetItemString(this, position + minValue_m);
		else
		{
			// Example: index 3, min 40, scale 0.5, offset 0, "%.1f" gives 43 * 0.5 = "21.5". The
			// default locale may use a comma as the decimal separator.
			float value = (position + minValue_m) * scale_m + offset_m;
			return String.format(numDPFormatString_m, value);
		}
	}
}
