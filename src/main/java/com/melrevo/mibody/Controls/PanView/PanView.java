/*
 * A layout that turns touch input into pan, fling, zoom and tap actions on an attached PanLayer
 * and reports changes to an optional handler. Each event first goes to a scale detector and a
 * gesture detector; while a pinch is in progress the rest is skipped and _scaleActive stays set
 * until the next ACTION_DOWN, so fingers left over from a pinch neither pan nor tap. A one-finger
 * drag starts panning only past a threshold and follows a single pointer; on release a
 * velocity-based animated pan runs, or a tap is passed on if no pan began. A long press lets
 * subclasses route later drags to the annotation hooks instead of the graph. setPanLayer must be
 * called before touches arrive.
 */
package com.melrevo.mibody.Controls.PanView;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.widget.RelativeLayout;

import com.melrevo.mibody.System.UIScale;

public class PanView extends RelativeLayout implements GestureDetector.OnGestureListener
{
    /**
     * Notified after the view is panned or zoomed, so listeners can sync other views.
     */
    public interface ViewChangeHandler
    {
        void onTranslationChange();
        void onScaleChange();
    }

    private ViewChangeHandler _viewChangeHandler = null;

    private float _lastTouchX;
    private float _lastTouchY;
    /**
     * Two scale units of movement are needed before a drag counts as a pan, which lets small
     * jitter still end as a tap.
     */
    private final float _panStartThreshold = 2f*UIScale.getScale();
    /**
     * Stored as a pointer id rather than an index, because indices shift when other fingers lift.
     */
    private int _activePointerId;
    private VelocityTracker _velocityTracker;
    private boolean _panningActive;

    private PanLayer _panLayer = null;
    private boolean _scaleActive = false;
    private ScaleGestureDetector _scaleDetector;
    private GestureDetectorCompat _gestureDetector;

    private boolean _annotationPanelInteraction;

    /**
     * Marks that no pointer is being tracked after release or cancel.
     */
    private final static int _invalidPointerId_sc = -1;


    public PanView(Context context)
    {
        super(context);

        _scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        _gestureDetector = new GestureDetectorCompat(context, this);
        // Layouts skip onDraw by default; this turns drawing back on.
        setWillNotDraw(false);

        _annotationPanelInteraction = false;
    }

    public void setPanLayer(PanLayer p)
    {
        _panLayer = p;
    }

    public PanLayer getPanLayer()
    {
        return _panLayer;
    }


    public void setViewChangeHandler(ViewChangeHandler handler)
    {
        _viewChangeHandler = handler;
    }


    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Let the ScaleGestureDetector inspect all events.
        _scaleDetector.onTouchEvent(ev);
        // Fed every event mainly so onLongPress can fire; the other gesture callbacks return
        // false.
        _gestureDetector.onTouchEvent(ev);

        if(_scaleDetector.isInProgress())
        {
            _scaleActive = true;
            return true;
        }

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
            {
                // Reuses one tracker across gestures and clears its old samples.
                if(_velocityTracker == null)
                    _velocityTracker = VelocityTracker.obtain();
                else
                    _velocityTracker.clear();

                _velocityTracker.addMovement(ev);

                final float x = ev.getX();
                final float y = ev.getY();

                _lastTouchX = x;
                _lastTouchY = y;
                _activePointerId = ev.getPointerId(0);

                // Each new gesture starts undecided between pan and tap.
                _scaleActive = false;
                _panningActive = false;
                break;
            }



            case MotionEvent.ACTION_MOVE:
            {
                if(_scaleActive)
                    return true;

                // Find the index of the active pointer and fetch its position
                _velocityTracker.addMovement(ev);

                // Reads the tracked pointer by id, since after ACTION_POINTER_UP it may no longer
                // be index 0.
                final int pointerIndex = ev.findPointerIndex(_activePointerId);
                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);

                float diffx = x - _lastTouchX;
                float diffy = y - _lastTouchY;

                // Until panning starts, _lastTouch stays at the down point, so the distance builds
                // up; moves of 1 px then 1.5 px reach 2.5 px, passing a 2 px threshold. The deltas
                // are zeroed so the view does not jump by that distance.
                if (!_panningActive && (Math.abs(diffx) > _panStartThreshold || Math.abs(diffy) > _panStartThreshold))
                {
                    _panningActive = true;
                    diffx = 0f;
                    diffy = 0f;
                }

