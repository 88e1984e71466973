/*
 * Pairs a simulated scale as User 1, moves Joda's clock 5000 ms ahead, and weighs 64.3 kg once.
 * The stored record must keep that weight and carry a BMI computed by the app.
 */
package com.melrevo.mibody.DataSource;

import static org.junit.Assert.assertEquals;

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

import device.Enlighting9088;

@RunWith(RobolectricTestRunner.class)
public class EnlightingReadingTest extends BackendTest {
    @Test
    public void anEnlighting9088ReadingIsStored() {
        Activity main = PairDeviceTest.mainMenuWithBluetooth();
        Enlighting9088 scale = new Enlighting9088("00:11:22:33:44:55");
        Ui.back(PairDeviceTest.pair(main, scale, "User 1"));

        // Joda's current time is shifted 5000 ms past the system clock before the only weighing.
        DateTimeUtils.setCurrentMillisOffset(5000);
        scale.weigh(64.3);
        WeightMeasurementData stored = (WeightMeasurementData) PairDeviceTest.reading(scale, Metrics.MajorType.Scales, Metrics.getMinorIndex(Metrics.MinorScalesType.Weight));
        // The BMI expected next works out as 64.3 / 3.24 ≈ 19.85, within 0.01.
        assertEquals(64.3, stored.Weight, 0.01);
        // no BMI from the scale: worked out from the profile's height, 1.8 m
        assertEquals(64.3 / (1.8 * 1.8), stored.Bmi, 0.01);
    }
}
