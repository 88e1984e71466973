/*
 * Holds one set of body circumference measurements, seven doubles from neck to calf, on top of the
 * shared measurement fields. The full constructor fills both the measurements and the base fields.
 * toString appends the seven values after the base text.
 */
package com.melrevo.mibody.DataStore.UserData;

import org.joda.time.DateTime;

public class BodyMeasurementData extends MeasurementData {

    public double NeckMeasurement;
    public double UpperArmMeasurement;
    public double ChestMeasurement;
    public double WaistMeasurement;
    public double HipsMeasurement;
    public double ThighMeasurement;
    public double CalfMeasurement;

    public BodyMeasurementData() {
        super();
    }

    /**
     * The parameters come in the same order as the fields, neck first and calf last; the parameter
     * "arms" fills UpperArmMeasurement.
     */
    public BodyMeasurementData(String measurementId, String measurementComment, DateTime dateTime, int localId,
                               double neck, double arms, double chest, double waist, double hips,
                               double thigh, double calf) {
        super(dateTime);
        NeckMeasurement = neck;
        UpperArmMeasurement = arms;
        ChestMeasurement = chest;
        WaistMeasurement = waist;
        HipsMeasurement = hips;
        ThighMeasurement = thigh;
        CalfMeasurement = calf;
        LocalId = localId;
        MeasurementComment = measurementComment;
        MeasurementId = measurementId;
    }

    @Override
    public String toString() {
        // The base text already ends with ", ", so the values follow it directly and only the last
        // one has no trailing separator.
        String res = super.toString();
        res += String.valueOf(NeckMeasurement) + ", ";
        res += String.valueOf(UpperArmMeasurement) + ", ";
        res += String.valueOf(ChestMeasurement) + ", ";
        res += String.valueOf(WaistMeasurement) + ", ";
        res += String.valueOf(HipsMeasurement) + ", ";
        res += String.valueOf(ThighMeasurement) + ", ";
        res += String.valueOf(CalfMeasurement);
        return res;
    }
}
