/*
 * Contract for writing a byte array to a given Bluetooth GATT characteristic.
 */
package com.melrevo.mibody.DataSource;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Interface for internal serialiser
 */
public interface IBleComsSerialiser
{
    void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data);
}
