/*
 * Specialises the badge for one health metric, given by a major type and a minor index, plus the
 * gender and age used to grade values. updateIcon, run once by the constructor, picks the icon,
 * fills the text according to the major type and sets both fill colours. If a latest stored
 * measurement exists, it also tints the outline with that record's level colour. Values come from
 * the latest records in the DataInterface singleton at call time, so call updateIcon again to
 * refresh. Scales show the value above the units, Body shows value and units together below, and
 * HeartGroup shows blood pressure or heart rate.
 */
package com.melrevo.mibody.Controls.IconView;

import android.content.Context;
import android.graphics.Color;

import com.melrevo.mibody.DataStore.UserData.BloodPressureData;
import com.melrevo.mibody.DataStore.UserData.MeasurementData;
import com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface;
import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.Gender;
import com.melrevo.mibody.System.MetricIcons;
import com.melrevo.mibody.System.MetricTypeFormatters;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.System.Metrics.MinorHeartGroupType;
import com.melrevo.mibody.System.Metrics.MinorHeartType;
import com.melrevo.mibody.System.RecordFormatters;
import com.melrevo.mibody.System.ValueFormatters;

public class MetricIconView extends IconView {
    private final Metrics.MajorType major_m;
    /**
     * An index into the minor types of major_m, so its meaning depends on the major type.
     */
    private final int minor_m;
    private final Gender gender_m;
    /**
     * Used only when grading the latest record for the outline colour.
     */
    private final int age_m;

    // ========================================================================
    //      Constructor
    // ========================================================================
    public MetricIconView(Context context, Metrics.MajorType major, int minor, Gender gender, int age) {
        super(context);
        major_m = major;
        minor_m = minor;
        gender_m = gender;
        age_m = age;

        // All four fields must already be set, because updateIcon reads each of them.
        updateIcon();
    }


    // ========================================================================
    //      Property Getters
    // ========================================================================
    public Metrics.MajorType getMajor() {
        return major_m;
    }

    public int getMinor() {
        return minor_m;
    }

    public Gender getGender() {
        return gender_m;
    }


    // ========================================================================
    //      Icon Management
    // ========================================================================
    @Override
    public void updateIcon() {
        // Set up the icon, colours and other attributes.
        setIcon( MetricIcons.getIconForMetric(major_m, minor_m, true, gender_m) );
        // Any other major type, such as Global, gets an icon and colours but no text.
        switch( major_m ) {
            case Scales :
                updateScalesIcon();
                break;
            case Body :
                updateBodyIcon();
                break;
            case HeartGroup :
                updateHeartIcon();
                break;
            default:
                break;
        }

        // The flag selects between the two shades of the metric colour: false for the upper disc,
        // true for the lower band.
        setTopColour(Colours.getMetricColour(major_m, false));
        setBottomColour( Colours.getMetricColour(major_m, true) );

        // Update the outline colour by checking the latest value for this type.
        if( major_m != Metrics.MajorType.Global ) {
            // The lookup maps HeartGroup to Heart: the Pressure group grades by the systolic
            // record, and every other group minor grades by Rate.
            Metrics.MajorType major = major_m;
            int minor = minor_m;
            if( major_m == Metrics.MajorType.HeartGroup ) {
                major = Metrics.MajorType.Heart;
                if( minor_m == Metrics.getMinorIndex(Metrics.MinorHeartGroupType.Pressure) ) {
                    minor = Metrics.getMinorIndex(Metrics.MinorHeartType.PressureSystolic);
                }
                else {
                    minor = Metrics.getMinorIndex(Metrics.MinorHeartType.Rate);
                }
            }
            // With no record, the outline keeps its current colour.
            MeasurementData record = DataInterface.getInstance().getLastMeasurementOfType(major, minor);
            if (record != null) {
                int colour = RecordFormatters.getLevelColorFromRecord(major, minor, record, gender_m, age_m);
                // A black level colour is not applied, so the outline stays unchanged in that
                // case.
                if (colour != Color.BLACK) {
                    setOutlineColour(colour);
                }
            }
        }
    }

    private void updateScalesIcon() {
        setTopText(getMetricValueText(major_m, minor_m));
        setBottomText( MetricTypeFormatters.getUnitsStringForMetric(getContext(), major_m, minor_m) );
    }

    private void updateHeartIcon() {
        // Set up the value text and units.
        MinorHeartGroupType minorType = Metrics.getMinorHeartGroupFromIndex(minor_m);
        Context context = getContext();
        if (minorType != MinorHeartGroupType.Rate) {
            int systolicIndex = Metrics.getMinorIndex(MinorHeartType.PressureSystolic);
            int diastolicIndex = Metrics.getMinorIndex(MinorHeartType.PressureDiastolic);
            // The latest Heart pressure records must be BloodPressureData, or these casts throw.
            BloodPressureData systolic = (BloodPressureData) DataInterface.getInstance().getLastMeasurementOfType(Metrics.MajorType.Heart, systolicIndex);
            BloodPressureData diastolic = (BloodPressureData) DataInterface.getInstance().getLastMeasurementOfType(Metrics.MajorType.Heart, diastolicIndex);
            // Both readings are needed; otherwise the top text is empty, which onDraw skips.
            if( (systolic != null) && (diastolic != null) ) {
                double systolicValue = RecordFormatters.getValueFromRecord(MinorHeartType.PressureSystolic, systolic);
                double diastolicValue = RecordFormatters.getValueFromRecord(MinorHeartType.PressureDiastolic, diastolic);
                String systolicString = ValueFormatters.getStringForMetricValue(context, MinorHeartType.PressureSystolic, systolicValue, false);
                String diastolicString = ValueFormatters.getStringForMetricValue(context, MinorHeartType.PressureDiastolic, diastolicValue, false);
                setTopText(systolicString + "/" + diastolicString);
            }
            else {
                setTopText( "" );
            }
        }
        else {
            setTopText( getMetricValueText(Metrics.MajorType.Heart, Metrics.getMinorIndex(MinorHeartType.Rate)) );
        }
        // Units use the HeartGroup major and the original minor, not the mapped Heart indices.
        setBottomText( MetricTypeFormatters.getUnitsStringForMetric(context, major_m, minor_m) );
    }

    private void updateBodyIcon() {
        // Body puts the value in the bottom text with the units as its smaller suffix and sets no
        // top text.
        setBottomText(getMetricValueText(major_m, minor_m));
        setBottomTextMinor( MetricTypeFormatters.getUnitsStringForMetric(getContext(), major_m, minor_m) );
    }

    /**
     * Returns an empty string when no record exists, and the badge draws nothing for an empty
     * string.
     */
    private String getMetricValueText( Metrics.MajorType major, int minor ){
        MeasurementData record = DataInterface.getInstance().getLastMeasurementOfType(major, minor);
        if (record != null) {
            double value = RecordFormatters.getValueFromRecord(major, minor, record);
            return ValueFormatters.getStringForMetricValue(getContext(), major, minor, value, false);
        }
        return "";
    }
}
