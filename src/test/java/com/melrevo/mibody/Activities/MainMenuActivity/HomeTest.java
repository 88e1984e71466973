/*
 * Checks the home icon dock. A weight icon shows the latest value and opens the scales graph. An
 * icon dragged to an empty site moves there, and its stored settings record the new site. An icon
 * dropped on the bin leaves both the dock and the stored settings. icon and stored look things up
 * by scales minor index. drag sends raw touch events to the dock, letting queued work run after
 * the press so the icon lifts before it is moved.
 */
package com.melrevo.mibody.Activities.MainMenuActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.melrevo.mibody.Activities.GoalsActivity.GoalsTest;
import com.melrevo.mibody.Activities.ScalesActivities.ScalesGraphActivity;
import com.melrevo.mibody.AppSettings.IconSettings;
import com.melrevo.mibody.BackendTest;
import com.melrevo.mibody.Controls.IconDockView.DockSite;
import com.melrevo.mibody.Controls.IconDockView.IconDockView;
import com.melrevo.mibody.Controls.IconView.MetricIconView;
import com.melrevo.mibody.DataStore.UserDataInterface.UserProfileInterface;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends BackendTest {
    static final int WEIGHT = Metrics.getMinorIndex(Metrics.MinorScalesType.Weight);
    static final int FAT = Metrics.getMinorIndex(Metrics.MinorScalesType.BodyFat);

    /**
     * Finds a scales icon by minor index; get() throws when it is not on the dock.
     */
    static MetricIconView icon(IconDockView dock, int minor) {
        return Ui.find(dock, MetricIconView.class).stream()
                .filter(icon -> icon.getMajor() == Metrics.MajorType.Scales && icon.getMinor() == minor).findFirst().get();
    }

    /**
     * Reads the saved icon settings, returning null when the icon has no record. The bin check
     * relies on that null.
     */
    static IconSettings stored(int minor) {
        return UserProfileInterface.getAllIconsFromLocalDb().stream()
                .filter(icon -> icon.getMajorType() == Metrics.MajorType.Scales && icon.getMinorType() == minor).findFirst().orElse(null);
    }

    // holds the icon at its site until it lifts, then drags it to the point and lets go
    static void drag(IconDockView dock, MetricIconView icon, int toX, int toY) {
        // The icon's object tag is the dock site it sits in, and that site's screen location is
        // used as the press point.
        Point from = ((DockSite) icon.getObjectTag()).getScreenLocation();
        long now = SystemClock.uptimeMillis();
        dock.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        // Runs pending work so the hold takes effect before the move.
        Ui.idle();
        // The move and release go straight to the target, with no steps in between.
        dock.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, toX, toY, 0));
        dock.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
        // Lets the drop finish before the caller checks the dock and the store.
        Ui.idle();
    }

    @Test
    public void iconsShowValuesOpenTheirScreenMoveAndGoInTheBin() {
        Activity main = signedIn();
        IconDockView dock = Ui.shown(main, IconDockView.class);
        assertTrue(Ui.drawn(icon(dock, WEIGHT)).contains("82.5"));

        Activity graph = GoalsTest.open(main, Metrics.MajorType.Scales, WEIGHT);
        assertEquals(ScalesGraphActivity.class, graph.getClass());
        // Going home gives the main screen to use from now on, so the dock is looked up again from
        // it.
        main = Ui.home(graph);
        dock = Ui.shown(main, IconDockView.class);

        // Picks the first empty site on the active page; get() throws if the page is full.
        DockSite empty = dock.getActivePage().getDockSites().stream().filter(site -> site.getIcon() == null).findFirst().get();
        drag(dock, icon(dock, WEIGHT), empty.getScreenLocation().x, empty.getScreenLocation().y);
        // The icon's tag must now be the empty site, and the stored dock index must match that
        // site.
        assertEquals(empty, icon(dock, WEIGHT).getObjectTag());
        assertEquals(empty.getRelativeDockIndex(), stored(WEIGHT).getDockSiteIndex());

        Rect bin = new Rect();
        // The first image in the dock is used as the bin. The drop point is its centre, with the
        // dock's top added to y only.
        Ui.find(dock, ImageView.class).get(0).getHitRect(bin);
        drag(dock, icon(dock, FAT), bin.centerX(), bin.centerY() + dock.getTop());
        // The dropped icon no longer has a stored record.
        assertEquals(null, stored(FAT));
        // No site on the active page may still hold a scales body fat icon.
        assertFalse(dock.getActivePage().getDockSites().stream().anyMatch(site -> site.getIcon() instanceof MetricIconView
                && ((MetricIconView) site.getIcon()).getMajor() == Metrics.MajorType.Scales && ((MetricIconView) site.getIcon()).getMinor() == FAT));
    }
}
