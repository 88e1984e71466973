/*
 * Immutable record of one blood-pressure reading: user index, timestamp, heart rate, and systolic
 * and diastolic pressure, held as public final fields. Two constructors take the time either as a
 * Joda DateTime or as a java.util.Date. toString joins the five fields with ", ".
 */
package com.melrevo.mibody.DataSource;

import java.util.Date;

import org.joda.time.DateTime;

/**
 * Container class for sphygmomanometer measurement data
 */
public class SphygmomanometerData
{
    public final int userIndex;
    public final DateTime timeStamp;
    public final double heartRate;
    public final double systolicPressure;
    public final double diastolicPressure;

    public SphygmomanometerData(int userIndex,
                                DateTime timeStamp,
                                double heartRate,
                                double systolicPressure,
                                double diastolicPressure)
    {
        this.userIndex = userIndex;
        this.timeStamp = timeStamp;
        this.heartRate = heartRate;
        this.systolicPressure = systolicPressure;
        this.diastolicPressure = diastolicPressure;
    }

    public SphygmomanometerData(int userIndex,
                                Date timeStamp,
                                double heartRate,
                                double systolicPressure,
                                double diastolicPressure)
    {
        this.userIndex = userIndex;
        // new DateTime(Date) keeps the same instant in the default time zone, so both constructors
        // store a DateTime.
        this.timeStamp = new DateTime(timeStamp);
        this.heartRate = heartRate;
        this.systolicPressure = systolicPressure;
        this.diastolicPressure = diastolicPressure;
    }

    @Override
    public String toString()
    {
        // timeStamp must be non-null here, since its toString is called directly.
        return String.valueOf(userIndex) + ", " +
                timeStamp.toString() + ", " +
                String.valueOf(heartRate) + ", " +
                String.valueOf(systolicPressure) + ", " +
                String.valueOf(diastolicPressure);

    }
}
