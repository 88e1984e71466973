/*
 * Lets the BLE manager recognise and build one Transtek blood-pressure model. BleMiBody registers
 * this Factory, which creates a BleTranstek9154BPW for the device, user number and password it is
 * given; all protocol work is inherited from BleTranstekSphygmomanometer.
 */
package com.melrevo.mibody.DataSource;

import android.bluetooth.BluetoothDevice;

import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;

/**
 * Class for accessing a Transtek 9154 BPW (lower arm) Sphygmomanometer.
 */
public class BleTranstek9154BPW extends BleTranstekSphygmomanometer
{
	/**
	 * BleMiBody.imageForDevice searches model numbers for this same text to pick the product
	 * picture.
	 */
	public static final String deviceName = "10146";

	public static class Factory extends BleTranstekDeviceFactory
	{
		public Factory()
		{
			super("Transtek 9154 BPW Lower Arm Sphygmomanometer", deviceName);
		}

		@Override
		public BleDevice createDevice(BluetoothDevice device, ProfileSetupData userInfo, int userNumber, String password)
		{
			// The factory's friendly name becomes the device's manufacturer name.
			return new BleTranstek9154BPW(device, getFriendlyName(), getDeviceName(), userInfo, userNumber, password);
		}
	}


	public BleTranstek9154BPW(BluetoothDevice device, String manufacturerName, String deviceTypeName, ProfileSetupData userInfo, int userNumber, String password)
	{
		super(device, manufacturerName, deviceTypeName, userInfo, userNumber, password);
	}
}
