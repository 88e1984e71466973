/*
 * A factory base that passes 4000 to BleDeviceFactory and accepts for pairing only names whose
 * first character is '1', refusing null or empty names.
 */
package com.melrevo.mibody.DataSource;

public abstract class BleTranstekDeviceFactory extends BleDeviceFactory {

    public BleTranstekDeviceFactory(String deviceName, String description) {
        super(deviceName, description, 4000);
    }

    @Override
    public boolean canPairWithDevice(String deviceName) {

        // check size
        if (deviceName == null || deviceName.length() < 1)
            return false;

        // first digit is 1
        if (deviceName.charAt(0)=='1')
            return true;

        // no
        return false;
    }
}