                if (_panningActive)
                {
                    // If the cursor/finger originates from the annotation panel, don't manipulate the graph.
                    if (_annotationPanelInteraction)
                    {
                        // Moves of 1 px or less are dropped, because _lastTouch is still updated
                        // below.
                        if (Math.abs(diffy) > 1)
                        {
                            onAnnotationLayerUpdate(diffx, diffy);
                        }
                    }
                    else
                    {
                        // Pixel deltas are passed as is; the layer converts them to data units.
                        _panLayer.pan(diffx, diffy, false);
                        if (_viewChangeHandler != null)
                            _viewChangeHandler.onTranslationChange();
                    }

                    _lastTouchX = x;
                    _lastTouchY = y;
                }

                break;
            }

            case MotionEvent.ACTION_UP:
            {
                if(!_scaleActive)
                {
                    if(_panningActive)
                    {
                        // Velocity is in pixels per second; dividing by 10 gives the fling
                        // distance, so 1500 px/s pans 150 px with animation.
                        _velocityTracker.computeCurrentVelocity(1000);
                        float velocity_x = VelocityTrackerCompat.getXVelocity(_velocityTracker, _activePointerId)/10;
                        float velocity_y = VelocityTrackerCompat.getYVelocity(_velocityTracker, _activePointerId)/10;

                        // If the cursor/finger originates from the annotation panel, don't manipulate the graph.
                        if(_annotationPanelInteraction)
                        {
                            onAnnotationLayerUpdate(velocity_x, velocity_y);
                            onAnnotationLayerUpdateEnd();
                        }
                        else
                        {
                            _panLayer.pan(velocity_x, velocity_y, true);

                            if (_viewChangeHandler != null)
                                _viewChangeHandler.onTranslationChange();
                        }
                    }
                    else
                    {
                        // Without a pan, _lastTouch still holds the down point, or the point
                        // adopted in ACTION_POINTER_UP.
                        _panLayer.tap(new PointF(_lastTouchX, _lastTouchY));
                    }
                }
                // Ends tracking and annotation mode so the next gesture starts fresh.
                _activePointerId = _invalidPointerId_sc;
                _annotationPanelInteraction = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            {
                _activePointerId = _invalidPointerId_sc;
                _annotationPanelInteraction = false;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
            {
                // Pulls the index of the lifting pointer out of the packed action value.
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)	>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == _activePointerId)
                {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    _lastTouchX = ev.getX(newPointerIndex);
                    _lastTouchY = ev.getY(newPointerIndex);
                    _activePointerId = ev.getPointerId(newPointerIndex);
                }
                break;
            }
        }
        return true;
    }

    /**
     * Subclass hook; returning false keeps long-press drags on the graph.
     */
    protected boolean hitTestAnnotationLayer(PointF touchOrigin)
    {
        return false;
    }

    protected void onAnnotationLayerUpdate(float x, float y)
    {
    }

    protected void onAnnotationLayerUpdateEnd()
    {
    }

    protected void onGestureViewScaleChange()
    {

    }

    protected void onGestureViewOffsetChange()
    {

    }

    @Override
    public void onLongPress(MotionEvent e)
    {
        Log.d(this.getClass().getName(), "Long press detected on graph");
        float touchX = e.getX();
        float touchY = e.getY();

        // Decides whether later drags go to the annotation hooks. It is cleared by the release or
        // by ACTION_CANCEL.
        _annotationPanelInteraction = hitTestAnnotationLayer(new PointF(touchX, touchY));
    }

    /**
     * The remaining gesture callbacks are unused; panning and tapping are handled in onTouchEvent.
     */
    @Override
    public boolean onDown(MotionEvent e)	{return false;}

    @Override
    public void onShowPress(MotionEvent e)	{}

    @Override
    public boolean onSingleTapUp(MotionEvent e) {return false;}

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {return false;}

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,	float velocityY) {return false;}


    /**
     * Applies each scale factor about the pinch focus; the factor is the span ratio since the
     * previous event, so fingers spreading from 100 to 110 px give 1.1 and the data span shrinks
     * by that ratio.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            PointF pOrigin = new PointF(detector.getFocusX(), detector.getFocusY());
            float scaleAmount = detector.getScaleFactor();

            _panLayer.scale(scaleAmount, pOrigin, false);

            if(_viewChangeHandler != null)
                _viewChangeHandler.onScaleChange();

            return true;
        }
    }
}
