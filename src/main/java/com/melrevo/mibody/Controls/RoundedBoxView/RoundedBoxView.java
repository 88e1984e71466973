package com.melrevo.mibody.Controls.RoundedBoxView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrevo.mibody.System.SystemFont;
import com.melrevo.mibody.System.UIScale;
import com.melrevo.mibody.Utils.GraphicsUtils;

/**
 * A layout with a rounded rectangle bounding box and title bar. 
 *
 * The title bar and bounding box are drawn in the same colour, and the main
 * client area is blank and invisible. 
 */
public class RoundedBoxView extends RelativeLayout
{
	/**
	 * Height of the title bar in scaled units
	 */
	private static final float titleHeight_sc = 7;

	/**
	 * Paint object for the bounding box outline
	 */
	private Paint outlinePaint_m;

	/**
	 * Paint object for the bounding box title bar
	 */
	private Paint titlePaint_m;

	/**
	 * Title text view 
	 */
	private TextView title_m;

	/**
	 * Layout for client area 
	 */
	private RelativeLayout clientView_m;

	/**
	 * Event called when custom rendering of the box is needed.
	 * Fired when the box outline is rendered (but before client rendering
	 * begins)
	 */
	public interface CustomDrawEvent
	{
		void onCustomDraw(Canvas canvas, RectF vClientRect);
	}

	/**
	 * The custom draw handler called during rendering of the control
	 */
	private CustomDrawEvent customDrawHandler_m;

	/**
	 * Constructor
	 * @param context Parent context
	 */
	public RoundedBoxView(Context context)
	{
		super(context);

		// Scale for relative sizing
		float scale = UIScale.getScale();

		// Create paint objects
		outlinePaint_m = new Paint();
		outlinePaint_m.setStrokeWidth(scale * 0.4f);
		outlinePaint_m.setStyle(Paint.Style.STROKE);
		outlinePaint_m.setAntiAlias(true);
		titlePaint_m = new Paint();
		titlePaint_m.setStyle(Paint.Style.FILL);
		titlePaint_m.setAntiAlias(true);

		// Add a title text view
		title_m = new TextView(context);
		title_m.setTypeface(SystemFont.getFont(false));
		title_m.setTextSize(4.0f * UIScale.getControlFontScale(context));
		title_m.setTextColor(Color.WHITE);
		// The height matches the title bar drawn in onDraw, so the text stays inside the filled
		// strip.
		RelativeLayout.LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT,0);
		p.height = (int)(titleHeight_sc * scale);
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		p.topMargin = (int)(0.7 * scale);
		p.leftMargin = (int)(2.0 * scale);
		this.addView(title_m,p);

		// Enable drawing
		setWillNotDraw(false);

