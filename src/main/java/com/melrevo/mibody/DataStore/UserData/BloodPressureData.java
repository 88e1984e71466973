/*
 * Holds one blood-pressure reading: systolic and diastolic pressure as doubles and pulse as an
 * int, on top of the shared measurement fields.
 */
package com.melrevo.mibody.DataStore.UserData;

import org.joda.time.DateTime;

public class BloodPressureData extends MeasurementData {

    public double Systolic;
    public double Diastolic;
    public int Bpm;

    public BloodPressureData() {
        super();
    }

    public BloodPressureData(String measurementId, String measurementComment, DateTime dateTime,
            int localId, double systolic, double diastolic, int bpm) {
        // The date goes to the base constructor. The id, comment and local id are then assigned
        // directly.
        super(dateTime);
        Systolic = systolic;
        Diastolic = diastolic;
        Bpm = bpm;
        LocalId = localId;
        MeasurementComment = measurementComment;
        MeasurementId = measurementId;
    }

    @Override
    public String toString() {
        String res = super.toString();
        // The values follow the base text, which already ends with ", ".
        res += String.valueOf(Systolic) + ", ";
        res += String.valueOf(Diastolic) + ", ";
        res += String.valueOf(Bpm);
        return res;
    }
}
