package com.melrevo.mibody.System;

import android.content.Context;

import com.melrevo.mibody.R;

/**
 * Class that defines the various threshold value for individual metrics.
 */
public class MetricRanges
{
    /**
     * Level of metric based on thresholds
     */
    public enum MetricLevel {
        /**
         * None is returned for the -1.0 missing-value marker or an empty threshold array.
         */
        None,
        Low,
        Normal,
        Moderate,
        High,

        Optimal,
        HighNormal,
        LowNormal,

        Mild,
        Severe,

        Underweight,
        Overweight,
        Obese
    }

    /**
     * Threshold value and level
     */
    public static class LevelThreshold
    {
        public final MetricLevel metricLevel;
        /**
         * This is the exclusive upper bound of this level. The last entry's value never changes
         * the result.
         */
        public final float value;

        public LevelThreshold(MetricLevel metricLevel, float value)
        {
            this.metricLevel = metricLevel;
            this.value = value;
        }
    }

    /**
     * Body Fat Levels based on Age and Gender
     */
    public static MetricLevel getBodyFatLevel(Gender gender, int age, float value)
    {
        return getLevelForThresholds(getBodyFatThresholds(gender, age), value);
    }

    /**
     * Returns four levels: below row[0] is Low, below row[1] is Normal, below row[2] is Moderate,
     * and anything else is High.
     */
    public static LevelThreshold[] getBodyFatThresholds(Gender gender, int age)
    {
        // Row index: age 10 or less (negatives included) maps to 0, ages 11 to 18 map to age-10
        // (so 14 gives 4), 19-39 gives 9, 40-59 gives 10, and 60+ gives 11.
        int ageRangeIndex = 0;

        // figure out age range index
        if (age<=10) ageRangeIndex = 0;
        else if (age<19) ageRangeIndex = age-10;
        else if (age<40) ageRangeIndex = 19-10;
        else if (age<60) ageRangeIndex = 20-10;
        else ageRangeIndex = 21-10;

        // Male/Female thresholds defined in age ranges
        float[][] thresholds = null;
        if (gender == Gender.Male)
        {
            // Example: a 30-year-old male uses row 9 {8.1, 20.0, 25.0}. A value of 21 is not below
            // 20.0 but is below 25.0, so it is Moderate. Any gender other than Male uses the
            // female table.
            thresholds = new float[][] {
                    { 12.9F, 22.9F, 27.9F },    // 10 years and under
                    { 12.7F, 23.1F, 28.3F },    // 11 years
                    { 12.2F, 22.8F, 27.9F },    // 12 years
                    { 11.6F, 22.1F, 27.0F },    // 13 years
                    { 11.0F, 21.4F, 25.9F },    // 14 years
                    { 10.5F, 20.8F, 25.0F },    // 15 years
                    { 10.2F, 20.4F, 24.3F },    // 16 years
                    { 9.9F, 20.2F, 23.9F },     // 17 years
                    { 9.7F, 20.2F, 23.6F },     // 18 years
                    { 8.1F, 20.0F, 25.0F },     // 19-39 years
                    { 11.1F, 22.0F, 28.0F },    // 40-59 years
                    { 13.1F, 25.0F, 30.0F }     // 60+ years
            };
        }
        else
        {
            thresholds = new float[][] {
                    { 16.1F, 28.3F, 32.2F },    // 10 years and under
                    { 16.2F, 28.9F, 32.8F },    // 11 years
                    { 16.2F, 29.2F, 33.1F },    // 12 years
                    { 16.2F, 29.5F, 33.3F },    // 13 years
                    { 16.1F, 29.7F, 33.6F },    // 14 years
                    { 15.8F, 30.0F, 33.8F },    // 15 years
                    { 15.6F, 30.2F, 34.1F },    // 16 years
                    { 15.2F, 30.2F, 34.4F },    // 17 years
                    { 14.8F, 30.9F, 34.8F },    // 18 years
                    { 21.1F, 33.0F, 39.0F },    // 19-39 years
                    { 23.1F, 34.0F, 40.0F },    // 40-59 years
                    { 24.1F, 36.0F, 42.0F }     // 60+ years
            };
        }

        // Return thresholds for gender/age range
        return new LevelThreshold[] {
                new LevelThreshold(MetricLevel.Low, thresholds[ageRangeIndex][0] ),
                new LevelThreshold(MetricLevel.Normal, thresholds[ageRangeIndex][1] ),
                new LevelThreshold(MetricLevel.Moderate, thresholds[ageRangeIndex][2] ),
                new LevelThreshold(MetricLevel.High, 0 )
        };
    }

