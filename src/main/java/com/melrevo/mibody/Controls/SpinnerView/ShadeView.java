package com.melrevo.mibody.Controls.SpinnerView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import com.melrevo.mibody.Utils.GraphicsUtils;

/**
 * A simple view that can be used to render a gradient over parts of the scroller 
 */
public class ShadeView extends View
{
	/**
	 * The top of the shading gradient
	 */
	private int topColour_m;
	
	/**
	 * The bottom of the shading gradient
	 */
	private int bottomColour_m;

	/**
	 * Constructor
	 * @param context Parent context
	 */
	public ShadeView(Context context)
	{
		super(context);
		// The transparent background lets whatever is behind show through wherever the gradient
		// colours have alpha.
		setBackgroundColor(Color.TRANSPARENT);
	}
	
	/**
	 * Set the colours to render
	 * @param top Colour at the top of the view
	 * @param bottom Colour at the bottom of the view
	 */
	public void setColours(int top, int bottom)
	{
		// Both colours are 0 until set. No redraw is requested here.
		topColour_m = top;
		bottomColour_m = bottom;
	}
	
	/**
	 * Override to draw the contents
	 * @param canvas Canvas to render on
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		RectF r = GraphicsUtils.rectFromLocationAndSize(0, 0, getWidth(), getHeight());
		
		Paint gradientPaint = new Paint();
		// The gradient ends one pixel below the view, so the last row is just short of the bottom
		// colour. MIRROR never applies inside the rect.
		gradientPaint.setShader(new LinearGradient(0, 0, 0, r.height() + 1,
				topColour_m, bottomColour_m, Shader.TileMode.MIRROR));
		canvas.drawRect(r, gradientPaint);
	}
}
