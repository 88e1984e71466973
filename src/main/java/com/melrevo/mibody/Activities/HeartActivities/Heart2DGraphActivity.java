/*
 * Plots blood pressure readings as a scatter of systolic against diastolic values and, below the
 * graph, shows the mean of the latest readings, coloured by systolic level, next to a six-entry
 * level legend. onLayout builds the status columns, then calls setupViewForMetric, which
 * configures the single trace and fills those columns; the status section is built and filled only
 * when a status container exists. Span buttons set _minSpanDate, which the trace listener reads
 * whenever points are coloured, so readings older than the chosen span are faded. The graph
 * title-bar button switches to HeartGraphActivity.
 */
package com.melrevo.mibody.Activities.HeartActivities;

import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.melrevo.mibody.Activities.BaseActivity;
import com.melrevo.mibody.Activities.GraphBaseActivity;
import com.melrevo.mibody.AppSettings.AppSettings;
import com.melrevo.mibody.Controls.DotMarkerView.DotMarker;
import com.melrevo.mibody.Controls.GraphView.GraphLayer;
import com.melrevo.mibody.Controls.GraphView.GraphPoint;
import com.melrevo.mibody.Controls.GraphView.MetricTrace;
import com.melrevo.mibody.Controls.IconView.IconView;
import com.melrevo.mibody.Controls.TitleBar.TitleBarButton;
import com.melrevo.mibody.DataStore.UserData.BloodPressureData;
import com.melrevo.mibody.DataStore.UserData.MeasurementData;
import com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.MetricRanges;
import com.melrevo.mibody.System.MetricRanges.MetricLevel;
import com.melrevo.mibody.System.MetricTypeFormatters;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.System.Metrics.MinorHeartGroupType;
import com.melrevo.mibody.System.Metrics.MinorHeartType;
import com.melrevo.mibody.System.RecordFormatters;
import com.melrevo.mibody.System.ValueFormatters;
import com.melrevo.mibody.Utils.DateTimeUtils;
import com.melrevo.mibody.Utils.Range;

import org.joda.time.DateTime;

public class Heart2DGraphActivity extends GraphBaseActivity 
{
	private TextView _averageLabel;
	private IconView _averageIcon;
	private LinearLayout _legendColumnContainer1;
	private LinearLayout _legendColumnContainer2;
	/**
	 * Readings strictly after this instant are drawn solid and can be hit; it starts in the
	 * distant past so every reading is active until a span is chosen.
	 */
	private DateTime _minSpanDate = DateTimeUtils.getDistancePast();
	
	public Heart2DGraphActivity()
	{
		super(Metrics.MajorType.HeartGroup);
		setShowSpanButtons(true);
	}
	
	@Override
	protected void onLayout(ViewGroup contentRoot) 
	{
		super.onLayout(contentRoot);
		titleBarShowButton(BaseActivity.TitleBarButtonType.Graph);
		titleBarShowTitle(MetricTypeFormatters.getNameStringForMetric(this, Metrics.MinorHeartGroupType.Pressure, true), false );
		
		LinearLayout parent= getStatusContainer();
		// With no status container, the average and legend fields stay null, and
		// setupViewForMetric skips the block that uses them.
		if (parent != null)
		{
			LinearLayout bpContainer = new LinearLayout(this);
			bpContainer.setOrientation(LinearLayout.VERTICAL);
			// Zero width with weight 1 on each of the three children splits the status row into
			// equal columns.
			LayoutParams lp = new LayoutParams(0,  LayoutParams.MATCH_PARENT);
			lp.weight = 1.0f;
			parent.addView( bpContainer, lp );
			_averageLabel = createIconLabelInParent( bpContainer );
			_averageLabel.setText( getString(R.string.average_of_last_3_readings) );
			_averageIcon = createIconInParent( bpContainer );
			_averageIcon.setBottomText("SYS/DIA");
			
			_legendColumnContainer1 = new LinearLayout(this);
			_legendColumnContainer1.setOrientation(LinearLayout.VERTICAL);
			lp = new LayoutParams(0,  LayoutParams.MATCH_PARENT);
			lp.weight = 1.0f;
			parent.addView( _legendColumnContainer1, lp );
			
			_legendColumnContainer2 = new LinearLayout(this);
			_legendColumnContainer2.setOrientation(LinearLayout.VERTICAL);
			lp = new LayoutParams(0,  LayoutParams.MATCH_PARENT);
			lp.weight = 1.0f;
			parent.addView( _legendColumnContainer2, lp );
		}

		// Setup the view for the current Metric.
		setupViewForMetric(AppSettings.getInstance().getHeartGroupMetric());
	}