    /**
     * Body Water Levels based on Gender / BMI
     */
    public static MetricLevel getBodyWaterLevel(Gender gender, int age, float bmi, float value)
    {
        return getLevelForThresholds(getBodyWaterThresholds(gender, bmi), value);
    }

    /**
     * Returns three levels: below row[0] is Low, below row[1] is Normal, and anything else is
     * High. The BMI range limits are inclusive upper bounds.
     */
    public static LevelThreshold[] getBodyWaterThresholds(Gender gender, float bmi)
    {
        int bmiRangeIndex = 0;
        float[][] thresholds = null;
        if (gender == Gender.Male)
        {
            // Male thresholds, 4 BMI ranges

            // figure out a BMI Range to test against
            if (bmi<=14.9) bmiRangeIndex = 0;           // 0-14.9 BMI
            else if (bmi<=21.9) bmiRangeIndex = 1;      // 15-21.9 BMI
            else if (bmi<=24.9) bmiRangeIndex = 2;      // 22-24.9 BMI
            else bmiRangeIndex = 3;                     // 25+ BMI


            thresholds = new float[][] {
                { 63, 70.1F },    // 0-14.9 BMI
                { 57, 63.1F },    // 15-21.9 BMI
                { 55, 57.1F },    // 22-24.9 BMI
                { 37, 55.1F }     // 25+ BMI
            };

        }
        else
        {
            // female thresholds

            // figure out a BMI Range to test against
            if (bmi<=20.9) bmiRangeIndex = 0;           // 0-20.9 BMI
            else if (bmi<=29.9) bmiRangeIndex = 1;      // 21-29.9 BMI
            else if (bmi<=32.9) bmiRangeIndex = 2;      // 30-32.9 BMI
            else bmiRangeIndex = 3;                     // 33++ BMI

            // Example: a female with BMI 25 uses row 1 {52, 58.1}, so 55 is Normal and 60 is High.
            thresholds = new float[][] {
                    { 58, 70.1F },    // < 21 BMI
                    { 52, 58.1F },    // 21-29.9 BMI
                    { 49, 52.1F },    // 30-32.9 BMI
                    { 37, 49.1F }     // 33+ BMI
            };
        }

        // Return thresholds for gender/BMI range
        return new LevelThreshold[] {
                new LevelThreshold(MetricLevel.Low, thresholds[bmiRangeIndex][0] ),
                new LevelThreshold(MetricLevel.Normal, thresholds[bmiRangeIndex][1] ),
                new LevelThreshold(MetricLevel.High, 0 )
        };
    }

    /**
     * BMI Levels based on Age an Gender
     */
    public static MetricLevel getBMILevel(Gender gender, int age, float value)
    {
        return getLevelForThresholds(getBMIThresholds(gender, age), value);
    }

