/*
 * Base trace for the graph: it holds the paints, y range, legend pitches, goal level and display
 * flags that describe how one data series is drawn. It also declares hooks that subclasses
 * override to supply points and labels; the defaults return no points, null neighbours and plain
 * float labels. getPointsForInterval combines these hooks to fetch the points in a time range plus
 * one neighbour on each side. getYTransform turns the y range into a screen mapping.
 */
package com.melrevo.mibody.Controls.GraphView;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;

import com.melrevo.mibody.System.UIScale;
import com.melrevo.mibody.Utils.LinearTransform;
import com.melrevo.mibody.Utils.Range;

import java.util.Vector;

import org.joda.time.DateTime;

public class GraphTrace {
	/**
	 * Point markers and hit testing start enabled; fill, both scales and the pitches start off or
	 * at zero, and the line and circle strokes share the same scaled width.
	 */
	public GraphTrace() {
		float scale = UIScale.getScale();
		_linePaint = new Paint();
		_linePaint.setAntiAlias(true);
		_linePaint.setStrokeWidth(scale * 0.6f);
		_linePaint.setStyle(Paint.Style.STROKE);
		_circlePointPaint = new Paint();
		_circlePointPaint.setAntiAlias(true); 
		_circlePointPaint.setStrokeWidth(scale * 0.6f);
		_circlePointPaint.setStyle(Paint.Style.STROKE);
		_fillPaint = new Paint();
		_showPointMarkers = true;
		_hitTestEnabled = true;
	}
	
	public Vector<GraphPoint> getPointsBetween(Range<DateTime> range) {
		// To be overidden
		return new Vector<GraphPoint>();
	}
	
	public GraphPoint getFistPoint() {
		// To be overidden
		return null;
	}
		
	public String getYLabelAtValue(Context context, float value) {
		// To be overidden
		return Float.toString(value);
	}

	public String getXLabelAtValue(Context context, float value) {
		// To be overidden
		return Float.toString(value);
	}
	
	/**
	 * Widens the points in a time range with neighbours outside it, so the result can reach past
	 * both edges of the range.
	 */
	public Vector<GraphPoint> getPointsForInterval(Range<DateTime> range) {
		Vector<GraphPoint> points = getPointsBetween(range);
		float startXPos = GraphLayer.timeToXPos(range.getLower());
		// Do we have any..
		if (points.size() == 0) {
			// Get the closest..
			GraphPoint closest = getClosestPoint(range.getLower());
			if (closest != null) {
				if (closest.pos.x < startXPos) {
					// It's to the left.. add it and the next one
					GraphPoint next = getNextPoint(closest);
					points.add(closest);
					if (next != null) points.add(next);
				}
				else {
					// To the right.. add the one before and it
					GraphPoint previous = getPreviousPoint(closest);
					if (previous != null) points.add(previous);
					points.add(closest);
				}
			}
		}
		else {
			// Add the neighbouring points before and after the range

			GraphPoint fp = getPreviousPoint(points.get(0));
			if (fp != null) 
				points.add(0, fp);

			GraphPoint ep = getNextPoint(points.get(points.size() - 1));
			if (ep != null) 
				points.add(ep);

		}
		return points;
	}
	
	public GraphPoint getClosestPoint(DateTime time) {
		// To be overidden
		return null;
	}
	
	public GraphPoint getNextPoint(GraphPoint point) {
		// To be overidden
		return null;
	}

	public GraphPoint getPreviousPoint(GraphPoint point) {
		// To be overidden
		return null;
	}

	public String getTipString(Context context, PointF point) {
		// To be overidden
		return null;
	}
	/**
	 * The line and the point-marker circles share colour and width, so both setters update the two
	 * paints together.
	 */
	public void setLineColour(int col) {
		_linePaint.setColor(col);
		_circlePointPaint.setColor(col);
	}
	
	public void setLineWidth(float width) {
		_linePaint.setStrokeWidth(width);
		_circlePointPaint.setStrokeWidth(width);
	}
	
	public boolean getShowPointMakers() { 
		return _showPointMarkers; 
	}
	
	public void setShowPointMarkers(boolean val) {
		_showPointMarkers = val;
	}
	
	
	public Paint getLinePaint() { 
		return _linePaint; 
	}
	
	public Paint getCirclePointPaint() {
		return _circlePointPaint;
	}
	
	public boolean getFillEnabled() { return _fillEnabled; }
	public void setFillEnabled(boolean val) {
		_fillEnabled = val;
	}

	public void setFillColour(int colour) {
		_fillPaint.setColor(colour);
	}
	
	public Paint getFillPaint() { 
		return _fillPaint; 
	}
	
	public float getYMin() { 
		return _yMin; 
	}
	
	public void setYMin(float yMin) { 
		_yMin = yMin; 
	}
	
	public boolean getHitTestEnabled() { 
		return _hitTestEnabled; 
	}
	
	public void setHitTestEnabled(boolean val) { 
		_hitTestEnabled = val; 
		}
	
	/**
	 * Picks a slope and offset so that sc * v + offset equals screenHeight at _yMin and 0 at
	 * _yMax, which puts larger values higher; for height 100, min 0 and max 50, sc is -2, the
	 * offset is 100, and 25 maps to 50. Equal min and max make the slope infinite.
	 */
	public LinearTransform getYTransform(float screenHeight) {
		float sc = screenHeight / (_yMin - _yMax);
		float yOffset = screenHeight - sc * _yMin;
		return new LinearTransform(sc, yOffset);
	}
	
	public float getYMax() {
		return _yMax;
	}
	
	public void setYMax(float max) {
		_yMax = max;
	}


	public boolean getXScaleVisible() {
		return _xScaleVisible;
	}
	
	public void setXScaleVisible(boolean val) {
		_xScaleVisible = val;
	}

	public boolean getYScaleVisible() {
		return _yScaleVisible;
	}
	
	public void setYScaleVisible(boolean val) {
		_yScaleVisible = val;
	}
	
	// Y scale pitch
	public float getYLegendPitch() { 
		return _yLegendPitch; 
	}
	
	public void setYLegendPitch(float pitch) { 
		_yLegendPitch = pitch; 
	}
	
	// State
	private Paint _linePaint;
	private Paint _circlePointPaint;
	private Paint _fillPaint;
	private float _yMax;
	private float _yMin;
	private float _yLegendPitch;

	private boolean _fillEnabled;
	private boolean _hitTestEnabled;
	private boolean _showPointMarkers;
	
	private boolean _yScaleVisible;
	private boolean _xScaleVisible;
	private float _xLegendPitch;
	
	// Goal
	private float _goalLevel = -1;
	
	// Get and set goal level..
	public float getGoalLevel() { return _goalLevel; }
	public void setGoalLevel(float val) { _goalLevel = val; }
	
	public void setXLegendPitch(float pitch) { 
		_xLegendPitch = pitch; 
	}
	
	// X scale pitch
	public float getXLegendPitch() { 
		return _xLegendPitch; 
	}
}
