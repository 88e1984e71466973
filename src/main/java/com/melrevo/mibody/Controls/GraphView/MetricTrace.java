/*
 * Reads stored measurements of one major and minor metric type from the DataInterface singleton
 * and turns each into a graph point. recordToPoint does every conversion and is used by the range,
 * first, closest and neighbour queries; a measurement with no value for the type gives null and is
 * skipped. Points are placed by time, except for the heart type with minor -1, which plots
 * diastolic against systolic pressure. An optional listener chooses each point's colour.
 */
package com.melrevo.mibody.Controls.GraphView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;

import com.melrevo.mibody.DataStore.UserData.MeasurementData;
import com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.System.RecordFormatters;
import com.melrevo.mibody.System.ValueFormatters;
import com.melrevo.mibody.Utils.Range;

import java.util.Vector;

import org.joda.time.DateTime;

public class MetricTrace extends GraphTrace {
	
	// Constructor
	public MetricTrace(Metrics.MajorType majorType, int minorType) {
		_majorType = majorType;
		_minorType = minorType;
	}
	
	// Get major type
	public Metrics.MajorType getMajorType() {
		return _majorType;
	}
	
	// Get minor type
	public int getMinorType() {
		return _minorType;
	}
	
	// Trace overides
	@Override
	public GraphPoint getFistPoint() {
		MeasurementData firstMeasurement = DataInterface.getInstance().getFirstMeasurementOfType(_majorType, _minorType);
		return recordToPoint(firstMeasurement);
	}
	
	@Override
	public Vector<GraphPoint> getPointsBetween(Range<DateTime> range) {
		DataInterface dataInterface = DataInterface.getInstance();
		
		
		// Select measurements in range..
		MeasurementData[] measurements = dataInterface.getMeasurementsBetweenStartDateTime(range.getLower(), range.getUpper(), true, _majorType, _minorType);
		
		// A null result from the data layer is passed on as null; measurements that fail to
		// convert are left out of the list.
		if (measurements != null) {
			// Convert to points..
			Vector<GraphPoint> points = new Vector<GraphPoint>();
			for (MeasurementData measurement : measurements) {
				GraphPoint point = recordToPoint(measurement);
				if (point != null) {
					points.add(point);
				}
			}
			return points;
		}
		
		return null;
	}
	
	@Override
	public GraphPoint getPreviousPoint(GraphPoint gp) {
		// Steps back one measurement at a time until one converts to a point, and returns null if
		// the start of the data is reached first.
		GraphPoint gpn = null;
		MeasurementData measurement = (MeasurementData)gp.object;
		MeasurementData nextMeasurement = DataInterface.getInstance().getPreviousMeasurement(measurement, _majorType, _minorType);
		while (nextMeasurement != null && gpn == null) {
			gpn = recordToPoint(nextMeasurement); 
			if (gpn == null) {
				nextMeasurement = DataInterface.getInstance().getPreviousMeasurement(nextMeasurement, _majorType, _minorType);
			}
		}
		return gpn;
	}
	
	@Override
	public GraphPoint getNextPoint(GraphPoint gp) {
		// Same walk as getPreviousPoint but forwards, skipping measurements with no value for this
		// type.
		GraphPoint gpp = null;
		MeasurementData measurement = (MeasurementData)gp.object;
		MeasurementData prevMeasurement = DataInterface.getInstance().getNextMeasurement(measurement, _majorType, _minorType);
		while (prevMeasurement != null && gpp == null) {
			gpp = recordToPoint(prevMeasurement); 
			if (gpp == null) {
				prevMeasurement = DataInterface.getInstance().getNextMeasurement(prevMeasurement, _majorType, _minorType);
			}
		}
		return gpp;
	}
	
	@Override
	public GraphPoint getClosestPoint(DateTime timeStamp) {
		
		MeasurementData measurement = DataInterface.getInstance().getMeasurementClosestToTimestamp(timeStamp, _majorType, _minorType);

		if (measurement != null) {
			return recordToPoint(measurement);
		}

		return null;
	}
	
