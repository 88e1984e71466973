/*
 * A serializable record of one dock icon: the metric it shows (a major type enum plus an int minor
 * type, the same pair `AppSettings` turns into tokens) and its position as a page index and a dock
 * site index. It is saved as part of the `AppSettings` dock icon list.
 */
package com.melrevo.mibody.AppSettings;

import com.melrevo.mibody.System.Metrics;

import java.io.Serializable;

public class IconSettings implements Serializable {

    private Metrics.MajorType majorType_m;
    /**
     * A plain int whose meaning depends on the major type.
     */
    private int minorType_m;
    private int pageIndex_m;
    private int dockSiteIndex_m;

    public Metrics.MajorType getMajorType() {
        return majorType_m;
    }

    public void setMajorType(Metrics.MajorType majorType) {
        this.majorType_m = majorType;
    }

    public int getMinorType() {
        return minorType_m;
    }

    public void setMinorType(int minorType) {
        this.minorType_m = minorType;
    }

    public int getPageIndex() {
        return pageIndex_m;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex_m = pageIndex;
    }

    public int getDockSiteIndex() {
        return dockSiteIndex_m;
    }

    public void setDockSiteIndex(int dockSiteIndex) {
        this.dockSiteIndex_m = dockSiteIndex;
    }
}
