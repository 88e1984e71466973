/*
 * Immutable record of one scale reading: a user index, a Joda DateTime and seven measurements as
 * doubles. All fields are public final, set only by the constructor, with no validation and no
 * units attached. toString lists every field in declaration order, separated by ", ".
 */
package com.melrevo.mibody.DataSource;

import org.joda.time.DateTime;

/**
 * Container class for scale measurement data
 */
public class ScaleData
{
    public final int userIndex;
    public final DateTime timeStamp;
    public final double weight;
    public final double bmi;
    public final double bodyFat;
    public final double bodyWater;
    public final double muscleMass;
    public final double boneMass;
    public final double bmr;

    public ScaleData(int userIndex,
                     DateTime timeStamp,
                     double weight,
                     double bmi,
                     double bodyFat,
                     double bodyWater,
                     double muscleMass,
                     double boneMass,
                     double bmr)
    {
        this.userIndex = userIndex;
        this.timeStamp = timeStamp;
        this.weight = weight;
        this.bmi = bmi;
        this.bodyFat = bodyFat;
        this.bodyWater = bodyWater;
        this.muscleMass = muscleMass;
        this.boneMass = boneMass;
        this.bmr = bmr;
    }

    @Override
    public String toString()
    {
        // Nine unquoted values are produced: doubles through String.valueOf (e.g. 72.5) and the
        // timestamp in Joda's ISO form, so timeStamp must be non-null.
        return String.valueOf(userIndex) + ", " +
                timeStamp.toString() + ", " +
                String.valueOf(weight) + ", " +
                String.valueOf(bmi) + ", " +
                String.valueOf(bodyFat) + ", " +
                String.valueOf(bodyWater) + ", " +
                String.valueOf(muscleMass) + ", " +
                String.valueOf(boneMass) + ", " +
                String.valueOf(bmr);
    }
}
