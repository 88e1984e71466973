/*
 * Draws a title-bar button showing either text or a bitmap, with an optional filled background
 * when checked and an optional white triangle in the bottom-right corner. Setters only store
 * state; setChecked is the only one that calls invalidate, so other changes show on the next
 * redraw. Content width is derived from the image and padding and read by TitleBar when laying the
 * button out.
 */
package com.melrevo.mibody.Controls.TitleBar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.SystemFont;
import com.melrevo.mibody.System.UIScale;
import com.melrevo.mibody.Utils.GraphicsUtils;

public class TitleBarButton extends View {
	
	private int contentWidth_m;
	private String text_m;
	private Bitmap image_m;
	
	private int contentAlignment_m;
	
	private boolean showDropDownTick_m;
	private boolean checked_m;
	
	private Paint backgroundPaint_m;
	private Paint textPaint_m;
	private Paint tickPaint_m;
	
	private RotateAnimation rotateAnimation_m;

	public TitleBarButton(Context context) {
		super(context);
		
		contentWidth_m = 0;
		text_m = null;
		image_m = null;
		
		contentAlignment_m = Gravity.NO_GRAVITY;
		
		showDropDownTick_m = false;
		checked_m = false;
		
		backgroundPaint_m = new Paint();
		textPaint_m = new Paint();
		tickPaint_m = new Paint();
		
		backgroundPaint_m.setAntiAlias(true);
		backgroundPaint_m.setColor(Colours.miBodyDarkGrey);
		
		textPaint_m.setAntiAlias(true);
		textPaint_m.setColor(Colours.miBodyDarkGrey);
		textPaint_m.setTypeface(SystemFont.getFont(false));
		textPaint_m.setTextSize(6 * UIScale.getScale());
		
		tickPaint_m.setAntiAlias(true);
		tickPaint_m.setColor(Color.WHITE);
	}
	
	public void setText(String text) {
		
		text_m = text;
	}
	
	public void setImage(Bitmap image) {
		
		image_m = image;
		
		// Width is the image plus 1.5 scaled units of padding on each side; for example a 40 px
		// image at scale 2 gives 40 + 1.5*2*2 = 46.
		contentWidth_m = (int)(image.getWidth() + 1.5 * UIScale.getScale() * 2);
	}
	
	public void setImage(Bitmap image, float padding) {
		
		image_m = image;
		
		contentWidth_m = (int)(image.getWidth() + padding * UIScale.getScale() * 2);
	}
	
	public void setContentWidth(int contentWidth) {
		
		contentWidth_m = contentWidth;
	}
	
	public int getContentWidth() {
		
		return contentWidth_m;
	}
	
	public void setContentAlignment(int alignment) {
		
		contentAlignment_m = alignment;
	}
	
	public void setDropDownTick(boolean dropDownTick) {
		
		showDropDownTick_m = dropDownTick;
	}
	
	public void setChecked(boolean checked) {
		
		checked_m = checked;
		invalidate();
	}
	
	public boolean getChecked() {
		
		return checked_m;
	}
	
	public void spin(boolean spin) {
		
		// Any running spin is cleared first, so repeated calls never stack animations and
		// spin(false) just stops.
		if (rotateAnimation_m != null) {
			
			clearAnimation();
			rotateAnimation_m.cancel();
			rotateAnimation_m = null;
		}
		
		if (spin) {
			// Thirty full turns over 60000 ms gives a steady one turn every two seconds around the
			// view's centre.
			rotateAnimation_m = new RotateAnimation(0, 360 * 30, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation_m.setInterpolator(new LinearInterpolator());
			rotateAnimation_m.setDuration(60000);
			startAnimation(rotateAnimation_m);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		RectF boundingRect = GraphicsUtils.rectFromLocationAndSize(0, 0, getWidth(), getHeight());
		float scale = UIScale.getScale();
		
		if (checked_m) {
			
			canvas.drawRect(boundingRect, backgroundPaint_m);
		}
		
		if (text_m != null) {
			
			Rect bounds = new Rect();
			// The bounds are relative to the baseline, so top is negative for glyphs that rise
			// above it.
			textPaint_m.getTextBounds(text_m, 0, text_m.length(), bounds);
			
			float x = boundingRect.left + scale;
			// Centres the glyph box vertically and then subtracts bounds.top to turn the box top
			// into a baseline; for example height 60 with bounds top -20 and bottom 4 gives
			// (60-24)/2 + 20 = 38.
			float y = ((boundingRect.height() - bounds.height()) / 2) - bounds.top;
			
			textPaint_m.setColor(checked_m ? Color.WHITE : Colours.miBodyDarkGrey);
			
			canvas.drawText(text_m, x, y, textPaint_m);
		}
		else if (image_m != null) {
			
			float y = boundingRect.top + ((boundingRect.height() - image_m.getHeight()) / 2);
			float x;
			
			switch (contentAlignment_m) {
				case Gravity.LEFT: {
					
					x = boundingRect.left;
					break;
				}
				case Gravity.RIGHT: {
					
					x = boundingRect.width() - image_m.getWidth();
					break;
				}
				// Any alignment other than LEFT or RIGHT, including the NO_GRAVITY default,
				// centres the image horizontally.
				default: {
					
					x = (boundingRect.width() - image_m.getWidth()) / 2;
				}
			}
			
			
			canvas.drawBitmap(image_m, x, y, null);
		}
		
		if (showDropDownTick_m) {
			
			float tickWidth = 3 * scale;
			float tickMargin = 1.5f * scale;
			
			RectF tickRect = GraphicsUtils.rectFromLocationAndSize(boundingRect.right - tickWidth - tickMargin, boundingRect.bottom - tickWidth - tickMargin, tickWidth, tickWidth);
			
			Path triangle = new Path();
			
			// The three points form a right triangle whose right angle sits at the bottom-right
			// corner of a 3-unit square inset 1.5 units from the edges; the default fill style
			// closes and fills it.
			triangle.moveTo(tickRect.right, tickRect.top);
			triangle.lineTo(tickRect.right, tickRect.bottom);
			triangle.lineTo(tickRect.left, tickRect.bottom);
			
			canvas.drawPath(triangle, tickPaint_m);
		}
	}
}
