/*
 * A View that maps a rectangle of data coordinates onto a pixel viewport with one linear transform
 * per axis (view = data * m + c), and lets callers pan, zoom and tap in that data space. Pan and
 * scale turn pixel input into a new data rectangle, which setDataViewBounds widens if it has zero
 * size, clamps to the limits and maximum span, then applies at once or animates through the four
 * setDataViewMin/Max setters. onDraw recomputes the slopes and offsets from the current bounds and
 * viewport before calling render, so the conversions and getters reflect the last draw. The
 * viewport must be set before the first draw.
 */
package com.melrevo.mibody.Controls.PanView;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.melrevo.mibody.Utils.GraphicsUtils;

public class PanLayer extends View
{
    private RectF _viewPortBounds;
    private RectF _dataViewBounds;
    /**
     * Half of Float.MAX_VALUE on each side keeps width() and height() finite, so the size
     * comparisons in clampExtents still work when no limits are set.
     */
    private RectF _dataViewLimits = new RectF(-Float.MAX_VALUE / 2, -Float.MAX_VALUE / 2,  Float.MAX_VALUE / 2,  Float.MAX_VALUE / 2);
    private float _xMaxSpan = Float.MAX_VALUE;
    private float _yMaxSpan = Float.MAX_VALUE;
    /**
     * Slope of the x mapping: view x = data x * _mX + _cX; set only by the constructor and onDraw.
     */
    private float _mX;
    private float _cX;
    private float _mY;
    private float _cY;

    public PanLayer(Context context)
    {
        super(context);

        _dataViewBounds = new RectF(0, 0, 10, 10);
        _mX = 1;
        _cX = 0;
        _mY = 1;
        _cY = 0;

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }


    public RectF getViewPortBounds()
    {
        return _viewPortBounds;
    }

    public void setViewPortBounds(RectF viewPortBounds)
    {
        _viewPortBounds = viewPortBounds;
    }

    public RectF getDataViewBounds()
    {
        // Hands out a copy, so callers cannot change the live bounds that the animator setters
        // also write.
        return new RectF(_dataViewBounds);
    }

