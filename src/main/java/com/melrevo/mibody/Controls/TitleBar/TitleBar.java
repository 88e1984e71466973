/*
 * Builds a title bar that fills its bounds with a light grey rectangle and lays out TitleBarButton
 * children in two chains, one growing rightward from the left edge and one growing leftward from
 * the right edge. Each button's position is fixed by RelativeLayout rules pointing at the previous
 * button in its chain, so buttons must be added in on-screen order from the outside in.
 */
package com.melrevo.mibody.Controls.TitleBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.UIScale;
import com.melrevo.mibody.Utils.GraphicsUtils;

import java.util.LinkedList;

public class TitleBar extends RelativeLayout {
	
	private final float barHeight_sc = 10;
	private final float verticalPadding_sc = 2;
	
	private LinkedList<TitleBarButton> leftButtons_m;
	private LinkedList<TitleBarButton> rightButtons_m;
	
	private Paint backgroundPaint_m;
	
	public TitleBar(Context context) {
		super(context);
		
		leftButtons_m = new LinkedList<TitleBarButton>();
		rightButtons_m = new LinkedList<TitleBarButton>();
		
		backgroundPaint_m = new Paint();
		
		backgroundPaint_m.setAntiAlias(true);
		backgroundPaint_m.setColor(Colours.miBodyLightGrey);
		
		// A ViewGroup skips onDraw by default, so without this the grey background would never be
		// painted.
		setWillNotDraw(false);
	}
	
	public void addButton(TitleBarButton button, int alignment, boolean rightAlign) {
		
		// The button's width comes from getContentWidth, so its image or width must be set before
		// it is added; height fills the bar.
		LayoutParams p = new LayoutParams(button.getContentWidth(), LayoutParams.FILL_PARENT);
		
		TitleBarButton previousButton;
		
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		
		
		// With rightAlign true the button joins the left chain and is also pinned left of the last
		// right-chain button, so it stretches across the gap between both chains.
		if (alignment == Gravity.LEFT || rightAlign) {
		
			previousButton = leftButtons_m.size() == 0 ? null : leftButtons_m.getLast();
			
			if (previousButton == null)
				p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			else
				p.addRule(RelativeLayout.RIGHT_OF, previousButton.getId());
			
			if (rightAlign) {
				
				previousButton = rightButtons_m.size() == 0 ? null : rightButtons_m.getLast();
				
				if (previousButton == null)
					p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				else
					p.addRule(RelativeLayout.LEFT_OF, previousButton.getId());
			}
			
			leftButtons_m.add(button);
		}
		else {
			
			previousButton = rightButtons_m.size() == 0 ? null : rightButtons_m.getLast();
			
			if (previousButton == null)
				p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			else
				p.addRule(RelativeLayout.LEFT_OF, previousButton.getId());
			
			rightButtons_m.add(button);
		}
		
		addView(button, p);
		
		// The new id is what the next button in the same chain reads through getId when building
		// its RIGHT_OF or LEFT_OF rule.
		button.setId(View.generateViewId());
	}
	
	public float getButtonHeight() {
		
		return UIScale.getScale() * 6;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.drawRect(GraphicsUtils.rectFromLocationAndSize(0, 0, getWidth(), getHeight()), backgroundPaint_m);
	}
	
	public interface OnEventListener {
		
		public void onEvent(TitleBar source, TitleBarButton button);
	}
}
