/*
 * Reads one metric's numeric value from a measurement record, finds the minimum and maximum of one
 * metric over the measurements returned for a wide date window, and picks a status colour for a
 * record's value. The (MajorType, int) overloads decode the minor through Metrics and cast the
 * generic MeasurementData to the subtype that matches the major: Scales to WeightMeasurementData,
 * Heart to BloodPressureData, Body to BodyMeasurementData. Colours come from MetricRanges level
 * checks passed to Colours.getColourForLevel, and only for the metrics listed in each switch.
 */
package com.melrevo.mibody.System;

import com.melrevo.mibody.DataStore.UserData.BloodPressureData;
import com.melrevo.mibody.DataStore.UserData.BodyMeasurementData;
import com.melrevo.mibody.DataStore.UserData.MeasurementData;
import com.melrevo.mibody.DataStore.UserData.WeightMeasurementData;
import com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface;
import com.melrevo.mibody.Utils.Range;

import org.joda.time.DateTime;

public class RecordFormatters
{
    // Value extraction
    public static double getValueFromRecord(Metrics.MinorScalesType metric, WeightMeasurementData record)
    {
        // Stays 0.0 when metric is None, since no case matches.
        double value = 0.0f;
        switch(metric)
        {
            case Weight:
            {
                value = record.Weight;
                break;
            }
            case BMI:
            {
                value = record.Bmi;
                break;
            }
            case BodyFat:
            {
                value = record.BodyFat;
                break;
            }
            case BodyWater:
            {
                value = record.BodyWater;
                break;
            }
            case MuscleMass:
            {
                value = record.MuscleMass;
                break;
            }
            case BoneMass:
            {
                value = record.BoneMass;
                break;
            }
            case BMR:
            {
                value = record.Bmr;
                break;
            }
        }
        return value;
    }

    public static double getValueFromRecord(Metrics.MinorHeartType metric, BloodPressureData record)
    {
        // Bpm is read as the Rate value; None leaves 0.0.
        double value = 0.0f;
        switch(metric)
        {
            case PressureSystolic:
            {
                value = record.Systolic;
                break;
            }
            case PressureDiastolic:
            {
                value = record.Diastolic;
                break;
            }
            case Rate:
            {
                value = record.Bpm;
                break;
            }
        }
        return value;
    }

    public static double getValueFromRecord(Metrics.MinorBodyMeasureType metric, BodyMeasurementData record)
    {
        double value = 0.0f;
        switch(metric)
        {
            case Calf:
            {
                value = record.CalfMeasurement;
                break;
            }
            case Chest:
            {
                value = record.ChestMeasurement;
                break;
            }
            case Hips:
            {
                value = record.HipsMeasurement;
                break;
            }
            case Neck:
            {
                value = record.NeckMeasurement;
                break;
            }
            case Thigh:
            {
                value = record.ThighMeasurement;
                break;
            }
            case UpperArm:
            {
                value = record.UpperArmMeasurement;
                break;
            }
            case Waist:
            {
                value = record.WaistMeasurement;
                break;
            }
        }
        return value;
    }

    public static double getValueFromRecord(Metrics.MajorType major, int minor, MeasurementData record)
    {
        // Global, HeartGroup and None majors have no case and return 0.0.
        double value = 0.0f;
        switch(major)
        {
            case Scales:
            {
                // The cast throws ClassCastException if the record is not the subtype for this
                // major, so callers must pass records fetched for the same major.
                value = getValueFromRecord(Metrics.getMinorScalesFromIndex(minor), (WeightMeasurementData)record);
                break;
            }
            case Heart:
            {
                value = getValueFromRecord(Metrics.getMinorHeartFromIndex(minor), (BloodPressureData)record);
                break;
            }
            case Body:
            {
                value = getValueFromRecord(Metrics.getMinorBodyMeasureFromIndex(minor), (BodyMeasurementData)record);
                break;
            }
        }
        return value;
    }

