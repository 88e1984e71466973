package com.melrevo.mibody.Controls.IconDockView;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melrevo.mibody.Controls.IconView.IconView;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.UIScale;
import com.melrevo.mibody.Utils.GraphicsUtils;
import com.melrevo.mibody.Utils.ImageManager;

import java.util.LinkedList;

/**
 * View for displaying an array of icons which can be dragged around the screen
 */
public class IconDockView extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener, GestureDetector.OnGestureListener {

    private LinkedList<DockPage> pages_m = new LinkedList<DockPage>();              // List of dock pages
    private LinkedList<IconView> icons_m = new LinkedList<IconView>();              // List of icons

    private IconView leftNavView_m;         // Navigation button to move to the left
    private IconView rightNavView_m;        // Navigation button to move to the right
    private ImageView binView_m;                   // Bin view to delete icons
    private IconView touchIcon_m;           // The icon that we're touching
    private DockSite touchSite_m;                  // The site of the icon that we're touching

    private View centreView_m;              // Centre view

    private int activePageIndex_m;          // Currently active page
    private int initialPage_m;              // Initial page to show after the view layout has completed

    /**
     * The sizes are in scaled units and are multiplied by UIScale.getScale() to get pixels.
     */
    private static final float navIconSize_sc = 14.0f;                     // Size of navigation icons
    private static final float binSizeUnhighlighted_sc = 10.0f;            // Size of scrap icon
    private static final float binSizeHighlighted_sc = 14.0f;              // Size of scrap icon when its highlighted
    private static final int swipeDistanceThreshold_sc = 100;       // Threshold distance in pixels to detect a swipe gesture
    private static final int swipeVelocityThreshold_sc = 100;       // Threshold velocity in pixels per second to detect a swipe gesture

    private IconDockViewListener listener_m;

    private boolean iconDragging_m;         // Used to determine if this is an icon dragging operation as opposed to a view panning operation
    private boolean overBin_m;              // Used to track whether we are over the bin view

    private GestureDetectorCompat gestureDetector_m;        // Gesture detector
    private float panDistanceSumX_m;        // Accumulated pan distance in X
    private float panDistanceSumY_m;        // Accumulated pan distance in Y
    private Point panDelta_m;               // Pan delta
    private Point iconTouchDelta_m;         // Delta between point touched and the icon's origin


    /**
     * Interface class of callbacks back to owner
     */
    public interface IconDockViewListener {
        void onActivePageChanged(int newPageIndex);
        void onIconPressed(IconView icon);
        /**
         * This is called after the icon is detached from its site. It is still a child of this
         * view until deleteIcon.
         */
        void onIconDeleted(IconView icon, DockSite site);
        void onIconMoved(IconView icon, DockSite previousSite, DockSite newSite);
    }

    /**
     * Set the listener for page, press, move and delete events
     * @param listener Listener
     */
    public void setIconDockViewListener(IconDockViewListener listener) {
        listener_m = listener;
    }

