package com.melrevo.mibody.Controls.InfiniteScrollView;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.melrevo.mibody.System.UIScale;

import java.util.LinkedList;

/**
 * Infinite scroll view
 */
public class InfiniteScrollView extends ScrollView implements ViewTreeObserver.OnGlobalLayoutListener
{
    /**
     * Listener interface to get new views
     */
    public interface GetViewListener
    {
        View getNewView(int width,View oldView,boolean direction);

        void viewRemoved(View removedView);
    }

    /**
     * Interface for scroll events
     */
    public interface OnScrollListener
    {
        /**
         * Fired whenever the scroll view scrolls
         */
        void onScroll();

        /**
         * Fired when the scroll view stops moving (ie, user lets go of list)
         */
        void onScrollStopped();
    }

    private RelativeLayout container_m;
    private GetViewListener getViewListener_m;
    private LinkedList<View> visibleViews_m = new LinkedList<>();
    private boolean recentering_m;
    private int lastScrollPos_m;
    private boolean scrollEndTimerRunning_m;
    private final int scrollCheckPeriod_sc = 100;
    private Runnable scrollMoveCheckTask_m;
    private OnScrollListener onScrollListener_m;

    /**
     * Constructor
     * @param context Application context
     */
    public InfiniteScrollView(Context context) {
        super(context);
        container_m = new RelativeLayout(context);
        // The container is 2^24 - 1 = 16,777,215 px tall, so scrolling can run far in either
        // direction before recentreIfNecessary shifts everything back towards the middle.
        addView(container_m,new LayoutParams(LayoutParams.MATCH_PARENT,(int)Math.pow(2.0,24.0) - 1));
        // Start scrolled far down; recentreIfNecessary, called from initScrollItems, moves to the
        // middle whenever the offset is more than a quarter of the container height away from it.
        setScrollY(1073741823);
        this.setVerticalScrollBarEnabled(false);
        scrollMoveCheckTask_m = new Runnable() {
            @Override
            public void run() {
                // Check whether we've stopped
                int currentPos = getScrollY();
                // The same position after one 100 ms period counts as stopped; otherwise record it
                // and check again after another period.
                if(lastScrollPos_m == currentPos)
                {
                    scrollEndTimerRunning_m = false;
                    InfiniteScrollView.this.onScrollStopped();
                }
                else
                {
                    lastScrollPos_m = currentPos;
                    InfiniteScrollView.this.postDelayed(scrollMoveCheckTask_m,scrollCheckPeriod_sc);
                }
            }
        };
    }

    /**
     * Set the listener interface to get the views
     * @param getViewListener_p Listener interface
     */
    public void setGetViewListener(GetViewListener getViewListener_p)
    {
        getViewListener_m = getViewListener_p;
    }

    /**
     * Set the listener interface to get scroll events
     * @param onScrollListener_p Listener interface
     */
    public void setOnScrollListener(OnScrollListener onScrollListener_p)
    {
        onScrollListener_m = onScrollListener_p;
    }

    /**
     * Initialize the scroll view - call this method once the width of the view is known
     */
    public void initScrollItems()
    {
        // Views cleared here are not reported through viewRemoved.
        for(View v : visibleViews_m)
        {
            container_m.removeView(v);
        }
        visibleViews_m.clear();

        // Setup the initial views
        recentreIfNecessary();
        Rect area = new Rect();
        getDrawingRect(area);
        tileViews(area.top + 0,area.bottom + 0);
    }

    /**
     * Get the list of views
     * @return The list of views
     */
    public LinkedList<View> getVisibleViews()
    {
        return  visibleViews_m;
    }

    @Override
    public void onGlobalLayout() {

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Check we're not recentering
        if(!recentering_m)
        {
            // Start timer
            if(!scrollEndTimerRunning_m)
            {
                // The flag keeps only one stop-check task pending at a time.
                scrollEndTimerRunning_m = true;
                lastScrollPos_m = t;
                this.postDelayed(scrollMoveCheckTask_m,scrollCheckPeriod_sc);
            }

            Rect area = new Rect();
            getDrawingRect(area);

            // Tile a little beyond each edge, e.g. a scale of 2 gives 60 px above and below.
            int margin = (int)(30.0f * UIScale.getScale());
            tileViews(area.top - margin, area.bottom + margin);

            // Fire scroll event
            if(onScrollListener_m != null)
            {
                onScrollListener_m.onScroll();
            }
        }
    }

    /**
     * Get a new view to add
     * @param width The calculated width
     * @param convertView The view to convert
     * @param direction true = prepend, false = append
     * @return The new view, or null if there is none
     */
    protected View getNewView(int width,View convertView,boolean direction)
    {
        if(getViewListener_m != null)
        {
            return getViewListener_m.getNewView(width,convertView,direction);
        }
        return null;
    }

    /**
     * Called when the scroll view stops scrolling (e.g: when the use lets go of the scroll view
     */
    protected void onScrollStopped()
    {
        // Called when the scroll view has stopped moving - for example when the user lets go
        // In here we can recentre if necessary
        recentreIfNecessary();

        // Fire on scroll stop event
        if(onScrollListener_m != null)
        {
            onScrollListener_m.onScrollStopped();
        }
    }

