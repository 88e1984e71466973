/*
 * Draws a circular badge: a disc filled in the top colour, with the part below two thirds of the
 * frame height repainted in the bottom colour. Either a resource icon or a bitmap is centred over
 * the disc, up to two text lines sit above and below the split, and an optional ring goes round
 * the edge. Setters only store values in fields and paints, and onDraw reads them all on every
 * pass. Of the setters, only setTopText and setBottomText request a redraw themselves. Subclasses
 * fill the content by overriding updateIcon, which does nothing here.
 */
package com.melrevo.mibody.Controls.IconView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.SystemFont;
import com.melrevo.mibody.System.UIScale;
import com.melrevo.mibody.Utils.GraphicsUtils;
import com.melrevo.mibody.Utils.ImageManager;
import com.melrevo.mibody.Utils.TextUtils;

/**
 * View that displays an info icon, with optional top and bottom text areas.
 */
public class IconView extends View {
    /**
     * -1 means no resource icon, and onDraw then falls back to image_m; a set ID takes precedence
     * over any bitmap.
     */
    private int iconID_m = -1;
    private Bitmap image_m;
    /**
     * Multiplies the icon height, which is based on 95% of the frame height, so 1.0 gives a 285px
     * icon in a 300px-high frame.
     */
    private float iconScaling_m = 1.0f;
    /**
     * The minor strings are drawn straight after their major string, on the same baseline, at a
     * smaller size.
     */
    private String topText_m, topTextMinor_m;
    private String bottomText_m, bottomTextMinor_m;
    /**
     * Held only for callers; nothing in the drawing code reads it.
     */
    private Object objectTag_m;
    private Paint topPaint_m = new Paint();
    private Paint bottomPaint_m = new Paint();
    private Paint topTextPaint_m = new Paint();
    private Paint bottomTextPaint_m = new Paint();
    /**
     * Transparent works as the "no outline" marker that onDraw checks before drawing the ring.
     */
    private Paint outlinePaint_m = new Paint();

