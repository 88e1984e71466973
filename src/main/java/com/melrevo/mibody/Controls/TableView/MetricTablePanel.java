/*
 * Shows the records of one major type that fall on a single calendar day as a rounded box titled
 * with the date, holding one MetricTableFragment per record, newest first. setRootRecord walks the
 * data store forward and backward from a given record to collect the day, and it notes whether
 * either walk reached the end of the data. Height, drawing and hit testing all walk the fragments
 * in the same order with the same padding. relayoutPanel pushes size changes up to the table view.
 */
package com.melrevo.mibody.Controls.TableView;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melrevo.mibody.Controls.RoundedBoxView.RoundedBoxView;
import com.melrevo.mibody.DataStore.UserData.MeasurementData;
import com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface;
import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.Gender;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.System.UIScale;

import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MetricTablePanel extends RoundedBoxView
{
	private final MetricTableView tableView_m;
	/**
	 * Ordered with the latest record first and the earliest last; getLatestRecord and
	 * getEarliestRecord rely on this order.
	 */
	private final LinkedList<MetricTableFragment> fragments_m = new LinkedList<>();
	private final TextPaint textPaint_m;
	private final Paint commentPaint_m;
	private final Metrics.MajorType majorType_m;
	private final Gender gender_m;
	private final int age_m;
	/**
	 * Set when setRootRecord found no later or no earlier record, telling the table view there is
	 * nothing further in that direction.
	 */
	private boolean topEndPanel_m;
	private boolean bottomEndPanel_m;

	private static final float fragmentGroupPadding_sc = 0.5f;

	public MetricTablePanel(Context context, MetricTableView tableView, TextPaint textPaint, Paint commentPaint, Metrics.MajorType majorType, Gender gender, int age)
	{
		super(context);
		tableView_m = tableView;
		textPaint_m = textPaint;
		commentPaint_m = commentPaint;
		majorType_m = majorType;
		gender_m = gender;
		age_m = age;
		setBoxColour(Colours.getMetricColour(majorType, true));
		// Animates child view changes such as the comment editor being added or removed.
		setLayoutTransition(new LayoutTransition());
	}

	public void setRootRecord(MeasurementData record)
	{
		DateTime date = record.MeasurementDateTime;
		int year = date.getYear();
		int month = date.getMonthOfYear();
		int day = date.getDayOfMonth();
		// Day bounds run from 00:00 to the last millisecond of the day of the given record.
		DateTime dayStart = new DateTime(year, month, day, 0, 0);
		DateTime dayEnd = new DateTime(year, month, day, 23, 59, 59, 999);
		DateTimeFormatter formatter = DateTimeFormat.shortDate();
		setTitleText(formatter.print(date));

		// Resets state so a recycled panel can be reused for another day.
		fragments_m.clear();
		topEndPanel_m = false;
		bottomEndPanel_m = false;

		DataInterface data = DataInterface.getInstance();
		MeasurementData ptr = record;

		// Walks later records starting with the given one, adding each to the front so the newest
		// ends up first. It stops at the first record past dayEnd, or at the end of the data,
		// which marks this panel as the top end.
		while (true)
		{
			fragments_m.addFirst(getFragmentFromRecord(ptr));
			ptr = data.getNextMeasurement(ptr, majorType_m, -1);
			if (ptr == null || ptr.MeasurementDateTime.isAfter(dayEnd))
			{
				if (ptr == null)
				{
					topEndPanel_m = true;
				}
				break;
			}
		}

		// Then walks earlier records, appending each one, until a record is not after dayStart or
		// the data runs out, which marks the bottom end.
		ptr = data.getPreviousMeasurement(record, majorType_m, -1);
		while (true)
		{
			if (ptr == null)
			{
				bottomEndPanel_m = true;
				break;
			}
			if (!ptr.MeasurementDateTime.isAfter(dayStart))
			{
				break;
			}
			fragments_m.add(getFragmentFromRecord(ptr));
			ptr = data.getPreviousMeasurement(ptr, majorType_m, -1);
		}

		setMinimumHeight(getPanelHeight());
	}

	public boolean isTopEndPanel()
	{
		return topEndPanel_m;
	}

	public boolean isBottomEndPanel()
	{
		return bottomEndPanel_m;
	}

	public int getPanelHeight()
	{
		int totalHeight = 0;

		for (MetricTableFragment fragment : fragments_m)
		{
			totalHeight += fragment.getHeight();
		}

		// Four padding units are added to the title and fragment heights, while drawing places the
		// first fragment one padding unit below the clip top.
		return totalHeight + getTitleHeight() + (int)(UIScale.getScale() * fragmentGroupPadding_sc * 4.0f);
	}

	public MeasurementData getEarliestRecord()
	{
		if (fragments_m.size() != 0)
		{
			return fragments_m.getLast().getRecord();
		}
		return null;
	}

	public MeasurementData getLatestRecord()
	{
		if (fragments_m.size() != 0)
		{
			return fragments_m.getFirst().getRecord();
		}
		return null;
	}

	public void onTap(float xPos, float yPos)
	{
		MetricTableFragment fragment = getFragmentAtPos((int)yPos);
		if (fragment != null)
		{
			fragment.onTap(xPos, yPos, getWidth());
		}
	}

	public void onLongPress(float xPos, float yPos)
	{
		MetricTableFragment fragment = getFragmentAtPos((int)yPos);
		if (fragment != null)
		{
			fragment.onLongPress();
		}
	}

	public List<MetricTableFragment> getFragments()
	{
		return fragments_m;
	}

	public void deleteFragment(final MetricTableFragment fragment)
	{
		// The stored record is deleted first. If it belonged to the panel's only fragment, the
		// whole panel is removed from the table instead of being left empty.
		DataInterface.getInstance().deleteData(majorType_m, fragment.getRecord());
		if (fragments_m.size() > 1)
		{
			fragments_m.remove(fragment);
			relayoutPanel();
		}
		else
		{
			tableView_m.deletePanel(this);
		}
	}

	/**
	 * Called on every comment animation step and after deletions; the cast of the layout params
	 * requires the panel to sit in a RelativeLayout parent.
	 */
	public void relayoutPanel()
	{
		int newHeight = getPanelHeight();
		ViewGroup.LayoutParams panelParams = getLayoutParams();
		((RelativeLayout.LayoutParams)panelParams).height = newHeight;
		requestLayout();
		setMinimumHeight(newHeight);
		tableView_m.relayoutTable();
	}

	public MetricTableView getTableView()
	{
		return tableView_m;
	}

	@Override
	protected void onClientDraw(Canvas target, RectF clipRect)
	{
		int width = (int)clipRect.width();
		float yPos = clipRect.top;
		yPos += UIScale.getScale() * fragmentGroupPadding_sc;
		for (MetricTableFragment fragment : fragments_m)
		{
			int fragmentHeight = fragment.getHeight();
			fragment.draw(target, (int)yPos, width, fragmentHeight);
			yPos += fragmentHeight;
		}
	}

	/**
	 * Picks the fragment subclass for the panel's major type; any other type gets null.
	 */
	private MetricTableFragment getFragmentFromRecord(MeasurementData record)
	{
		switch (majorType_m)
		{
			case Scales:
				return new ScalesTableFragment(this, record, textPaint_m, commentPaint_m, gender_m, age_m);
			case Heart:
				return new HeartTableFragment(this, record, textPaint_m, commentPaint_m);
			case Body:
				return new BodyTableFragment(this, record, textPaint_m, commentPaint_m);
			default:
				return null;
		}
	}

	/**
	 * Maps a y position in panel coordinates to the fragment under it by adding up heights from
	 * just below the title and first padding, matching onClientDraw when the client area starts
	 * right below the title. Positions on the title or past the last fragment return null.
	 */
	private MetricTableFragment getFragmentAtPos(int yPos)
	{
		int titleHeight = getTitleHeight();
		int nextPos = titleHeight + (int)(UIScale.getScale() * fragmentGroupPadding_sc);
		if (yPos > titleHeight)
		{
			for (MetricTableFragment fragment : fragments_m)
			{
				nextPos += fragment.getHeight();
				if (yPos < nextPos)
				{
					return fragment;
				}
			}
		}
		return null;
	}
}
