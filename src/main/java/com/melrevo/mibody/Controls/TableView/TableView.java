package com.melrevo.mibody.Controls.TableView;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.view.VelocityTrackerCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.melrevo.mibody.System.UIScale;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertically scrolling list of panels that a subclass supplies through getPanel. Only panels
 * within minPanelViewThreshold_sc pixels of the visible area stay attached as children. Panels
 * beyond that are removed and kept in panelCache_m for reuse.
 */
public class TableView extends RelativeLayout {
	
	/**
	 * offset_m is the scroll position set by touch and animation. panelOffset_m is where the first
	 * visible panel starts relative to it, so a panel's y is offset_m + panelOffset_m + the
	 * heights and padding above it.
	 */
	private int offset_m;
	private int panelOffset_m;
	
	private LinkedList<View> visiblePanels_m;
	private LinkedList<View> panelCache_m;
	
	private boolean initialLayoutComplete_m;
	private boolean panningEnabled_m;
	
	private VelocityTracker velocityTracker_m;
	private float lastTouchY_m;
	private int activePointerId_m;
	
	/**
	 * The fling or spring-back animation currently driving offset_m, or null.
	 */
	private Animator offsetAnimator_m;
	
	/**
	 * The gap between panels, in scale units multiplied by UIScale.getScale().
	 */
	private static final float panelPadding_sc = 1;
	/**
	 * The number of pixels beyond the top and bottom edges within which panels are kept or added.
	 */
	private static final int minPanelViewThreshold_sc = 200;
	
	private static final int invalidPointerId_sc = -1;
	
	private final GestureDetector longPressDetector_m;
	
