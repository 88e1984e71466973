/*
 * Pairs a simulated blood-pressure monitor as User 2, then takes two measurements from it. Each
 * stored record must hold the systolic and diastolic values converted by Units.pressureTokPa,
 * within 0.01, and the pulse as given. The second record must then find the first as its previous
 * measurement.
 */
package com.melrevo.mibody.DataSource;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.melrevo.mibody.Activities.AddDeviceActivity.PairDeviceTest;
import com.melrevo.mibody.BackendTest;
import com.melrevo.mibody.DataStore.UserData.BloodPressureData;
import com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.System.Units;
import com.melrevo.mibody.Ui;

import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.TranstekMonitor;

@RunWith(RobolectricTestRunner.class)
public class BloodPressureReadingTest extends BackendTest {
    @Test
    public void twoTranstekMonitorReadingsAreStoredAsSystolicDiastolicAndPulse() {
        Activity main = PairDeviceTest.mainMenuWithBluetooth();
        TranstekMonitor monitor = new TranstekMonitor("00:11:22:33:44:55", "808A0");
        Ui.back(PairDeviceTest.pair(main, monitor, "User 2"));
        // The Rate minor index is used both to read the stored record and to look up the previous
        // one.
        int rate = Metrics.getMinorIndex(Metrics.MinorHeartType.Rate);

        monitor.measure(128, 84, 71);
        // Each reading is fetched as the store's record for the Heart major and this minor, then
        // cast to BloodPressureData.
        BloodPressureData stored = (BloodPressureData) PairDeviceTest.reading(monitor, Metrics.MajorType.Heart, rate);
        assertEquals(Units.pressureTokPa(128), stored.Systolic, 0.01);
        assertEquals(Units.pressureTokPa(84), stored.Diastolic, 0.01);
        assertEquals(71, stored.Bpm);

        // the next measurement comes past the factory's minimum interval between reads
        DateTimeUtils.setCurrentMillisOffset(5000);
        monitor.measure(118, 79, 64);
        BloodPressureData second = (BloodPressureData) PairDeviceTest.reading(monitor, Metrics.MajorType.Heart, rate);
        assertEquals(Units.pressureTokPa(118), second.Systolic, 0.01);
        assertEquals(Units.pressureTokPa(79), second.Diastolic, 0.01);
        assertEquals(64, second.Bpm);
        // The record before the second one has pulse 71, which comes from the first measurement,
        // so the second was stored as a record of its own and did not replace the first.
        assertEquals(71, ((BloodPressureData) DataInterface.getInstance().getPreviousMeasurement(second, Metrics.MajorType.Heart, rate)).Bpm);
    }
}
