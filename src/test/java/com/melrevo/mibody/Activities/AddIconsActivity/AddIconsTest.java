/*
 * Adds and then removes the BMI icon through the Add icon screen, counting matching icons on the
 * home dock. toggle opens the screen from the menu, taps a group row and then a metric row, and
 * returns the activity that Ui.back lands on. The test uses that activity in place of the old home
 * screen.
 */
package com.melrevo.mibody.Activities.AddIconsActivity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.melrevo.mibody.BackendTest;
import com.melrevo.mibody.Controls.IconView.MetricIconView;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddIconsTest extends BackendTest {
    /**
     * Counts dock icons with the scales major type and the BMI minor index. Zero means absent, and
     * a count above one would reveal a duplicate.
     */
    static long bmiIcons(Activity main) {
        return Ui.find(main.getWindow().getDecorView(), MetricIconView.class).stream()
                .filter(icon -> icon.getMajor() == Metrics.MajorType.Scales && icon.getMinor() == Metrics.getMinorIndex(Metrics.MinorScalesType.BMI))
                .count();
    }

    // ticks or unticks a metric's icon in its group on the Add icon screen, then back home
    public static Activity toggle(Activity main, String group, String metric) {
        Ui.menu(main, "Add icon");
        Activity icons = Ui.next(main);
        Ui.tap(Ui.row(icons.getWindow().getDecorView(), group));
        Ui.tap(Ui.row(icons.getWindow().getDecorView(), metric));
        return Ui.back(icons);
    }

    @Test
    public void anIconIsAddedToTheHomeDockAndRemoved() {
        Activity main = signedIn();
        assertEquals(0, bmiIcons(main));
        // The same call both adds and removes the icon, so two toggles bring the count back to
        // zero.
        main = toggle(main, "Analyser scale", "BMI");
        assertEquals(1, bmiIcons(main));
        main = toggle(main, "Analyser scale", "BMI");
        assertEquals(0, bmiIcons(main));
    }
}
