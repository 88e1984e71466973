/*
 * Maps metric enums, or a major type plus an int minor index, to localized display names, unit
 * labels and unit categories. Each (MajorType, int) overload decodes the minor with the matching
 * Metrics FromIndex getter and hands off to the per-type overload, so an unknown index becomes
 * that type's None. Mass, pressure and length labels are read from the local user's profile on
 * every call, so they follow the current settings with no caching. Unmatched values, including
 * each None, fall to a default that returns null for strings or UnitsType.None for categories. A
 * null enum argument makes the switch throw NullPointerException.
 */
package com.melrevo.mibody.System;

import android.content.Context;

import com.melrevo.mibody.DataStore.UserDataInterface.UserProfileInterface;
import com.melrevo.mibody.R;

public class MetricTypeFormatters
{
    // Metric name string getters
    public static String getNameStringForMetric(Context context, Metrics.MinorGlobalType type, boolean short_form)
    {
        // short_form has no effect here: Goal and AnalyseAll each have one string, and anything
        // else, such as None, yields null.
        switch(type)
        {
            case Goal:
            {
                return context.getString(R.string.goal);
            }
            case AnalyseAll:
            {
                return context.getString(R.string.analyse_all);
            }
            default:
            {
                return null;
            }
        }
    }

    /**
     * Only BodyFat, MuscleMass, BodyWater and BoneMass choose a resource by short_form; Weight
     * always uses the full name, while BMI and BMR always use their short-form strings.
     */
    public static String getNameStringForMetric(Context context, Metrics.MinorScalesType type, boolean short_form)
    {
        switch(type)
        {
            case Weight:
            {
                return context.getString(R.string.weight);
            }
            case BodyFat:
            {
                return short_form ? context.getString(R.string.body_fat_short_form) : context.getString(R.string.body_fat);
            }
            case BMI:
            {
                return context.getString(R.string.bmi_short_form);
            }
            case MuscleMass:
            {
                return short_form ? context.getString(R.string.muscle_mass_short_form) : context.getString(R.string.muscle_mass);
            }
            case BodyWater:
            {
                return short_form ? context.getString(R.string.body_water_short_form) : context.getString(R.string.body_water);
            }
            case BoneMass:
            {
                return short_form ? context.getString(R.string.bone_mass_short_form) : context.getString(R.string.bone_mass);
            }
            case BMR:
            {
                return context.getString(R.string.bmr_short_form);
            }
            default:
            {
                return null;
            }
        }
    }

    /**
     * Weight and BoneMass follow the user's mass unit, the three percentage metrics return a
     * literal "%", BMR returns the literal "Kcal" with no resource lookup, and BMI uses its own
     * short name as its label.
     */
    public static String getUnitsStringForMetric(Context context, Metrics.MinorScalesType type)
    {
        switch(type)
        {
            case Weight:
            {
                // Dereferences the local user data and its UserMeasurementUnits directly, so a
                // user profile must be loaded before a mass unit is requested.
                return Units.massUnitToString(UserProfileInterface.getLocalUserData().UserMeasurementUnits.UnitsMass);
            }
            case BodyFat:
            {
                return "%";
            }
            case BMI:
            {
                return context.getString(R.string.bmi_short_form);
            }
            case MuscleMass:
            {
                return "%";
            }
            case BodyWater:
            {
                return "%";
            }
            case BoneMass:
            {
                return Units.massUnitToString(UserProfileInterface.getLocalUserData().UserMeasurementUnits.UnitsMass);
            }
            case BMR:
            {
                return "Kcal";
            }
            default:
            {
                return null;
            }
        }
    }

    /**
     * Every heart metric has both a short and a full resource, and short_form picks between them.
     */
    public static String getNameStringForMetric(Context context, Metrics.MinorHeartType type, boolean short_form)
    {
        switch(type)
        {
            case PressureSystolic:
            {
                return short_form ? context.getString(R.string.systolic_short_form) : context.getString(R.string.systolic);
            }
            case PressureDiastolic:
            {
                return short_form ? context.getString(R.string.diastolic_short_form) : context.getString(R.string.diastolic);
            }
            case Rate:
            {
                return short_form ? context.getString(R.string.heart_rate_short_form) : context.getString(R.string.heart_rate);
            }
            default:
            {
                return null;
            }
        }
    }