	@Override
	public String getTipString(Context context, PointF value) {
		// The blood-pressure tip formats y with the diastolic format and x with the systolic
		// format, then joins them with a slash.
		if (_majorType == Metrics.MajorType.Heart && _minorType == -1) {
			// Special case for BP
			String diastolicString = ValueFormatters.getStringForMetricValue(context, _majorType, Metrics.getMinorIndex(Metrics.MinorHeartType.PressureDiastolic), value.y, false);
			String SystolicString = ValueFormatters.getStringForMetricValue(context, _majorType, Metrics.getMinorIndex(Metrics.MinorHeartType.PressureSystolic), value.x, true);
			return diastolicString + "/" + SystolicString;
		}
		else {
			return ValueFormatters.getStringForMetricValue(context, _majorType, _minorType, value.y, true);
		}
	}
	
	@Override
	public String getYLabelAtValue(Context context, float value) {
		return ValueFormatters.getStringForMetricValue(context, _majorType, _minorType, value, false);
	}

	@Override
	public String getXLabelAtValue(Context context, float value) {
		// X labels use the same metric formatting as y labels.
		return getYLabelAtValue(context,value);
	}

	
	// Convert data
	public GraphPoint recordToPoint(MeasurementData measurement) {
		GraphPoint gp = null;
		
		// The heart major type with minor -1 combines two readings: a point is made only when both
		// systolic and diastolic are present, and x holds diastolic and y systolic rather than a
		// time.
		if (_majorType == Metrics.MajorType.Heart && _minorType == -1) {
			// Special case for systolic and diastolic....
			float sysValue = (float)RecordFormatters.getValueFromRecord(Metrics.MajorType.Heart, Metrics.getMinorIndex(Metrics.MinorHeartType.PressureSystolic), measurement);
			float diaValue = (float)RecordFormatters.getValueFromRecord(Metrics.MajorType.Heart, Metrics.getMinorIndex(Metrics.MinorHeartType.PressureDiastolic), measurement);
			if (sysValue != -1 && diaValue != -1) {	
			gp = new GraphPoint(new PointF(diaValue, sysValue), 0, measurement, 0, 0);
			}
		}
		else {
			
			float value = (float)RecordFormatters.getValueFromRecord(_majorType, _minorType, measurement);
			// A value of -1 from the record formatter marks a missing value, so no point is
			// created.
			if (value != -1) {			
				PointF pt = new PointF(GraphLayer.timeToXPos(measurement.MeasurementDateTime), value);
				float auxVal = 0;
				// Body water points carry the body fat value in auxValue.
				if (_majorType == Metrics.MajorType.Scales && _minorType == Metrics.getMinorIndex(Metrics.MinorScalesType.BodyWater)) {
					// Unpack fat
					auxVal = (float)RecordFormatters.getValueFromRecord(_majorType, Metrics.getMinorIndex(Metrics.MinorScalesType.BodyFat), measurement);
				}
				gp = new GraphPoint(pt, auxVal, measurement, Color.BLACK, 0);
			}
		}
		// The colour given at construction is replaced here: the listener's colour when a listener
		// is set, white otherwise.
		if (gp != null) {
			// Add a color
			if (_listener != null) {
				gp.colour = _listener.getTracePointColour(this, gp, measurement);
			}
			else {
				// Plain strokeColor
				gp.colour = Color.WHITE;
			}
		}
		return gp;
	}
		
		
	// Listener support
	
	public interface TraceListener {
		public int getTracePointColour(MetricTrace trace, GraphPoint point, MeasurementData data);
	}
	
	public void setTraceListener(TraceListener listener) {
		_listener = listener;
	}
	
	// Members
	private final Metrics.MajorType _majorType; 
	private final int _minorType;
	
	// Listener
	private TraceListener _listener;
}