    /**
     * From age 18, fixed cut-offs apply for either gender: below 18.6 is Underweight, below 25 is
     * Normal, below 30 is Overweight, and anything else is Obese.
     */
    public static LevelThreshold[] getBMIThresholds(Gender gender, int age)
    {
        // Calculate Underweight/Normal/Overweight for standard BMI ranges if 18+
        if (age >= 18) {
            return new LevelThreshold[] {
                new LevelThreshold( MetricLevel.Underweight, 18.6F ),
                new LevelThreshold( MetricLevel.Normal, 25.0F ),
                new LevelThreshold( MetricLevel.Overweight, 30.0F ),
                new LevelThreshold( MetricLevel.Obese, 0 )
            };
        }

        // Under 18, age 10 or less (negatives included) maps to row 0, and ages 11 to 17 map to
        // age-10.
        int ageRangeIndex = 0;
        // figure out age range index
        if (age<=10) ageRangeIndex = 0;
        else ageRangeIndex = age-10;

        // Male/Female thresholds defined in age ranges
        float[][] thresholds = null;
        // Example: a 14-year-old male uses row 4 {15.35, 22.4, 25.2}, so a BMI of 23 is
        // Overweight.
        if (gender == Gender.Male)
        {
            // Male Ranges: 10-18
            thresholds = new float[][] {
                    { 13.65F, 19.45F, 21.7F },     // 10 years
                    { 14.0F, 20.15F, 22.6F },      // 11
                    { 14.4F, 20.85F, 23.45F },     // 12
                    { 14.85F, 21.6F, 24.3F },      // 13
                    { 15.35F, 22.4F, 25.2F },      // 14
                    { 15.85F, 23.15F, 26.0F },     // 15
                    { 16.35F, 23.90F, 26.75F },    // 16
                    { 16.80F, 24.50F, 27.4F },     // 17
                    { 17.25F, 25.10F, 28.0F },     // 18
            };
        }
        else
        {
            // Female Ranges: 10-18
            thresholds = new float[][] {
                    { 13.58F, 20.35F, 22.85F },      // 10 years
                    { 14.0F, 20.42F, 23.78F },       // 11
                    { 14.5F, 22.00F, 24.68F },       // 12
                    { 15.0F, 22.78F, 25.71F },       // 13
                    { 15.5F, 23.50F, 26.45F },       // 14
                    { 15.9F, 24.15F, 27.15F },       // 15
                    { 16.3F, 24.7F, 27.7F },         // 16
                    { 16.65F, 25.15F, 28.2F },       // 17
                    { 16.95F, 25.5F, 28.6F },        // 18
            };
        }

        // Return thresholds for gender/age range
        return new LevelThreshold[] {
                new LevelThreshold(MetricLevel.Underweight, thresholds[ageRangeIndex][0] ),
                new LevelThreshold(MetricLevel.Normal, thresholds[ageRangeIndex][1] ),
                new LevelThreshold(MetricLevel.Overweight, thresholds[ageRangeIndex][2] ),
                new LevelThreshold(MetricLevel.Obese, 0 )
        };
    }

    /**
     * Blood Pressure Systolic Thresholds based on General Health, based on mmhg
     */
    public static MetricLevel getBloodPressureSystolicLevel(float value)
    {
        return getLevelForThresholds(getBloodPressureSystolicThresholds(), value);
    }

    /**
     * Cut-offs are written in mmHg and converted with Units.pressureTokPa, so the value passed in
     * must be in the unit that conversion returns. A value equal to a cut-off moves up a level, so
     * exactly 120 mmHg is Normal.
     */
    public static LevelThreshold[] getBloodPressureSystolicThresholds()
    {
        return new LevelThreshold[] {
            new LevelThreshold(MetricLevel.Optimal, (float)Units.pressureTokPa(120.0) ),
            new LevelThreshold(MetricLevel.Normal, (float)Units.pressureTokPa(130.0) ),
            new LevelThreshold(MetricLevel.HighNormal, (float)Units.pressureTokPa(140.0) ),
            new LevelThreshold(MetricLevel.Mild, (float)Units.pressureTokPa(160.0) ),
            new LevelThreshold(MetricLevel.Moderate, (float)Units.pressureTokPa(180.0) ),
            new LevelThreshold(MetricLevel.Severe, (float)Units.pressureTokPa(0.0) )
        };
    }

    /**
     * Blood Pressure Diastolic Thresholds based on General Health, based on mmhg
     */
    public static MetricLevel getBloodPressureDiastolicLevel(float value)
    {
        return getLevelForThresholds(getBloodPressureDiastolicThresholds(), value);
    }

