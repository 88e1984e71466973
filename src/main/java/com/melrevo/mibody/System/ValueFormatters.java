/*
 * Turns stored measurement values into display strings. The first overload picks a minor-type
 * overload from the major type and its integer index. Those overloads read the user's mass, length
 * or pressure unit from the local profile and convert the internal kilogram, metre or kPa value
 * with Units. They then round the value to a display step and can append a unit suffix. Values
 * that have no unit choice are only trimmed to one decimal.
 */
package com.melrevo.mibody.System;

import android.content.Context;

import com.melrevo.mibody.DataStore.UserDataInterface.UserProfileInterface;
import com.melrevo.mibody.R;
import com.melrevo.mibody.Utils.TextUtils;

//A simple static class who's only responsibility is to return strings based
//representations of measurement values after any required unit conversions.
public class ValueFormatters {


    /**
     * strMetric stays null when majorMtype matches none of the three cases. The Context is needed
     * only for the heart-rate label.
     */
    public static String getStringForMetricValue(Context context, Metrics.MajorType majorMtype, int mtype, double value, boolean includeUnitIndicator) {

        String strMetric = null;
        switch (majorMtype) {
            case Scales:
                strMetric = getStringForMetricValue(Metrics.getMinorScalesFromIndex(mtype), value, includeUnitIndicator);
                break;
            case Heart:
                strMetric = getStringForMetricValue(context, Metrics.getMinorHeartFromIndex(mtype), value, includeUnitIndicator);
                break;
            case Body:
                strMetric = getStringForMetricValue(Metrics.getMinorBodyMeasureFromIndex(mtype), value, includeUnitIndicator);
                break;
        }
        return strMetric;
    }


    public static String getStringForMetricValue(Metrics.MinorScalesType type, double value, boolean includeUnitIndicator) {

        String strMetric = null;

        switch (type) {
            case Weight:
                strMetric = getStringForWeight(value, UserProfileInterface.getLocalUserData().UserMeasurementUnits.UnitsMass, includeUnitIndicator);
                break;
            case BMI:
                strMetric = getStringForBMI(value);
                break;
            case BodyFat:
                strMetric = getStringForBodyFat(value, includeUnitIndicator);
                break;
            case BodyWater:
                strMetric = getStringForBodyWater(value, includeUnitIndicator);
                break;
            case MuscleMass:
                strMetric = getStringForMuscleMass(value, includeUnitIndicator);
                break;
            case BoneMass:
                // Bone mass goes through the weight path, so it is shown in the user's mass units
                // like Weight.
                strMetric = getStringForWeight(value, UserProfileInterface.getLocalUserData().UserMeasurementUnits.UnitsMass, includeUnitIndicator);
                break;
            case BMR:
                strMetric = getStringForBMR(value);
                break;
        }
        return strMetric;
    }

    public static String getStringForMetricValue(Context context, Metrics.MinorHeartType type, double value, boolean includeUnitIndicator) {

        String strMetric = null;

        switch (type) {
            case Rate:
                strMetric = getStringForBPM(context, value, includeUnitIndicator);
                break;
            // Every heart type other than Rate is formatted as a kPa pressure.
            default:
                strMetric = getStringForPressure(value, UserProfileInterface.getLocalUserData().UserMeasurementUnits.UnitsPressure, includeUnitIndicator);
        }
        return strMetric;
    }

    public static String getStringForMetricValue(Metrics.MinorBodyMeasureType type, double value, boolean includeUnitIndicator) {
        switch (type) {
            default:
                // Every body-measure type is a length in metres. Passing true makes
                // feet-and-inches users see a single inch total instead of feet and inches.
                return getStringForLength(value, includeUnitIndicator, true);
        }
    }

    public static String getStringForLength(double value_m, boolean includeUnitIndicator, boolean convertToTotalInches) {
        switch (UserProfileInterface.getLocalUserData().UserMeasurementUnits.UnitsLength) {
            case FeetInches:

                // Rounds total inches to the nearest half inch: 1.8 m is about 70.87 in, doubled
                // 141.73, rounded to 142, halved to 71.0.
                final double inchesToNearestHalf = Math.round(Units.lengthToImperial(value_m).getTotalInches() * 2.0) / 2.0;

                String totalInches = TextUtils.doubleToTrimmedString(inchesToNearestHalf, 1);

                if (convertToTotalInches) {
                    return includeUnitIndicator ? totalInches + "in" : totalInches;
                }

                final Units.ImperialLength len = Units.lengthToImperial(value_m);
                // The split form rounds only the inches part, so 5 ft 11.8 in becomes 12.0 in,
                // which the carry below turns into 6 ft 0 in.
                double inchesPart = Math.round(len.inches * 2) / 2.0;
                double feet = len.feet;

                //Rounding up can make our inches hit 12 so carry that into feet
                if (inchesPart >= 12.0) {
                    inchesPart -= 12.0;
                    ++feet;
                }

                totalInches = TextUtils.doubleToTrimmedString(inchesPart, 1);


                // Without the suffix, feet and inches are separated by a colon.
                return includeUnitIndicator ? String.format("%.0fft %sin", feet, totalInches) : String.format("%.0f:%s", feet, totalInches);
        }

        // Centimeters falls out of the switch to here, and the value is shown as whole
        // centimetres, so 1.8 m gives "180".
        double value_cm = value_m * 100.0;
        String strval = String.format("%.0f", value_cm);

        String ret = includeUnitIndicator ? strval + "cm" : strval;
        return ret;
    }

