package com.melrevo.mibody.Controls.ProgressBlobView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.widget.RelativeLayout;

import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.UIScale;
import com.melrevo.mibody.Utils.GraphicsUtils;

/**
 * This progress bar shows a series of blobs, spaced at equal intervals along the 
 * width of the view, and with the entire series entered within the widget.
 * One of the blobs is coloured, along with any lines leading up to it; the rest are
 * shown in a contrasting colour. 
 */
public class ProgressBlobView extends RelativeLayout
{
	// Number of blobs to display on the line
	private final int numBlobs_m;
	
	// Position of current blob to highlight
	private int blobPosition_m;

	// Rendering objects
	private Paint linePaint_m;
	private Paint blobPaint_m;

	/**
	 * Constructor
	 * @param context Parent context
	 * @param numBlobs Number of blobs to display
	 */
	public ProgressBlobView(Context context, int numBlobs)
	{
		super(context);
		
		// Must be at least 2. onDraw divides the spacing by numBlobs - 1, so one blob gives an
		// infinite or NaN step.
		numBlobs_m = numBlobs; 

		// Create objects for drawing
		linePaint_m = new Paint();
		linePaint_m.setStyle(Paint.Style.STROKE);
		linePaint_m.setStrokeWidth(UIScale.getScale());

		blobPaint_m = new Paint();
		blobPaint_m.setAntiAlias(true);
		// This stroke width also sets the blob layout in onDraw. The first blob is shifted right
		// by half of it, and the spacing loses all of it, so outlined blobs keep their stroke
		// inside the view.
		blobPaint_m.setStrokeWidth(UIScale.getScale() * 0.6f);

		setWillNotDraw(false); // Call onDraw
	}

	/**
	 * Highlight a blob in the series
	 * @param position Position of blob, between 0 and numBlobs_m -1
	 */
	public void setBlobPosition(int position)
	{
		blobPosition_m = position;
		// No range check is made; any value is stored and drawn as described in onDraw.
		invalidate();
	}
	
	/**
	 * Return the currently selected blob
	 * @return Current selected blob, starting from 0
	 */
	public int getBlobPosition()
	{
		return blobPosition_m; 
	}

	/**
	 * Draw the widget
	 * @param canvas Canvas to draw onto
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		RectF bounds = GraphicsUtils.rectFromLocationAndSize(0, 0, getWidth(), getHeight());

		// Size of each blob to be drawn
		final float diameter = 5.0f * UIScale.getScale();
		// The offset to centre blobs around position along the line
		final float offset = blobPaint_m.getStrokeWidth() / 2;
		// Spacing on the x axis between each blob
		final float blobStep = (bounds.width() - diameter - blobPaint_m.getStrokeWidth()) / (numBlobs_m - 1);

		// Location of current and next blob
		RectF blob = GraphicsUtils.rectFromLocationAndSize(offset, (bounds.height() - diameter) / 2, diameter, diameter);
		// The line starts at the right edge of the first blob, at its vertical centre. dotStep is
		// the gap between neighbouring blobs: width 100, diameter 10, stroke 2, 5 blobs gives a
		// step of (100-10-2)/4 = 22 and a gap of 12.
		PointF dot = new PointF(blob.right,blob.top + blob.height()/2);
		final float dotStep = blobStep - diameter;

		// Draw all of the blobs
		for (int i = 0; i < numBlobs_m; ++i)
		{
			// Set the colour of the blob and line
			int colour;
			boolean drawFilled;
			// The colour picked here is also used for the line that follows this blob. A position
			// below 0 outlines every blob, and one past the end fills them all dark.
			if (i == blobPosition_m)
			{
				colour = Colours.miBodyMidGrey;
				drawFilled = true;
			}
			else if (i < blobPosition_m)
			{
				colour = Colours.miBodyDarkGrey;
				drawFilled = true;
			}
			else
			{
				colour = Colours.miBodyMidGrey;
				drawFilled = false;
			}
			
			// Draw the circle
			drawBlob(canvas, blob, colour, drawFilled);
			
			// Draw the line, unless this is the end of the series
			if (i < numBlobs_m - 1)
				drawLine(canvas, dot, dotStep, colour);

			// Move to next blob
			blob.offset(blobStep, 0);
			dot.x += blobStep;
		}
	}
	
	/** 
	 * Draw a blob at the specified location
	 * @param canvas Canvas to draw onto
	 * @param blob Position and size of the blob
	 * @param colour The colour of the blob
	 * @param drawFilled If true the blob is filled in
	 */
	private void drawBlob(Canvas canvas, RectF blob, int colour, boolean drawFilled)
	{
		blobPaint_m.setColor(colour);
		// The style is set on every call because one paint is shared by filled and outlined blobs.
		blobPaint_m.setStyle(drawFilled ? Paint.Style.FILL : Paint.Style.STROKE);
		
		canvas.drawCircle(
			blob.centerX(), 
			blob.centerY(), 
			blob.width()/2, 
			blobPaint_m
		);
	}
	
	/**
	 * Draw a line at the specified location
	 * @param canvas Canvas to draw onto
	 * @param dot Position of the line
	 * @param dotStep Width of the line
	 * @param colour The colour of the line
	 */
	private void drawLine(Canvas canvas, PointF dot, float dotStep, int colour)
	{
		linePaint_m.setColor(colour);
		// The line is extended by 1 pixel at each end so it overlaps the blob edges and leaves no
		// gap.
		canvas.drawLine(dot.x - 1, dot.y, dot.x + dotStep + 1, dot.y, linePaint_m);
	}

}
