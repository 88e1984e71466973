/*
 * Converts between the app's metric internal values and the units a user can choose, and maps each
 * unit choice to its display suffix. Conversions to imperial pass a single total in ounces or
 * inches to the ImperialMass or ImperialLength constructor, which splits it into stone, pounds and
 * ounces or into feet and inches. Conversions back to metric rebuild that total first.
 */
package com.melrevo.mibody.System;

public class Units {

    public enum Pressure {
        mmHg,
        kPa
    }

    public enum Length {
        FeetInches,
        Centimeters
    }

    public enum Mass {
        Pounds,
        Kilograms,
        Stone
    }

    public enum UnitsType {
        None,
        Mass,
        Length,
        Pressure,
        Percentage,
        BMI,
        Rate
    }

    private static final double inchesPerFoot_sc = 12.0;
    private static final double inchesPerMeter_sc = 39.3701;
    private static final double poundsPerStone_sc = 14.0;
    private static final double ouncesPerPound_sc = 16.0;
    private static final double ouncesPerkg_sc = 35.27399;
    private static final double mmHgPerkPa_sc = 7.500616851;

    public static String massUnitToString(Mass units) {
        switch(units) {
            case Stone:
                return "st lb";
            case Pounds:
                return "lb";
            case Kilograms:
                return "kg";
        }
        return null;
    }

    public static String lengthUnitToString(Length units, boolean isInMetricMode) {

        switch(units) {
            case FeetInches:
                return isInMetricMode ? "in" : "ft in";
            case Centimeters:
                return "cm";
        }
        return null;
    }

    public static String pressureUnitToString(Pressure units) {

        switch(units) {
            case mmHg:
                return "mmHg";
            case kPa:
                return "kPa";
        }
        return null;
    }

    //Mass and length in our internal format are always expressed in metric units (kg and metres)
    public static ImperialMass massToImperial(double mass_kg) {
        // Passes the whole mass as ounces so the constructor does the splitting: 70 kg is about
        // 2469.18 oz, which becomes 11 st, 0 lb and about 5.18 oz.
        return new ImperialMass(0, 0, mass_kg * ouncesPerkg_sc);
    }

    public static ImperialLength lengthToImperial(double length_m) {
        // 1.8 m is about 70.87 in, which the constructor stores as 5 ft and about 10.87 in.
        return new ImperialLength(0, length_m * inchesPerMeter_sc);
    }

    public static double lengthToMetric(double feet, double inches) {
        // Works on total inches, so the parts need not be normalised first: 5 ft 10 in is 70 in,
        // about 1.778 m.
        double total_inches = feet * inchesPerFoot_sc + inches;
        return total_inches / inchesPerMeter_sc;
    }

    public static double massToMetric(double stone, double pounds, double ouncesPart) {
        // Folds stone and pounds into total ounces before one division, so a parts value such as
        // 20 lb is still accepted.
        double total_pounds = stone * poundsPerStone_sc + pounds;
        return (total_pounds * ouncesPerPound_sc + ouncesPart) / ouncesPerkg_sc;
    }

    //Arterial blood pressure is always in kPa in our internal format
    public static double pressureTokPa(double pressure_mmHg) {
        // 120 mmHg gives about 16.0 kPa, and pressureTommHg reverses this with the same factor.
        return pressure_mmHg / mmHgPerkPa_sc;
    }

    public static double pressureTommHg(double pressure_kPa) {
        return pressure_kPa * mmHgPerkPa_sc;
    }

    public static class ImperialMass {


        public final static double ouncesPerPound = 16.0;
        public final static double poundsPerStone = 14.0;

        public final double stone;
        public final double pounds;
        public final double ounces;

        public ImperialMass(double stone, double pounds, double ounces) {

            // Pounds are carried out of the ounces first, because that carry can push pounds past
            // 14 before the stone carry. The int cast truncates toward zero and % keeps the
            // dividend's sign, so a negative mass ends up with every part negative.
            if (Math.abs(ounces) >= ouncesPerPound) {
                int wholePounds = (int) (ounces / ouncesPerPound);
                pounds += wholePounds;
                ounces %= ouncesPerPound;
            }

            if (Math.abs(pounds) >= poundsPerStone) {
                int wholeStone = (int) (pounds / poundsPerStone);
                stone += wholeStone;
                pounds %= poundsPerStone;
            }

            this.stone = stone;
            this.pounds = pounds;
            this.ounces = ounces;
        }

        public double getTotalPounds() {
            return stone * poundsPerStone + pounds + ounces / ouncesPerPound;
        }

        public double getTotalOunces() {
            return ( stone * poundsPerStone + pounds) * ouncesPerPound + ounces;
        }
    }

    public static class ImperialLength {

        public final double feet;
        public final double inches;

        public ImperialLength(double feet, double inches) {
            // Uses the same truncate-and-remainder rule, so the inches stay under 12 in magnitude
            // and a negative length keeps both parts negative.
            if (Math.abs(inches) >= inchesPerFoot_sc) {
                int wholeInches = (int) (inches / inchesPerFoot_sc);
                feet += wholeInches;
                inches %= inchesPerFoot_sc;
            }

            this.feet = feet;
            this.inches = inches;
        }

        public double getTotalInches() {
            return feet * inchesPerFoot_sc + inches;
        }
    }
}
