/*
 * Supplies the panels of a scrolling table, one MetricTablePanel per day of records of a single
 * major type. The base TableView asks getPanel for the panel next to an existing one, and taps and
 * long presses on a panel are passed down to that panel. One TextPaint and one Paint are built
 * here and shared by every panel and fragment.
 */
package com.melrevo.mibody.Controls.TableView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.View;

import com.melrevo.mibody.DataStore.UserData.MeasurementData;
import com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface;
import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.Gender;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.System.SystemFont;
import com.melrevo.mibody.System.UIScale;

public class MetricTableView extends TableView
{
	private final TextPaint textPaint_m;
	private final Paint commentPaint_m;
	private final Metrics.MajorType majorType_m;
	private final Gender gender_m;
	private final int age_m;

	private static final float textHeight_sc = 3.5f;
	private static final float commentLineWidth_sc = 0.4f;

	public MetricTableView(Context context, Metrics.MajorType majorType, Gender gender, int age)
	{
		super(context);

		textPaint_m = new TextPaint();
		commentPaint_m = new Paint();
		majorType_m = majorType;
		gender_m = gender;
		age_m = age;

		float scale = UIScale.getScale();

		textPaint_m.setAntiAlias(true);
		textPaint_m.setColor(Color.BLACK);
		textPaint_m.setTypeface(SystemFont.getFont(true));
		// The text size is the scaled text height; fragments change this paint's colour each time
		// they draw.
		textPaint_m.setTextSize(UIScale.getScale() * textHeight_sc);

		commentPaint_m.setAntiAlias(true);
		commentPaint_m.setColor(Colours.miBodyLightGrey);
		commentPaint_m.setStrokeWidth(commentLineWidth_sc * scale);
		// Comment boxes are drawn as outlines only.
		commentPaint_m.setStyle(Paint.Style.STROKE);
	}

	/**
	 * With no panel the table starts at the latest record. Moving up asks for the record just
	 * before the panel's earliest one, and moving down asks for the one just after its latest,
	 * unless the panel already reaches that end of the data. A null return means there is nothing
	 * more in that direction.
	 */
	@Override
	protected View getPanel(View panel, boolean moveUp, View recycled)
	{
		DataInterface data = DataInterface.getInstance();
		MeasurementData record = null;

		if (panel == null)
		{
			record = data.getLastMeasurementOfType(majorType_m, -1);
		}
		else
		{
			MetricTablePanel tablePanel = (MetricTablePanel) panel;
			if (moveUp)
			{
				if (!tablePanel.isBottomEndPanel())
				{
					record = data.getPreviousMeasurement(tablePanel.getEarliestRecord(), majorType_m, -1);
				}
			}
			else
			{
				if (!tablePanel.isTopEndPanel())
				{
					record = data.getNextMeasurement(tablePanel.getLatestRecord(), majorType_m, -1);
				}
			}
		}

		if (record != null)
		{
			MetricTablePanel tablePanel;

			// A recycled panel is reused as it is, since setRootRecord clears its previous
			// fragments and end flags.
			if (recycled == null)
			{
				Context context = getContext();
				tablePanel = new MetricTablePanel(context, this, textPaint_m, commentPaint_m, majorType_m, gender_m, age_m);
			}
			else
			{
				tablePanel = (MetricTablePanel) recycled;
			}

			tablePanel.setRootRecord(record);
			return tablePanel;
		}

		return null;
	}

	@Override
	protected void panelTapped(View panel, float xPos, float yPos)
	{
		MetricTablePanel tablePanel = (MetricTablePanel) panel;
		tablePanel.onTap(xPos, yPos);
	}

	@Override
	protected void panelLongPress(View panel, float xPos, float yPos)
	{
		MetricTablePanel tablePanel = (MetricTablePanel) panel;
		tablePanel.onLongPress(xPos, yPos);
	}
}