	public TableView(final Context context) {
		
		super(context);
		
		//initialise arrays (using linked-list loosely)
		visiblePanels_m = new LinkedList<View>();
		panelCache_m = new LinkedList<View>();
		
		//add a global layout listener. We want to do our initial tilepanels once the layout has been calculated
		this.getViewTreeObserver().addOnGlobalLayoutListener(
	    	    new ViewTreeObserver.OnGlobalLayoutListener() {

	    	    @Override
	    	    public void onGlobalLayout() {
	    	        // Removed on the first call so tiling runs once, after the view has a height.
	    	        // Before layout, getHeight() returns 0.
	    	        TableView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	    	        
	    	        tilePanels();
	    	    }
	    	});
		
		longPressDetector_m = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override public void onLongPress(MotionEvent e) {
				handleLongPress(e);
			}
		});

	}
	
	/**
	 * ObjectAnimator calls this through the "offset" property, so the name and int parameter must
	 * stay. It is ignored while panning is disabled, which also stops drags, flings and
	 * spring-backs.
	 */
	public void setOffset(int offset) {
		
		if (panningEnabled_m) {
			offset_m = offset;
			tilePanels();
		}
	}
	
	public int getOffset() {
		
		return offset_m;
	}
	
	/**
	 * The first arrangePanels/tilePanels pair positions and refills the panels. Clearing
	 * initialLayoutComplete_m makes the last arrangePanels recompute panningEnabled_m from the new
	 * content.
	 */
	public void relayoutTable() {
		
		arrangePanels();
		tilePanels();
		
		initialLayoutComplete_m = false;
		
		arrangePanels();
	}
	
	/**
	 * The panel goes to the cache and may be offered back to getPanel as panelToRecycle.
	 */
	public void deletePanel(View panel) {
		
		visiblePanels_m.remove(panel);
		panelCache_m.add(panel);
		
		removeView(panel);
		
		relayoutTable();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Every event is fed here first so long presses are detected whatever the switch below
		// does.
		longPressDetector_m.onTouchEvent(event);
		
		int action = event.getAction();
		
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				
				if (offsetAnimator_m != null) {
					Animator running = offsetAnimator_m;
					offsetAnimator_m = null;
					running.cancel();
				}
				
				float x = event.getX();
				float y = event.getY();
				
				// This hit test relies on visiblePanels_m being ordered top to bottom: the first
				// panel whose bottom lies below the touch is the one touched. The tap is reported
				// on down, before any drag.
				for (View panel : visiblePanels_m) {
					
					if (y < panel.getTranslationY() + panel.getHeight()) {
						panelTapped(panel, x, y - panel.getTranslationY());
						break;
					}
				}
				
				if (velocityTracker_m == null)
					velocityTracker_m = VelocityTracker.obtain();
				else
					velocityTracker_m.clear();
				velocityTracker_m.addMovement(event);
				
	            lastTouchY_m = event.getY();
	            activePointerId_m = event.getPointerId(0);
				
				// Returning true claims the gesture so that MOVE and UP events arrive.
				return true;
			}
			
			case MotionEvent.ACTION_MOVE: {
				
				velocityTracker_m.addMovement(event);

                final int pointerIndex = event.findPointerIndex(activePointerId_m);
                final float y = event.getY(pointerIndex);
                
                final float dy = y - lastTouchY_m;
                
                setOffset((int)(offset_m + dy));
                
                arrangePanels();
                
                lastTouchY_m = y;
				
				break;
			}
			
			case MotionEvent.ACTION_UP: {
				
				// A spring-back takes precedence over a fling.
				if (!springToLimits()) {
			        // Compute velocity within the last 1000ms
			        final VelocityTracker velocityTracker = velocityTracker_m;
			        velocityTracker.computeCurrentVelocity(1000);

			        final float yVelocity = VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId_m);
			        
			        // Velocity is in pixels per second and the fling travels a sixth of it, so
			        // 1200 px/s moves the table 200 px, decelerating. When the fling ends,
			        // springToLimits pulls back any overshoot.
			        Animator a = ObjectAnimator.ofInt(TableView.this, "offset", (int)(offset_m + yVelocity / 6));
			        
			        a.setInterpolator(new DecelerateInterpolator());
			        
			        a.addListener(new Animator.AnimatorListener() {
						
						@Override
						public void onAnimationStart(Animator arg0) {
						}
						
						@Override
						public void onAnimationRepeat(Animator arg0) {
						}
						
						@Override
						public void onAnimationEnd(Animator arg0) {
							
							if (arg0 == offsetAnimator_m)
								springToLimits();
						}
						
						@Override
						public void onAnimationCancel(Animator arg0) {
						}
					});
			        
			        offsetAnimator_m = a;
			        a.start();
				}
				
				activePointerId_m = invalidPointerId_sc;
				break;
			}
			
			case MotionEvent.ACTION_CANCEL: {
				
				activePointerId_m = invalidPointerId_sc;
				break;
			}
			
			case MotionEvent.ACTION_POINTER_UP: {
				
				// This is the index of the pointer that went up. If it was the tracked pointer,
				// tracking moves to the other of the first two pointers, and lastTouchY_m is reset
				// so the offset does not jump.
				final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pointerId = event.getPointerId(pointerIndex);
				
				if (pointerId == activePointerId_m) {
					// This was our active pointer going up. Choose a new
					// active pointer and adjust accordingly.
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					lastTouchY_m = event.getY(newPointerIndex);
					activePointerId_m = event.getPointerId(newPointerIndex);
				}
				
				break;
			}
		}
		
		return true;
	}
	
	private void handleLongPress(MotionEvent event) {
		
		float y = event.getY();
		
		for (View panel : visiblePanels_m) {
			
			if (y < panel.getTranslationY() + panel.getHeight()) {
				panelLongPress(panel, event.getX(), y - panel.getTranslationY());
				break;
			}
		}
	}
	
	/**
	 * Returns the internal list itself, ordered top to bottom, so changing it changes what the
	 * table lays out.
	 */
	public List<View> getVisiblePanels() {
		
		return visiblePanels_m;
	}
	
	/**
	 * Keeps visiblePanels_m covering the view plus minPanelViewThreshold_sc on each side. It drops
	 * panels beyond that into the cache, then asks getPanel for more above and below until
	 * getPanel returns null or the margin is filled.
	 */
	private void tilePanels() {
		
		int height = getHeight();
		int offset = (int)(panelPadding_sc * UIScale.getScale());

		// remove panels that have scrolled off the top
		
		while (visiblePanels_m.size() != 0) {
			
			View panel = visiblePanels_m.getFirst();
			
			if ((int)(panel.getTranslationY() + panel.getMinimumHeight()) < -minPanelViewThreshold_sc) {
				
				removeView(panel);
				visiblePanels_m.removeFirst();
				panelCache_m.add(panel);
				
				// Shifting panelOffset_m by the removed panel's height and padding keeps
				// arrangePanels placing the remaining panels where they were.
				panelOffset_m += panel.getMinimumHeight() + offset;
			}
			else {
				break;
			}
		}
		
		//remove panels that have scrolled off the bottom
		
		while (visiblePanels_m.size() != 0) {
			
			View panel = visiblePanels_m.getLast();
			
			if ((int)panel.getTranslationY() > height + minPanelViewThreshold_sc) {
				
				removeView(panel);
				visiblePanels_m.removeLast();
				panelCache_m.add(panel);
			}
			else {
				break;
			}
		}
		
		// add new panels that have been scrolled onto the top
		
		View lastAddedPanel = null;
		int nextPanelYOffset = 0;
		
		if (visiblePanels_m.size() != 0) {
			lastAddedPanel = visiblePanels_m.getFirst();
			nextPanelYOffset = (int)(lastAddedPanel.getTranslationY());
		}
		
		while (nextPanelYOffset > -minPanelViewThreshold_sc) {
			
			View panelToRecycle = null;
			
			if (panelCache_m.size() != 0) {
				panelToRecycle = panelCache_m.getFirst();
			}
			
			View newPanel = getPanel(lastAddedPanel, false, panelToRecycle);
			
			if (newPanel == null)
				break;
			
			if (panelToRecycle == newPanel) {
				// The cache entry is removed only when getPanel actually reused the panel it was
				// offered.
				panelCache_m.remove(panelToRecycle);
			}
			
			visiblePanels_m.addFirst(newPanel);
			
			int panelHeight = newPanel.getMinimumHeight();
			
			LayoutParams p = new LayoutParams(LayoutParams.FILL_PARENT, panelHeight);
			p.setMargins(offset, offset, offset, -height);
			
			addView(newPanel, p);
			
			if (lastAddedPanel != null) {
				nextPanelYOffset -= panelHeight;
				// Adding a panel above moves the start position up by that panel's height and
				// padding.
				panelOffset_m -= panelHeight + offset;
			}
			else {
				// The first panel in an empty table sits at the top, so the start position resets
				// to 0.
				nextPanelYOffset = 0;
				panelOffset_m = 0;
			}
			
			lastAddedPanel = newPanel;
		}
		
		// add new panels that have been scrolled onto the bottom
		
		lastAddedPanel = null;
		nextPanelYOffset = 0;
		
		if (visiblePanels_m.size() != 0) {
			lastAddedPanel = visiblePanels_m.getLast();
			nextPanelYOffset = (int)(lastAddedPanel.getTranslationY() + lastAddedPanel.getMinimumHeight());
		}
		
		while (nextPanelYOffset < height + minPanelViewThreshold_sc) {
			
			View panelToRecycle = null;
			
			if (panelCache_m.size() != 0) {
				panelToRecycle = panelCache_m.getFirst();
			}
			
			View newPanel = getPanel(lastAddedPanel, true, panelToRecycle);
			
			if (newPanel == null)
				break;
			
			if (panelToRecycle == newPanel) {
				panelCache_m.remove(panelToRecycle);
			}
			
			visiblePanels_m.addLast(newPanel);
			
			int panelHeight = newPanel.getMinimumHeight();
			
			LayoutParams p = new LayoutParams(LayoutParams.FILL_PARENT, panelHeight);
			p.setMargins(offset, offset, offset, -panelHeight);
			
			addView(newPanel, p);
			
			nextPanelYOffset += panelHeight + offset;
			
			lastAddedPanel = newPanel;
		}
		
		arrangePanels();
	}
	
	/**
	 * Animates offset_m back when the top panel sits below the top edge, or when the last panel's
	 * bottom (plus two paddings) is above the bottom edge. Returns true only if an animation was
	 * started.
	 */
	private boolean springToLimits() {
	
        double deltaYRequired = 0;
		
		if (visiblePanels_m.size() != 0) {
			
			View topPanel = visiblePanels_m.getFirst();
			
			float topY = topPanel.getTranslationY();
			
			if (topY > 0) {
				
				deltaYRequired = -topY;
			}
			else {
				
				View bottomPanel = visiblePanels_m.getLast();
				
				float bottomY = bottomPanel.getTranslationY() + bottomPanel.getHeight() + panelPadding_sc * UIScale.getScale() * 2;
				float viewableHeight = getHeight();
				
				if (bottomY < viewableHeight) {
					deltaYRequired = viewableHeight - bottomY;
				}
			}
			
			if (deltaYRequired != 0) {
				offsetAnimator_m = ObjectAnimator.ofInt(TableView.this, "offset", (int)(offset_m + deltaYRequired));
				offsetAnimator_m.start();
			}
		}
		
		return deltaYRequired != 0;
	}
	
	private void arrangePanels() {
		
		int offset = (int)(panelPadding_sc * UIScale.getScale());
		
		// Panels stack from here at minimum height plus padding. With padding 2 and heights of
		// 100, the translations are y, y+102 and y+204.
		int y = offset_m + panelOffset_m;
		
		for (View panel : visiblePanels_m) {
			
			panel.setTranslationY(y);
			y += panel.getMinimumHeight() + offset;
		}
		
		// Panning is decided only after the initial layout or a relayout. It is enabled only if
		// the content runs past the bottom or starts above the top.
		if (!initialLayoutComplete_m) {
			
			int yTop = 0;
			if (visiblePanels_m.size() != 0)
				yTop = (int)visiblePanels_m.getFirst().getTranslationY();
			
			panningEnabled_m = y > getHeight() || yTop < 0;
			
			initialLayoutComplete_m = true;
		}
	}
	
	/**
	 * Subclasses *must* override the following function. 
	 * This function will be called by TableView when new panels are required for display in the table
	 * @param aboveOrBelowPanel
	 * 		This is a reference to the panel to be placed either above or below. Can be null - signifying the table is empty
	 * @param add
	 * 		This denotes where to add the panel. If true, then it is the required panel is placed BELOW aboveOrBelowPanel. If false, then it is placed ABOVE aboveOrBelowPanel
	 *  
	 *  @param panelToRecycle
	 *  		This is a reference to a panel that has been scrolled off-screen. It can be re-used if desired, or a new panel created using the context.
	 *
	 *  @return
	 *  	This function should return a reference to the panel to display.
	 *  	In order to add more panels beyond what is currently required, return a new/recycled panel.
	 *  	In order to stop adding panels, return null. 
	 */
	protected View getPanel(View aboveOrBelowPanel, boolean add, View panelToRecycle) {
		
		return null;
	}
	
	/**
	 * Called on touch down with y relative to the panel's top; x is in table coordinates. Does
	 * nothing by default.
	 */
	protected void panelTapped(View panel, float absoluteX, float relativeY) {
		
	}
	
	protected void panelLongPress(View panel, float absoluteX, float relativeY) {
		
	}
}