	@Override
	protected void onTitleBarButtonPressed(TitleBarButtonType buttonType, TitleBarButton button) 
	{
		super.onTitleBarButtonPressed(buttonType, button);
		// Only the Graph button is handled here; every button first goes to the base class.
		if(buttonType == TitleBarButtonType.Graph ) 
		{
			transitionToActivity(HeartGraphActivity.class);
		}
	}
	
	/**
	 * spanButtonClicked - handle a span button being clicked
	 * @param pressedSpanButton - the button that was clicked
	 * @param spanButtons - all span buttons (includes pressedSpanButton)
	 * @param spanSeconds - number of seconds the pressedSpanButton represents
	 */
	@Override
	protected void spanButtonClicked(View pressedSpanButton, View[] spanButtons, int spanSeconds)
	{
		// Buttons act as a toggle group: pressing the selected one clears it and restores the
		// all-time view, while pressing another selects it and deselects the rest.
		for (View b : spanButtons)
		{
			if (b == pressedSpanButton)
			{
				// Reads the state before the toggle below, so a selected button here means it is
				// being turned off.
				if (pressedSpanButton.isSelected())
				{
					_minSpanDate = DateTimeUtils.getDistancePast();
				}
				else
				{
					// The span is measured back from the newest heart reading, not from now: a
					// 604800-second span with the last reading at noon keeps readings after noon
					// seven days earlier.
					MeasurementData lastRec = DataInterface.getInstance().getLastMeasurementOfType( Metrics.MajorType.Heart, -1 );
					// With no readings the cutoff is left unchanged, though the button still
					// becomes selected.
					if ( lastRec != null )
					{
						_minSpanDate = lastRec.MeasurementDateTime.plusSeconds( -spanSeconds );
					}
				}
				pressedSpanButton.setSelected(!pressedSpanButton.isSelected() );
			}
			else
			{
				b.setSelected(false);
			}

		}
		// Redrawing re-runs the trace listener, so points are recoloured against the new cutoff.
		getGraph().invalidate();
	}
	
	private void setupViewForMetric(MinorHeartGroupType metric)
	{	
		GraphLayer gl = getGraph().getGraphLayer();
		// Points are placed by value rather than time, with diastolic on x and systolic on y, as
		// the axis labels set below show.
		gl.setTimePlot(false);
		
		int systIndex = Metrics.getMinorIndex(Metrics.MinorHeartType.PressureSystolic);
		int diastIndex = Metrics.getMinorIndex(Metrics.MinorHeartType.PressureDiastolic);

		gl.setGridColour( Colours.graphLightGridLine );

		// Systolic against diastolic trace data
		MetricTrace bpTrace = new MetricTrace(Metrics.MajorType.Heart,-1);

		Range<Double> systPray = RecordFormatters.getValueRangeForMetric(Metrics.MajorType.Heart, systIndex);
		Range<Double> diastPray = RecordFormatters.getValueRangeForMetric(Metrics.MajorType.Heart, diastIndex);
		
		// Both axes share one range covering both metrics: if systolic allowed 60–200 and
		// diastolic 40–130, the range would be 40–200.
		float min = (float)Math.min(systPray.getLower(), diastPray.getLower());
		float max = (float)Math.max(systPray.getUpper(), diastPray.getUpper());

		bpTrace.setXScaleVisible(true);
		bpTrace.setYScaleVisible(true);
		
		// The same pitch on both axes keeps tick marks matched over the shared range.
		float traceDotMarkerPitch = getAxisPitchForTrace(bpTrace, max - min);
		bpTrace.setYLegendPitch(traceDotMarkerPitch);
		bpTrace.setXLegendPitch(traceDotMarkerPitch);
		
		bpTrace.setTraceListener(new MetricTrace.TraceListener() {
			@Override
			public int getTracePointColour(MetricTrace trace, GraphPoint point, MeasurementData data) {
				// isAfter is strict, so a reading exactly at the cutoff is faded.
				if (data.MeasurementDateTime.isAfter( _minSpanDate ) ) { 
					point.hitTarget = true;
					return Color.BLACK;
				} else {
					point.hitTarget = false;
					// Alpha 10 out of 255 leaves out-of-span points barely visible, and they
					// cannot be hit.
					return Color.argb(10,  0, 0, 0);
				}
			}
		});
		
		// Clearing first stops repeated setup from stacking duplicate traces.
		gl.removeAllTraces();
		gl.addTrace(bpTrace);		
		gl.setXAxisLabel( MetricTypeFormatters.getNameStringForMetric( getApplicationContext(), MinorHeartType.PressureDiastolic, true) );
		gl.setYAxisLabel( MetricTypeFormatters.getNameStringForMetric( getApplicationContext(), MinorHeartType.PressureSystolic, true) );
		
		setTraceYScale(bpTrace, min, max, 2.0f, true);
		
		gl.setDataViewLimits( new RectF( 0, 0, 30, 30) );
		gl.invalidate();
		
		if (getStatusContainer() != null)
		{
			// Both averages are 0 when there are no readings of that type.
			float avgSys = (float)getAverage( MinorHeartType.PressureSystolic );
			float avgDia = (float)getAverage( MinorHeartType.PressureDiastolic );
			
			String sys = ValueFormatters.getStringForMetricValue( this, MinorHeartType.PressureSystolic, avgSys, false);
			String dia = ValueFormatters.getStringForMetricValue( this, MinorHeartType.PressureDiastolic, avgDia, false );
			
			_averageIcon.setTopText( sys + "/" + dia );
			// The colour comes from the systolic level alone; the diastolic average does not
			// affect it.
			MetricRanges.MetricLevel level = MetricRanges.getBloodPressureSystolicLevel( avgSys );
			int valueColour = Colours.getColourForLevel(level);
			_averageIcon.setTopColour( valueColour );
			_averageIcon.setBottomColour( valueColour );

			// Each column is cleared before filling, so a second setup does not duplicate entries.
			_legendColumnContainer1.removeAllViews();
			addLegend( MetricRanges.MetricLevel.Optimal, _legendColumnContainer1 );
			addLegend( MetricRanges.MetricLevel.HighNormal, _legendColumnContainer1 );
			addLegend( MetricRanges.MetricLevel.Moderate, _legendColumnContainer1 );
			
			_legendColumnContainer2.removeAllViews();
			addLegend( MetricRanges.MetricLevel.Normal, _legendColumnContainer2 );
			addLegend( MetricRanges.MetricLevel.Mild, _legendColumnContainer2 );
			addLegend( MetricRanges.MetricLevel.Severe, _legendColumnContainer2 );
		}
		
		setSpanButtonColours( Colours.miBodyDarkGrey, Color.WHITE );

	}
	