    /**
     * Views are positioned only through topMargin; callers must request layout after changing it.
     */
    private void setViewTop(View v,int top)
    {
        RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) v.getLayoutParams();
        parms.topMargin = top;
    }

    private int getViewTop(View v)
    {
        RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) v.getLayoutParams();
        return parms.topMargin;
    }

    private int getViewBottom(View v)
    {
        RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) v.getLayoutParams();
        // Height comes from getMinimumHeight, so views from the listener must set a minimum height
        // to occupy any space.
        return parms.topMargin + v.getMinimumHeight();
    }

    private void tileViews(int top, int bottom)
    {
        // With no views yet, the first one is asked for with a null convertView and placed with
        // its top at the top edge.
        if(visibleViews_m.size() == 0)
        {
            placeNewViewOnBottom(top, null);
        }

        // In here we need to fill in empty space around the union of the visible views area
        if(visibleViews_m.size() != 0) {
            View bottomView = visibleViews_m.getLast();
            int bottomEdge = getViewBottom(bottomView);

            // Each fill loop stops early when the listener returns null.
            while (bottomEdge < bottom) {
                bottomView = placeNewViewOnBottom(bottomEdge, bottomView);
                if (bottomView == null) {
                    break;
                }
                bottomEdge = getViewBottom(bottomView);
            }

            View topView = visibleViews_m.getFirst();
            int topEdge = getViewTop(topView);

            while (topEdge > top) {
                topView = placeNewViewOnTop(topEdge, topView);
                if (topView == null) {
                    break;
                }
                topEdge = getViewTop(topView);
            }

            // Now check for views that we can detach
            bottomView = visibleViews_m.getLast();
            // Drop views whose top lies below the area, reporting each to the listener after it
            // leaves the container.
            while (bottomView != null && getViewTop(bottomView) > bottom && visibleViews_m.size() > 1) {
                container_m.removeView(bottomView);
                visibleViews_m.removeLast();
                if (getViewListener_m != null) {
                    getViewListener_m.viewRemoved(bottomView);
                }
                bottomView = visibleViews_m.getLast();
            }

            // Now top
            topView = visibleViews_m.getFirst();
            // At least one view is always kept, so the list stays non-empty for the next tiling
            // pass.
            while (topView != null && getViewBottom(topView) < top && visibleViews_m.size() > 1) {
                container_m.removeView(topView);
                visibleViews_m.removeFirst();

                if (getViewListener_m != null) {
                    getViewListener_m.viewRemoved(topView);
                }
                topView = visibleViews_m.getFirst();
            }
        }
    }

    private View placeNewViewOnBottom(int bottomEdge,View bottomView)
    {
        View newView = insertView(bottomView, false);

        // Fill the new view
        if (newView != null) {
            // Add to visible list
            visibleViews_m.add(newView);

            int height = newView.getMinimumHeight();
            // Position the view
            RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
            parms.topMargin = bottomEdge;
            newView.setLayoutParams(parms);
        }

        return newView;
    }

    private View placeNewViewOnTop(int topEdge,View topView)
    {
        View newView = insertView(topView, true);

        // Fill the new view
        if (newView != null) {

            // Add to visible list
            visibleViews_m.addFirst(newView);

            int height = newView.getMinimumHeight();
            // Position the view
            RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
            // The new view's bottom meets the current top edge, e.g. topEdge 1000 and height 200
            // give a top margin of 800.
            parms.topMargin = topEdge - height;
            newView.setLayoutParams(parms);

        }
        return newView;
    }

    /**
     * direction is passed to the listener as is: true prepends above topView, false appends below
     * it.
     */
    private View insertView(View topView, boolean direction)
    {
        // Ask for a new view next to topView and add it to the container
        View newView = getNewView(getWidth(),topView, direction);
        if (newView != null) {
            container_m.addView(newView);
        }
        return  newView;
    }

    private void recentreIfNecessary()
    {
        // Check whether we need to recentre
        int currentY = getScrollY();
        int maxY = ((LayoutParams) container_m.getLayoutParams()).height;
        // middle is the scroll position that centres the viewport, e.g. with a height of 1,000 it
        // is (16,777,215 - 1,000) / 2 = 8,388,107; a recentre happens when more than 4,194,303 px
        // away.
        int middle = (maxY - getHeight()) / 2;
        if (Math.abs(currentY - middle) > maxY / 4) {
            recentering_m = true;

            // Need to recentre
            setScrollY(middle);

            // Move all the views
            int delta = middle - currentY;
            // Every view moves by the same delta as the scroll, so nothing appears to move on
            // screen.
            for (View v : visibleViews_m) {
                setViewTop(v, getViewTop(v) + delta);

                // setViewTop only changes the layout params, so a layout pass has to be requested.
                v.requestLayout();
                v.invalidate();
            }
            recentering_m = false;
        }
    }
}
