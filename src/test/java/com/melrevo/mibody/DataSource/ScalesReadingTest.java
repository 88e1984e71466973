/*
 * Pairs a simulated scale as User 1 and weighs on it twice. Each weighing's weight, body fat,
 * water and muscle must be stored, and the second record must find the first as its previous
 * measurement. The main menu reached back from pairing must then draw the latest weight on its
 * Scales Weight icon.
 */
package com.melrevo.mibody.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melrevo.mibody.Activities.AddDeviceActivity.PairDeviceTest;
import com.melrevo.mibody.BackendTest;
import com.melrevo.mibody.Controls.IconView.MetricIconView;
import com.melrevo.mibody.DataStore.UserData.WeightMeasurementData;
import com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.Ui;

import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.TranstekScale;

@RunWith(RobolectricTestRunner.class)
public class ScalesReadingTest extends BackendTest {
    @Test
    public void twoTranstekReadingsAreStoredAndTheLatestShownOnTheWeightIcon() {
        Activity main = PairDeviceTest.mainMenuWithBluetooth();
        TranstekScale scale = new TranstekScale("00:11:22:33:44:55", "203B3");
        // Keeps the main menu that back leads to; its view tree is searched for the weight icon at
        // the end, without creating the activity again.
        main = Ui.back(PairDeviceTest.pair(main, scale, "User 1"));
        // Both readings and the previous-measurement lookup use the BodyFat minor, while the icon
        // checked at the end is the Weight one.
        int bodyFat = Metrics.getMinorIndex(Metrics.MinorScalesType.BodyFat);

        // The four values are read back in order as weight, body fat, body water and muscle mass.
        scale.weigh(82.5, 22.5, 55.1, 40.2);
        WeightMeasurementData stored = (WeightMeasurementData) PairDeviceTest.reading(scale, Metrics.MajorType.Scales, bodyFat);
        assertEquals(82.5, stored.Weight, 0.01);
        assertEquals(22.5, stored.BodyFat, 0.01);
        assertEquals(55.1, stored.BodyWater, 0.01);
        assertEquals(40.2, stored.MuscleMass, 0.01);

        // the next weighing comes past the factory's minimum interval between reads
        DateTimeUtils.setCurrentMillisOffset(5000);
        scale.weigh(81.9, 21.7, 55.6, 40.4);
        WeightMeasurementData second = (WeightMeasurementData) PairDeviceTest.reading(scale, Metrics.MajorType.Scales, bodyFat);
        assertEquals(81.9, second.Weight, 0.01);
        assertEquals(21.7, second.BodyFat, 0.01);
        // The record before the second one has weight 82.5, so the second weighing was stored as a
        // separate record.
        assertEquals(82.5, ((WeightMeasurementData) DataInterface.getInstance().getPreviousMeasurement(second, Metrics.MajorType.Scales, bodyFat)).Weight, 0.01);

        // Picks the first MetricIconView whose major is Scales and minor is Weight; get() throws
        // NoSuchElementException if the menu has no such icon.
        MetricIconView weightIcon = Ui.find(main.getWindow().getDecorView(), MetricIconView.class).stream()
                .filter(icon -> icon.getMajor() == Metrics.MajorType.Scales && icon.getMinor() == Metrics.getMinorIndex(Metrics.MinorScalesType.Weight))
                .findFirst().get();
        // Requires 81.9, the second weighing, so the icon must show the latest value and not the
        // earlier 82.5.
        assertTrue(Ui.drawn(weightIcon), Ui.drawn(weightIcon).contains("81.9"));
    }
}
