/*
 * Supplies the app's fixed palette as packed ARGB ints built with Color.argb. Three lookups pick a
 * colour from a metric level, from a metric's major type and highlight state, or from a running
 * index. Each lookup is a plain switch with no shared mutable state, so they can be called in any
 * order. Inputs that match no case fall back to black or light grey.
 */
package com.melrevo.mibody.System;

import android.graphics.Color;

public class Colours {

    // Weight
    public final static int weightDark = Color.argb(255,92,121,188);
    public final static int weightLight = Color.argb(255,164,176,218);
    /**
     * Same RGB as weightLight but at alpha 127, so whatever lies beneath shows through at about
     * half strength.
     */
    public final static int weightLightAlpha = Color.argb(127,164,176,218);

    // General
    public final static int miBodyLightGrey = Color.argb(255, 209, 211, 212);
    public final static int miBodyMidGrey = Color.argb(255, 109, 111, 113);
    public final static int miBodyDarkGrey = Color.argb(255, 88, 89, 91);

    // Blood
    public final static int bloodDark = Color.argb(255,193,39,45);
    public final static int bloodLight = Color.argb(255,235,112,117);

    // Body
    public final static int bodyDark = Color.argb(255,168,207,68);
    public final static int bodyLight = Color.argb(255,209,228,160);

    // Global
    public final static int globalOrange = Color.argb(255,253,198,137);

    // Action
    public final static int checkBoxGreen = Color.argb(255,0,162,75);
    public final static int goalMarker = Color.argb(255,0,162,75);

    // Graph
    public final static int graphHeavyGridLine = miBodyLightGrey;
    /**
     * White at alpha 77 of 255, about 30% opacity, so these lines blend into the background.
     */
    public final static int graphLightGridLine = Color.argb(77,255,255,255);
    public final static int graphTrendLine = Color.argb(180,90,122,187);

    /**
     * Maps a threshold level from MetricRanges to a display colour. Some levels share RGB values:
     * Low and Underweight both give 63,172,232, and Optimal and LowNormal both give 163,205,57.
     */
    public static int getColourForLevel(MetricRanges.MetricLevel metricLevel) {
        switch (metricLevel) {
            // Generic
            case Low:
                return Color.argb(255, 63, 172, 232);
            case Normal:
                return Color.argb(255, 57, 181, 74);
            case Moderate:
                return Color.argb(255, 145, 39, 143);
            case High:
                return Color.argb(255, 237, 28, 36);

            // Heart Rate / Blood Pressure
            case Optimal:
                return Color.argb(255, 163, 205, 57);
            case HighNormal:
                return Color.argb(255, 255, 222, 23);
            case LowNormal:
                return Color.argb(255, 163, 205, 57);

            // Blood Pressure
            case Mild:
                return Color.argb(255, 238, 43, 123);
            case Severe:
                return Color.argb(255, 227, 6, 19);

            // BMI
            case Underweight:
                return Color.argb(255, 63, 172, 232);
            case Overweight:
                return Color.argb(255, 255, 222, 23);
            case Obese:
                return Color.argb(255, 237, 28, 36);
        }

        // Reached for MetricLevel.None, which has no case above, so an unclassified reading draws
        // black.
        return Color.BLACK;
    }

    /**
     * A true state gives the light shade and false gives the dark one. Heart and HeartGroup share
     * the blood pair, and Global ignores state. state is unboxed, so a null Boolean throws for the
     * shaded types.
     */
    public static int getMetricColour(Metrics.MajorType type, Boolean state) {
        switch (type) {
            case Global:
                return globalOrange;
            case Scales:
                return state ? weightLight : weightDark;
            case Heart:
            case HeartGroup:
                return state ? bloodLight : bloodDark;
            case Body:
                return state ? bodyLight : bodyDark;
        }

        return miBodyLightGrey;
    }

    /**
     * Cycles through 14 colours, so indexes past 13 wrap round; index 15 gives 15%14 = 1, the
     * colour 86,0,84. Case 0 repeats weightDark.
     */
    public static int getMetricColourForIndex(int index) {
        switch(index%14){

            case 0:
                return Color.argb(255,92,121,188);
            case 1:
               return Color.argb(255,86,0,84);
            case 2:
                return Color.argb(255,150,5,112);
            case 3:
                return Color.argb(255,151,27,30);
            case 4:
                return Color.argb(255,237,28,36);
            case 5:
                return Color.argb(255,247,147,30);
            case 6:
                return Color.argb(255,51,69,113);
            case 7:
                return Color.argb(255,52,112,86);
            case 8:
                return Color.argb(255,51,188,184);
            case 9:
                return Color.argb(255,135,97,119);
            case 10:
               return Color.argb(255,206,186,219);
            case 11:
                return Color.argb(255,255,161,195);
            case 12:
                return Color.argb(255,161,213,255);
            // Covers remainder 13 and also every negative index, since Java's % keeps the sign
            // (-3%14 = -3).
            default:
                return Color.argb(255,196,255,161);
        }
    }
}
