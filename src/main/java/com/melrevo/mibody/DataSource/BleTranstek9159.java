/*
 * Lets the BLE manager recognise and build one Transtek scales model. BleMiBody registers this
 * Factory, which creates a BleTranstek9159 for the device, user number and password it is given;
 * protocol work is inherited from BleTranstekScalesDevice.
 */
package com.melrevo.mibody.DataSource;

import android.bluetooth.BluetoothDevice;

import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;

/**
 * Class for accessing a Transtek 9159 scales.
 */
public class BleTranstek9159 extends BleTranstekScalesDevice
{
	/**
	 * BleMiBody.imageForDevice searches model numbers for this same text to pick the product
	 * picture.
	 */
	public static final String deviceName = "13196";

	public static class Factory extends BleTranstekDeviceFactory
	{
		public Factory()
		{
			super("Transtek 9159 Scales", deviceName);
		}

		@Override
		public BleDevice createDevice(BluetoothDevice device, ProfileSetupData userInfo, int userNumber, String password)
		{
			// The factory's friendly name becomes the device's manufacturer name.
			return new BleTranstek9159(device, getFriendlyName(), getDeviceName(), userInfo, userNumber, password);
		}
	}


	public BleTranstek9159(BluetoothDevice device, String manufacturerName, String deviceTypeName, ProfileSetupData userInfo, int userNumber, String password)
	{
		super(device, manufacturerName, deviceTypeName, userInfo, userNumber, password);
	}
}
