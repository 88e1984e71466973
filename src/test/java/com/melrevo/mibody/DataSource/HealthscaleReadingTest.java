/*
 * Pairs a simulated scale as User 3 and weighs on it twice. After the first weighing, all seven
 * values the scale sends must be stored as given. The second weighing is taken with Joda's clock
 * further ahead. It must still be stored, and a command beginning "090701" must appear among those
 * written to the scale.
 */
package com.melrevo.mibody.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melrevo.mibody.Activities.AddDeviceActivity.PairDeviceTest;
import com.melrevo.mibody.BackendTest;
import com.melrevo.mibody.DataStore.UserData.WeightMeasurementData;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.Ui;

import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Healthscale9192;

@RunWith(RobolectricTestRunner.class)
public class HealthscaleReadingTest extends BackendTest {
    @Test
    public void aHealthscale9192ReadingIsStored() {
        Activity main = PairDeviceTest.mainMenuWithBluetooth();
        Healthscale9192 scale = new Healthscale9192("00:11:22:33:44:55");
        Ui.back(PairDeviceTest.pair(main, scale, "User 3"));

        // the next weighing comes past the scale's minimum interval between reads
        DateTimeUtils.setCurrentMillisOffset(25000);
        // The seven arguments are read back in order as weight, body fat, body water, muscle mass,
        // bone mass, BMR and BMI; here the BMI is the scale's own 23.4.
        scale.weigh(71.5, 24.1, 52.3, 38.7, 2.9, 1450, 23.4);
        WeightMeasurementData stored = (WeightMeasurementData) PairDeviceTest.reading(scale, Metrics.MajorType.Scales, Metrics.getMinorIndex(Metrics.MinorScalesType.Weight));
        assertEquals(71.5, stored.Weight, 0.01);
        assertEquals(24.1, stored.BodyFat, 0.01);
        assertEquals(52.3, stored.BodyWater, 0.01);
        assertEquals(38.7, stored.MuscleMass, 0.01);
        assertEquals(2.9, stored.BoneMass, 0.01);
        assertEquals(1450, stored.Bmr, 0.01);
        assertEquals(23.4, stored.Bmi, 0.01);

        // a scale clock a minute off from the phone's is set before the next weighing is read
        DateTimeUtils.setCurrentMillisOffset(60000);
        scale.weigh(72.5, 24.0, 52.0, 38.5, 2.9, 1455, 23.7);
        stored = (WeightMeasurementData) PairDeviceTest.reading(scale, Metrics.MajorType.Scales, Metrics.getMinorIndex(Metrics.MinorScalesType.Weight));
        assertEquals(72.5, stored.Weight, 0.01);
        // written() holds every command sent since pairing, so anyMatch passes if any of them
        // starts with that prefix.
        assertTrue(scale.written().stream().anyMatch(command -> command.startsWith("090701")));
    }
}