    /**
     * Mutates the caller's rectangle in place, widening a zero range and clamping it; for example
     * left = right = 5 becomes 4.9..5.1.
     */
    public void setDataViewBounds(RectF dataViewBounds, boolean animate)
    {
        // Don't allow ranges to be equal to zero.  Expand range by 0.1, if it is.
        if(dataViewBounds.left == dataViewBounds.right)
        {
            dataViewBounds.left -= 0.1;
            dataViewBounds.right += 0.1;
        }

        if(dataViewBounds.top == dataViewBounds.bottom)
        {
            dataViewBounds.top -= 0.1;
            dataViewBounds.bottom += 0.1;
        }

        dataViewBounds = clampExtents(dataViewBounds);


        if (animate)
        {
            // The property names resolve to the setDataViewMinX and related setters, so each frame
            // writes straight into _dataViewBounds, starting from the current bounds.
            ObjectAnimator a1 = ObjectAnimator.ofFloat(this, "dataViewMinX", _dataViewBounds.left, dataViewBounds.left);
            ObjectAnimator a2 = ObjectAnimator.ofFloat(this, "dataViewMaxX", _dataViewBounds.right, dataViewBounds.right);
            ObjectAnimator a3 = ObjectAnimator.ofFloat(this, "dataViewMinY", _dataViewBounds.top, dataViewBounds.top);
            ObjectAnimator a4 = ObjectAnimator.ofFloat(this, "dataViewMaxY", _dataViewBounds.bottom, dataViewBounds.bottom);

            for(ObjectAnimator a : new ObjectAnimator[] {a1,a2,a3,a4})
                a.setInterpolator(new DecelerateInterpolator());
            // One listener is enough because all four animators share the set's duration and start
            // together.
            a1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    postInvalidate();
                }
            });

            AnimatorSet set = new AnimatorSet();
            set.playTogether(a1,a2,a3,a4);
            set.setDuration(200);
            set.start();



        }
        else
        {
            // Keeps the given rectangle object itself, so later changes by the caller show up
            // here.
            _dataViewBounds = dataViewBounds;
            invalidate();
        }
    }

    public void setDataViewLimits(RectF dataViewLimits)
    {
        _dataViewLimits = dataViewLimits;
    }

    public RectF getDataViewLimits()
    {
        return _dataViewLimits;
    }

    public void setDataViewMaxSpan(float xSpan, float ySpan)
    {
        _xMaxSpan = xSpan;
        _yMaxSpan = ySpan;
    }

    public float getMX()
    {
        return _mX;
    }

    public float getCX()
    {
        return _cX;
    }

    public float getMY()
    {
        return _mY;
    }

    public float getCY()
    {
        return _cY;
    }

    public PointF viewPointToData(PointF viewPoint)
    {
        // Inverse of dataPointToView; with _mX = 2 and _cX = 10, view x 30 gives data x (30 - 10)
        // / 2 = 10.
        return new PointF((viewPoint.x - _cX)/_mX, (viewPoint.y - _cY)/_mY);
    }

    public PointF dataPointToView(PointF dataPoint)
    {
        return new PointF(dataPoint.x*_mX + _cX, dataPoint.y*_mY + _cY);
    }

    public void pan(float vector_x, float vector_y, boolean animate)
    {
        // Converts pixels to data units and negates so the content follows the finger; with _mX =
        // 50, a 100 px drag right shifts the bounds by -2.
        vector_x = -vector_x/_mX;
        vector_y = -vector_y/_mY;

        RectF r = new RectF(_dataViewBounds);
        r.offset(vector_x, vector_y);
        setDataViewBounds(clampExtents(r), animate);
    }

    public void scale(float scaleAmount, PointF origin, boolean animate)
    {
        // The pinch focus in data coordinates, which must stay at the same screen spot after
        // scaling.
        float originX = (origin.x - _cX)/_mX;
        float originY = (origin.y - _cY)/_mY;

        // Calculate the cooridinates of the dataview's corners relative to the new origin.
        // Rescale and recalculate the center so that the point is at the same location in the scaled view.
        float left   = originX - (originX - _dataViewBounds.left) /scaleAmount;
        // Each edge's distance from the origin is divided by scaleAmount; with origin 5, left 0,
        // right 10 and scaleAmount 2, the edges become 2.5 and 7.5, so values above 1 zoom in.
        float right  = originX - (originX - _dataViewBounds.right)/scaleAmount;
        float top    = originY - (originY - _dataViewBounds.top)   /scaleAmount;
        float bottom = originY - (originY - _dataViewBounds.bottom)/scaleAmount;

        setDataViewBounds(clampExtents(new RectF(left, top, right, bottom)), animate);

    }

    public void tap(PointF pOrigin)
    {
        // Same conversion as viewPointToData, using the transform from the last draw.
        PointF dOrigin = new PointF((pOrigin.x - _cX)/_mX, (pOrigin.y - _cY)/_mY);
        pointTapped(pOrigin, dOrigin);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        float h = GraphicsUtils.rectFromLocationAndSize(0, 0, this.getWidth(), this.getHeight()).height();
        if(getWidth() == 0 || h == 0)
            return;

        float minx = _dataViewBounds.left;
        float maxx = _dataViewBounds.right;
        float miny = _dataViewBounds.top;
        float maxy = _dataViewBounds.bottom;

        // Skips the draw when the x range is empty, since the slope below divides by it.
        if(maxx == minx)
            return;



        _mX = (float)_viewPortBounds.width()/(maxx-minx);
        _cX = _viewPortBounds.left - _mX*minx;
        // Dividing by (miny - maxy) makes the slope negative so larger data y is drawn higher;
        // with viewport height 100 and y range 0..10, _mY = -10 and data 0 lands on the viewport
        // bottom.
        _mY = (float)_viewPortBounds.height()/(miny-maxy);
        _cY = _viewPortBounds.bottom - _mY*miny;

        render(canvas);
    }

    /**
     * Subclass hook, called after the transform is refreshed so the conversion methods match this
     * frame.
     */
    protected void render(Canvas canvas)
    {

    }

    /**
     * Subclass hook receiving the tap in both pixel and data coordinates.
     */
    protected void pointTapped(PointF pOrigin, PointF dOrigin)
    {

    }


    public boolean hitTestAnnotationLayer(PointF origin)
    {
        return false;
    }

    /**
     * Called by the animator each frame; these setters do not redraw, the update listener does.
     */
    public void setDataViewMinX(float val)
    {
        _dataViewBounds.left = val;
    }

    public void setDataViewMaxX(float val)
    {
        _dataViewBounds.right = val;
    }

    public void setDataViewMinY(float val)
    {
        _dataViewBounds.top = val;
    }

    public void setDataViewMaxY(float val)
    {
        _dataViewBounds.bottom = val;
    }

    /**
     * Caps the size to the limits, shifts the rectangle back inside the limits while keeping that
     * size, then shrinks it about its center to the maximum span. Example: limits 0..100 and x
     * 90..120 (width 30) give right = 100, left = 70.
     */
    private RectF clampExtents(RectF r)
    {
        float width = r.width();
        float height = r.height();

        if(r.width() > _dataViewLimits.width())
            width =  _dataViewLimits.width();

        if(r.height() > _dataViewLimits.height())
            height = _dataViewLimits.height();

        if(r.left < _dataViewLimits.left)
        {
            r.left = _dataViewLimits.left;
            r.right = r.left + width;
        }
        if(r.right > _dataViewLimits.right)
        {
            r.right = _dataViewLimits.right;
            r.left = r.right - width;
        }

        if(r.top < _dataViewLimits.top)
        {
            r.top = _dataViewLimits.top;
            r.bottom = r.top + height;
        }
        if(r.bottom > _dataViewLimits.bottom)
        {
            r.bottom = _dataViewLimits.bottom;
            r.top = r.bottom - height;
        }

        // Runs after the shift and only shrinks about the center, so the result stays inside the
        // limits.
        if(r.width() > _xMaxSpan)
        {
            float centerx = r.left + r.width()/2.f;
            r.left = centerx - _xMaxSpan/2;
            r.right = centerx + _xMaxSpan/2;
        }

        if(r.height() > _yMaxSpan)
        {
            float centery = r.top + r.height()/2.f;
            r.top = centery - _yMaxSpan/2;
            r.bottom = centery + _yMaxSpan/2;
        }

        return r;
    }
}