    /**
     * short_form is not consulted; Rate returns the same full heart_rate string that
     * MinorHeartType.Rate gives in long form.
     */
    public static String getNameStringForMetric(Context context, Metrics.MinorHeartGroupType type, boolean short_form)
    {
        switch(type)
        {
            case Pressure:
            {
                return context.getString(R.string.blood_pressure);
            }
            case Rate:
            {
                return context.getString(R.string.heart_rate);
            }
            default:
            {
                return null;
            }
        }
    }

    public static String getUnitsStringForMetric(Context context, Metrics.MinorHeartType type)
    {
        switch(type)
        {
            // Both pressure readings share the user's single pressure unit setting, read from the
            // profile on each call.
            case PressureSystolic:
            {
                return Units.pressureUnitToString(UserProfileInterface.getLocalUserData().UserMeasurementUnits.UnitsPressure);
            }
            case PressureDiastolic:
            {
                return Units.pressureUnitToString(UserProfileInterface.getLocalUserData().UserMeasurementUnits.UnitsPressure);
            }
            case Rate:
            {
                // The rate label is the heart rate short-name string, not a unit from Units.
                return context.getString(R.string.heart_rate_short_form);
            }
            default:
            {
                return null;
            }
        }
    }

    public static String getUnitsStringForMetric(Context context, Metrics.MinorHeartGroupType type)
    {
        switch(type)
        {
            case Pressure:
            {
                // The combined label is the systolic short form, a slash, then the diastolic short
                // form, built from two resource lookups.
                return context.getString(R.string.systolic_short_form) + "/" + context.getString(R.string.diastolic_short_form);
            }
            case Rate:
            {
                return context.getString(R.string.heart_rate_short_form);
            }
            default:
            {
                return null;
            }
        }
    }

    /**
     * Body measure names have a single form each, so short_form is ignored; None gives null.
     */
    public static String getNameStringForMetric(Context context, Metrics.MinorBodyMeasureType type, boolean short_form)
    {
        switch(type)
        {
            case Waist:
            {
                return context.getString(R.string.waist);
            }
            case Neck:
            {
                return context.getString(R.string.neck);
            }
            case UpperArm:
            {
                return context.getString(R.string.upper_arm);
            }
            case Chest:
            {
                return context.getString(R.string.chest);
            }
            case Thigh:
            {
                return context.getString(R.string.thigh);
            }
            case Calf:
            {
                return context.getString(R.string.calf);
            }
            case Hips:
            {
                return context.getString(R.string.hips);
            }
            default:
            {
                return null;
            }
        }
    }

    public static String getUnitsStringForMetric(Context context, Metrics.MinorBodyMeasureType type)
    {
        // Every body measure, None included, gets the same label, derived from the user's length
        // unit.
        return Units.lengthUnitToString(UserProfileInterface.getLocalUserData().UserMeasurementUnits.UnitsLength, true);
    }

    /**
     * Covers Global, Scales, Heart and Body only; HeartGroup and None have no case and return
     * null.
     */
    public static String getNameStringForMetric(Context context, Metrics.MajorType type)
    {
        switch(type)
        {
            case Global:
            {
                return context.getString(R.string.major_type_global);
            }
            case Scales:
            {
                return context.getString(R.string.major_type_scales);
            }
            case Heart:
            {
                return context.getString(R.string.major_type_heart);
            }
            case Body:
            {
                return context.getString(R.string.major_type_body);
            }
            default:
            {
                return null;
            }
        }
    }

    /**
     * Example: (Scales, 2) decodes to BodyFat and returns its name according to short_form, while
     * (Scales, 9) decodes to None and returns null. Unlike the single-argument major overload,
     * this one handles HeartGroup.
     */
    public static String getNameStringForMetric(Context context, Metrics.MajorType major, int minor, boolean short_form)
    {
        switch(major)
        {
            case Global:
            {
                return getNameStringForMetric(context, Metrics.getMinorGlobalFromIndex(minor), short_form);
            }
            case Scales:
            {
                return getNameStringForMetric(context, Metrics.getMinorScalesFromIndex(minor), short_form);
            }
            case Heart:
            {
                return getNameStringForMetric(context, Metrics.getMinorHeartFromIndex(minor), short_form);
            }
            case Body:
            {
                return getNameStringForMetric(context, Metrics.getMinorBodyMeasureFromIndex(minor), short_form);
            }
            case HeartGroup:
            {
                return getNameStringForMetric(context, Metrics.getMinorHeartGroupFromIndex(minor), short_form);
            }
            default:
            {
                return null;
            }
        }
    }

