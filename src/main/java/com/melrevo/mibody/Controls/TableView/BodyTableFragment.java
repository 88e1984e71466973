/*
 * Table fragment for body metrics that takes everything from MetricTableFragment except its column
 * layout: four columns with relative sizes 0.42, 0.13, 0.28 and 0.17.
 */
package com.melrevo.mibody.Controls.TableView;

import android.graphics.Paint;
import android.text.TextPaint;

import com.melrevo.mibody.DataStore.UserData.MeasurementData;
import com.melrevo.mibody.System.Metrics;

public class BodyTableFragment extends MetricTableFragment
{
    public BodyTableFragment(MetricTablePanel tablePanel, MeasurementData lastRecord, TextPaint cellText, Paint dividerPaint)
    {
        super(tablePanel, Metrics.MajorType.Body, lastRecord, cellText, dividerPaint);
    }

    @Override
    protected float[] getColumnSizes()
    {
        return new float[] {0.42f, 0.13f, 0.28f, 0.17f};
    }
}
