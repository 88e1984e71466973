/*
 * Switches the units screen to pounds, feet and inches, and kPa, then checks the text drawn by the
 * main menu's weight, waist and blood pressure icons. The weight comes from the account made by
 * BackendTest.signedIn, and the waist and pressure come from readings inserted before the switch.
 * icon finds an icon by its major type and minor index and returns what Ui.drawn reports for it.
 */
package com.melrevo.mibody.Activities.UnitsActivity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melrevo.mibody.Activities.AddIconsActivity.AddIconsTest;
import com.melrevo.mibody.BackendTest;
import com.melrevo.mibody.Controls.IconView.MetricIconView;
import com.melrevo.mibody.DataStore.UserData.BloodPressureData;
import com.melrevo.mibody.DataStore.UserData.BodyMeasurementData;
import com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.Ui;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitsTest extends BackendTest {
    static String icon(Activity main, Metrics.MajorType major, int minor) {
        // findFirst().get() throws when no icon matches, so each metric asked for must have an
        // icon on the main menu.
        return Ui.drawn(Ui.find(main.getWindow().getDecorView(), MetricIconView.class).stream()
                .filter(icon -> icon.getMajor() == major && icon.getMinor() == minor).findFirst().get());
    }

    @Test
    public void chosenMassLengthAndPressureUnitsAreShown() {
        Activity main = signedIn();
        DataInterface.getInstance().insertDataForType(Metrics.MajorType.Body, new BodyMeasurementData(null, "", new DateTime(2026, 12, 2, 9, 0), 0, 0.4, 0.3, 1.0, 0.82, 1.0, 0.6, 0.4));
        DataInterface.getInstance().insertDataForType(Metrics.MajorType.Heart, new BloodPressureData(null, "", new DateTime(2026, 12, 2, 9, 0), 0, 16.0, 10.7, 70));

        Ui.menu(main, "Units");
        Activity units = Ui.next(main);
        for (String unit : new String[] { "Pounds", "Feet / Inches", "kPa" })
            Ui.tap(Ui.row(units.getWindow().getDecorView(), unit));
        main = Ui.back(units);
        // The pressure check needs a blood pressure icon on the main menu, which this toggle in
        // the add-icons screen provides.
        main = AddIconsTest.toggle(main, "Blood pressure monitor", "Blood pressure");

        String weight = icon(main, Metrics.MajorType.Scales, Metrics.getMinorIndex(Metrics.MinorScalesType.Weight));
        // The drawn text is passed as the failure message; the account's 82.5 kg must show in
        // pounds.
        assertTrue(weight, weight.contains("181.8") && weight.contains("lb"));
        String waist = icon(main, Metrics.MajorType.Body, Metrics.getMinorIndex(Metrics.MinorBodyMeasureType.Waist));
        assertTrue(waist, waist.contains("32.5") && waist.contains("in"));
        String pressure = icon(main, Metrics.MajorType.HeartGroup, Metrics.getMinorIndex(Metrics.MinorHeartGroupType.Pressure));
        // In kPa the stored systolic and diastolic values, 16.0 and 10.7, are expected to show as
        // 16/10.7.
        assertTrue(pressure, pressure.contains("16/10.7"));
    }
}
