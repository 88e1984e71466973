/*
 * Defines the metric taxonomy, a set of major categories each with its own minor enum, and
 * converts between these enums and fixed small integers. Each minor enum has a paired
 * getMinorIndex and FromIndex function that map explicitly by constant name, with 0 and None
 * standing for anything unrecognised, so every listed constant survives a round trip.
 * getTokenForMetric packs a major index and a minor index into one int, and getMajorFromToken and
 * getMinorFromToken unpack it. Separate helpers map the length, mass and pressure unit enums to
 * and from small ints. MetricPair carries a major and a raw minor index together as one
 * Serializable value.
 */
package com.melrevo.mibody.System;

import java.io.Serializable;

public class Metrics
{
    // Enumerations!
    public enum MajorType
    {
        /**
         * These index comments match both the ordinal and the explicit switches in getMajorIndex
         * and getMajorFromIndex. Because those switches match by name, reordering constants here
         * would not change the stored numbers, though it would change ordinal().
         */
        None, // 0
        Global, // 1
        Scales, // 2
        Heart, // 3
        Body, // 4
        HeartGroup, // 5
    }

    public enum MinorGlobalType
    {
        None, // 0
        Goal, // 1
        AnalyseAll, // 2
    }

    /**
     * BMR is index 6 and BoneMass index 7, both here and in the getMinorIndex and
     * getMinorScalesFromIndex switches.
     */
    public enum MinorScalesType
    {
        None, // 0
        Weight, // 1
        BodyFat, // 2
        BMI, // 3
        MuscleMass, // 4
        BodyWater, // 5
        BMR, // 6
        BoneMass, // 7
    }

    public enum MinorHeartType
    {
        None, // 0
        PressureSystolic, // 1
        PressureDiastolic, // 2
        Rate, // 3
    }

    public enum MinorHeartGroupType
    {
        None, // 0
        Pressure, // 1
        Rate, // 2
    }

    public enum MinorBodyMeasureType
    {
        None, // 0
        Waist, // 1
        Neck, // 2
        UpperArm, // 3
        Chest, // 4
        Thigh, // 5
        Calf, // 6
        Hips, // 7
    }

    // Number of metrics
    public static int getNumMetricsInType(MajorType major)
    {
        // values().length counts None too. Scales therefore gives 8 although its valid minor
        // indices run 1 to 7, and Global gives 3 for indices 1 and 2. A None major gives 0.
        switch(major)
        {
            case Global:
            {
                return MinorGlobalType.values().length;
            }
            case Scales:
            {
                return MinorScalesType.values().length;
            }
            case Heart:
            {
                return MinorHeartType.values().length;
            }
            case HeartGroup:
            {
                return MinorHeartGroupType.values().length;
            }
            case Body:
            {
                return MinorBodyMeasureType.values().length;
            }
            default:
            {
                return 0;
            }
        }
    }

    // Index getters

    public static int getMajorIndex(MajorType major)
    {
        // The HeartGroup and Body cases appear out of order, but they return 5 and 4, matching the
        // enum comments and getMajorFromIndex.
        switch(major)
        {
            case Global:
            {
                return 1;
            }
            case Scales:
            {
                return 2;
            }
            case Heart:
            {
                return 3;
            }
            case HeartGroup:
            {
                return 5;
            }
            case Body:
            {
                return 4;
            }
            default:
            {
                return 0;
            }
        }
    }

    /**
     * Round-trips the int through the minor enum and back, which normalises it. Example: (Scales,
     * 4) gives MuscleMass, then 4; (Scales, 9) gives None, then 0.
     */
    public static int getMinorIndex(MajorType major, int minor_int)
    {
        switch(major)
        {
            case Global:
            {
                return getMinorIndex(getMinorGlobalFromIndex(minor_int));
            }
            case Scales:
            {
                return getMinorIndex(getMinorScalesFromIndex(minor_int));
            }
            case Heart:
            {
                return getMinorIndex(getMinorHeartFromIndex(minor_int));
            }
            case HeartGroup:
            {
                return getMinorIndex(getMinorHeartGroupFromIndex(minor_int));
            }
            case Body:
            {
                return getMinorIndex(getMinorBodyMeasureFromIndex(minor_int));
            }
            default:
            {
                // -1 is returned only for an unhandled major (None), keeping it apart from a minor
                // that normalised to 0.
                return -1;
            }
        }
    }

