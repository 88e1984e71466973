package com.melrevo.mibody.DataSource;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.melrevo.mibody.Activities.AddDeviceActivity.PairDeviceTest;
import com.melrevo.mibody.BackendTest;
import com.melrevo.mibody.DataStore.UserData.BloodPressureData;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.System.Units;
import com.melrevo.mibody.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.TranstekMonitor;

@RunWith(RobolectricTestRunner.class)
public class BloodPressureReadingTest extends BackendTest {
    @Test
    public void aTranstekMonitorReadingIsStoredAsSystolicDiastolicAndPulse() {
        Activity main = PairDeviceTest.mainMenuWithBluetooth();
        TranstekMonitor monitor = new TranstekMonitor("00:11:22:33:44:55", "808A0");
        Ui.back(PairDeviceTest.pair(main, monitor, "User 2"));

        monitor.measure(128, 84, 71);
        BloodPressureData stored = (BloodPressureData) PairDeviceTest.reading(monitor, Metrics.MajorType.Heart, Metrics.getMinorIndex(Metrics.MinorHeartType.Rate));
        assertEquals(Units.pressureTokPa(128), stored.Systolic, 0.01);
        assertEquals(Units.pressureTokPa(84), stored.Diastolic, 0.01);
        assertEquals(71, stored.Bpm);
    }
}
