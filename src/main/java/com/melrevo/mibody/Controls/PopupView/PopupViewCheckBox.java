/*
 * A tile that flips its checked flag on each tap and redraws. It paints a light grey fill over its
 * full bounds and, when checked, a cross bitmap centred inside a one-unit inset. setChecked and
 * isChecked set and read the same flag.
 */
package com.melrevo.mibody.Controls.PopupView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.RelativeLayout;

import com.melrevo.mibody.R;
import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.UIScale;
import com.melrevo.mibody.Utils.GraphicsUtils;
import com.melrevo.mibody.Utils.ImageManager;

public class PopupViewCheckBox extends RelativeLayout
{
    private boolean checked_m;
    private Paint backPaint_m;
//-----------------------------------------------------------------------------------------------
    public PopupViewCheckBox(Context context)
    {
        super(context);

        setBackgroundColor(Color.WHITE);

        checked_m = false;

        backPaint_m = new Paint();

        backPaint_m.setStyle(Paint.Style.FILL);
        backPaint_m.setColor(Colours.miBodyLightGrey);

        setOnClickListener(new OnClickListener() {
//-----------------------------------------------------------------------------------------------
            @Override
            public void onClick(View v) {

                // Toggles the flag and invalidates so onDraw shows the new state.
                PopupViewCheckBox.this.checked_m = !PopupViewCheckBox.this.checked_m;

                PopupViewCheckBox.this.invalidate();
            }
//-----------------------------------------------------------------------------------------------
        });

        setWillNotDraw(false);
    }
//-----------------------------------------------------------------------------------------------
    public void setChecked(boolean checked)
    {
        checked_m = checked;

        // Redraws so the cross appears or disappears at once.
        invalidate();
    }
//-----------------------------------------------------------------------------------------------
    public boolean isChecked()
    {
        return checked_m;
    }
//-----------------------------------------------------------------------------------------------
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        float scale = UIScale.getScale();

        RectF rect = GraphicsUtils.rectFromLocationAndSize(0, 0, getWidth(), getHeight());

        // The grey fill covers the whole view, so the white background set in the constructor
        // stays hidden.
        canvas.drawRect(rect, backPaint_m);

        if(checked_m)
        {
            // Shrinks by one scale unit on each side; the cross is fetched at the inner height and
            // centred. For example, a 40-pixel tile at scale 5 gives a 30-pixel inner square.
            rect.inset(scale, scale);

            Bitmap bitmap = ImageManager.getImageAtHeight(R.drawable.cross, (int)rect.height());

            canvas.drawBitmap(bitmap, rect.left + ((rect.width() - bitmap.getWidth()) / 2.0f), rect.top + ((rect.height() - bitmap.getHeight()) / 2.0f), null);
        }
    }
//-----------------------------------------------------------------------------------------------

}