    /**
     * Goal maps to 1 and AnalyseAll to 2; None falls to the default and maps to 0.
     */
    public static int getMinorIndex(MinorGlobalType minor)
    {
        switch(minor)
        {
            case Goal:
            {
                return 1;
            }
            case AnalyseAll:
            {
                return 2;
            }
            default:
            {
                return 0;
            }
        }
    }

    public static MajorType getMajorFromIndex(int index)
    {
        switch(index)
        {
            case 1:
            {
                return MajorType.Global;
            }
            case 2:
            {
                return MajorType.Scales;
            }
            case 3:
            {
                return MajorType.Heart;
            }
            case 5:
            {
                return MajorType.HeartGroup;
            }
            case 4:
            {
                return MajorType.Body;
            }
        }
        // Reached for 0, negatives and anything above 5.
        return MajorType.None;
    }

    public static MinorGlobalType getMinorGlobalFromIndex(int index)
    {
        switch(index)
        {
            case 1:
            {
                return MinorGlobalType.Goal;
            }
            case 2:
            {
                return MinorGlobalType.AnalyseAll;
            }
        }
        // Any index other than 1 or 2 becomes None, and getMinorIndex turns None back into 0.
        return MinorGlobalType.None;
    }

    /**
     * Numbers match the MinorScalesType comments, and getMinorScalesFromIndex reverses them
     * exactly.
     */
    public static int getMinorIndex(MinorScalesType minor)
    {
        switch(minor)
        {
            case Weight:
            {
                return 1;
            }
            case BodyFat:
            {
                return 2;
            }
            case BMI:
            {
                return 3;
            }
            case MuscleMass:
            {
                return 4;
            }
            case BodyWater:
            {
                return 5;
            }
            case BMR:
            {
                return 6;
            }
            case BoneMass:
            {
                return 7;
            }
            default:
            {
                return 0;
            }
        }
    }

    public static MinorScalesType getMinorScalesFromIndex(int index)
    {
        switch(index)
        {
            case 1:
            {
                return MinorScalesType.Weight;
            }
            case 2:
            {
                return MinorScalesType.BodyFat;
            }
            case 3:
            {
                return MinorScalesType.BMI;
            }
            case 4:
            {
                return MinorScalesType.MuscleMass;
            }
            case 5:
            {
                return MinorScalesType.BodyWater;
            }
            case 6:
            {
                return MinorScalesType.BMR;
            }
            case 7:
            {
                return MinorScalesType.BoneMass;
            }
        }
        return MinorScalesType.None;
    }

    /**
     * Numbers match the MinorHeartType comments, and getMinorHeartFromIndex reverses them exactly.
     */
    public static int getMinorIndex(MinorHeartType minor)
    {
        switch(minor)
        {
            case PressureSystolic:
            {
                return 1;
            }
            case PressureDiastolic:
            {
                return 2;
            }
            case Rate:
            {
                return 3;
            }
            default:
            {
                return 0;
            }
        }
    }

    public static MinorHeartType getMinorHeartFromIndex(int index)
    {
        switch(index)
        {
            case 1:
            {
                return MinorHeartType.PressureSystolic;
            }
            case 2:
            {
                return MinorHeartType.PressureDiastolic;
            }
            case 3:
            {
                return MinorHeartType.Rate;
            }
        }
        return MinorHeartType.None;
    }

    /**
     * Numbers match the MinorHeartGroupType comments, and getMinorHeartGroupFromIndex reverses
     * them exactly.
     */
    public static int getMinorIndex(MinorHeartGroupType minor)
    {
        switch(minor)
        {
            case Pressure:
            {
                return 1;
            }
            case Rate:
            {
                return 2;
            }
            default:
            {
                return 0;
            }
        }
    }

    public static MinorHeartGroupType getMinorHeartGroupFromIndex(int index)
    {
        switch(index)
        {
            case 1:
            {
                return MinorHeartGroupType.Pressure;
            }
            case 2:
            {
                return MinorHeartGroupType.Rate;
            }
        }
        return MinorHeartGroupType.None;
    }

    /**
     * Numbers match the MinorBodyMeasureType comments, and getMinorBodyMeasureFromIndex reverses
     * them exactly.
     */
    public static int getMinorIndex(MinorBodyMeasureType minor)
    {
        switch(minor)
        {
            case Waist:
            {
                return 1;
            }
            case Neck:
            {
                return 2;
            }
            case UpperArm:
            {
                return 3;
            }
            case Chest:
            {
                return 4;
            }
            case Thigh:
            {
                return 5;
            }
            case Calf:
            {
                return 6;
            }
            case Hips:
            {
                return 7;
            }
            default:
            {
                return 0;
            }
        }
    }

