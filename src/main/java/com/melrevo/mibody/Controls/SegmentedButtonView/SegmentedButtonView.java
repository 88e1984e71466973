/*
 * Draws a radio button's label as bold text centred in the view, coloured by whether the button is
 * checked. onSizeChanged stores the horizontal centre that onDraw uses as the text's x position,
 * and setColors supplies the two text colours that are read on each draw.
 */
package com.melrevo.mibody.Controls.SegmentedButtonView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.melrevo.mibody.System.Colours;

public class SegmentedButtonView extends RadioButton {
	/**
	 * Horizontal centre in pixels, half the width from the last size change; it stays 0 until the
	 * first size change.
	 */
	private float mX;
	private final static float TEXT_SIZE = 16f;
	
	private int selectedColour_m = Colours.miBodyDarkGrey;
	private int deselectedColour_m = Color.WHITE;
	
	public SegmentedButtonView(Context context) {
		super(context);
	}

	public SegmentedButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public SegmentedButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * The new colours are only read in onDraw, and this method does not invalidate, so they appear
	 * at the next redraw.
	 */
	public void setColors(int selectedColour, int deselectedColour)
	{
		selectedColour_m = selectedColour;
		deselectedColour_m = deselectedColour;
	}

	/**
	 * super.onDraw is not called, so only the text drawn here reaches the canvas.
	 */
	@Override
	public void onDraw(Canvas canvas) {
	
	   String text = getText().toString();    
	    
	    Paint textPaint = new Paint();
	    textPaint.setAntiAlias(true);
	    
	    textPaint.measureText(text);
	    float lineHeight = getLineHeight();
	    float yAdjuster = lineHeight / 3;

	    textPaint.setTextSize(getTextSize());
	    // Centre alignment makes mX the middle of the text rather than its left edge.
	    textPaint.setTextAlign(Paint.Align.CENTER);
	    textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		
		if(isChecked()) {
			GradientDrawable selectedDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					new int[] {Colours.miBodyMidGrey, Colours.miBodyMidGrey});
			selectedDrawable.setBounds(0, 0, getWidth(), getHeight());
			textPaint.setColor(selectedColour_m);
		} else {
			GradientDrawable unselectedDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					new int[] {Colours.miBodyLightGrey, Colours.miBodyLightGrey});
			unselectedDrawable.setBounds(0, 0, getWidth(), getHeight());
			textPaint.setColor(deselectedColour_m);
		}
		
	    // The baseline sits a third of a line below the vertical middle: a height of 60 and a line
	    // height of 30 give 30 + 10 = 40. getHeight() / 2 is integer division, so odd heights
	    // round down.
	    float yCoord = yAdjuster + getHeight() / 2;
	    canvas.drawText(text, mX, yCoord, textPaint);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mX = w * 0.5f;
	}
	
}