	/**
	 * Each entry gets weight 1 along the column height, so the three entries share it evenly;
	 * MetricLevel.None yields an empty View that holds a slot without a marker.
	 */
	private void addLegend( MetricLevel level, LinearLayout container )
	{
		View v;
		if (level != MetricLevel.None)
		{
			DotMarker l = new DotMarker(this);
			l.setLabel( MetricRanges.getMetricLevelString(this, level) );
			l.setCentreColour( Colours.getColourForLevel(level) );
			v = l;
		} else {
			v = new View( this );
		}
		LayoutParams lp = new LayoutParams( LayoutParams.MATCH_PARENT, 0 );
		lp.weight = 1.0f;
		container.addView(v, lp);
	}
	
	/**
	 * Averages the newest record of this type with up to two earlier ones, walking back through
	 * getPreviousMeasurement: readings 120, 130 and 110 give 360 / 3 = 120. The results are cast
	 * to BloodPressureData.
	 */
	private double getAverage( MinorHeartType type )
	{
		double avg = 0.0;
		// Set value to latest
		int typeIndex = Metrics.getMinorIndex(type);
		BloodPressureData rec = (BloodPressureData) DataInterface.getInstance().getLastMeasurementOfType(Metrics.MajorType.Heart, typeIndex );
		if (rec != null)
		{
			avg = RecordFormatters.getValueFromRecord(type, rec);
		
			// Add on previous
			BloodPressureData prev = (BloodPressureData) DataInterface.getInstance().getPreviousMeasurement( rec, Metrics.MajorType.Heart, typeIndex );
			// Counts how many records have been summed so far.
			double dVals = 1;
			if (prev != null)
			{
				avg += RecordFormatters.getValueFromRecord(type, prev);
				dVals++;
				
				prev = (BloodPressureData) DataInterface.getInstance().getPreviousMeasurement( prev, Metrics.MajorType.Heart, typeIndex );
				if (prev != null)
				{
					avg += RecordFormatters.getValueFromRecord(type, prev);
					dVals++;
				}
				// Division happens only when a second record exists; with a single record the sum
				// already equals that value.
				avg = avg / dVals;
			}
		}
		return avg;
	}
}
