/*
 * Base popup that lays out an ordered row of number spinners, each optionally followed by a units
 * label, centred in the client view. Subclasses call addSpinner from their constructors. The
 * spinners are attached only on the first global layout, because centring needs the client view's
 * real width. Spinner indices for setSpinnerPosition and getSpinnerPosition follow the order of
 * the addSpinner calls. Here getValue returns 0 and setValue does nothing; ChangePressurePopup
 * overrides both.
 */
package com.melrevo.mibody.Controls.PopupView;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrevo.mibody.Controls.SpinnerView.NumberSpinner;
import com.melrevo.mibody.System.SystemFont;
import com.melrevo.mibody.System.UIScale;
import com.melrevo.mibody.Utils.TextUtils;

import java.util.LinkedList;

public class MultiSpinnerPopup extends PopupView {
    /**
     * The two lists run in parallel: index i of unitsSpecs_m labels index i of spinners_m.
     */
    private LinkedList<String> unitsSpecs_m = new LinkedList<String>();
    private LinkedList<NumberSpinner> spinners_m = new LinkedList<NumberSpinner>();
	
	public MultiSpinnerPopup(Context ctx) {
		super(ctx);
        addButton(ButtonType.Ok);
        addButton(ButtonType.Cancel);

        float scale = UIScale.getScale();
        setSize(new Point((int)(66*scale),(int)(54*scale)));

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // The listener is removed first so the spinners are added only once, even though
                // global layout fires again after they are inserted.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setupSpinners();
            }
        });
	}
	
	protected NumberSpinner addSpinner(String units,int minValue,int maxValue,float scaling,float offset) {
		unitsSpecs_m.add(units);
		NumberSpinner spinner = new NumberSpinner(getContext(),minValue,maxValue,scaling,offset);
		spinners_m.add(spinner);
		return spinner;
	}
	
	public void setSpinnerPosition(int which,int mTime) {
        // which is the addSpinner order index; an index with no spinner throws
        // IndexOutOfBoundsException.
        spinners_m.get(which).setPosition(mTime,false);
	}
	
	public int getSpinnerPosition(int which) {
		return spinners_m.get(which).getPosition();
	}
	
	// use an event handler to add the spinners to the panel
	// once the popup has been inflated
	private void setupSpinners() {
		Context ctx = getContext();
		float scale = UIScale.getScale();
		float marg = 1*scale;

		int nSpinners = spinners_m.size();
		int spinnerWidths[] = new int[nSpinners];
		int spinnerUnitWidths[] = new int[nSpinners];

		Paint pPaint = new Paint();

		{
			Boolean bold = true;
			pPaint.setTypeface(SystemFont.getFont(bold));
		}
		{
			// Matches the spinner's own font size, so the measured digit width matches what the
			// spinner draws.
			float s = NumberSpinner.getFontSize() * UIScale.getControlFontScale(getContext());
			pPaint.setTextSize(s);
		}

        DisplayMetrics dMetrics = Resources.getSystem().getDisplayMetrics();
        float digitsWidth = 0;
		{
            // One digit column is the measured width of "0", converted with scaledDensity, plus a
            // third of the margin.
            digitsWidth = TextUtils.getTextSize("0", pPaint).width() * dMetrics.scaledDensity + marg/3;
		}

		int w = 0;
		for(int i = 0;i<nSpinners;i++) {
			NumberSpinner espc = spinners_m.get(i);
			// Digit columns come from the maximum. For example, max 300 gives floor(2.48)+1 = 3 and
			// max 40 gives 2.
			int d = (int)Math.floor(Math.log10(espc.getMax())) + 1;
			// A spinner with scaling below 1 gets two extra columns on top of those for its
			// maximum.
			if (espc.getScaling() < 1)
				d += 2;
			// For example, with 3 digits, digitsWidth 20 and marg 5, the width is (int)(60 + 5 +
			// 1) = 66.
			spinnerWidths[i] = (int)(d*digitsWidth+marg+1);
			
			// w collects each spinner width, its gap and any units width, giving the total row
			// width used for centring.
			w += spinnerWidths[i] + (int)(marg+1);

            String unitsStr = unitsSpecs_m.get(i);
            if (unitsStr != null && !unitsStr.equals("")) {
                float unitsWidth = (TextUtils.getTextSize(unitsStr, pPaint).width() * dMetrics.scaledDensity * 1.1f);
                spinnerUnitWidths[i] = (int) (1 + unitsWidth);
                w += (int) (1 + unitsWidth);
            }
            else
                spinnerUnitWidths[i] = 0;
		}
		
        // add spinners
        RelativeLayout cv = getClientView();
		// This centres the row. If the row is wider than the client view, cx goes negative and the
		// row spills past the left edge.
		int cx = (cv.getWidth() - w) / 2;
		for(int i = 0;i<nSpinners;i++) {
			int sw = spinnerWidths[i];
			RelativeLayout.LayoutParams llL = new RelativeLayout.LayoutParams(sw,RelativeLayout.LayoutParams.MATCH_PARENT);
			llL.leftMargin = cx;
			// cx moves past the spinner and its gap, so the units label (if any) starts right
			// after the spinner.
			cx += sw + (int)(marg+1);
			cv.addView(spinners_m.get(i),llL);

            String unitsStr = unitsSpecs_m.get(i);
            if (unitsStr != null && !unitsStr.equals("")) {
                TextView tv = new TextView(ctx);
                tv.setText(unitsStr);
                tv.setTypeface(SystemFont.getFont(true));
                // TextView reads this number as sp, which is why widths measured with the raw
                // paint size were multiplied by scaledDensity above.
                tv.setTextSize(pPaint.getTextSize());
                tv.setTextColor(Color.WHITE);
                tv.setGravity(Gravity.CENTER);
                int uw = spinnerUnitWidths[i];
                RelativeLayout.LayoutParams lL = new RelativeLayout.LayoutParams(uw, RelativeLayout.LayoutParams.MATCH_PARENT);
                lL.leftMargin = cx;
                cx += uw;
                cv.addView(tv, lL);
            }
		}
	}
    public double getValue() {
        return 0;
    }
    public void setValue(double v) {
    }

}