    private static String getStringForWeight(double value_kg, Units.Mass units, boolean includeUnitIndicator) {
        switch (units) {
            case Pounds:
                // Scaling by 5 before rounding gives a 0.2 lb step: 70 kg is about 154.32 lb,
                // times 5 is 771.6, rounded to 772, which gives 154.4.
                final double pounds = Math.round(Units.massToImperial(value_kg).getTotalPounds() * 5.0) / 5.0;
                final String ret = TextUtils.doubleToTrimmedString(pounds, 1);
                return includeUnitIndicator ? ret + "lb" : ret;
            case Stone:

                Units.ImperialMass mass = Units.massToImperial(value_kg);
                // Only the remainder below a stone is rounded, to 0.2 lb. For 70 kg that is 0 lb
                // plus 5.18 oz, about 0.32 lb, times 5 is 1.62, rounded to 2, which gives 0.4.
                float pounds2 = (float) Math.round((mass.pounds + mass.ounces / 16.0) * 5) / 5;
                double stone2 = mass.stone;

                //Rounding up can make our pounds hit 14 so make sure that does not happen
                if (pounds2 == 14.0) {
                    pounds2 = 0;
                    ++stone2;
                }

                // ImperialMass makes every part negative for a negative mass, so this shows the
                // sign once, on the stone, with positive pounds.
                if (pounds2 < 0 || stone2 < 0) {
                    stone2 = -Math.abs(stone2);
                    pounds2 = Math.abs(pounds2);
                }


                if (includeUnitIndicator) {
                    String stoneStr = String.format("%.0fst ", stone2);
                    String poundsStr = TextUtils.doubleToTrimmedString(pounds2, 1) + "lb";
                    return stoneStr + poundsStr;
                } else {
                    String stoneStr = String.format("%.0f:", stone2);
                    String poundsStr = TextUtils.doubleToTrimmedString(pounds2, 1);
                    return stoneStr + poundsStr;
                }
        }

        // Kilograms falls through to here and shows the stored value with one decimal.
        String strval = TextUtils.doubleToTrimmedString(value_kg, 1);
        return includeUnitIndicator ? strval + "kg" : strval;
    }

    private static String getStringForBMI(double value) {
        return TextUtils.doubleToTrimmedString(value, 1);
    }

    private static String getStringForBodyFat(double value, boolean includeUnitIndicator) {
        // Body fat, body water and muscle mass are all shown with one decimal and a percent
        // suffix.
        String strval = TextUtils.doubleToTrimmedString(value, 1);
        strval = includeUnitIndicator ? strval + "%" : strval;
        return strval;
    }

    private static String getStringForBodyWater(double value, boolean includeUnitIndicator) {
        String strval = TextUtils.doubleToTrimmedString(value, 1);
        strval = includeUnitIndicator ? strval + "%" : strval;
        return strval;
    }

    private static String getStringForMuscleMass(double value, boolean includeUnitIndicator) {
        String strval = TextUtils.doubleToTrimmedString(value, 1);
        strval = includeUnitIndicator ? strval + "%" : strval;
        return strval;
    }

    private static String getStringForBoneMass(double value, boolean includeUnitIndicator) {
        String strval = TextUtils.doubleToTrimmedString(value, 1);
        strval = includeUnitIndicator ? strval + "%" : strval;
        return strval;
    }

    private static String getStringForBMR(double value) {
        return TextUtils.doubleToTrimmedString(value, 1);
    }

    private static String getStringForPressure(double value_kPa, Units.Pressure units, boolean includeUnitIndicator) {

        switch (units) {
            case mmHg:
                double value_mmHg = Units.pressureTommHg(value_kPa);
                // mmHg is shown with no decimals: 16 kPa converts to about 120.01 and prints as
                // "120".
                String strval_mmHg = String.format("%.0f", value_mmHg);
                return includeUnitIndicator ? strval_mmHg + "mmHg" : strval_mmHg;
            case kPa:
                // Rounds to one decimal by scaling by ten: 15.96 kPa gives 159.6, rounded to 160,
                // then divided back to 16.0.
                double kPa = (int) Math.round(value_kPa * 10.0) / 10.0F;


                if(includeUnitIndicator) {
                    return TextUtils.doubleToTrimmedString(kPa, 1) + "kPa";
                }
                else {
                    return TextUtils.doubleToTrimmedString(kPa, 1);
                }
            default:

        }

        return null;
    }

    private static String getStringForBPM(Context context, double value, boolean includeUnitIndicator) {
        String strval = String.format("%.0f", value);
        // The rate is shown as a whole number, followed by a space and the short rate label from
        // app resources.
        strval = includeUnitIndicator ? strval + " " + context.getString(R.string.heart_rate_short_form) : strval;
        return strval;
    }
}
