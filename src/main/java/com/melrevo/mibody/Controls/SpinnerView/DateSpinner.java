package com.melrevo.mibody.Controls.SpinnerView;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.SystemFont;
import com.melrevo.mibody.System.UIScale;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * The date spinner allows users to select a date from a series of spinner
 * controls
 */
public class DateSpinner extends RelativeLayout implements SpinnerView.SpinnerListener
{
	
	/**
	 * Day of month spinner wheel
	 */
	private NumberSpinner daySpinner_m;
	
	/**
	 * Month spinner wheel
	 */
	private NumberSpinner monthSpinner_m;
	
	/**
	 * Year spinner wheel
	 */
	private NumberSpinner yearSpinner_m;
	
	/**
	 * Label indicating the currently selected date
	 */
	private TextView dateLabel_m;
	
	//////////////////////////////////////////////////////////////////////
	//
	// Layout constants
	private final float dateBarHeight_sc = 8;
	//
	//////////////////////////////////////////////////////////////////////

	/**
	 * Constructor
	 * @param context Parent context
	 */
	public DateSpinner(Context context)
	{
		super(context);
		
		// Scale for relative sizing
		float scale = UIScale.getScale();
		
		// Create the label
		dateLabel_m = new TextView(context);
		dateLabel_m.setTypeface(SystemFont.getFont(false));
		dateLabel_m.setTextSize(5.0f * UIScale.getControlFontScale(context));
		dateLabel_m.setTextColor(Color.BLACK);
		dateLabel_m.setBackgroundColor(Colours.miBodyLightGrey);
		// A generated id lets the spinner row's BELOW rule refer to the label.
		dateLabel_m.setId(View.generateViewId());
		LayoutParams p = new LayoutParams(LayoutParams.FILL_PARENT,(int)(dateBarHeight_sc * scale));
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		dateLabel_m.setPadding((int)(2.0f * scale), (int)(0.5 * scale), 0, 0);
		this.addView(dateLabel_m, p);
		
		// Create a container to lay out spinners in a row
		LinearLayout spinnerContainer = new LinearLayout(context);
		spinnerContainer.setOrientation(LinearLayout.HORIZONTAL);
		// The zero height is overridden by the BELOW and ALIGN_PARENT_BOTTOM rules, so the row
		// fills the space under the label.
		p = new LayoutParams(
				LayoutParams.FILL_PARENT, 0);
		p.addRule(RelativeLayout.BELOW, dateLabel_m.getId());
		p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		this.addView(spinnerContainer, p);

		// Create the day of month spinner
		daySpinner_m = new NumberSpinner(context, 1, 31);
		daySpinner_m.setPosition(1, false);
		daySpinner_m.setSpinnerListener(this);
		// Zero width with weights splits the row 2.5 : 2.5 : 4, e.g. 900 px gives 250, 250 and
		// 400.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT);
		lp.weight = 2.5f;
		spinnerContainer.addView(daySpinner_m, lp);
		
		// Create the month spinner
		monthSpinner_m = new NumberSpinner(context, 1, 12);
		monthSpinner_m.setPosition(1, false);
		monthSpinner_m.setSpinnerListener(this);
		lp = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT);
		lp.weight = 2.5f;
		spinnerContainer.addView(monthSpinner_m, lp);
		
		// Create the year spinner
		yearSpinner_m = new NumberSpinner(context, 1900, 2100);
		yearSpinner_m.setPosition(2015, false);
		yearSpinner_m.setSpinnerListener(this);
		lp = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT);
		lp.weight = 4;
		spinnerContainer.addView(yearSpinner_m,lp);
	}
	
	/**
	 * Set the contents of the date spinner
	 * @param dt The date to use
	 */
	public void setDate(DateTime dt)
	{
		daySpinner_m.setPosition(dt.getDayOfMonth(), false);
		monthSpinner_m.setPosition(dt.getMonthOfYear(), false);
		yearSpinner_m.setPosition(dt.getYear(), false);
	}
	
	/**
	 * Get the value selected in the date spinner
	 * @return The currently selected date
	 */
	public DateTime getDate()
	{
		// Joda throws if the day is not valid for the month. If local midnight does not exist
		// in the default zone, the first valid time of that day is used.
		return new LocalDate(
				yearSpinner_m.getPosition(),
				monthSpinner_m.getPosition(),
				daySpinner_m.getPosition()).toDateTimeAtStartOfDay();
	}
	
	/**
	 * Override to handle change of date
	 */
	@Override
	public void onSpinnerPositionChanged()
	{
		// The day range is corrected before the label is built, so the label uses a day that
		// exists.
		validateDate();
		updateDateLabel();
	}
	
	/**
	 * Ensure that the current days spinner is in a valid range for the 
	 * specified month and year
	 */
	private void validateDate()
	{
		int month = monthSpinner_m.getPosition();
		int year = yearSpinner_m.getPosition();
		// Fall back to 1am if midnight is not a valid local time
		DateTime dt = null;
		try
		{
			dt = new DateTime(year, month, 1, 0, 0, 0);
		}
		catch (Exception e)
		{ 
			dt = new DateTime(year, month, 1, 1, 0, 0);
		}
		// This is the last day of that month, e.g. 29 for February in a leap year. The day spinner
		// then offers 1 up to that value.
		int newMax = dt.dayOfMonth().getMaximumValue();
		daySpinner_m.setNumPositions(newMax);
	}
	
	/**
	 * Update the selected date label
	 */
	private void updateDateLabel()
	{
		int day = daySpinner_m.getPosition();
		int month = monthSpinner_m.getPosition();
		int year = yearSpinner_m.getPosition();
		try
		{
			// The label is built at 1am so a missing local midnight cannot make it fail. On any
			// exception the label keeps its previous text.
			DateTime dt = new DateTime(
					year,
					month,
					day,
					1,0,0
					);
			DateTimeFormatter formatter = DateTimeFormat.fullDate();
			dateLabel_m.setText(formatter.print(dt));
		}
		catch (Exception ex)
		{
			Log.e(getClass().getName(),"Error setting date time spinner label");
		}
	}
}
