/*
 * Lays out one page of the icon dock: a central ring of six dock sites and arcs of three sites
 * above and below it. Positions are computed in a page-relative system where 0 to 2 spans the
 * page. DockSite.getScreenLocation scales that by half the page size, and layoutDockSites uses the
 * result to centre each site. dockSites_m holds all twelve sites in the order that
 * DockSite.getRelativeDockIndex expects, and the per-arc lists hold the same objects. The
 * orientation flag swaps the axes so the same layout fits the other orientation.
 */
package com.melrevo.mibody.Controls.IconDockView;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.widget.RelativeLayout;

import com.melrevo.mibody.Controls.IconView.IconView;
import com.melrevo.mibody.System.UIScale;

import java.util.LinkedList;

public class DockPage extends RelativeLayout {

    /**
     * These counts set how many sites are built; the count getters and numDockSites report them
     * directly, not the list sizes.
     */
    private static final int numMajorRingSites_sc = 6;
    private static final int numMinorRingSites_sc = 3;

    private final int pageIndex_m;

    /**
     * Dock sizes are multiplied by UIScale.getScale() to get pixels. Radii are in the
     * page-relative units, where 1.0 is half the page.
     */
    private final float majorDockSize_sc   = 18.0f;
    private final float majorRadius_sc     = 0.44f;
    private final float minorDockSize_sc   = 14.0f;
    private final float minorRadius_sc     = 0.32f;

    // Horizontal stretch applied to the ring and arcs
    private final float majorAspectRatio_sc   = 1.3f;
    private final float minorAspectRatio_sc   = 1.6f;


    private final IconDockView dockView_m;

    /**
     * Order: the six central sites, then top 0, bottom 0, top 1, bottom 1, top 2, bottom 2. This
     * matches DockSite.getRelativeDockIndex, which gives top i the value 6+2i and bottom i the
     * value 6+2i+1.
     */
    private LinkedList<DockSite> dockSites_m = new LinkedList<DockSite>();

    private LinkedList<DockSite> centralRingDockSites_m = new LinkedList<DockSite>();
    private LinkedList<DockSite> topArcDockSites_m = new LinkedList<DockSite>();
    private LinkedList<DockSite> bottomArcDockSites_m = new LinkedList<DockSite>();


    public DockPage(Context context, boolean orientation, IconDockView parentDockView, int pageIndex) {
        super(context);

        dockView_m = parentDockView;
        pageIndex_m = pageIndex;

        // Create the docksites...
        float density = UIScale.getScale();

        // Central ring...
        int dockSize = (int)(majorDockSize_sc * density);
        for(int i = 0; i < numMajorRingSites_sc; i++){
            PointF loc = getDockCentralRingLocation(i, orientation);

            DockSite dockSite = new DockSite(context, loc, DockSite.DockArc.CentralRing, this, i, dockSize);

            RelativeLayout.LayoutParams layoutParams = new LayoutParams(dockSize, dockSize);
            addView(dockSite, layoutParams);


            dockSites_m.add(dockSite);
            centralRingDockSites_m.add(dockSite);
        }

        // top/bottom arcs...
        dockSize = (int)(minorDockSize_sc * density);
        // The top and bottom sites are added in alternation so that dockSites_m keeps the
        // interleaved order described above.
        for(int i = 0; i < numMinorRingSites_sc; i++) {

            PointF loc = getArcLocation( i, true, orientation);
            DockSite dockSite = new DockSite(context, loc, DockSite.DockArc.TopArc, this, i, dockSize);

            RelativeLayout.LayoutParams layoutParams = new LayoutParams(dockSize, dockSize);
            addView(dockSite, layoutParams);

            dockSites_m.add(dockSite);
            topArcDockSites_m.add(dockSite);

            loc = getArcLocation( i, false, orientation);
            DockSite dockSite2 = new DockSite(context, loc, DockSite.DockArc.BottomArc, this, i, dockSize);

            RelativeLayout.LayoutParams layoutParams2 = new LayoutParams(dockSize, dockSize);
            addView(dockSite2, layoutParams2);

            dockSites_m.add(dockSite2);
            bottomArcDockSites_m.add(dockSite2);
        }

    }

    public int getPageIndex(){
        return pageIndex_m;
    }

    public static int numDockSites(){
        // 6 + 3*2 = 12 sites per page.
        return numMajorRingSites_sc + (numMinorRingSites_sc * 2);
    }

