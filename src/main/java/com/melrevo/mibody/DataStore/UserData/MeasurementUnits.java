/*
 * Holds the user's unit choices, which default to kilograms, centimeters and mmHg, plus an
 * optional timestamp. The Date accessors keep null as null in both directions.
 */
package com.melrevo.mibody.DataStore.UserData;

import com.melrevo.mibody.System.Units;

import java.util.Date;

import org.joda.time.DateTime;

public class MeasurementUnits {

    public Units.Mass UnitsMass = Units.Mass.Kilograms;
    public Units.Length UnitsLength = Units.Length.Centimeters;
    public Units.Pressure UnitsPressure = Units.Pressure.mmHg;

    public DateTime Timestamp = null;

    public MeasurementUnits() {}

    public void setTimestamp(Date date) {
        Timestamp = (date != null) ? new DateTime(date) : null;
    }

    public Date getTimestamp() {
        return (Timestamp == null) ? null : Timestamp.toDate();
    }
}
