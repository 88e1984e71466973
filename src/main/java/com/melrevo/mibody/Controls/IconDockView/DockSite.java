/*
 * A single spot on a DockPage that can hold one IconView, with a circular marker that fades in and
 * out. Each site keeps its page-relative location, its arc and its index in that arc. From these
 * it gives pixel positions from the current page size and a page-wide index. setIcon keeps each
 * icon docked in at most one site: the icon's object tag points back to its site, and moving an
 * icon between sites clears the old site and records the move through UserProfileInterface.
 */
package com.melrevo.mibody.Controls.IconDockView;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.widget.RelativeLayout;

import com.melrevo.mibody.Controls.IconView.IconView;
import com.melrevo.mibody.DataStore.UserDataInterface.UserProfileInterface;

public class DockSite  extends RelativeLayout {

    public enum DockArc{
        CentralRing,
        TopArc,
        BottomArc
    }

    /**
     * Page-relative position, where the page spans 0 to 2 on each axis; converted to pixels in
     * getScreenLocation.
     */
    private final PointF location_m;
    private final int size_m;
    private DockArc dockArc_m;  // Which arc are we part of?
    private int dockIndex_m;    // Where in the arc

    private DockSiteMarker marker_m;

    private final DockPage dockPage_m;

    private IconView icon_m;

    public DockSite(Context context, PointF location, DockArc arc, DockPage parent, int i_index, int size){
        super(context);

        size_m = size;

        dockPage_m = parent;

        location_m = location;
        dockIndex_m = i_index;

        dockArc_m = arc;

        marker_m = new DockSiteMarker(context);
        // The marker starts fully transparent and becomes visible only through showMarker.
        marker_m.setAlpha(0.0f);

        LayoutParams markerLayout = new LayoutParams(size_m, size_m);
        markerLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

        addView(marker_m, markerLayout);
    }

    public void setIcon(IconView icon){

        DockSite otherDockSite = null;

        // Setting the icon already held does nothing, and no profile update is made. Clearing the
        // other site with null does not recurse, since null has no tag.
        if(icon != icon_m){
            if(icon != null && icon.getObjectTag() != null){// Does icon have other docksite...
                otherDockSite = (DockSite)icon.getObjectTag();
                otherDockSite.setIcon(null);
            }

            if(icon_m != null){
                removeView(icon_m);

                icon_m.setObjectTag(null);
                icon_m = null;
            }

            if(icon != null){
                icon.setObjectTag(this);
                icon_m = icon;
            }
        }

        // If the icon came from another docksite, update the user profile now
        if(otherDockSite != null){
            UserProfileInterface.iconUpdateDocksite(otherDockSite, this);
        }
    }

    public int getRelativeDockIndex(){
        switch(dockArc_m){
            case CentralRing:{
                return dockIndex_m;
            }
            case TopArc:{
                // Example: top arc index 2 gives 6 + 4 = 10, and bottom arc index 2 gives 11.
                // These match the sites' positions in DockPage's dockSites_m.
                return dockPage_m.getCentralRingDockSiteCount() + (dockIndex_m * 2);
            }
            case BottomArc:{
                return dockPage_m.getCentralRingDockSiteCount() + (dockIndex_m * 2) + 1;
            }
        }

        return -1;
    }


    public IconView getIcon(){
        return icon_m;
    }
    public void showMarker(){

        // The animation runs from the current alpha, so repeated calls just settle at 0.4.
        ObjectAnimator.ofFloat(marker_m, "alpha", 0.4f).start();
    }

    public void hideMarker(){

        ObjectAnimator.ofFloat(marker_m, "alpha", 0.0f).start();
    }

    public DockPage getDockPage(){
        return dockPage_m;
    }

    public int getDockIndex(){
        return dockIndex_m;
    }

    public Point getScreenLocation(){

        if(dockPage_m != null){
            int pageWidth = dockPage_m.getWidth();
            int pageHeight = dockPage_m.getHeight();

            // Example: on a 600x400 page, location (1, 0.56) gives (300, 112).
            return new Point((int)((pageWidth * location_m.x) / 2.0f), (int)((pageHeight * location_m.y) / 2.0f));
        }
        else{
            return new Point(0,0);
        }
    }

    public int getSize(){
        return size_m;
    }

}