    /**
     * Uses the same scheme as systolic, with cut-offs at 80, 85, 90, 100 and 110 mmHg.
     */
    public static LevelThreshold[] getBloodPressureDiastolicThresholds()
    {
        return new LevelThreshold[] {
                new LevelThreshold(MetricLevel.Optimal, (float)Units.pressureTokPa(80.0) ),
                new LevelThreshold(MetricLevel.Normal, (float)Units.pressureTokPa(85.0) ),
                new LevelThreshold(MetricLevel.HighNormal, (float)Units.pressureTokPa(90.0) ),
                new LevelThreshold(MetricLevel.Mild, (float)Units.pressureTokPa(100.0) ),
                new LevelThreshold(MetricLevel.Moderate, (float)Units.pressureTokPa(110.0) ),
                new LevelThreshold(MetricLevel.Severe, (float)Units.pressureTokPa(0.0) )
        };
    }

    /**
     * Heart Rate
     */
    public static MetricLevel getHeartRateLevel(float value)
    {
        return getLevelForThresholds(getHeartRateThresholds(), value);
    }

    /**
     * Below 40 is Low, 40 to under 60 is LowNormal, 60 to under 101 is Normal (so 100.5 is
     * Normal), 101 to under 120 is HighNormal, and 120 or more is High.
     */
    public static LevelThreshold[] getHeartRateThresholds()
    {
       return new LevelThreshold[] {
                new LevelThreshold(MetricLevel.Low, 40 ),
                new LevelThreshold(MetricLevel.LowNormal, 60 ),
                new LevelThreshold(MetricLevel.Normal, 101 ),
                new LevelThreshold(MetricLevel.HighNormal, 120 ),
                new LevelThreshold(MetricLevel.High, 0 )
        };
    }

    /**
     * Localized String for Metric Level
     */
    public static String getMetricLevelString(Context context, MetricLevel metricLevel)
    {
        // Every level has a case. A null level throws NullPointerException at the switch.
        switch (metricLevel)
        {
            case None:          return context.getString( R.string.level_none );
            // Generic
            case Low:           return context.getString( R.string.level_low );
            case Normal:        return context.getString( R.string.level_normal );
            case Moderate:      return context.getString( R.string.level_moderate );
            case High:          return context.getString( R.string.level_high );

            // Heart Rate / Blood Pressure
            case Optimal:       return context.getString( R.string.level_optimal );
            case HighNormal:    return context.getString( R.string.level_high_normal );
            case LowNormal:     return context.getString( R.string.level_low_normal );

            // Blood Pressure
            case Mild:          return context.getString( R.string.level_mild );
            case Severe:        return context.getString( R.string.level_severe );

            // BMI
            case Underweight:   return context.getString( R.string.level_under_weight );
            case Overweight:    return context.getString( R.string.level_over_weight );
            case Obese:         return context.getString( R.string.level_obese );
        }

        // Reached only by a level added without a case.
        return null;
    }

    /**
     * Given a threshold set and a value, determine which state the value is in
     */
    private static MetricLevel getLevelForThresholds(LevelThreshold[] thresholds, float metricValue)
    {
        // This method doesn't care about final values
        // Expects, Low -> Normal -> ... -> High, in order
        // Final value is >= than the high values

        // if invalid value, return none
        if (metricValue == -1.0F) return MetricLevel.None;

        // Thresholds must be in ascending order. The loop returns the first level whose value
        // exceeds metricValue, otherwise the last level, whose own value never matters. Only
        // exactly -1.0 counts as missing; other negatives get the first level. NaN fails every
        // comparison and gets the last level.
        for (int index=0; index<thresholds.length; index++)
        {
            // If current value is less than next, it is low
            if (metricValue < thresholds[index].value) return thresholds[index].metricLevel;
            // If end of the array, return the high value
            else if (index == thresholds.length-1) return thresholds[index].metricLevel;
        }

        // Reached only with an empty threshold array.
        return MetricLevel.None;
    }
}
