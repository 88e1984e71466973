/*
 * Draws a small round shadowed dot at the left of a two-line text label; the dot colour and the
 * label text can be changed after construction. Sizes are multiplied by the UIScale factor, so the
 * dot and the label margin keep their proportions.
 */
package com.melrevo.mibody.Controls.DotMarkerView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.SystemFont;
import com.melrevo.mibody.System.UIScale;
import com.melrevo.mibody.Utils.GraphicsUtils;

public class DotMarker extends RelativeLayout {
	
	// Scale constants
	private static final float dotSize_sc = 3.7f;
	private static final float textSize_sc = 3.0f;
	
	
	// State
	private Paint centrePaint_m;
	private TextView labelView_m;
	
	
	// Initialization
	public DotMarker(Context context) {
		super(context);
		float scale = UIScale.getScale();
		
		// Setup paints
		centrePaint_m = new Paint();
		centrePaint_m.setColor(Color.BLACK);
		centrePaint_m.setAntiAlias(true);
		centrePaint_m.setStyle(Paint.Style.FILL);
		centrePaint_m.setShadowLayer(6, 0.25f * scale, 0.25f * scale, Colours.miBodyMidGrey);
	
		
		// Create label view
		labelView_m = new TextView(context);
		labelView_m.setTypeface(SystemFont.getFont(false));
		labelView_m.setTextSize(UIScale.getControlFontScale(context) * textSize_sc);
		labelView_m.setTextColor(Color.BLACK);
		labelView_m.setLines(2);
		labelView_m.setGravity(Gravity.CENTER_VERTICAL);

		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The label starts past the dot with a gap: at a scale of 2 the margin is (3.7 + 4) * 2 =
		// 15.4, truncated to 15 pixels.
		mLayoutParams.leftMargin = (int) ((dotSize_sc + 4.0f) * scale);
		addView(labelView_m, mLayoutParams);
		
		// Draw the dot in onDraw; software layer so the shadow is rendered
		setWillNotDraw(false);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}
	
	public void setLabel(String text) {
		labelView_m.setText(text);
	}
	
	public void setCentreColour(int col) {
		centrePaint_m.setColor(col);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		RectF bounds = GraphicsUtils.rectFromLocationAndSize(0, 0, getWidth(), getHeight());
		float scale = UIScale.getScale();
		// The dot is centred one dot size from the left edge and halfway down; its radius is half
		// the dot size, so at scale 2 it spans x 3.7 to 11.1, clear of the 15-pixel label margin.
		float centreX = dotSize_sc * scale;
		float centreY = bounds.height() / 2.0f;
		// A colour of 0 (fully transparent black) hides the dot by skipping the draw.
		if (centrePaint_m.getColor() != 0)
			canvas.drawCircle(centreX, centreY, (dotSize_sc * scale) / 2, centrePaint_m);
	}
		
}
