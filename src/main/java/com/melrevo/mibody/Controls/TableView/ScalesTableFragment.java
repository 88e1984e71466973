/*
 * Lays out scales records with two metrics per row, and colours the BMI, body fat and body water
 * values by their range level for the user's gender and age.
 */
package com.melrevo.mibody.Controls.TableView;

import android.graphics.Paint;
import android.text.TextPaint;

import com.melrevo.mibody.DataStore.UserData.MeasurementData;
import com.melrevo.mibody.DataStore.UserData.WeightMeasurementData;
import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.Gender;
import com.melrevo.mibody.System.MetricRanges;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.System.RecordFormatters;

public class ScalesTableFragment extends MetricTableFragment
{
	private final Gender gender_m;
	private final int age_m;

	/**
	 * getColumnSizes runs from the superclass constructor before gender_m and age_m are assigned,
	 * so it must not depend on them.
	 */
	public ScalesTableFragment(MetricTablePanel panel, MeasurementData record, TextPaint textPaint, Paint commentPaint, Gender gender, int age)
	{
		super(panel, Metrics.MajorType.Scales, record, textPaint, commentPaint);
		gender_m = gender;
		age_m = age;
	}

	@Override
	protected float[] getColumnSizes()
	{
		// Name, value, name, value as fractions of the metric area: 0.33 and 0.14 for the first
		// metric, then 0.3 and 0.2 for the second, summing to 0.97.
		return new float[] { 0.33f, 0.14f, 0.3f, 0.2f };
	}

	@Override
	protected int getValueColour(MeasurementData record, int metricIndex)
	{
		MetricRanges.MetricLevel level = MetricRanges.MetricLevel.None;

		Metrics.MinorScalesType minorType = Metrics.getMinorScalesFromIndex(metricIndex);
		// Records shown by this fragment must be WeightMeasurementData, or the cast fails.
		WeightMeasurementData weightData = (WeightMeasurementData) record;
		switch (minorType)
		{
			case BMI:
			{
				float bmiValue = (float) RecordFormatters.getValueFromRecord(minorType, weightData);
				level = MetricRanges.getBMILevel(gender_m, age_m, bmiValue);
			}
			break;
			case BodyFat:
			{
				float bodyFat = (float) RecordFormatters.getValueFromRecord(minorType, weightData);
				level = MetricRanges.getBodyFatLevel(gender_m, age_m, bodyFat);
			}
			break;
			case BodyWater:
			{
				// The body water level depends on body fat as well, so both values are read.
				float bodyFat = (float) RecordFormatters.getValueFromRecord(Metrics.MinorScalesType.BodyFat, weightData);
				float bodyWater = (float) RecordFormatters.getValueFromRecord(minorType, weightData);
				level = MetricRanges.getBodyWaterLevel(gender_m, age_m, bodyFat, bodyWater);
			}
			break;
		}

		// Metrics other than these three keep level None and get the colour for that level.
		return Colours.getColourForLevel(level);
	}
}
