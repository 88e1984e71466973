/*
 * Shows a vertically scrolling, wrapping list of numbered items over an InfiniteScrollView and
 * reports which item sits at its vertical centre. The scroll view asks this class for item views
 * as it scrolls. Each item is a TextView tagged with its item index, either built fresh or taken
 * from a pool of removed views. The selected position is worked out from the scroll offset and
 * from the first visible view's margin and tag, and the scroll is snapped back to an item centre
 * when it stops. A requested position is cached and applied again after the first layout, because
 * before then there are no visible views to scroll.
 */
package com.melrevo.mibody.Controls.SpinnerView;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrevo.mibody.Controls.InfiniteScrollView.InfiniteScrollView;
import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.SystemFont;
import com.melrevo.mibody.System.UIScale;
import com.melrevo.mibody.Utils.TextUtils;

import java.util.LinkedList;

public class SpinnerView extends RelativeLayout
        implements InfiniteScrollView.GetViewListener, InfiniteScrollView.OnScrollListener
{
    private InfiniteScrollView scrollView_m;
    private ShadeView topShade_m;
    private ShadeView bottomShade_m;

    private int textColour_m = Color.BLACK;
    /**
     * Views dropped by the scroll view are reused first-in first-out by getNewView, so scrolling
     * does not keep allocating TextViews.
     */
    private LinkedList<View> oldViews_m = new LinkedList<View>();

    private int numPositions_m;
    /**
     * Last position asked for through setPosition; the first layout pass applies it again, because
     * calls made before layout find no visible views and do nothing.
     */
    private int cachedPosition_m;
    /**
     * Index of the item nearest the centre, recomputed from scroll geometry; getPosition returns
     * it.
     */
    private int currentPos_m;
    private final int itemHeight_m;
    private SpinnerListener spinnerListener_m;

    private static final float fontSize_sc = 10.0f;


    public SpinnerView(Context context, int numPositions, final int itemHeight)
    {
        super(context);

        float scale = UIScale.getScale();

        scrollView_m = new InfiniteScrollView(context);
        this.addView(scrollView_m, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scrollView_m.setOnScrollListener(this);

        numPositions_m = numPositions;
        currentPos_m = 0;
        itemHeight_m = itemHeight;

        scrollView_m.setGetViewListener(this);

        int shadeHeight = (int)(scale * 10);
        LayoutParams params;
        topShade_m = new ShadeView(context);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, shadeHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The negative margins push each shade one pixel past its edge of this view.
        params.topMargin = -1;
        this.addView(topShade_m, params);
        bottomShade_m = new ShadeView(context);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, shadeHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = -1;
        this.addView(bottomShade_m, params);

        this.setBackgroundColor(Colours.miBodyDarkGrey);
        this.setTextColour(Color.WHITE);

        // Item views need the scroll view's measured size, so setup waits for the first global
        // layout.
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        // Unregistering at once makes this setup run only on the first layout
                        // pass.
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        scrollView_m.initScrollItems();

                        // currentPos_m must match the newly built views before setInternalPosition
                        // measures the whole-item move from it.
                        currentPos_m = getInternalPosition();
                        setInternalPosition(cachedPosition_m, false);
                    }
                });
    }


    /**
     * Views sitting in the reuse pool are recoloured later, when getNewView hands them out again.
     */
    public void setTextColour(int colour)
    {
        textColour_m = colour;

        // apply to any visible views
        for (View view : scrollView_m.getVisibleViews())
        {
            TextView text = (TextView)view;
            text.setTextColor(textColour_m);
        }
    }

    public void setPosition(int position, boolean animated)
    {
        cachedPosition_m = position;
        setInternalPosition(position, animated);
    }

    public int getPosition()
    {
        return currentPos_m;
    }

    public int getNumPositions()
    {
        return numPositions_m;
    }

    public void setNumPositions(int numPositions)
    {
        // Relabels the visible views in place so the centre item keeps its index where possible;
        // an index past the new end is clamped to the last one.
        if (numPositions_m != numPositions)
        {
            numPositions_m = numPositions;

            LinkedList<View> views = scrollView_m.getVisibleViews();
            int numVisibleViews = views.size();
            if (numVisibleViews != 0)
            {
                int middlePosition = numVisibleViews / 2;
                int middleIdx = (Integer)views.get(middlePosition).getTag();
                if (middleIdx >= numPositions_m) middleIdx = numPositions_m -1;

                int itemIndex = middleIdx;
                // Walks back middlePosition steps with wraparound to find the index of the first
                // visible view, e.g. with 10 positions, middle index 1 and middlePosition 3 it
                // goes 1, 0, 9, 8.
                for (int idx = middlePosition; idx != 0; idx--)
                {
                    if (itemIndex == 0) itemIndex = numPositions_m - 1;
                    else itemIndex--;
                }

                // Labels then run downward through the visible views, wrapping from the last
                // position to 0.
                for (View view : views)
                {
                    TextView text = (TextView)view;
                    text.setTag(itemIndex);
                    text.setText(getItemString(itemIndex));

                    itemIndex++;
                    if (itemIndex == numPositions_m) itemIndex = 0;
                }
            }

            currentPos_m = getInternalPosition();
        }
    }

    public void setSpinnerListener(SpinnerListener listener)
    {
        spinnerListener_m = listener;
    }

    /**
     * Width of a single "0" in the item typeface and size, multiplied by the display density.
     */
    public float getFontWidth()
    {
        Paint paint = new Paint();
        paint.setTypeface(SystemFont.getFont(true));
        paint.setTextSize(fontSize_sc * UIScale.getControlFontScale(this.getContext()));

        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return TextUtils.getTextSize("0", paint).width() * metrics.density;
    }

    public static float getFontSize()
    {
        return fontSize_sc;
    }

    @Override
    public void setBackgroundColor(int colour)
    {
        super.setBackgroundColor(colour);

        // same colour with zero alpha, for the fade
        int labelColour = 0x00ffffff & colour;
        // The two shades get the solid colour and its transparent form in opposite orders, one for
        // each edge.
        topShade_m.setColours(colour, labelColour);
        bottomShade_m.setColours(labelColour, colour);
    }

    @Override
    public View getNewView(int requestedIdx, View refView, boolean onTopOfScrollList)
    {
        // The new view's index is one before or after the neighbouring view's tag, wrapping at
        // both ends; with no neighbour the reference index is 0.
        int refIndex;
        if (refView != null) refIndex = (Integer)refView.getTag();
        else refIndex = 0;

        int useIdx = onTopOfScrollList ? refIndex - 1 : refIndex + 1;
        // E.g. with 5 positions, going above index 0 gives -1 and so 4, and going below index 4
        // gives 5 % 5 = 0.
        useIdx = (useIdx < 0 ? numPositions_m - 1 : useIdx) % numPositions_m;

        TextView view;
        if (oldViews_m.size() == 0)
        {
            view = new TextView(this.getContext());
            view.setMinimumHeight(itemHeight_m);
            view.setTypeface(SystemFont.getFont(true));
            view.setTextSize(fontSize_sc * UIScale.getControlFontScale(this.getContext()));
            view.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(textColour_m);
        }
        else
        {
            // Reused views are recoloured because the text colour may have changed while they sat
            // in the pool.
            view = (TextView)oldViews_m.getFirst();
            oldViews_m.removeFirst();
            view.setTextColor(textColour_m);
        }

        // The tag holds the item index that getInternalPosition and setNumPositions read back.
        view.setTag(new Integer(useIdx));
        view.setText(getItemString(useIdx));
        return view;
    }

    @Override
    public void viewRemoved(View view)
    {
        oldViews_m.add(view);
    }

    @Override
    public void onScroll()
    {
        // The listener fires only when the centred item changes, not on every scroll step.
        int newPos = getInternalPosition();
        if (newPos != currentPos_m)
        {
            currentPos_m = newPos;

            // notify listener
            if (spinnerListener_m != null) spinnerListener_m.onSpinnerPositionChanged();
        }
    }

    @Override
    public void onScrollStopped()
    {
        // Passing the current position means there is no whole-item move, so this only snaps the
        // nearest item to the centre, with animation.
        setInternalPosition(currentPos_m, true);
    }

    /**
     * Label for an item index, here the plain decimal number; subclasses can override it.
     */
    protected String getItemString(final int index)
    {
        return String.format("%d", index);
    }

    /**
     * Returns 0 when no views are visible yet.
     */
    private int getInternalPosition()
    {
        int newPos = 0;
        LinkedList<View> views = scrollView_m.getVisibleViews();
        if (views.size() != 0)
        {
            View anchorView = views.getFirst();

            // offset is the centre of the first visible item in scroll coordinates, and
            // distanceFromCenter is how far the viewport centre lies below it.
            int offset = ((RelativeLayout.LayoutParams)anchorView.getLayoutParams()).topMargin + itemHeight_m / 2;
            int distanceFromCenter = scrollView_m.getScrollY() + scrollView_m.getHeight() / 2 - offset;
            // E.g. itemHeight 40, topMargin 0, scrollY 100 and height 200 give offset 20 and
            // distance 180; 4.5 rounds to 5, so an anchor tagged 3 gives position 8 of 10.
            int itemCentre = Math.round((float)distanceFromCenter / itemHeight_m);
            newPos = (((Integer)anchorView.getTag()) + itemCentre) % numPositions_m;
        }

        return newPos;
    }

    /**
     * Positions past the last are clamped to the last. The scroll moves by whole items from
     * currentPos_m, plus a correction that brings the nearest item to the centre.
     */
    private void setInternalPosition(int pos, boolean animate)
    {
        // set item position without updating member variable
        if (pos >= numPositions_m - 1) pos = numPositions_m - 1;

        LinkedList<View> views = scrollView_m.getVisibleViews();
        if (views.size() != 0)
        {
            int itemDelta = pos - currentPos_m;
            int delta = itemDelta * itemHeight_m;

            View anchorView = views.getFirst();
            int offset = ((RelativeLayout.LayoutParams)anchorView.getLayoutParams()).topMargin + itemHeight_m / 2;
            int distanceFromCenter = scrollView_m.getScrollY() + scrollView_m.getHeight() / 2 - offset;
            // itemOffset is the signed distance from the nearest item centre: with itemHeight 40,
            // a distance of 180 leaves 20, which is half an item, so it becomes -20 and scrollY
            // grows by 20, matching the rounding in getInternalPosition.
            int itemOffset = distanceFromCenter % itemHeight_m;
            if (itemOffset >= itemHeight_m / 2) itemOffset -= itemHeight_m;

            // snap to the nearest item centre
            delta -= itemOffset;
            if (delta != 0)
            {
                final int newScroll = scrollView_m.getScrollY() + delta;
                if (animate)
                {
                    // ObjectAnimator drives the scrollY property through the scroll view's
                    // setScrollY.
                    ObjectAnimator scrollAnimator = ObjectAnimator.ofInt(scrollView_m, "scrollY", newScroll);
                    scrollAnimator.start();
                }
                else scrollView_m.setScrollY(newScroll);
            }
        }
    }


    /**
     * Called from onScroll each time the centred item changes.
     */
    public interface SpinnerListener
    {
        void onSpinnerPositionChanged();
    }
}