    /**
     * Global has no case here, so its minors get null, as do None and any unrecognised major.
     * Example: (HeartGroup, 1) decodes to Pressure and yields the combined systolic/diastolic
     * label.
     */
    public static String getUnitsStringForMetric(Context context, Metrics.MajorType major, int minor)
    {
        switch(major)
        {
            case Scales:
            {
                return getUnitsStringForMetric(context, Metrics.getMinorScalesFromIndex(minor));
            }
            case Heart:
            {
                return getUnitsStringForMetric(context, Metrics.getMinorHeartFromIndex(minor));
            }
            case Body:
            {
                return getUnitsStringForMetric(context, Metrics.getMinorBodyMeasureFromIndex(minor));
            }
            case HeartGroup:
            {
                return getUnitsStringForMetric(context, Metrics.getMinorHeartGroupFromIndex(minor));
            }
            default:
            {
                return null;
            }
        }
    }

    /**
     * BMR and the default both give UnitsType.None, so this result alone cannot tell BMR apart
     * from an unknown scales metric.
     */
    public static Units.UnitsType MiBodyGetUnitsTypeForScales(Metrics.MinorScalesType type)
    {
        switch(type)
        {
            case Weight:
            {
                return Units.UnitsType.Mass;
            }
            case BodyFat:
            {
                return Units.UnitsType.Percentage;
            }
            case BMI:
            {
                return Units.UnitsType.BMI;
            }
            case MuscleMass:
            {
                return Units.UnitsType.Percentage;
            }
            case BodyWater:
            {
                return Units.UnitsType.Percentage;
            }
            case BoneMass:
            {
                return Units.UnitsType.Mass;
            }
            case BMR:
            {
                return Units.UnitsType.None;
            }
            default:
            {
                return Units.UnitsType.None;
            }
        }
    }

    /**
     * Both blood pressure readings map to Pressure and the pulse maps to Rate; None maps to
     * UnitsType.None.
     */
    public static Units.UnitsType MiBodyGetUnitsTypeForHeart(Metrics.MinorHeartType type)
    {
        switch(type)
        {
            case PressureSystolic:
            {
                return Units.UnitsType.Pressure;
            }
            case PressureDiastolic:
            {
                return Units.UnitsType.Pressure;
            }
            case Rate:
            {
                return Units.UnitsType.Rate;
            }
            default:
            {
                return Units.UnitsType.None;
            }
        }
    }

    /**
     * Mirrors MiBodyGetUnitsTypeForHeart for the grouped heart view, where one Pressure entry
     * stands for both readings.
     */
    public static Units.UnitsType MiBodyGetUnitsTypeForHeartGroup(Metrics.MinorHeartGroupType type)
    {
        switch(type)
        {
            case Pressure:
            {
                return Units.UnitsType.Pressure;
            }
            case Rate:
            {
                return Units.UnitsType.Rate;
            }
            default:
            {
                return Units.UnitsType.None;
            }
        }
    }

    public static Units.UnitsType MiBodyGetUnitsTypeForBody(Metrics.MinorBodyMeasureType type)
    {
        // Every body measure, None included, is a length.
        return Units.UnitsType.Length;
    }

    /**
     * Global and None majors return UnitsType.None; Body resolves to Length whatever the minor.
     */
    public static Units.UnitsType getUnitsTypeForMetric(Metrics.MajorType major, int minor)
    {
        switch(major)
        {
            case Scales:
            {
                return MiBodyGetUnitsTypeForScales(Metrics.getMinorScalesFromIndex(minor));
            }
            case Heart:
            {
                return MiBodyGetUnitsTypeForHeart(Metrics.getMinorHeartFromIndex(minor));
            }
            case Body:
            {
                return MiBodyGetUnitsTypeForBody(Metrics.getMinorBodyMeasureFromIndex(minor));
            }
            case HeartGroup:
            {
                return MiBodyGetUnitsTypeForHeartGroup(Metrics.getMinorHeartGroupFromIndex(minor));
            }
            default:
            {
                return Units.UnitsType.None;
            }
        }
    }
}
