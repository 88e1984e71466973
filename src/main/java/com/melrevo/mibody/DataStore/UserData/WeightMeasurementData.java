/*
 * Holds one weight reading with body-composition values (weight, water, fat, BMI, muscle, bone
 * mass and BMR) on top of the shared measurement fields. The full constructor fills both the
 * readings and the base fields.
 */
package com.melrevo.mibody.DataStore.UserData;

import org.joda.time.DateTime;

public class WeightMeasurementData extends MeasurementData {

    public double Weight;
    public double BodyWater;
    public double BodyFat;
    public double Bmi;
    public double MuscleMass;
    public double BoneMass;
    public double Bmr;
    
    public WeightMeasurementData() {
    	super();
    }
    
    /**
     * The parameter order is weight, bodyWater, bmi, bodyFat, which differs from the field order,
     * so callers must pass BMI third and fat fourth, as the reader does.
     */
    public WeightMeasurementData(String measurementId, String measurementComment, DateTime dateTime, int localId, 
                                 double weight, double bodyWater, double bmi, double bodyFat, double muscleMass,
                                 double boneMass, double bmr) {
        super(dateTime);
        Weight = weight;
        BodyWater = bodyWater;
        BodyFat = bodyFat;
        Bmi = bmi;
        MuscleMass = muscleMass;
        LocalId = localId;
        BoneMass = boneMass;
        Bmr = bmr;
        MeasurementComment = measurementComment;
        MeasurementId = measurementId;
    }

    @Override
    public String toString() {
        // The output order is weight, water, fat, BMI, muscle, bone, BMR, which differs from the
        // constructor's parameter order.
        String res = super.toString();
        res += String.valueOf(Weight) + ", ";
        res += String.valueOf(BodyWater) + ", ";
        res += String.valueOf(BodyFat) + ", ";
        res += String.valueOf(Bmi) + ", ";
        res += String.valueOf(MuscleMass) + ", ";
        res += String.valueOf(BoneMass) + ", ";
        res += String.valueOf(Bmr);
        return res;
    }
}
