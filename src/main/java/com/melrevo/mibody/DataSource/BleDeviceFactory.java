/*
 * Base for factories that each build one kind of BleDevice. It holds the friendly name, device
 * name and minimum scan interval given at construction, and subclasses implement createDevice.
 */
package com.melrevo.mibody.DataSource;

import android.bluetooth.BluetoothDevice;

import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;

public abstract class BleDeviceFactory
{
    private final String friendlyName_m;
    private final String deviceName_m;
    private final int minScanInterval_m;

    public BleDeviceFactory(String friendlyName, String deviceName, int minScanInterval)
    {
        friendlyName_m = friendlyName;
        deviceName_m = deviceName;
        minScanInterval_m = minScanInterval;
    }

    public String getFriendlyName()
    {
        return friendlyName_m;
    }

    public String getDeviceName()
    {
        return deviceName_m;
    }

    public int getMinScanInterval()
    {
        return minScanInterval_m;
    }

    /**
     * Accepts every address by default; subclasses can override it to refuse pairing.
     */
    public boolean canPairWithDevice(String address)
    {
        return true;
    }

    /**
     * Subclasses build the concrete device from the scanned BluetoothDevice, the user's profile,
     * the user slot and the password.
     */
    public abstract BleDevice createDevice(
            BluetoothDevice device,
            ProfileSetupData userSettings,
            int userNumber,
            String password);
}
