package com.melrevo.mibody.DataSource;

/**
 * Enumerated type to denote type of device
 */
public enum DeviceType
{
    Scales,
    /**
     * Passed by the blood pressure monitor class as its device type.
     */
    Sphymomanometer
}