    // Value range
    public static Range<Double> getValueRangeForMetric(Metrics.MajorType major, int minor)
    {
        // The fixed window from 1970 to 2050 takes in every measurement dated between those years,
        // so the range covers effectively all history.
        DateTime startTime = new DateTime(1970, 1, 1, 1, 1);
        DateTime endTime = new DateTime(2050, 1, 1, 1, 1);
        double max_found = 0.0f;
        double min_found = 0.0f;
        MeasurementData[] measurements = DataInterface.getInstance().getMeasurementsBetweenStartDateTime(startTime, endTime, true, major, minor);
        // With no measurements, the result is Range(0.0, 0.0).
        if(measurements.length != 0)
        {
            // The extreme starting values ensure the first reading sets both bounds. Example:
            // readings 70.2, 68.5 and 71.0 give min 68.5 and max 71.0; a single reading gives min
            // equal to max.
            min_found = Double.MAX_VALUE;
            max_found = -Double.MAX_VALUE;
            for(MeasurementData reading : measurements)
            {
                double value = getValueFromRecord(major, minor, reading);
                if(value > max_found)
                {
                    max_found = value;
                }
                if(value < min_found)
                {
                    min_found = value;
                }
            }
        }
        return new Range<Double>(min_found, max_found);
    }

    // Colours
    public static int getLevelColorFromRecord(Metrics.MinorScalesType metric, WeightMeasurementData record, Gender gender, int age)
    {
        float value = (float)getValueFromRecord(metric, record);
        MetricRanges.MetricLevel level = MetricRanges.MetricLevel.None;
        // A value of exactly -1 skips every level check and leaves the level at None.
        if(value != -1.0f)
        {
            switch(metric)
            {
                case BMI:
                {
                    level = MetricRanges.getBMILevel(gender, age, value);
                    break;
                }
                case BodyFat:
                {
                    level = MetricRanges.getBodyFatLevel(gender, age, value);
                    break;
                }
                case BodyWater:
                {
                    // The body water level also depends on the same record's body fat reading.
                    level = MetricRanges.getBodyWaterLevel(gender, age, (float)record.BodyFat, value);
                    break;
                }
            }
        }
        // Weight, MuscleMass, BoneMass and BMR have no case, so they keep level None and get
        // whatever colour Colours assigns to None.
        return Colours.getColourForLevel(level);
    }

    public static int getLevelColorFromRecord(Metrics.MinorHeartType metric, BloodPressureData record)
    {
            // Systolic, diastolic and rate each have a level check that depends on the value
            // alone, with no gender or age.
            float value = (float)getValueFromRecord(metric, record);
            MetricRanges.MetricLevel level = MetricRanges.MetricLevel.None;
            if(value != -1.0f)
            {
                switch(metric)
                {
                    case PressureSystolic:
                    {
                        level = MetricRanges.getBloodPressureSystolicLevel(value);
                        break;
                    }
                    case PressureDiastolic:
                    {
                        level = MetricRanges.getBloodPressureDiastolicLevel(value);
                        break;
                    }
                    case Rate:
                    {
                        level = MetricRanges.getHeartRateLevel(value);
                        break;
                    }
                }
            }
            return Colours.getColourForLevel(level);
    }

    public static int getLevelColorFromRecord(Metrics.MajorType major, int minor, MeasurementData record, Gender gender, int age)
    {
        // Opaque black as an Android ARGB colour int, returned unchanged for Body, Global,
        // HeartGroup and None majors.
        int value = 0xFF000000;
        switch(major)
        {
            case Scales:
            {
                value = getLevelColorFromRecord(Metrics.getMinorScalesFromIndex(minor), (WeightMeasurementData)record, gender, age);
                break;
            }
            case Heart:
            {
                value = getLevelColorFromRecord(Metrics.getMinorHeartFromIndex(minor), (BloodPressureData)record);
                break;
            }
            // No notion of level for the rest
        }
        return value;
    }
}
