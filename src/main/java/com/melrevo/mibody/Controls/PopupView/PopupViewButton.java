/*
 * A white tile with one centred black label, used by PopupView as a dialog button. setEnabled
 * swaps it to grey text and a grey fill, and onDraw adds a light grey outline only while it is
 * disabled.
 */
package com.melrevo.mibody.Controls.PopupView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.SystemFont;
import com.melrevo.mibody.System.UIScale;
import com.melrevo.mibody.Utils.GraphicsUtils;

public class PopupViewButton extends RelativeLayout
{
    /**
     * Font size in scale units, multiplied by the control font scale.
     */
    private final float textSize_sc = 5.0f;
    private TextView label_m;
//---------------------------------------------------------------------------------------
    public PopupViewButton(Context context)
    {
        super(context);

        setBackgroundColor(Color.WHITE);

        label_m = new TextView(context);
        label_m.setTypeface(SystemFont.getFont(false));
        label_m.setTextSize(UIScale.getControlFontScale(context) * textSize_sc);
        label_m.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        label_m.setTextColor(Color.BLACK);
        label_m.setGravity(Gravity.CENTER);

        label_m.setId(View.generateViewId());

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // The label spans the width and wraps its text height, so the button's height follows the
        // label.
        addView(label_m, layoutParams);

        // Lets onDraw run for the disabled outline.
        setWillNotDraw(false);
    }
//---------------------------------------------------------------------------------------
    public void setText(String text)
    {
        label_m.setText(text);
    }
//---------------------------------------------------------------------------------------
    @Override
    public void setEnabled(boolean enabled)
    {
        // Colours change only on a real state change; super.setEnabled then stores the state that
        // onDraw reads through isEnabled.
        if(enabled != this.isEnabled())
        {
            label_m.setTextColor(enabled ? Color.BLACK : Colours.miBodyLightGrey);

            setBackgroundColor(enabled ? Color.WHITE : Colours.miBodyMidGrey);

            super.setEnabled(enabled);
        }
    }
//---------------------------------------------------------------------------------------
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        float scale = UIScale.getScale();

        if(!this.isEnabled())
        {
            RectF rect = GraphicsUtils.rectFromLocationAndSize(0, 0, getWidth(), getHeight());

            // A half-unit stroke inset by half its width stays inside the bounds; a scale of 4
            // gives a 2-pixel stroke inset by 1.
            float thickness = scale * 0.5f;

            float inset = (thickness / 2);

            rect.inset(inset, inset);

            Paint borderPaint = new Paint();

            borderPaint.setColor(Colours.miBodyLightGrey);
            borderPaint.setStrokeWidth(thickness);
            borderPaint.setStyle(Paint.Style.STROKE);

            canvas.drawRect(rect, borderPaint);
        }
    }
}
