/*
 * Table fragment for heart metrics with six columns. It colours each value cell by the range level
 * its metric's value falls in.
 */
package com.melrevo.mibody.Controls.TableView;

import android.graphics.Paint;
import android.text.TextPaint;

import com.melrevo.mibody.DataStore.UserData.BloodPressureData;
import com.melrevo.mibody.DataStore.UserData.MeasurementData;
import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.MetricRanges;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.System.RecordFormatters;

public class HeartTableFragment extends MetricTableFragment
{
    public HeartTableFragment(MetricTablePanel tablePanel, MeasurementData lastRecord, TextPaint cellText, Paint dividerPaint)
    {
        super(tablePanel, Metrics.MajorType.Heart, lastRecord, cellText, dividerPaint);
    }

    @Override
    protected float[] getColumnSizes()
    {
        // Relative sizes for the six heart table columns.
        return new float[] {0.2f, 0.13f, 0.2f, 0.13f, 0.16f, 0.13f};
    }

    @Override
    protected int getValueColour(MeasurementData record, int metricIndex)
    {
        int colour;

        // The metric index picks the heart metric. The record must be a BloodPressureData, since
        // it is cast to one to read the value.
        Metrics.MinorHeartType metric = Metrics.getMinorHeartFromIndex(metricIndex);
        float value = (float)RecordFormatters.getValueFromRecord(metric, (BloodPressureData)record);

        MetricRanges.MetricLevel level;
        // Diastolic, systolic and rate values are each rated against their own ranges; any other
        // metric gets level None and so the colour for None.
        switch (metric)
        {
            case PressureDiastolic:
                level = MetricRanges.getBloodPressureDiastolicLevel(value);
                break;

            case PressureSystolic:
                level = MetricRanges.getBloodPressureSystolicLevel(value);
                break;

            case Rate:
                level = MetricRanges.getHeartRateLevel(value);
                break;

            default:
                level = MetricRanges.MetricLevel.None;
        }

        colour = Colours.getColourForLevel(level);
        return colour;
    }
}
