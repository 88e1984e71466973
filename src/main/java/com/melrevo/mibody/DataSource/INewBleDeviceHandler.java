/*
 * Callbacks reporting a device's type, serial and slot, scan stop, and pairing success or failure.
 */
package com.melrevo.mibody.DataSource;

/**
 * Interface for new device messages
 */
public interface INewBleDeviceHandler
{
    void onNewDevice(DeviceType deviceType, String serialNumber, int slotNumber);
    void onScanStopped();
    void onPairingComplete();
    void onPairingFailed();
}