    public static MinorBodyMeasureType getMinorBodyMeasureFromIndex(int index)
    {
        switch(index)
        {
            case 1:
            {
                return MinorBodyMeasureType.Waist;
            }
            case 2:
            {
                return MinorBodyMeasureType.Neck;
            }
            case 3:
            {
                return MinorBodyMeasureType.UpperArm;
            }
            case 4:
            {
                return MinorBodyMeasureType.Chest;
            }
            case 5:
            {
                return MinorBodyMeasureType.Thigh;
            }
            case 6:
            {
                return MinorBodyMeasureType.Calf;
            }
            case 7:
            {
                return MinorBodyMeasureType.Hips;
            }
        }
        return MinorBodyMeasureType.None;
    }

    // Token getter
    public static int getTokenForMetric(MajorType major, int minor)
    {
        // Layout: bits 0 to 7 hold the major index, bits 8 to 15 hold the minor, and the higher
        // bits stay zero. Example: Heart (3) with minor 2 gives 0x0203, which is 515.
        int token = 0x00000000;

        token = token | (getMajorIndex(major) & 0xFF);
        // Only the low 8 bits of minor are kept, so 256 packs the same as 0 and -1 packs as 255.
        // The value is not validated against the major's enum.
        token = token | ((minor & 0xFF) << 8);

        return token;
    }

    // Metric getters
    public static MajorType getMajorFromToken(int token)
    {
        // Example: 515 & 0xFF is 3, giving Heart; a low byte of 0 or above 5 gives None.
        int major_code = token & 0xFF;
        return getMajorFromIndex(major_code);
    }

    public static int getMinorFromToken(int token)
    {
        // Shift then mask, so 515 gives 2. The minor comes back as a raw int, and callers decode
        // it with the FromIndex getter for the major.
        int minor_code = (token >> 8) & 0xFF;
        return minor_code;
    }

    /**
     * These unit decoders take small unit numbers, not metric tokens. Only 1 is recognised here;
     * 0, 2 and any other value give Centimeters.
     */
    public static Units.Length getLengthFromToken(int token)
    {
        switch(token)
        {
            case 1:
            {
                return Units.Length.FeetInches;
            }
        }
        return Units.Length.Centimeters;
    }

    /**
     * 1 gives Pounds, 2 gives Stone, and every other value, including 0 and 3, gives Kilograms.
     */
    public static Units.Mass getMassFromToken(int token)
    {
        switch(token)
        {
            case 1:
            {
                return Units.Mass.Pounds;
            }
            case 2:
            {
                return Units.Mass.Stone;
            }
        }
        return Units.Mass.Kilograms;
    }

    /**
     * Only 1 gives mmHg; any other value gives kPa.
     */
    public static Units.Pressure getPressureFromToken(int token)
    {
        switch(token)
        {
            case 1:
            {
                return Units.Pressure.mmHg;
            }
        }
        return Units.Pressure.kPa;
    }

    /**
     * Inverse of getLengthFromToken: any unit other than FeetInches encodes as 2, which decodes
     * back to Centimeters through that method's default.
     */
    public static int getLengthUnitIndexForUnit(Units.Length length)
    {
        switch(length)
        {
            case FeetInches:
            {
                return 1;
            }
        }
        return 2;
    }

    /**
     * Kilograms and any unlisted unit encode as 3, which getMassFromToken decodes back to
     * Kilograms through its default.
     */
    public static int getMassUnitIndexForUnit(Units.Mass mass)
    {
        switch(mass)
        {
            case Pounds:
            {
                return 1;
            }
            case Stone:
            {
                return 2;
            }
        }
        return 3;
    }

    /**
     * kPa encodes as 2, which getPressureFromToken decodes back to kPa through its default.
     */
    public static int getPressureUnitIndexForUnit(Units.Pressure pressure)
    {
        switch(pressure)
        {
            case mmHg:
            {
                return 1;
            }
        }
        return 2;
    }

    // Handy wrapper class
    public static class MetricPair implements Serializable
    {
        /**
         * minor is stored as given, unvalidated, and is read through the same FromIndex getters as
         * a token's minor.
         */
        public MetricPair(MajorType major, int minor)
        {
            this.major = major;
            this.minor = minor;
        }
        public MajorType major;
        public int minor;
    }
}