		// Render into a hardware layer
		setLayerType(View.LAYER_TYPE_HARDWARE,null);
	}

	/**
	 * Set the colour of the bounding box and title bar
	 * @param colour Colour to use
	 */
	public void setBoxColour(int colour)
	{
		// No redraw is requested here; the colour appears on the next draw.
		outlinePaint_m.setColor(colour);
		titlePaint_m.setColor(colour);
	}

	/**
	 * Get the title text view
	 * @return The title text object
	 */
	public TextView getTitle()
	{
		return title_m;
	}

	/**
	 * Set the textColour of the title
	 * @param colour Colour to use
	 */
	public void setTextColour(int colour)
	{
		title_m.setTextColor(colour);
	}

	/**
	 * Set the title text for the box
	 * @param string Text to use
	 */
	public void setTitleText(String string)
	{
		title_m.setText(string);
	}

	/**
	 * Return the client area layout. To keep rendering subtle, this is kept
	 * invisible. You can set the border, colour filling etc to your
	 * preference
	 * @return The relative layout object
	 */
	public RelativeLayout getClientView()
	{
		// Created on the first call only; later calls return the same layout. The top margin
		// clears the title bar: at scale 10 the margins are 10, and the top is 10 + 70 = 80.
		if (clientView_m == null)
		{
			clientView_m = new RelativeLayout(getContext());
			RelativeLayout.LayoutParams p = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			float scale = UIScale.getScale();
			int spacing = (int)(1.0f * scale);
			p.setMargins(spacing, spacing + (int)(titleHeight_sc * scale), spacing, spacing);

			// Aligning to all four parent edges stretches the client area to fill the box, less
			// the margins.
			p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			this.addView(clientView_m, p);
		}
		return clientView_m;
	}

	/**
	 * Add a handler for the custom draw event
	 * @param handler The handler that processes the draw calls
	 */
	public void setCustomDraw(CustomDrawEvent handler)
	{
		customDrawHandler_m = handler;
	}

	/**
	 * Get the pixel size of the client area
	 * @return TPoint representing the client area size in pixels
	 */
	public Point getClientSize()
	{
		// A full stroke width is removed on each side, plus the title height. At width 200, height
		// 150 and scale 10, pen is 4 and the title is 70, giving 192 x 72.
		float pen = outlinePaint_m.getStrokeWidth();
		float titleY = titleHeight_sc * UIScale.getScale();
		return new Point(
				(int)(getWidth() - pen * 2),
				(int)(getHeight() - pen * 2 - titleY)
				);
	}

	/**
	 * Get the scaled height of the title bar
	 * @return pixel height
	 */
	public static int getTitleHeight()
	{
		// Static, so callers can size layouts before an instance exists.
		return (int)(titleHeight_sc * UIScale.getScale());
	}

	/**
	 * Handles rendering of the outline and title bar
	 * @param canvas Canvas to draw onto
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Size of the box
		RectF box = GraphicsUtils.rectFromLocationAndSize(0,0,getWidth(),getHeight());

		float scale = UIScale.getScale();

		// Draw the main bounding box
		float pen = outlinePaint_m.getStrokeWidth()/2;
		// Insetting by half the stroke keeps the whole outline stroke inside the view bounds.
		box.inset(pen, pen);
		float edge = 2 * scale;
		
		Path clippingPath = new Path();
		clippingPath.addRoundRect(box, edge, edge, Path.Direction.CW);
		
		// titlePaint draws both the outline stroke and the title fill. Its style and width are
		// switched on each draw, and the width matches the outline paint's scaled stroke width.
		titlePaint_m.setStyle(Paint.Style.STROKE);
		titlePaint_m.setStrokeWidth(outlinePaint_m.getStrokeWidth());
		canvas.drawRoundRect(box, edge, edge,titlePaint_m);

		// The clip is saved and restored so the title bar and client drawing get rounded corners,
		// while children drawn after onDraw are not clipped.
		canvas.save();
		canvas.clipPath(clippingPath);
		
		// Draw the title bar
		float titleY = titleHeight_sc * scale;
		// The title rect spans the full width with square corners; the rounded clip trims its top
		// corners.
		RectF titleRect = GraphicsUtils.rectFromLocationAndSize(0, 0, getWidth(), titleY);
		// This must come after the outline is drawn, since the same paint was just set to STROKE.
		titlePaint_m.setStyle(Paint.Style.FILL);
		canvas.drawRect(titleRect, titlePaint_m);
		
		
		// Calculate the main client area of the box...
		box.top += titleY-pen;

		// Custom drawing handler
		if (customDrawHandler_m != null)
			customDrawHandler_m.onCustomDraw(canvas,box);
   
		// This runs after the custom handler. Both receive the box with its top moved down to the
		// bottom of the title bar.
		onClientDraw(canvas,box);
		
		canvas.restore();
	}

	/**
	 * Called after drawing of the outline and title bar
	 * @param canvas Canvas to draw onto
	 * @param clientRect Rectangle defining the client area available
	 */
	protected void onClientDraw(Canvas canvas, RectF clientRect)
	{
		
	}

}