    /**
     * Constructor
     * @param context Context
     */
    public IconDockView(Context context) {
        super(context);

        // Calculate scaling factor
        float scaleFactor = UIScale.getScale();

        // Instantiate left nav icon view and attach it to the left edge, vertically centred
        leftNavView_m = new IconView(context);
        leftNavView_m.setIcon(R.drawable.left_nav_icon);
        leftNavView_m.setIconScaling(0.4f);
        leftNavView_m.setTopColour(Colours.miBodyLightGrey);
        leftNavView_m.setBottomColour(Colours.miBodyLightGrey);
        // The buttons start invisible. onGlobalLayout and updateNavControls set their visibility
        // from the active page.
        leftNavView_m.setAlpha(0.0f);
        int navIconSize_px = (int) (navIconSize_sc * scaleFactor);
        RelativeLayout.LayoutParams navIconLayoutParams = new RelativeLayout.LayoutParams(navIconSize_px, navIconSize_px);
        navIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        navIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // A negative margin of half the size leaves only half the button on screen. For example, a
        // scale of 10 gives 140 px and a margin of -70.
        navIconLayoutParams.leftMargin = -navIconSize_px / 2;
        addView(leftNavView_m, navIconLayoutParams);
        leftNavView_m.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onNavClick(true);
            }
        });

        // Instantiate right nav icon view and attach it to the right edge, vertically centred
        rightNavView_m = new IconView(context);
        rightNavView_m.setIcon(R.drawable.right_nav_icon);
        rightNavView_m.setIconScaling(0.4f);
        rightNavView_m.setTopColour(Colours.miBodyLightGrey);
        rightNavView_m.setBottomColour(Colours.miBodyLightGrey);
        rightNavView_m.setAlpha(0.0f);
        navIconLayoutParams = new RelativeLayout.LayoutParams(navIconSize_px, navIconSize_px);
        navIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        navIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Like the left button, half of it hangs past the right edge.
        navIconLayoutParams.rightMargin = -navIconSize_px / 2;
        addView(rightNavView_m, navIconLayoutParams);
        rightNavView_m.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onNavClick(false);
            }
        });

        // Instantiate scrap icon and attach it to the top right position
        int scrapIconSize = (int) (binSizeUnhighlighted_sc * scaleFactor);
        binView_m = new ImageView(context);
        binView_m.setImageBitmap(ImageManager.getImageAtHeight(R.drawable.bin, scrapIconSize));
        // The bin stays invisible until an icon is long pressed, and hides again on release.
        binView_m.setAlpha(0.0f);
        RelativeLayout.LayoutParams scrapIconLayoutParams = new RelativeLayout.LayoutParams(scrapIconSize, scrapIconSize);
        scrapIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        scrapIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The top and right margins are both 3 scaled units.
        scrapIconLayoutParams.topMargin = (int)(3 * scaleFactor);
        scrapIconLayoutParams.rightMargin = scrapIconLayoutParams.topMargin;
        addView(binView_m, scrapIconLayoutParams);

        // Instantiate gesture detector
        gestureDetector_m = new GestureDetectorCompat(context, this);

        // Instantiate control objects
        iconTouchDelta_m = new Point();
        panDelta_m = new Point();

        // Add on-layout callback to signal that our view hierarchy has been
        // laid out
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Add DockPage to this DockView
     * @param page DockPage to add
     */
    public void addPage(DockPage page) {

        // Add dock page to view
        RelativeLayout.LayoutParams pageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(page, pageLayoutParams);
        pages_m.add(page);

        // Each added page resets the active index to 0, so the first page stays visible and the
        // others fade out.
        activePageIndex_m = 0;
        hideAllButActivePage();
    }

    /**
     * Get the list of pages
     * @return List of dock pages
     */
    public LinkedList<DockPage> getPages() {
        return pages_m;
    }

    /**
     * This takes effect only at the first global layout.
     */
    public void setInitialPage(int pageToShow) {
        initialPage_m = pageToShow;
    }

    /**
     * Get the currently active page
     * @return Active page
     */
    public DockPage getActivePage() {
        // With no pages there is no active page, and callers get null.
        if(pages_m.size() == 0)
            return null;
        return pages_m.get(activePageIndex_m);
    }

    /**
     * Set the view for the centre item
     * @param centreView
     */
    public void setCentreView(View centreView) {
        // Remove view from layout
        if(centreView_m != null) {
            removeView(centreView_m);
        }

        // Add new view
        centreView_m = centreView;
        if(centreView_m != null) {
            // The centre view is a square of 20 scaled units.
            int centreViewSize_px = (int) (20.0f * UIScale.getScale());
            LayoutParams layoutParams = new LayoutParams(centreViewSize_px, centreViewSize_px);
            layoutParams.addRule(CENTER_IN_PARENT);
            addView(centreView_m, layoutParams);
        }
    }

    /**
     * Set icon to specific dock site
     * @param icon IconView to set
     * @param targetSite Target site for icon
     * @param animated Set to true to animate the movement to the target site, false to set immediately
     */
    public void setIconToSite(final IconView icon, DockSite targetSite, boolean animated) {

        // Add icon to list of icons owned by this layout control
        if(!icons_m.contains(icon)) {
            addView(icon);
            icons_m.add(icon);
        }

        // Calculate icon size from site size
        int iconSize_px = targetSite.getSize();

        // Set icon to target site
        targetSite.setIcon(icon);

        // Set icon layout params
        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(iconSize_px, iconSize_px);
        // Fresh params carry no layout rules, so RelativeLayout puts the icon at the top left and
        // its translation becomes its position in this view.
        icon.setLayoutParams(iconLayoutParams);

        // Calculate screen position of icon
        Point iconScreenPosition = targetSite.getScreenLocation();

        // Calculate offset in cases where the site is in a different page and add it to the icon's position
        DockPage targetPage = targetSite.getDockPage();
        int targetPageIndex = pages_m.indexOf(targetPage);
        // Icons on other pages sit a whole view width per page away. For example, target page 2,
        // active page 0 and width 1080 add 2160.
        iconScreenPosition.x += (targetPageIndex - activePageIndex_m) * getWidth();

        // Add centering offset to screen location
        iconScreenPosition.x -= iconSize_px / 2;
        iconScreenPosition.y -= iconSize_px / 2;

        // Set the icon view's position to match the touch point
        if(animated) {
            // These animators use ObjectAnimator's default duration, unlike the 200 ms page moves.
            ObjectAnimator.ofFloat(icon, "translationX", iconScreenPosition.x).start();
            ObjectAnimator.ofFloat(icon, "translationY", iconScreenPosition.y).start();
        }
        else {
            icon.setTranslationX(iconScreenPosition.x);
            icon.setTranslationY(iconScreenPosition.y);
        }
    }

    /**
     * Delete the icon from this view
     * @param icon IconView to delete
     */
    public void deleteIcon(IconView icon) {

        // Remove icon from dock site
        if(icons_m.contains(icon)) {
            // An owned icon's object tag must hold its DockSite. This path does not check it for
            // null, unlike deleteAllIcons.
            DockSite site = (DockSite)icon.getObjectTag();
            site.setIcon(null);

            // Remove icon from layout and the list of icons owned by this view
            removeView(icon);
            icons_m.remove(icon);

        }
    }

    /**
     * Instruct all dock sites to update their icons
     */
    public void updateIcons() {
        for(DockPage page : pages_m) {
            page.updateIcons();
        }
    }

    /**
     * Remove all associated icons
     */
    public void deleteAllIcons() {
        // Drop all icons from sites
        for(IconView icon : icons_m) {
            DockSite site = (DockSite)icon.getObjectTag();
            // Icons without a site are still removed from the layout.
            if(site != null)
                site.setIcon(null);
            removeView(icon);
        }

        // Clear lists
        icons_m.clear();
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {

        // Return true to tell caller that we intend to process future motion events
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Run input event through gesture detector
        gestureDetector_m.onTouchEvent(ev);

        // Get the point that the event occurred at
        int touchX = (int)ev.getX(0);
        int touchY = (int)ev.getY(0);

        final int action = ev.getAction();
        switch(action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN: {

                // The pan sums start over with each gesture, because onScroll reports only the
                // step since the last event.
                panDistanceSumX_m = 0.0f;
                panDistanceSumY_m = 0.0f;

                // Test for a hit on a site
                touchSite_m = getDockSiteAtLocation(touchX, touchY);

                // Cache the icon that we're touching
                if(touchSite_m != null)
                    touchIcon_m = touchSite_m.getIcon();

                // Save off the touch point
                panDelta_m.x = touchX;
                panDelta_m.y = touchY;

                // Calculate the delta between the touch point and the icon's origin
                // so we don't displace it once we start scrolling with it
                if(touchIcon_m != null) {
                    // Keeping the offset between the finger and the icon origin stops the icon
                    // jumping to put its corner under the finger.
                    iconTouchDelta_m.x = (int)(touchX - touchIcon_m.getTranslationX());
                    iconTouchDelta_m.y = (int)(touchY - touchIcon_m.getTranslationY());
                }

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // See if we're touching an icon. If we are, move the icon to match the touch
                // movement.
                if(touchIcon_m != null && iconDragging_m) {
                    Point iconScreenPoint = new Point(touchX - iconTouchDelta_m.x, touchY - iconTouchDelta_m.y);

                    // Set new icon position
                    touchIcon_m.setTranslationX(iconScreenPoint.x);
                    touchIcon_m.setTranslationY(iconScreenPoint.y);

                    // Notify that icon is being dragged
                    onIconDragging(touchSite_m, iconScreenPoint);
                }
                break;
            }

            // A cancelled gesture falls into ACTION_UP, so a drag in progress is still dropped and
            // the pages still snap.
            case MotionEvent.ACTION_CANCEL: {
                // Fall-through

            }

            case MotionEvent.ACTION_UP: {
                // Restore icon opacity
                if(touchIcon_m != null) {
                    touchIcon_m.setAlpha(1.0f);

                    // Move/replace icons to a dock site if we're dragging the icon around
                    if(iconDragging_m) {
                        // The icon origin plus half the site size is the icon's centre. Site
                        // locations are centres too, so the closest-site search compares like with
                        // like.
                        Point iconDropPoint = new Point(touchX - iconTouchDelta_m.x + touchSite_m.getSize() / 2,
                                touchY - iconTouchDelta_m.y + touchSite_m.getSize() / 2);
                        onIconDropped(touchSite_m, iconDropPoint);
                    }

                    // Clean up reference to touch icon and site
                    touchIcon_m = null;
                    touchSite_m = null;
                }

                // Snap pages to the appropriate position
                if(!iconDragging_m)
                    onViewUp();

                hideBinView();

                // This is reset last because the checks above need to know whether this was a
                // drag.
                iconDragging_m = false;
                break;
            }
        }

        // Every event is consumed, so the gesture stays with this view.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {

        // See if we're over an icon
        if(touchIcon_m != null) {
            // touchIcon_m is still set here because the detector's ACTION_UP callbacks run before
            // the cleanup in onTouchEvent.
            onIconTapped(touchSite_m);
        }

        return true;
    }

    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent, float xDistance, float yDistance) {

        // Accumulating the steps gives the total pan since ACTION_DOWN.
        panDistanceSumX_m += xDistance;
        panDistanceSumY_m += yDistance;
        return onViewPan(panDistanceSumX_m, panDistanceSumY_m);
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        // User is long pressing over a touch icon. Mark it as being dragged around for the
        // next motion event
        if(touchIcon_m != null) {
            // Half opacity marks the icon as dragged; ACTION_UP sets it back to 1.
            touchIcon_m.setAlpha(0.5f);

            showBinView();

            iconDragging_m = true;

            onIconLongPress(touchIcon_m);
        }
    }

    @Override
    public boolean onFling(MotionEvent downEvent, MotionEvent currentMotionEvent, float v, float v1) {

        // The down event can be null, in which case the fling is not handled.
        if(downEvent != null && currentMotionEvent != null) {
            float xDelta = currentMotionEvent.getX() - downEvent.getX();
            float yDelta = currentMotionEvent.getY() - downEvent.getY();

            // Detect that the source of the fling is to the left of the
            // destination
            if (Math.abs(xDelta) > Math.abs(yDelta) &&
                    Math.abs(xDelta) > swipeDistanceThreshold_sc &&
                    Math.abs(v) > swipeVelocityThreshold_sc) {
                // A finger moving left (xDelta at or below zero) brings the next, higher-index
                // page in; onViewSwipe maps true to +1.
                boolean movingLeft = xDelta <= 0.0f;
                onViewSwipe(movingLeft);

                return true;
            }
        }

        return false;
    }

    /**
     * Nav button click handler
     * @param isLeft Set to true if this is a click of the left nav button, false for the right nav button
     */
    private void onNavClick(boolean isLeft) {
        if(isLeft) {
            // Move in the -X direction
            transitionToPageIndex(activePageIndex_m - 1, true);
        }
        else {
            // Move in the +X direction
            transitionToPageIndex(activePageIndex_m + 1, true);
        }
    }

    /**
     * Update the nav controls to show/hide appropriate buttons
     */
    private void updateNavControls() {
        // Bring both nav buttons to the front
        leftNavView_m.bringToFront();
        // Pages and icons are added after the buttons and would otherwise be drawn over them.
        rightNavView_m.bringToFront();

        // Get the number of pages
        int pageCount = pages_m.size();

        // Animate the left nav icon in if we're not on the first page
        Animator navIconAlphaAnimator = ObjectAnimator.ofFloat(leftNavView_m, "alpha", activePageIndex_m == 0 ? 0.0f : 1.0f);
        navIconAlphaAnimator.setDuration(250);
        navIconAlphaAnimator.start();

        // Animate right nav icon in if we're not on the last page
        navIconAlphaAnimator = ObjectAnimator.ofFloat(rightNavView_m,"alpha", pageCount == 0 || activePageIndex_m == pageCount - 1 ? 0.0f : 1.0f);
        navIconAlphaAnimator.setDuration(250);
        navIconAlphaAnimator.start();
    }

    /**
     * Show all page views
     */
    private void showAllPages() {
        for(DockPage curPage : pages_m) {
            curPage.setAlpha(1.0f);
        }
    }

    /**
     * Hide all page views but the active one
     */
    private void hideAllButActivePage() {
        // This throws on an empty list; it is only reached from addPage, after a page has been
        // added.
        DockPage activePage = pages_m.get(activePageIndex_m);
        for(DockPage curPage : pages_m) {
            if(curPage != activePage) {
                ObjectAnimator.ofFloat(curPage, "alpha", 0.0f).start();
            }
        }
    }

    /**
     * Show bin image
     */
    private void showBinView() {
        ObjectAnimator.ofFloat(binView_m, "alpha", 1.0f).start();
    }

    /**
     * Hide bin image
     */
    private void hideBinView() {
        ObjectAnimator.ofFloat(binView_m, "alpha", 0.0f).start();

        highlightBinView(false);
    }

    /**
     * Highlight/unhighlight bin image
     * @param highlight Set to true to highlight, false to unhighlight
     */
    private void highlightBinView(boolean highlight) {
        // A highlighted bin grows to 1.3 times its size.
        float iconScaleFactor = highlight ? 1.3f : 1.0f;
        float translateFactor = highlight ? binView_m.getHeight() * 0.3f / 2.0f : 0.0f;
        ObjectAnimator.ofFloat(binView_m, "scaleX", iconScaleFactor).start();
        ObjectAnimator.ofFloat(binView_m, "scaleY", iconScaleFactor).start();
        ObjectAnimator.ofFloat(binView_m, "translationX", -translateFactor).start();
        ObjectAnimator.ofFloat(binView_m, "translationY", -translateFactor).start();
    }

    /**
     * Handle a view swipe
     * @param movingLeft Set to true if we're moving left, false for right
     */
    private void onViewSwipe(boolean movingLeft) {
        if(movingLeft) {
            // Move in the +X direction
            transitionToPageIndex(activePageIndex_m + 1, true);
        }
        else {
            // Move in the -X direction
            transitionToPageIndex(activePageIndex_m - 1, true);
        }
    }

    /**
     * Handle a view pan.
     * @param xDelta X movement
     * @param yDelta Y movement
     * @return True if view pan was handled, false if not
     */
    private boolean onViewPan(float xDelta, float yDelta) {
        // onScroll distances are the previous position minus the current one, so their sum is down
        // X minus current X. Negating it gives the finger's displacement, and the pages follow the
        // finger.
        setPagePanOffset((int)(-xDelta), false);

        return true;
    }

    /**
     * Handle a view up event
     */
    private void onViewUp() {
        setPagePanOffset(0, true);
    }

    /**
     * Set pan offset
     * @param xOffset X offset
     * @param animated Set to true to animate the transition, false to set instantly
     */
    private void setPagePanOffset(int xOffset, boolean animated) {

        // This is 0 before the first layout, so every page would share one offset.
        int pageWidth_px = getWidth();

        // Set each page to occupy the full width of the screen
        // and translate it so that it shows up in the proper position
        int nextPageOffset_px = -(activePageIndex_m * pageWidth_px) + xOffset;
        for(DockPage curPage : pages_m) {
            if(animated) {
                Animator pageTranslateAnimator = ObjectAnimator.ofFloat(curPage, "translationX", nextPageOffset_px);
                pageTranslateAnimator.setDuration(200);
                pageTranslateAnimator.start();
            }
            else {
                curPage.setTranslationX(nextPageOffset_px);
            }

            // Icons are children of this view, not of the pages, so they do not follow a page's
            // translation and must be moved alongside it here.
            updateIconPositions(curPage, nextPageOffset_px, animated);

            nextPageOffset_px += pageWidth_px;
        }
    }

    /**
     * Update icon positions on a page. We just loop through all the dock sites on a page and move any associated
     * icons in tandem with the dock pages.
     * @param page Page to update
     * @param xOffset Offset to apply to all icons in the X direction
     * @param animated Set to true to animate the transition, set to false to set instantly
     */
    private void updateIconPositions(DockPage page, int xOffset, boolean animated) {
        // Move any icons to their corresponding dock site positions
        LinkedList<DockSite> sitesAtPage = page.getDockSites();
        for(DockSite curSite : sitesAtPage) {
            IconView icon = curSite.getIcon();
            if(icon != null) {
                // Get the site's initial location
                Point sitePoint = curSite.getScreenLocation();
                int iconSize = curSite.getSize();

                // Offset the icon's position to match the dock site's current location
                Point iconPoint = new Point(sitePoint.x + xOffset, sitePoint.y);

                // The site location is the icon's centre, so offset by half the size
                // to get the icon's top left origin
                iconPoint.x -= iconSize / 2;
                iconPoint.y -= iconSize / 2;

                setIconPosition(icon, iconPoint, animated);
            }
        }
    }

    /**
     * Set icon's screen position
     * @param icon Icon to position
     * @param origin View origin
     * @param animated Set to true to animate the transition, set to false to set instantly
     */
    private void setIconPosition(IconView icon, Point origin, boolean animated) {
        if(animated) {
            Animator iconTranslateAnimator = ObjectAnimator.ofFloat(icon, "translationX", origin.x);
            iconTranslateAnimator.setDuration(200);
            iconTranslateAnimator.start();

            iconTranslateAnimator = ObjectAnimator.ofFloat(icon, "translationY", origin.y);
            iconTranslateAnimator.setDuration(200);
            iconTranslateAnimator.start();
        }
        else {
            icon.setTranslationX(origin.x);
            icon.setTranslationY(origin.y);
        }
    }

    /**
     * Transition to a specific page, entering at the specified direction
     * in the +/- X direction, depending on whether we're going to higher or lower
     * page indexes
     * @param nextPageIndex Next page index
     * @param animated Set to true to animate the transition, false to set instantly
     */
    private void transitionToPageIndex(int nextPageIndex, boolean animated) {
        // A move to the current page or outside 0..size-1 does nothing and does not notify the
        // listener.
        if(nextPageIndex != activePageIndex_m && nextPageIndex < pages_m.size() && nextPageIndex >= 0) {
            // Show all pages so that they can be swiped around
            showAllPages();

            // Set active page as the next page
            activePageIndex_m = nextPageIndex;

            // Animate moving the page in
            setPagePanOffset(0, animated);

            // Update nav controls
            updateNavControls();

            // Notify changed
            if(listener_m != null) {
                listener_m.onActivePageChanged(activePageIndex_m);
            }
        }
    }

    /**
     * Handle icon dragging
     * @param originSite Site that this icon came from
     * @param newIconLocation Location of icon
     */
    private void onIconDragging(final DockSite originSite, Point newIconLocation) {

        // Check to see if its over the bin icon
        Rect binRectInDockView = new Rect();
        // The hit rect is in this view's coordinates.
        binView_m.getHitRect(binRectInDockView);

        // Calculate a rect for the icon location so we can do rectangular collision detection
        // with the bin rect in the DockView coordinate system
        RectF iconRect = GraphicsUtils.rectFromLocationAndSize(newIconLocation.x, newIconLocation.y,
                originSite.getWidth(), originSite.getHeight());

        boolean overBin = binRectInDockView.intersects((int)iconRect.left, (int)iconRect.top, (int)iconRect.right, (int)iconRect.bottom);
        // The bin's highlight animates only when the over-bin state changes, not on every move.
        if(overBin != overBin_m) {
            overBin_m = overBin;
            highlightBinView(overBin_m);
        }

        // If we're not over the bin image view, test for off-edge collisions on
        // the dock view for quick switching between pages
        if(!overBin_m) {
            float xEdgeThreshold = 8.0f * UIScale.getScale();

            // Switch pages to the left/right if the icon is dragged to the edge of the screen
            float iconVertical_px = newIconLocation.x + originSite.getSize() / 2;
            // This runs on every move event, so holding the icon at an edge keeps stepping pages
            // until the first or last page is reached.
            if(iconVertical_px < xEdgeThreshold) {
                // Transition to left page
                transitionToPageIndex(activePageIndex_m - 1, true);
            }
            else if(iconVertical_px > getWidth() - xEdgeThreshold) {
                // Transition to right page
                transitionToPageIndex(activePageIndex_m + 1, true);
            }
        }
    }

    /**
     * Handle an icon drop
     * @param originSite Site that the icon came from
     * @param dropPoint Point of the icon drop
     */
    private void onIconDropped(DockSite originSite, Point dropPoint) {

        // Handle case where we're over the bin
        if(overBin_m) {
            // No longer over the bin image
            overBin_m = false;

            // Get icon from site
            IconView icon = originSite.getIcon();

            // Remove icon from origin site
            originSite.setIcon(null);

            // Animate icon fading out
            ObjectAnimator.ofFloat(icon, "alpha", 0.0f).start();

            // Notify icon deleted
            if(listener_m != null) {
                listener_m.onIconDeleted(icon, originSite);
            }
        }
        else {

            // Find the closest site to the drop point and put the icon there. If
            // there's already an icon at that position, switch it to the origin
            // site
            DockPage activePage = pages_m.get(activePageIndex_m);
            DockSite targetSite = activePage.getClosestDockSite(dropPoint);

            // Get the two icons and sites involved in the change
            IconView targetIcon = originSite.getIcon();
            IconView replacedIcon = null;
            if(targetSite != originSite) {
                replacedIcon = targetSite.getIcon();

                // Move icon at target site to origin site if necessary.
                if(replacedIcon != null) {
                    // Remove icon to displace from the site that will be set on it
                    targetSite.setIcon(null);
                }

                // Set new icon for target site (this also updates the icon's layout in the dock view)
                setIconToSite(targetIcon, targetSite, true);

                // Notify that the icon has moved
                notifyIconMoved(targetIcon, originSite, targetSite);

                // Check if we need to put the replaced icon on the origin site since we overwrote it with the
                // target icon
                if(replacedIcon != null) {
                    // Set icon at new site
                    setIconToSite(replacedIcon, originSite, true);

                    // Notify that the icon has moved
                    notifyIconMoved(replacedIcon, targetSite, originSite);
                }
            }
            else {
                // Set to the same target site
                setIconToSite(targetIcon, targetSite, true);
            }
        }

        // Hide dock sites on all pages
        for(DockPage page : pages_m) {
            page.hideDockSites();
        }
    }

    /**
     * Handle icon long press event. Show our sites
     * @param pressedIcon Icon that was pressed
     */
    private void onIconLongPress(IconView pressedIcon) {

        // Show all dock sites on all pages
        for(DockPage page :pages_m) {
            page.showDockSites();
        }
    }

    /**
     * Handle icon tap event
     * @param tappedSite Dock site that was tapped
     */
    private void onIconTapped(DockSite tappedSite) {
        if(listener_m != null) {
            listener_m.onIconPressed(tappedSite.getIcon());
        }
    }

    /**
     * Notify that the icon has moved from one site to another
     * @param icon Icon that was moved
     * @param originSite Site that the icon came from
     * @param targetSite Site that the icon has been moved to
     */
    private void notifyIconMoved(IconView icon, DockSite originSite, DockSite targetSite) {
        if(listener_m != null) {
            listener_m.onIconMoved(icon, originSite, targetSite);
        }
    }

    /**
     * Get dock site at a given x,y location in the dock view coordinate system
     * @param screenX X position
     * @param screenY Y position
     * @return DockSite at the given location or null if not found
     */
    private DockSite getDockSiteAtLocation(int screenX, int screenY) {
        DockPage activePage = getActivePage();
        if(activePage == null)
            return null;

        // Test each of the sites against the provided point
        for(DockSite dockSite : activePage.getDockSites()) {
            Point sitePoint = dockSite.getScreenLocation();

            // Make a rectangle for the given site
            int size = dockSite.getSize();
            RectF siteBounds = GraphicsUtils.rectFromLocationAndSize(sitePoint.x - size / 2, sitePoint.y - size / 2, size, size);
            if(siteBounds.contains(screenX, screenY)) {
                // Found a site
                return dockSite;
            }
        }

        return null;
    }

    /**
     * Global layout callback. Called after the view's layout has been finalized
     */
    @Override
    public void onGlobalLayout() {
        // Unregister callback
        getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // Cache width of view
        int viewWidth = getWidth();

        // Layout all of the dock sites now that we know our width
        int pageLeft = 0;
        for(DockPage curPage : pages_m) {
            curPage.layoutDockSites();

            // Move all of the page's icons into place
            updateIconPositions(curPage, pageLeft, false);
            pageLeft += viewWidth;
        }

        // Transition to the initial page
        activePageIndex_m = -1;
        transitionToPageIndex(initialPage_m, false);

        // Show/hide nav controls, depending on the current location
        leftNavView_m.setAlpha(activePageIndex_m == 0 ? 0.0f : 1.0f);
        // With no pages, or on the last page, the right button is hidden.
        rightNavView_m.setAlpha((pages_m.size() != 0 && activePageIndex_m != pages_m.size() - 1) ? 1.0f : 0.0f);
    }
}