    public IconView(Context context) {
        super(context);
        float scale = UIScale.getScale();

        topPaint_m.setAntiAlias(true);
        topPaint_m.setColor(Color.LTGRAY);
        // The shadow offset grows with the UI scale factor, while the blur radius stays fixed at
        // 6.
        topPaint_m.setShadowLayer(6, 0.25f * scale, 0.25f * scale, Colours.miBodyMidGrey);
        bottomPaint_m.setAntiAlias(true);
        bottomPaint_m.setColor(Color.GRAY);
        topTextPaint_m.setAntiAlias(true);
        topTextPaint_m.setColor(Color.WHITE);
        topTextPaint_m.setTypeface(SystemFont.getFont(true));
        bottomTextPaint_m.setAntiAlias(true);
        bottomTextPaint_m.setColor(Color.WHITE);
        bottomTextPaint_m.setTypeface(SystemFont.getFont(true));
        outlinePaint_m.setAntiAlias(true);
        outlinePaint_m.setColor(Color.TRANSPARENT);
        outlinePaint_m.setStyle(Paint.Style.STROKE);

        // Turn off view acceleration (software layer).
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Colour setters do not invalidate, so the change shows on the next redraw.
     */
    public void setTopColour( int colour ) {
        topPaint_m.setColor( colour );
    }

    public void setTopText( String topText ) {
        topText_m = topText;
        this.invalidate();
    }

    /**
     * No redraw is requested here, so set the minor text before calling setTopText and one redraw
     * covers both.
     */
    public void setTopTextMinor( String topTextMinor ) {
        topTextMinor_m = topTextMinor;
    }

    public void setBottomColour( int colour ) {
        bottomPaint_m.setColor( colour );
    }

    public void setBottomText( String bottomText ) {
        bottomText_m = bottomText;
        this.invalidate();
    }

    public void setBottomTextMinor( String bottomTextMinor ) {
        bottomTextMinor_m = bottomTextMinor;
    }

    public void setOutlineColour( int colour ) {
        outlinePaint_m.setColor( colour );
    }

    public void setIcon( int iconResourceID ) {
        iconID_m = iconResourceID;
    }

    /**
     * Drawn only while no icon ID is set, and rescaled on every draw.
     */
    public void setImage( Bitmap image ) {
        image_m = image;
    }

    public void setIconScaling( float scaling ) {
        iconScaling_m = scaling;
    }

    public void setObjectTag( Object object ) {
        objectTag_m = object;
    }

    public Object getObjectTag() {
        return objectTag_m;
    }

    // ========================================================================
    //      Drawing Methods
    // ========================================================================
    public void updateIcon() {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the offered sizes as they are, whatever the spec mode, so the view fills the space
        // the parent gives it.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Leave a margin of 10 pixels on the right and bottom.
        RectF frame = GraphicsUtils.rectFromLocationAndSize(0, 0, getWidth() - 10, getHeight() - 10);
        // One hundredth of the frame width; the text boxes, text caps and stroke width are all
        // given in these units, e.g. a 310px-wide view gives a 300px frame and d = 3.
        float d = frame.width() / 100.0f;
        float splitY = frame.height() * 0.67f;
        PointF centre = new PointF(frame.centerX(), frame.centerY());
        // The radius comes from the width alone and is smaller than half of it, e.g. 300 / 2.2 ≈
        // 136.4, leaving room for the outline.
        float radius = frame.width() / 2.2f;
        canvas.drawCircle(centre.x, centre.y, radius, topPaint_m);
        canvas.save();
        // The frame starts at 0,0, so its width and height also serve as its right and bottom
        // edges. Redrawing the same circle clipped below splitY paints only the lower band in the
        // bottom colour.
        canvas.clipRect(frame.left, splitY, frame.width(), frame.height());
        canvas.drawCircle(centre.x, centre.y, radius, bottomPaint_m);
        canvas.restore();

        // Draw the icon, scaled from the frame height.
        if (iconID_m != -1) {
            // The requested height is the frame height × 0.95 × iconScaling_m, truncated to int. A
            // null result skips the icon.
            Bitmap icon = ImageManager.getImageAtHeight(iconID_m, (int) (frame.height() * 0.95 * iconScaling_m));
            if (icon != null) {
                canvas.save();
                Path path = new Path();
                path.addCircle(centre.x, centre.y, radius, Path.Direction.CW);
                // Clipping to the disc stops an icon scaled above 1.0 from spilling past the
                // circle.
                canvas.clipPath(path);
                PointF offset = new PointF((frame.width() - icon.getWidth()) / 2.0f, (frame.height() - icon.getHeight()) / 2.0f);
                canvas.drawBitmap(icon, offset.x, offset.y, null);
                canvas.restore();
            }

        }
        else if (image_m != null) {
            // Dividing by the smaller ratio makes the image cover the whole frame, e.g. 600×400 in
            // a 300×300 frame gives ratios 2 and 1.33, a 450×300 result drawn at x = -75. This
            // image is not clipped to the disc.
            float scalingX = image_m.getWidth() / frame.width();
            float scalingY = image_m.getHeight() / frame.height();
            float scaling = Math.min(scalingX, scalingY);
            Bitmap scaledImage = Bitmap.createScaledBitmap(image_m, (int) (image_m.getWidth() / scaling), (int) (image_m.getHeight() / scaling), true);
            canvas.drawBitmap(scaledImage, (frame.width() - scaledImage.getWidth()) / 2.0f, (frame.height() - scaledImage.getHeight()) / 2.0f, null);
        }

        // Draw the top text.
        if ((topText_m != null) && (topText_m.length() != 0)) {
            // The top text box spans 85% of the width and runs from the frame top to 4d above the
            // split; its bottom edge is the baseline.
            float width = frame.width() * 0.85f;
            RectF area = GraphicsUtils.rectFromLocationAndSize(frame.left + (frame.width() - width) / 2.0f, frame.top, width, splitY - 4 * d);
            drawText(topText_m, topTextMinor_m, area, topTextPaint_m, 1.8f * d, canvas);
        }
        // Draw the bottom text.
        if ((bottomText_m != null) && (bottomText_m.length() != 0)) {
            // The bottom box is 40% of the width, starts 6d below the split and is 12d tall, so
            // its baseline sits at splitY + 18d.
            float width = frame.width() * 0.4f;
            RectF area = GraphicsUtils.rectFromLocationAndSize(frame.left + (frame.width() - width) / 2.0f, splitY + 6 * d, width, 12 * d);
            drawText(bottomText_m, bottomTextMinor_m, area, bottomTextPaint_m, 1.0f * d, canvas);
        }

        // Draw the outline.
        if (outlinePaint_m.getColor() != Color.TRANSPARENT) {
            // The radius is reduced by half the stroke so the ring's outer edge lies at
            // frame.width() / 2, outside the disc; e.g. width 300 gives stroke 15 and radius
            // 142.5.
            float lineWidth = 5 * d;
            outlinePaint_m.setStrokeWidth(lineWidth);
            canvas.drawCircle(frame.centerX(), frame.centerY(), (frame.width() / 2) - (lineWidth / 2), outlinePaint_m);
        }
    }

    /**
     * Measures both strings at base sizes of 20 and 16, scales them together to fit the width of
     * area, and draws them centred as one run whose baseline is area.bottom.
     */
    private void drawText( String text, String minorText, RectF area, Paint paint, float minScalingSize, Canvas canvas ) {
        final float textSize = 20.0f;
        final float minorTextSize = 16.0f;
        paint.setTextSize(textSize);
        RectF majorSize = TextUtils.getTextSize(text, paint);
        paint.setTextSize(minorTextSize);
        RectF minorSize = TextUtils.getTextSize(minorText, paint);
        float textWidth = majorSize.width() + minorSize.width();

        // Scale to fit the area, but never above the given scaling.
        float scaling = area.width() / textWidth;
        scaling = Math.min(minScalingSize, scaling);
        // Example: area 255 wide and widths 100 + 50 give 1.7; with a cap of 5.4 that stays 1.7,
        // so the sizes become 34 and 27.2.
        float finalMajorSize = textSize * scaling;
        float finalMinorSize = minorTextSize * scaling;

        paint.setTextSize(finalMajorSize);
        // The strings are measured again at their final sizes, so the centring uses the widths
        // actually drawn rather than scaled ones.
        majorSize = TextUtils.getTextSize(text, paint);
        paint.setTextSize(finalMinorSize);
        minorSize = TextUtils.getTextSize(minorText, paint);
        textWidth = majorSize.width() + minorSize.width();

        float x = area.left + (area.width() - textWidth) / 2.0f;
        if (text != null) {
            paint.setTextSize(finalMajorSize);
            canvas.drawText(text, x, area.bottom, paint);
            // The minor string starts where the major one ends; if the major text is null it
            // starts at the centred x.
            x += majorSize.width();
        }
        if (minorText != null) {
            paint.setTextSize(finalMinorSize);
            canvas.drawText(minorText, x, area.bottom, paint);
        }
    }
}
