/*
 * Checks that the body-measure diagram shows each measure's latest value and its change since the
 * previous record. Two body records, two days apart, are inserted straight into the database. The
 * diagram is then reached from the waist graph through the Table and BodyMeasure title buttons.
 * measure picks a diagram icon by its tag, which holds the measure type.
 */
package com.melrevo.mibody.Activities.BodyActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melrevo.mibody.Activities.BaseActivity;
import com.melrevo.mibody.Activities.GoalsActivity.GoalsTest;
import com.melrevo.mibody.Activities.Screens;
import com.melrevo.mibody.BackendTest;
import com.melrevo.mibody.Controls.IconView.IconView;
import com.melrevo.mibody.DataStore.UserData.BodyMeasurementData;
import com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.Ui;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BodyDiagramTest extends BackendTest {
    /**
     * get() throws when no icon carries the type. Tags are compared with ==, which works for enum
     * constants.
     */
    static IconView measure(Activity diagram, Metrics.MinorBodyMeasureType type) {
        return Ui.find(diagram.getWindow().getDecorView(), IconView.class).stream().filter(icon -> icon.getTag() == type).findFirst().get();
    }

    @Test
    public void eachMeasureShowsItsLatestValueAndChange() {
        Activity main = signedIn();
        // The two records differ in three fields only: 0.31 to 0.32, 0.82 to 0.80, and 1.02 to
        // 1.01. The checks below read the first two as upper arm and waist, in metres.
        DataInterface.getInstance().insertDataForType(Metrics.MajorType.Body, new BodyMeasurementData(null, "", new DateTime(2026, 12, 2, 7, 0), 0, 0.40, 0.31, 1.00, 0.82, 1.02, 0.60, 0.40));
        DataInterface.getInstance().insertDataForType(Metrics.MajorType.Body, new BodyMeasurementData(null, "", new DateTime(2026, 12, 4, 7, 0), 0, 0.40, 0.32, 1.00, 0.80, 1.01, 0.60, 0.40));
        Activity graph = GoalsTest.open(main, Metrics.MajorType.Body, Metrics.getMinorIndex(Metrics.MinorBodyMeasureType.Waist));
        Activity diagram = Screens.titleButton(Screens.titleButton(graph, BaseActivity.TitleBarButtonType.Table), BaseActivity.TitleBarButtonType.BodyMeasure);

        // The latest waist of 0.80 m is drawn as 80 cm, and 0.80 minus 0.82 as -2 cm. Each value
        // and unit sits on its own line.
        assertEquals("80\ncm\n-2\ncm\n", Ui.drawn(measure(diagram, Metrics.MinorBodyMeasureType.Waist)));
        // A rise carries a plus sign: 0.31 to 0.32 gives +1.
        assertEquals("32\ncm\n+1\ncm\n", Ui.drawn(measure(diagram, Metrics.MinorBodyMeasureType.UpperArm)));
        // The neck value is unchanged, so only the value and unit are checked, and the way a zero
        // change is drawn is not tested.
        assertTrue(Ui.drawn(measure(diagram, Metrics.MinorBodyMeasureType.Neck)).startsWith("40\ncm\n"));
    }
}
