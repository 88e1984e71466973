/*
 * Resolves the drawable resource id for a metric tile from its type, from whether it is active
 * and, for body measurements, from the gender. The four-argument overload turns a major type and
 * minor index into a typed minor enum through Metrics, then hands it to the matching overload; the
 * others map that enum straight to an id. Active mostly gives the metric's own icon and inactive
 * its add icon. -1 means no icon, so callers must check for it before loading a resource.
 */
package com.melrevo.mibody.System;

import com.melrevo.mibody.R;

public class MetricIcons {

    /**
     * Global metrics have no active state; only Goal and AnalyseAll have icons.
     */
    public static int getIconForMetric(Metrics.MinorGlobalType lastUsedMetric) {
        switch (lastUsedMetric) {
            case Goal:
                return R.drawable.goal;
            case AnalyseAll:
                return R.drawable.analyse;
        }

        return -1;
    }

    /**
     * Weight, BMI and BMR return -1 while active, BoneMass gives one icon in both states, and
     * BMR's add icon is add_bmi. isActive is unboxed, so null throws NullPointerException.
     */
    public static int getIconForMetric(Metrics.MinorScalesType minorType, Boolean isActive) {
        switch (minorType) {
            case Weight:
                return (isActive) ? -1 : R.drawable.add_scales;
            case BodyFat:
                return (isActive) ? R.drawable.body_fat : R.drawable.add_body_fat;
            case BodyWater:
                return (isActive) ? R.drawable.body_water : R.drawable.add_body_water;
            case MuscleMass:
                return (isActive) ? R.drawable.muscle_mass : R.drawable.add_muscle_mass;
            case BoneMass:
                return R.drawable.bone_mass;
            case BMI:
                return (isActive) ? -1 : R.drawable.add_bmi;
            case BMR:
                return (isActive) ? -1 : R.drawable.add_bmi;
        }

        return -1;
    }

    /**
     * Systolic and diastolic share the same pair of icons, so a pressure reading looks alike
     * whichever half is passed. An inactive Rate shows add_bmi.
     */
    public static int getIconForMetric(Metrics.MinorHeartType minorType, Boolean isActive) {
        switch (minorType) {
            case PressureSystolic:
                return (isActive) ? R.drawable.heart : R.drawable.add_blood_pressure;
            case PressureDiastolic:
                return (isActive) ? R.drawable.heart : R.drawable.add_blood_pressure;
            case Rate:
                return (isActive) ? R.drawable.heart : R.drawable.add_bmi;
        }

        return -1;
    }

    public static int getIconForMetric(Metrics.MinorHeartGroupType minorType, Boolean isActive) {
        switch (minorType) {
            case Pressure:
                return (isActive) ? R.drawable.heart : R.drawable.add_blood_pressure;
            case Rate:
                return (isActive) ? R.drawable.heart : R.drawable.add_bmi;
        }

        return -1;
    }

    /**
     * Only Male selects the male set; Female, None and a null gender all fall through to the
     * female drawables.
     */
    public static int getIconForMetric(Metrics.MinorBodyMeasureType minorType, Boolean isActive, Gender gender) {
        if (gender == Gender.Male) {

            switch(minorType)
            {
                case Waist:
                return (isActive) ? R.drawable.male_waist:R.drawable.male_add_waist;
                case Neck:
                return (isActive) ? R.drawable.male_neck:R.drawable.male_add_neck;
                case UpperArm:
                return (isActive) ? R.drawable.male_bicep:R.drawable.male_add_bicep;
                case Chest:
                return (isActive) ? R.drawable.male_chest:R.drawable.male_add_chest;
                case Thigh:
                return (isActive) ? R.drawable.male_thigh:R.drawable.male_add_thigh;
                case Calf:
                return (isActive) ? R.drawable.male_calf:R.drawable.male_add_calf;
                case Hips:
                return (isActive) ? R.drawable.male_hips:R.drawable.male_add_hips;
            }
        }

        else {
            switch (minorType) {
                case Waist:
                    return (isActive) ? R.drawable.female_waist:R.drawable.female_add_waist;
                case Neck:
                    return (isActive) ? R.drawable.female_neck:R.drawable.female_add_neck;
                case UpperArm:
                    return (isActive) ? R.drawable.female_bicep:R.drawable.female_add_bicep;
                case Chest:
                    return (isActive) ? R.drawable.female_chest:R.drawable.female_add_chest;
                case Thigh:
                    return (isActive) ? R.drawable.female_thigh:R.drawable.female_add_thigh;
                case Calf:
                    return (isActive) ? R.drawable.female_calf:R.drawable.female_add_calf;
                case Hips:
                    return (isActive) ? R.drawable.female_hips:R.drawable.female_add_hips;
            }
        }

        // Reached only when minorType matches no case in the chosen gender branch.
        return -1;
    }

    /**
     * Example: (Body, i, true, Male) converts i with getMinorBodyMeasureFromIndex and returns the
     * male active icon. The primitive isActive is boxed for the typed overloads, and Global drops
     * both isActive and gender.
     */
    public static int getIconForMetric(Metrics.MajorType majorType, int minorTypeIndex, boolean isActive, Gender gender) {
        switch (majorType) {
            case Global:
                return MetricIcons.getIconForMetric(Metrics.getMinorGlobalFromIndex(minorTypeIndex));
            case Scales:
                return MetricIcons.getIconForMetric(Metrics.getMinorScalesFromIndex(minorTypeIndex), isActive);
            case Heart:
                return MetricIcons.getIconForMetric(Metrics.getMinorHeartFromIndex(minorTypeIndex), isActive);
            case HeartGroup:
                return MetricIcons.getIconForMetric(Metrics.getMinorHeartGroupFromIndex(minorTypeIndex), isActive);
            case Body:
                return MetricIcons.getIconForMetric(Metrics.getMinorBodyMeasureFromIndex(minorTypeIndex), isActive, gender);
        }
        // A major type with no case above has no icon.
        return -1;
    }

}
