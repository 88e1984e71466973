/*
 * Draws the outline circle used as a dock site marker, sized to fill the view; the paint is set up
 * once and the circle is recalculated on each draw.
 */
package com.melrevo.mibody.Controls.IconDockView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.UIScale;
import com.melrevo.mibody.Utils.GraphicsUtils;

public class DockSiteMarker extends View {

    private final float lineWidth_sc = 0.5f;

    private Paint linePaint_m = new Paint();

    public DockSiteMarker(Context context) {
        super(context);

        linePaint_m.setStrokeWidth(lineWidth_sc * UIScale.getScale());
        linePaint_m.setColor(Colours.miBodyMidGrey);
        linePaint_m.setStyle(Paint.Style.STROKE);
        linePaint_m.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float sw = lineWidth_sc * UIScale.getScale();

        RectF frame = GraphicsUtils.rectFromLocationAndSize(0, 0, getWidth(), getHeight());
        // Example: a 40-pixel view with a 1.5-pixel stroke gives a 37-pixel frame and radius 18.5
        // - 0.75 = 17.75, so the stroke stays inside the inset frame.
        frame.inset(sw,sw);

        float radius = (frame.width() / 2.0f) - (sw / 2.0f);
        canvas.drawCircle(frame.centerX(), frame.centerY(), radius, linePaint_m);
    }
}