    public int getCentralRingDockSiteCount(){
        return numMajorRingSites_sc;
    }
    public int getTopArcDockSiteCount(){
        return numMinorRingSites_sc;
    }
    public int getBottomArcDockSiteCount(){
        return numMinorRingSites_sc;
    }

    public void showDockSites(){

        for(DockSite dockSite : dockSites_m){
            dockSite.showMarker();
        }
    }
    public void hideDockSites(){

        for(DockSite dockSite : dockSites_m){
            dockSite.hideMarker();
        }
    }

    /**
     * Compares squared pixel distances, so no square root is needed. On a tie the earlier site in
     * dockSites_m wins, and null is returned only if there are no sites.
     */
    public DockSite getClosestDockSite(Point dockPageLocation){

        DockSite site = null;
        double smallestDist = Double.MAX_VALUE;

        for(DockSite dockSite : dockSites_m){

            Point loc = dockSite.getScreenLocation();
            double dist = (loc.x - dockPageLocation.x) * (loc.x - dockPageLocation.x) + (loc.y - dockPageLocation.y) * (loc.y - dockPageLocation.y);
            if(dist < smallestDist){
                smallestDist = dist;
                site = dockSite;
            }

        }

        return site;
    }

    public LinkedList<DockSite> getDockSites(){
        return dockSites_m;
    }
    public LinkedList<DockSite> getCentralRingDockSites(){
        return centralRingDockSites_m;
    }
    public LinkedList<DockSite> getTopArcDockSites(){
        return topArcDockSites_m;
    }
    public LinkedList<DockSite> getBottomArcDockSites(){
        return bottomArcDockSites_m;
    }

    /**
     * Screen locations depend on the page's current width and height, which are 0 before layout,
     * so every site would be placed at (0,0). The margins put the centre of each site on its
     * location.
     */
    public void layoutDockSites(){
        for(DockSite site : dockSites_m){

            Point loc = site.getScreenLocation();

            RelativeLayout.LayoutParams layoutParams = (LayoutParams) site.getLayoutParams();

            layoutParams.leftMargin = loc.x - (layoutParams.width / 2);
            layoutParams.topMargin = loc.y - (layoutParams.height / 2);

            site.setLayoutParams(layoutParams);
            site.requestLayout();
        }
    }

    public void updateIcons(){
        for(DockSite site : dockSites_m){
            IconView icon = site.getIcon();
            if(icon != null){
                icon.updateIcon();
            }
        }
    }

    private PointF getDockCentralRingLocation(int i, boolean orientattion){
        // The page centre is (1,1) in the units where 2 spans the full page width or height.
        PointF centre = new PointF(1.0f, 1.0f);

        // The integer division 6/2 gives 60-degree steps starting straight up. Example: for i=1, x
        // = 1 + 0.866*0.44*1.3 ≈ 1.495 and y = 1 - 0.5*0.44 = 0.78.
        double angle = (i * Math.PI) / (numMajorRingSites_sc / 2);

        PointF location = new PointF((float)(centre.x + (Math.sin(angle) * majorRadius_sc * majorAspectRatio_sc)), (float)(centre.y - (Math.cos(angle) * majorRadius_sc)));

        // When orientation is false, x and y are swapped, so the ring is stretched vertically
        // instead.
        if(!orientattion){
            float tmp = location.x;
            location.x = location.y;
            location.y = tmp;
        }

        return location;
    }

    private PointF getArcLocation( int i, boolean isTop, boolean orientation){

        PointF centre; 

        if(isTop) {
            centre = new PointF(1.0f, 0.56f);
        }
        else{
            centre = new PointF(1.0f, 1.44f);
        }

        // Angles are -60, 0 and 60 degrees, so i=1 is the middle of the arc. Example: top i=1
        // gives (1, 0.56 - 0.32) = (1, 0.24).
        double angle = ((i-1) * Math.PI) / numMinorRingSites_sc;

        PointF location = new PointF((float)(centre.x + (Math.sin(angle) * minorRadius_sc * minorAspectRatio_sc)), (float)(Math.cos(angle) * minorRadius_sc));

        if(orientation){
            // Top arcs bend upward from their centre and bottom arcs downward. In the swapped
            // case, the arc's centre offset is applied to x instead of y.
            location.y = centre.y + ((isTop) ? -location.y : location.y);
        }
        else{
            float tmp = location.y;
            location.y = location.x;
            location.x = centre.y + ((isTop) ? -tmp : tmp);
        }

        return location;
    }
}
