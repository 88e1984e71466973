package com.melrevo.mibody.Controls.GraphView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextPaint;

import com.melrevo.mibody.Controls.PanView.PanLayer;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.SystemFont;
import com.melrevo.mibody.System.UIScale;
import com.melrevo.mibody.Utils.DateTimeUtils;
import com.melrevo.mibody.Utils.GraphicsUtils;
import com.melrevo.mibody.Utils.LinearTransform;
import com.melrevo.mibody.Utils.Range;
import com.melrevo.mibody.Utils.TextUtils;

import java.util.ArrayList;
import java.util.Vector;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Months;
import org.joda.time.ReadableInstant;
import org.joda.time.Seconds;
import org.joda.time.Years;

/**
 * Pan layer that draws either a time plot (x is seconds from _refDate) or a 2D scatter plot, plus
 * value bands, a draggable goal line and a marker for the last tapped point.
 */
public class GraphLayer extends PanLayer {

    /** Layout params */
    private static final float _goalLineWidth_sc = 0.8f;
    private static final float _pointSize_sc = 0.9f;
    private static final float _pointMarkerLineWidth_sc = 0.4f;
    private final static float _axisFontSize_sc = 4.5f;
    private final static float _axisFontSmallSize_sc = 3.0f;
    private final static float _annotationTextSize_sc = 4.0f;
    private final static float _horizontalBandFontSize_sc = 3.5f;

    /** Paints used for drawing the graph */
    private final Paint         _pointFillPaint = new Paint();
    private final TextPaint     _legendPaint = new TextPaint();
    private final TextPaint     _traceLabelPaint = new TextPaint();
    private final Paint         _bandPaint = new Paint();
    private final TextPaint     _bandsTextPaint = new TextPaint();
    private final Paint         _gridPaint = new Paint();
    private final Paint         _legendVerticalXReferencePaint = new Paint();
    private final Paint         _goalLinePaint = new Paint();
    private final TextPaint     _goalTextPaint = new TextPaint();
    private final Paint         _pointMarkerBalloonPaint = new Paint();
    private final TextPaint     _pointMarkerBalloonTextPaint = new TextPaint();
    private final Paint         _pointMarkerLinePaint = new Paint();
    private final TextPaint     _pointMarkerDetailsTextPaint = new TextPaint();

    /** Vector of traces */
    private Vector<GraphTrace> _traces = new Vector<GraphTrace>();
    /**
     * On time plots there is one entry per trace, in _traces order, including empty ones, so
     * pointTapped can index it by trace. Replaced as a whole at the end of each render.
     */
    private Vector<Vector<GraphPoint>> _renderedPoints = new Vector<Vector<GraphPoint>>();      // the points actually rendered to screen at last update
    /**
     * Bands must be in ascending level order. Each band fills from the previous band's level, or
     * from zero for the first, up to its own level. Null is allowed and draws no bands.
     */
    private ArrayList<GraphBand> _bands = new ArrayList<GraphBand>();

    /** Point marker */
    private GraphPoint _hitPoint;
    /**
     * Always set together with _hitPoint, so it is non-null whenever _hitPoint is.
     */
    private GraphTrace _hitPointTrace;


    /** Goal line */
    private boolean _showGoalTip = false;
    private GraphTrace _goalLineTrace = null;
    /**
     * Rewritten on every goal line draw. It only holds valid bounds after the first render with a
     * goal trace.
     */
    private RectF _goalBounds = new RectF();

    /** Other elements */
    private String _xAxisLabel;
    private String _yAxisLabel;

    /** Handlers */
    private GoalChangeHandler _goalChangeHandler = null;
    private InfoStringHandler _infoStringHandler = null;

    /** Plot type control */
    private boolean _timePlot = true;

    /** Reference time for x positions on time plots */
    private static final DateTime _refDate = new DateTime(1970, 1, 1, 12, 0, 0);

    /** Layout values - made proportional to the scale passed in */
    private final float _topMargin;
    /**
     * The x axis strip and the point info strip sit below the plot. getPlotBounds removes both
     * from the view port.
     */
    private final float _xAxisHeight;
    private final float _xAxisPointInfoHeight;


    /** Conversion between x positions and times */
    public static DateTime xPosToTime(float xPos) {
        // The cast truncates fractional seconds, so 86400.7 maps to 86400, one day after _refDate.
        // _refDate is noon on 1 Jan 1970 in the default time zone.
        Seconds secs = Seconds.seconds((int) xPos);

        return _refDate.plus(secs);
    }

    public static float timeToXPos(DateTime time) {
        // This counts whole seconds as an int, so it only covers about 68 years either side of
        // _refDate.
        Seconds secs = Seconds.secondsBetween(_refDate, time);
        int sc = secs.getSeconds();

        // A float holds whole seconds exactly only up to 16,777,216. For offsets between 2^30 and
        // 2^31 seconds, neighbouring x positions are 128 s apart.
        return (float) sc;
    }

    /**
     * Band class stores band colours and threshold levels
     */
    public static class GraphBand {
        public float    yLevel;
        public float    xLevel;
        public int      colour;
        public String   label;
    }

    public interface GoalChangeHandler {
        public void onGoalChange(float newGoal);
    }

    public interface InfoStringHandler {
        public String getInfoString(GraphPoint point);
    }

    /**
     *
     * @param context
     */
    public GraphLayer(Context context, float scale) {
        // Every layout size is a multiple of scale. At scale 3 the plot loses 39 px at the bottom:
        // 12 for the axis and 27 for the point info.
        super(context);

        // Proportional layout items
        _topMargin = 6.0f * scale;
        _xAxisHeight = 4.0f * scale;
        _xAxisPointInfoHeight = 9.0f * scale;

        // Create the LegendedPlot paint
        _legendPaint.setTypeface(SystemFont.getFont(true));
        _legendPaint.setTextSize(_axisFontSize_sc * scale);
        _legendPaint.setColor(Color.BLACK);
        _legendPaint.setAntiAlias(true);

        // create the trace label paint
        _traceLabelPaint.setTypeface(SystemFont.getFont(true));
        _traceLabelPaint.setTextSize(_horizontalBandFontSize_sc * scale);
        _traceLabelPaint.setColor(Color.BLACK);
        _traceLabelPaint.setAntiAlias(true);

        // Create the band paint
        _bandsTextPaint.setTypeface(SystemFont.getFont(true));
        _bandsTextPaint.setTextSize(_horizontalBandFontSize_sc * scale);
        _bandsTextPaint.setColor(Color.WHITE);
        _bandsTextPaint.setAlpha(180);
        _bandsTextPaint.setAntiAlias(true);
        _bandPaint.setStyle(Paint.Style.FILL);
        _bandPaint.setAntiAlias(true);

        // create the grid paint
        _gridPaint.setColor(Colours.miBodyLightGrey);
        _gridPaint.setStrokeWidth(scale * 0.1f);
        _gridPaint.setStyle(Paint.Style.STROKE);
        _gridPaint.setAntiAlias(true);

        // create the point paint
        _pointFillPaint.setAntiAlias(true);
        _pointFillPaint.setStyle(Paint.Style.FILL);

        // the line that gets drawn at the X reference
        _legendVerticalXReferencePaint.setColor(Colours.miBodyDarkGrey);
        _legendVerticalXReferencePaint.setStrokeWidth(1.0f);

        // paint for drawing the goal line
        _goalLinePaint.setColor(Colours.goalMarker);
        _goalLinePaint.setStrokeWidth(_goalLineWidth_sc * scale);
        _goalLinePaint.setStyle(Paint.Style.STROKE);
        // The goal line is dashed with a dash of one scale unit and a gap of 0.75 units. At scale
        // 4 that gives a 4 px dash and a 3 px gap.
        _goalLinePaint.setPathEffect(new DashPathEffect(new float[]{scale, 0.75f * scale}, 0.0f));

        // goal text
        _goalTextPaint.setColor(Colours.goalMarker);
        _goalTextPaint.setTypeface(SystemFont.getFont(true));
        // Goal and tip text are as tall as the x axis strip.
        _goalTextPaint.setTextSize(_xAxisHeight);
        _goalTextPaint.setAntiAlias(true);

        // paint for tip at the goal line
        _pointMarkerBalloonPaint.setColor(Colours.miBodyLightGrey);
        _pointMarkerBalloonPaint.setAntiAlias(true);
        _pointMarkerBalloonPaint.setShadowLayer(6.0f, 0.25f * scale, 0.25f * scale, Colours.miBodyMidGrey);

        // text for tip at the goal line
        _pointMarkerBalloonTextPaint.setColor(Color.BLACK);
        _pointMarkerBalloonTextPaint.setTypeface(SystemFont.getFont(true));
        _pointMarkerBalloonTextPaint.setTextSize(_xAxisHeight);
        _pointMarkerBalloonTextPaint.setAntiAlias(true);

        // paint for point marker lines & text
        _pointMarkerLinePaint.setColor(Colours.miBodyLightGrey);
        _pointMarkerLinePaint.setAntiAlias(true);
        _pointMarkerLinePaint.setStrokeWidth(scale * _pointMarkerLineWidth_sc);
        _pointMarkerLinePaint.setStyle(Paint.Style.STROKE);
        _pointMarkerDetailsTextPaint.setColor(Colours.miBodyLightGrey);
        _pointMarkerDetailsTextPaint.setTypeface(SystemFont.getFont(true));
        _pointMarkerDetailsTextPaint.setTextSize(_xAxisHeight);
    }

    public void addTrace(GraphTrace trace) {
        // add to the plot lines vector
        _traces.add(trace);
    }

    public void removeAllTraces() {
        _traces.clear();
        // The marker refers to a trace that has just been removed, so it is cleared.
        // _renderedPoints keeps its old entries until the next render.
        _hitPoint = null;
        _hitPointTrace = null;
    }

    public GraphTrace getTraceAtIndex(int idx) {
        return _traces.get(idx);
    }

    public int getTraceCount() {
        return _traces.size();
    }

    /**
     * Sets the list of bands used to highlight values
     * @param bands
     */
    public void setBands(ArrayList<GraphBand> bands) {
        // Held by reference, so later changes to the list show on the next render.
        _bands = bands;
    }

    /**
     * Sets the colour used for the grid lines
     * @param colour int
     */
    public void setGridColour(int colour) {
        _gridPaint.setColor(colour);
    }

    /**
     * Sets the plot type to be either time or 2D
     * @param flag
     */
    public void setTimePlot(boolean flag) {
        _timePlot = flag;
    }

    /**
     *
     * @return
     */
    public boolean getTimePlot() {
        return _timePlot;
    }

    public void setTimeSpan(DateTime startTime, DateTime endTime, boolean animate) {
        // Only the horizontal extent changes. The vertical data bounds stay as they were.
        RectF bounds = getDataViewBounds();

        bounds.left = timeToXPos(startTime);
        bounds.right = timeToXPos(endTime);

        setDataViewBounds(bounds, animate);
    }

    /**
     * Sets the goal trace used for generating the goal line on plots when required
     * @param trace
     */
    public void setGoalTrace(GraphTrace trace) {
        _goalLineTrace = trace;
    }

    public void setGoalChangeHandler(GoalChangeHandler handler) {
        _goalChangeHandler = handler;
    }

    public void setInfoStringHandler(InfoStringHandler handler) {
        _infoStringHandler = handler;
    }

    public void showGoalTip(boolean show) {
        _showGoalTip = show;
        invalidate();
    }

    public void adjustGoalLineInScreenCoords(float adjustment) {
        if(_goalLineTrace != null) {
            // The drag arrives in pixels. Dividing by the trace's y scale turns it into data
            // units. With a scale of 2 px per unit, a 10 px drag moves the goal by 5.
            float yScale = _goalLineTrace.getYTransform(getPlotBounds().height()).getScale();

            adjustment /= yScale;
            float adjustedGoalLevel = _goalLineTrace.getGoalLevel() + adjustment;

            // Clamped to [0, yMax]. A level set here is never negative, so it cannot be confused
            // with the -1 from getGoalLineLevel.
            if(adjustedGoalLevel < 0)
                adjustedGoalLevel = 0;
            else if (adjustedGoalLevel > _goalLineTrace.getYMax())
                adjustedGoalLevel = _goalLineTrace.getYMax();

            _goalLineTrace.setGoalLevel(adjustedGoalLevel);

            invalidate();
            // Runs after setGoalLevel so the handler receives the new level.
            notifyGoalChange();
        }
    }

    /**
     * Set the string to be used for the X acis
     * @param labelLabel
     */
    public void setXAxisLabel(String labelLabel) {
        _xAxisLabel = labelLabel;
        updateLegendTextSize();
    }

    /**
     * Set the text to be used for the y axis label
     * @param labelLabel
     */
    public void setYAxisLabel(String labelLabel) {
        _yAxisLabel = labelLabel;
        updateLegendTextSize();
    }

    /**
     * Gets the rectangle that was the last point the goal line was rendered. Used for closest hit detection later
     * @return Rect
     */
    public RectF getGoalLineBounds() {
        return _goalBounds;
    }

    public float getGoalLineLevel() {
        // Returns -1 when no goal trace is set.
        if(_goalLineTrace != null)
            return _goalLineTrace.getGoalLevel();
        else
            return -1.0f;
    }

    @Override
    protected void render(Canvas canvas) {
        super.render(canvas);

        // The base layer renders first, then one of the two plot kinds.
        if(_timePlot)
            renderTimeGraph(canvas);
        else
            render2DGraph(canvas);
    }

    /**
     * Selects the hit-target point nearest the tap among those drawn at the last render, limited
     * to 10 scaled units. A tap with no point in range clears the marker. Only startPos is used.
     */
    @Override
    protected void pointTapped(PointF startPos, PointF endPos) {
        int traceCount = _traces.size();
        float mX = getMX();
        float cX = getCX();
        float mY = getMY();
        float cY = getCY();
        RectF viewBounds = getPlotBounds();     // we want the y transform scaled for the plot
        // Distances are compared squared to avoid a square root. At scale 3 the limit is 30 px, so
        // the squared limit is 900.
        float closestDist = UIScale.getScale() * 10.0f;
        closestDist *= closestDist;
        // Starts at the maximum so that the first point within range always wins.
        float closestMatch = Float.MAX_VALUE;
        GraphTrace matchedTrace = null;
        GraphPoint matchPoint = null;

        // go through each trace and find the closest match within 10 scaled units
        for(int t=0; t<traceCount; t++) {
            GraphTrace trace = _traces.get(t);

            // only if hit detection enabled
            if(trace.getHitTestEnabled()) {

                // get the transform for this trace for  vertical plots
                if (_timePlot) {
                    // On time plots each trace has its own vertical transform, taken from the plot
                    // height as when rendering. On 2D plots the view-wide mY and cY are kept.
                    LinearTransform yT = trace.getYTransform(viewBounds.height());

                    mY = yT.getScale();
                    cY = yT.getOffset();
                }

                // test each point of the trace rendered at the last update
                if (t<_renderedPoints.size()) {
                    // Traces added since the last render have no entry yet and are skipped.
                    for (GraphPoint point : _renderedPoints.get(t)) {
                        if (point.hitTarget) {
                            float pointX = (point.pos.x * mX) + cX;
                            float pointY = (point.pos.y * mY) + cY;
                            float distX = pointX - startPos.x;
                            float distY = pointY - startPos.y;
                            float sqrDist = (distX * distX) + (distY * distY);

                            // is this a valid hit?
                            if ((sqrDist < closestDist) && (sqrDist < closestMatch)) {
                                closestMatch = sqrDist;
                                matchedTrace = trace;
                                matchPoint = point;
                            }
                        }
                    }
                }
            }
        }

        // set the point marker point
        _hitPoint = matchPoint;
        // Set together so the marker can always find its trace.
        _hitPointTrace = matchedTrace;
        invalidate();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /** PRIVATE METHODS */

    private RectF getPlotBounds() {
        // A copy, so shrinking the bottom does not change the view port rectangle. The plot loses
        // the axis and point info strips at the bottom.
        RectF bounds = new RectF(getViewPortBounds());

        // leave room for the x axis and the point info below the plot
        bounds.bottom -= _xAxisHeight + _xAxisPointInfoHeight;

        return bounds;
    }

    /**
     * Renders a TimePlot
     * @param c
     */
    private void renderTimeGraph(Canvas c) {
        // get the bounds of the canvas
        RectF screenBounds = GraphicsUtils.rectFromLocationAndSize(0, 0, getWidth(), getHeight());
        RectF viewBounds = getViewPortBounds();
        RectF legendedPlotBounds = getPlotBounds();
        RectF dataWindow = getDataViewBounds();
        float minXValue = dataWindow.left, maxXValue = dataWindow.right;
        float viewRangeSecs = maxXValue - minXValue;

        // A zero-width window draws nothing and leaves _renderedPoints unchanged.
        if(viewRangeSecs != 0) {
            // The int cast drops fractional seconds at both ends of the window.
            DateTime dtMinVal = _refDate.plusSeconds((int) minXValue);
            DateTime dtMaxVal = _refDate.plusSeconds((int) maxXValue);
            Range dataRange = new Range<DateTime>(dtMinVal, dtMaxVal);

            // so calculate bounds for the horizontal stripe
            RectF bandsRect = new RectF(screenBounds.left, screenBounds.top, screenBounds.right, legendedPlotBounds.bottom);

            if(_traces.size() != 0) {
                // Bands are positioned with the first trace's vertical transform only.
                GraphTrace trace = _traces.get(0);
                render1DGraphBands(c, bandsRect, trace.getYTransform(legendedPlotBounds.height()));
            }

            // horizontal transform from trace coords to screen coords
            float mX = getMX();
            float cX = getCX();

            // draw horizontal references
            RectF gridRect = new RectF(bandsRect.left, bandsRect.top + _topMargin, bandsRect.right, bandsRect.bottom);
            // Always draws 20 evenly spaced horizontal lines, whatever the data values are.
            renderHorizontalGridLines(c, gridRect, 20.0f);

            // draw the x axis
            RectF xAxisRect = new RectF(screenBounds.left, legendedPlotBounds.bottom, viewBounds.right, legendedPlotBounds.bottom + _xAxisHeight);
            renderXTimeAxis(c, (DateTime) dataRange.getLower(), (DateTime) dataRange.getUpper(), mX, cX, xAxisRect, gridRect);

            // iterate over all the traces
            c.save();
            // Traces are clipped to the plot so they cannot draw over the axis strips.
            c.clipRect(legendedPlotBounds);

            // store the points rendered for each trace in this vector so that they can be used for hit detect whilst in this pan session
            Vector<Vector<GraphPoint>> renderedPoints = new Vector<Vector<GraphPoint>>();
            GraphTrace firstScaledTrace = null;

            for(GraphTrace trace : _traces) {
                // get the transform for this trace for  vertical plots
                LinearTransform yT = trace.getYTransform(legendedPlotBounds.height());
                // Every trace adds an entry, even an empty one, so indices stay aligned with
                // _traces for pointTapped.
                Vector<GraphPoint> points = trace.getPointsForInterval(dataRange);

                // store the points
                renderedPoints.add(points);

                // A trace with no points in the window draws nothing but still adds its empty
                // entry.
                if(points.size() != 0) {
                    // next we transform the raw points ready for tracing
                    PointF[] screenPoints = new PointF[points.size()];
                    int pC = 0;

                    for (GraphPoint point : points) {
                        PointF screenPoint = new PointF((point.pos.x * mX) + cX, yT.transformTo(point.pos.y));
                        screenPoints[pC++] = screenPoint;
                    }

                    // draw the plot for this dataset
                    renderTrace(c, trace, points.toArray(new GraphPoint[0]), screenPoints, legendedPlotBounds);
                }

                // get the scaled trace
                if(firstScaledTrace == null && trace.getYScaleVisible())
                    firstScaledTrace = trace;
            }
            // The clip is released before the y axis, which sets its own clip.
            c.restore();

            // we draw the one y axis
            if(firstScaledTrace != null) {
                LinearTransform yT = firstScaledTrace.getYTransform(legendedPlotBounds.height());
                float mY = yT.getScale();
                float cY = yT.getOffset();
                // Inverts screen y = mY * v + cY to find the data values at the plot's bottom and
                // top edges.
                float maxVal = (legendedPlotBounds.bottom - cY) / mY;
                float minVal = (legendedPlotBounds.top - cY) / mY;
                // renderYAxis steps label levels upward from .top while they stay <= .bottom. That
                // is why the value at the plot bottom goes in top.
                RectF dataView = new RectF(minXValue, maxVal, dataWindow.width(), minVal);

                renderYAxis(c, firstScaledTrace, yT, legendedPlotBounds, dataView);
            }

            // store the points rendered
            _renderedPoints = renderedPoints;

            // draw the goal line on top
            if(_goalLineTrace != null)
                drawGoalLine(c);

            // draw the point marker if the point falls within the visible range
            if (_hitPoint != null) {
                // Uses the fields rather than the tap result because the marker persists across
                // renders and pans.
                PointF point = new PointF ((_hitPoint.pos.x * getMX()) + getCX(), _hitPointTrace.getYTransform(legendedPlotBounds.height()).transformTo(_hitPoint.pos.y));

                // The hit point is kept even when it is outside the window. It is only drawn while
                // strictly inside the window.
                if ((_hitPoint.pos.x > minXValue) && (_hitPoint.pos.x < maxXValue))
                    drawMarker(c, point, _hitPoint);
            }
        }
    }

    /**
     * Renders the vertical and horizontal grid lines for 2D plots using the legend pitches of a trace.
     * @param c Canvas
     * @param scaleTrace Trace providing the legend pitches
     * @param gridRect Bounds
     * @param dataRange dataRange of values in the current view
     */
    private void render2DGridLines(Canvas c, GraphTrace scaleTrace, RectF gridRect, RectF dataRange) {
        // draw the vertical lines
        c.save();
        c.clipRect(gridRect);

        float xLegendPitch = scaleTrace.getXLegendPitch();
        float yLegendPitch = scaleTrace.getYLegendPitch();
        float mX = getMX();
        float cX = getCX();
        float mY = getMY();
        float cY = getCY();

        // x position is easy - it is fixed relative to the trace coords
        float viewStartX = dataRange.left - dataRange.left;
        double viewStartLine = Math.floor((viewStartX / xLegendPitch));     // we draw the boundary line
        float xScreenPos = (float) ((viewStartLine * xLegendPitch * mX) + cX);
        float yMin = (float) gridRect.top;
        float yMax = (float) gridRect.bottom;

        // This loop only ends if xLegendPitch * mX is positive.
        while(xScreenPos < gridRect.right) {
            c.drawLine(xScreenPos, yMin, xScreenPos, yMax, _gridPaint);

            xScreenPos += (xLegendPitch * mX);
        }

        // horizontal lines are a bit trickier. Work from the start until we pass the grid top. Line placement is also fixed.
        float viewStartY = dataRange.top - dataRange.top;
        double viewStartLineY = Math.floor((viewStartY / yLegendPitch));     // we draw the boundary line
        float yScreenPos = (float) ((viewStartLineY * yLegendPitch * mY) + cY);
        float xMin = (float) gridRect.left;
        float xMax = (float) gridRect.right;

        // This loop only ends if yLegendPitch * mY is negative, so that each step moves up the
        // screen.
        while(yScreenPos > gridRect.top) {
            c.drawLine(xMin, yScreenPos, xMax, yScreenPos, _gridPaint);

            yScreenPos += (yLegendPitch * mY);
        }

        c.restore();
    }

    /**
     * Horizontal bands for time plots. Each band spans from the previous band's level, starting at
     * zero, up to its own level, across the full width.
     */
    private void render1DGraphBands(Canvas c, RectF bandsRect, LinearTransform yT) {
        c.save();
        c.clipRect(bandsRect);

        if(_bands != null) {
            // A band needs more than one text height of space before its label is drawn.
            float bandInterlinePixels = _bandsTextPaint.getTextSize();
            float scale = UIScale.getScale();
            float textXOffset = 2 * scale;
            float textYOffset = 1 * scale;
            // Screen y of data value zero, where the first band starts. It is clamped to the
            // bottom edge so bands never extend below the plot.
            float lastTrackYPos = yT.transformTo(0);

            for (GraphBand band : _bands) {
                // draw a filled rect between the last filled track and this one
                if (lastTrackYPos > bandsRect.bottom)
                    lastTrackYPos = bandsRect.bottom;

                // calculate the notice bounds
                float yPos = yT.transformTo(band.yLevel);
                RectF thisBandsRect = new RectF(bandsRect.left, yPos, bandsRect.right, lastTrackYPos);

                // Bands that lie wholly above or below the visible area are skipped, but they
                // still advance the start of the next band.
                if ((lastTrackYPos > bandsRect.top) && (yPos < bandsRect.bottom)) {
                    _bandPaint.setColor(getBandColour(band));
                    c.drawRect(thisBandsRect, _bandPaint);

                    // draw a title if there is enough space
                    if (thisBandsRect.height() > bandInterlinePixels) {
                        // The label is right-aligned, 2 scale units from the edge, with its
                        // baseline just above the band's lower edge.
                        RectF textSize = TextUtils.getTextSize(band.label, _bandsTextPaint);

                        c.drawText(band.label, bandsRect.right - textSize.width() - textXOffset, lastTrackYPos - textYOffset, _bandsTextPaint);
                    }
                }

                // next band
                lastTrackYPos = yPos;
            }
        }
        c.restore();
    }

    /**
     * 2D bands form a staircase. The band list must be ascending in both x and y, and the first
     * band starts at data point (0, 0).
     */
    private void render2DGraphBands(Canvas c, RectF bandsRect) {
        if(_bands != null) {
            c.save();
            c.clipRect(bandsRect);

            float mX = getMX();
            float cX = getCX();
            float mY = getMY();
            float cY = getCY();
            float xPos = 0, yPos = 0;

            for (GraphBand band : _bands) {
                // draw a filled rect between the last filled track and this one
                PointF coords = new PointF((band.xLevel * mX) + cX, (band.yLevel * mY) + cY);
                // Each band is an L shape made of two rectangles. One runs from the previous x to
                // this x, down to the bottom. The other runs from the left edge to the previous x,
                // between this y and the previous y.
                PointF lastCoords = new PointF((xPos * mX) + cX, (yPos * mY) + cY);

                // calculate the notice bounds
                RectF thisBandsRectX = new RectF(lastCoords.x, coords.y, coords.x, bandsRect.bottom);
                RectF thisBandsRectY = new RectF(bandsRect.left, coords.y, lastCoords.x + 1, lastCoords.y);      // solve rendering artefacts

                // fill the bands
                _bandPaint.setColor(getBandColour(band));
                c.drawRect(thisBandsRectX, _bandPaint);
                c.drawRect(thisBandsRectY, _bandPaint);

                // next band
                xPos = band.xLevel;
                yPos = band.yLevel;
            }
            c.restore();
        }
    }

    /**
     * The band colour is shown paler: saturation is halved and value is multiplied by 1.2, so 0.5
     * becomes 0.6. The band's own alpha is not kept, and the result is opaque.
     */
    private int getBandColour(GraphBand band) {
        float[] hsv = new float[3];
        Color.RGBToHSV(Color.red(band.colour), Color.green(band.colour), Color.blue(band.colour), hsv);

        hsv[1] *= 0.5f;
        hsv[2] *= 1.2f;

        return Color.HSVToColor(hsv);
    }

    /**
     * pixelSpacing is a line count, not a distance.
     */
    private void renderHorizontalGridLines(Canvas c, RectF bounds, float pixelSpacing) {
        c.save();
        c.clipRect(bounds);

        if(pixelSpacing > 0) {
            // With a 400 px height and 20 lines, lines are 20 px apart. Starting from 1 px above
            // the bottom, the 20th line lands 1 px above the top and is clipped, so 19 lines show.
            float pixelJump = bounds.height() / pixelSpacing;

            // start one pixel above the bottom edge
            float yPos = bounds.bottom - 1.0f;

            for(int i=0; i<pixelSpacing; i++) {
                yPos -= pixelJump;

                c.drawLine(bounds.left, yPos, bounds.right, yPos, _gridPaint);
            }
        }

        c.restore();
    }

    /**
     * Draws one time plot trace: a polyline through screenPoints, an optional fill down to the
     * plot bottom, per-point labels and optional point markers. points and screenPoints must be
     * the same length and in the same order.
     */
    private void renderTrace(Canvas c, GraphTrace trace, GraphPoint[] points, PointF[] screenPoints, RectF bounds) {
        int pointC = points.length;
        Paint linePaint = trace.getLinePaint();
        Paint circlePointPaint = trace.getCirclePointPaint();
        float uiScale = UIScale.getScale();

        _traceLabelPaint.setColor(trace.getLinePaint().getColor());

        //////////////////////////////////////////////////////////////////////////////
        /** TRACE LINE DRAW */
        if (pointC > 1) {
            // The clip margin grows with the line width, so thick lines still reach the plot
            // edges.
            float scale = UIScale.getScale() * linePaint.getStrokeWidth();
            PointF[] clippedPoints = new PointF[screenPoints.length];
            // Points outside this margin are pulled back onto its edge along their segment. This
            // keeps far off-screen coordinates out of the path while the visible slope stays the
            // same.
            int intLeft = (int)(bounds.left - scale);
            int intRight = (int)(bounds.right + scale);

            // clip the points to the window so that the line drawers account for the line thickness
            for(int i=0; i<pointC; i++) {
                PointF screenPoint = screenPoints[i];

                // clip the points - ensure we do not overwrite one we have just used as a reference
                if(screenPoint.x < intLeft) {
                    // A point left of the margin is moved along its segment to the next point. The
                    // last point has no next point and stays where it is.
                    if(i < pointC - 1) {
                        clippedPoints[i] = getIntersection(screenPoint, screenPoints[i + 1], intLeft);        // point reference ok since we don't modify
                    }
                    else
                        clippedPoints[i] = screenPoint;
                } else if (screenPoint.x > intRight) {
                    // A point right of the margin is moved along its segment from the previous
                    // point. The first point has no previous point and stays where it is.
                    if(i > 0) {
                        clippedPoints[i] = getIntersection(screenPoints[i - 1], screenPoint, intRight);
                    }
                    else
                        clippedPoints[i] = screenPoint;
                } else
                    clippedPoints[i] = screenPoint;

                // render the label
                GraphPoint graphPoint = points[i];

                // Labels are drawn at the unclipped position, just right of the point, in the
                // trace's line colour.
                if(graphPoint.label != null)
                    c.drawText(graphPoint.label, screenPoint.x + (3.0f * uiScale), screenPoint.y + (0.8f * uiScale), _traceLabelPaint);
            }

            // draw the line
            android.graphics.Path path = new android.graphics.Path();
            // At least two points exist here, so index 0 and pointC - 1 are both valid.
            path.moveTo(clippedPoints[0].x, clippedPoints[0].y);

            // we can now draw the line from the first point, to the others
            for (int i = 1; i < pointC; i++)
                path.lineTo(clippedPoints[i].x, clippedPoints[i].y);

            // fill if fill enabled
            if(trace.getFillEnabled()) {
                android.graphics.Path fillPath = new android.graphics.Path(path);

                // complete the fill path
                fillPath.lineTo(clippedPoints[pointC - 1].x, (int) bounds.bottom);
                // The fill closes by dropping straight down from the last and first clipped points
                // to the plot bottom.
                fillPath.lineTo(clippedPoints[0].x, (int) bounds.bottom);
                c.drawPath(fillPath, trace.getFillPaint());
            }

            // finally we can draw the line
            c.drawPath(path, linePaint);
        }
        //////////////////////////////////////////////////////////////////////////////

        // draw the points if enabled
        if(trace.getShowPointMakers()) {
            // Markers are drawn for every point, including a single one. They use the unclipped
            // positions, so the plot clip hides any that are off-screen.
            int[] colours = new int[points.length];
            int pC = 0;

            for (GraphPoint point : points) {
                colours[pC++] = point.colour;
            }

            // render each point
            float pointRadius = uiScale * _pointSize_sc;

            // render each point
            for (int i = 0; i < pointC; i++) {
                // fill
                _pointFillPaint.setColor(colours[i]);
                // Filled in the point's own colour, then outlined with the trace's circle paint.
                c.drawCircle(screenPoints[i].x, screenPoints[i].y, pointRadius, _pointFillPaint);

                // border
                c.drawCircle(screenPoints[i].x, screenPoints[i].y, pointRadius, circlePointPaint);
            }
        }
    }

    /**
     * Draws filled dots only. 2D plots have no connecting line and no outline.
     */
    private void render2DPlot(Canvas c, Vector<GraphPoint> points, Point[] screenPoints, RectF bounds) {
        // render the points
        c.save();
        c.clipRect(bounds);

        float pointRadius = UIScale.getScale() * _pointSize_sc;
        int pIndex = 0;

        // render each point
        for (GraphPoint point : points) {
            // fill
            _pointFillPaint.setColor(point.colour);

            Point screenPoint = screenPoints[pIndex++];

            c.drawCircle(screenPoint.x, screenPoint.y, pointRadius, _pointFillPaint);
        }
        c.restore();
    }

    /**
     * 2D plots use the view-wide transform for both axes. The first trace sets the grid pitch.
     */
    private void render2DGraph(Canvas c) {
        // get the bounds of the canvas
        RectF screenBounds = GraphicsUtils.rectFromLocationAndSize(0, 0, getWidth(), getHeight() - _xAxisHeight - _xAxisPointInfoHeight);               // ensure axis gets drawn in consistent place on screen
        RectF viewPort = getDataViewBounds();
        RectF legendedPlotBounds = getPlotBounds();

        // so calculate bounds for the horizontal stripe
        RectF bandsRect = new RectF(screenBounds.left, screenBounds.top, screenBounds.right, legendedPlotBounds.bottom);

        // With no traces nothing is drawn, and _renderedPoints keeps its previous contents.
        if(_traces.size() != 0) {
            render2DGraphBands(c, bandsRect);

            // the first trace sets the grid pitch
            GraphTrace trace = _traces.get(0);

            // draw the grid lines
            render2DGridLines(c, trace, legendedPlotBounds, viewPort);

            // bounds for the x axis
            RectF xAxisRect = new RectF(legendedPlotBounds.left, legendedPlotBounds.bottom, legendedPlotBounds.right, legendedPlotBounds.bottom + _xAxisHeight);

            // transform from trace coords to screen coords
            float mX = getMX();
            float cX = getCX();
            float mY = getMY();
            float cY = getCY();
            Point[] plotPoints;

            // iterate over all the traces
            Vector<Vector<GraphPoint>> renderedPoints = new Vector<Vector<GraphPoint>>();

            // Each trace fetches all of its points over an effectively unbounded range. Null or
            // empty results add an empty entry, so indices stay aligned with _traces.
            for(GraphTrace t : _traces) {
                // get all the points in the trace
                Vector<GraphPoint> points = t.getPointsBetween(new Range(DateTimeUtils.getDistancePast(), DateTimeUtils.getDistantFuture()));
                renderedPoints.add(points != null ? points : new Vector<GraphPoint>());

                // next we transform the raw points ready for tracing
                if(points != null) {
                    if(points.size() != 0) {

                        plotPoints = new Point[points.size()];
                        int pC = 0;

                        for (GraphPoint point : points) {
                            plotPoints[pC++] = new Point((int) ((point.pos.x * mX) + cX), (int) ((point.pos.y * mY) + cY));
                        }

                        // draw the plot for this dataset
                        render2DPlot(c, points, plotPoints, legendedPlotBounds);
                    }
                }

                // draw the Y axis from the trace
                if(t.getYScaleVisible())
                    renderYAxis(c, t, new LinearTransform(mY, cY), legendedPlotBounds, viewPort);

                // draw the X scale
                if (t.getXScaleVisible())
                    renderXGenericAxis(c, t, xAxisRect, viewPort);
            }

            // store the points rendered
            _renderedPoints = renderedPoints;

            // draw the point marker point
            if(_hitPoint != null) {
                // 2D markers are drawn wherever the point lies, with no visible-range check.
                PointF point = new PointF ((_hitPoint.pos.x * mX) + cX, (_hitPoint.pos.y * mY) + cY);

                drawMarker(c, point, _hitPoint);
            }
        }
    }

    /**
     * Finds where segment p1-p2 crosses the vertical line x = xVal. For p1 (0,0), p2 (10,20) and
     * xVal 5: m = 2, c = 0, result (5,10).
     */
    private PointF getIntersection(PointF p1, PointF p2, int xVal) {
        // we want the intersection of the line p1p2 and xVal - vertical line
        // equation is y = mx + c
        float vX = (p2.x - p1.x);

        // A vertical segment has no single crossing, so p1 is returned unchanged.
        if(vX == 0)
            return p1;

        float m = (p2.y - p1.y) / vX;
        float c = p1.y - (m * p1.x);

        return new PointF(xVal, (m*xVal) + c);
    }

    /**
     * Numeric x axis for 2D plots. A zero pitch draws no labels.
     */
    private void renderXGenericAxis(Canvas c, GraphTrace scaleTrace, RectF xAxisRect, RectF viewPort) {
        // draw the X axis from the trace
        float left = viewPort.left, right = viewPort.right;
        float xLegendPitch = scaleTrace.getXLegendPitch();

        // check for degenerate span
        if(xLegendPitch != 0) {
            // calculate the number of labels to be drawn for the trace span and the number to output step
            int itemCount = (int) ((right - left) / xLegendPitch);

            // translate the n:s data to fit into the space available at the smallest size - assuming we can't rotate the labels
            float textSize = _legendPaint.getTextSize();
            float availableWidth = xAxisRect.width();
            // Each label slot is two text sizes wide. A 300 px axis with 10 px text gives 15
            // slots.
            int availablePositions = (int) (availableWidth / (textSize * 2.0f));        // pitch of two characters width

            // adjust the x pitch to reduce the count
            while ((itemCount) > availablePositions) {
                // Halve the label count and double the pitch until the labels fit. 60 labels in 15
                // slots become 30, then 15, so the pitch grows by a factor of 4.
                itemCount /= 2;
                xLegendPitch *= 2.0f;
            }

            // align the first label on a pitch boundary
            float yPos = xAxisRect.top;

            // Rounds up to the next multiple of the pitch. left 12 with pitch 5 gives round(2.9) =
            // 3, so 15. An exact multiple is also skipped: left 10 gives round(2.5) = 3, so 15.
            float yLevel = Math.round((left / xLegendPitch) + 0.5) * xLegendPitch;

            float scale = UIScale.getScale();
            Context context = getContext();

            // now build the x axis labels and store them
            float mX = getMX(), cX = getCX();
            ArrayList<AxisLegend> labels = new ArrayList<AxisLegend>();

            // build the labels
            while (yLevel <= right) {
                String labelString = scaleTrace.getXLabelAtValue(context, yLevel);
                // The trace may return null, in which case the value is printed with no decimals.
                if (labelString == null)
                    labelString = String.format("%.0f", yLevel);

                labels.add(new AxisLegend(labelString, (mX * yLevel) + cX));

                yLevel += xLegendPitch;
            }

            // execute the draw for the labels
            renderXLegendText(c, xAxisRect, labels);
        }
    }


    /**
     * Picks the label spacing from the width of the window in whole days, then draws the labels
     * and a vertical grid line at each one.
     */
    private void renderXTimeAxis(Canvas c, DateTime minVal, DateTime maxVal, float mX, float cX, RectF axisRect, RectF drawRect) {
        float scale = UIScale.getScale();

        // the displayed time range can be panned. These range from days to years
        Range dataRange = new Range(minVal, maxVal);

        // pick the legend spacing from the number of days in the range
        Days rangeDays = Days.daysBetween((ReadableInstant) dataRange.getLower(), (ReadableInstant) dataRange.getUpper());
        int days = rangeDays.getDays();

        // now build the axis
        ArrayList<AxisLegend> labels;

        // Up to 6 days: daily labels. Up to 24: every 4 days. Up to 150: monthly. Up to 365: every
        // 3 months. Beyond that: yearly.
        if(days <= 6) {
            // list labels
            labels = getLegendsForDays(dataRange, mX, cX, 1);
        }
        else {
            if (days <= 24) {
                labels = getLegendsForDays(dataRange, mX, cX, 4);
            } else {
                if (days <= 150) {
                    // if time range <= 5 months then use month points
                    labels = getLegendsForMonths(dataRange, mX, cX, 1);
                } else {
                    if (days <= 365) {
                        labels = getLegendsForMonths(dataRange, mX, cX, 3);
                    } else {
                        labels = getLegendsForYears(dataRange, mX, cX, 1);
                    }
                }
            }
        }

        // render the legend text for the time range
        renderXLegendText(c, axisRect, labels);

        // draw the grid lines
        c.save();
        c.clipRect(drawRect);

        for(AxisLegend legend : labels) {
            // Each grid line runs from the top of the axis strip up to the top of the grid area,
            // clipped to that area.
            c.drawLine(legend.position, axisRect.top, legend.position, drawRect.top, _gridPaint);
        }
        c.restore();
    }

    /**
     * A smaller legend font is used when either axis label is set.
     */
    private void updateLegendTextSize() {
        // use a smaller font when there are axis labels
        if(_xAxisLabel == null && _yAxisLabel == null) {
            _legendPaint.setTextSize(_axisFontSize_sc * UIScale.getScale());
        }
        else {
            _legendPaint.setTextSize(_axisFontSmallSize_sc * UIScale.getScale());
        }
    }

    /**
     * Draws the centred axis label, if there is one, and each value label centred on its x
     * position. Value labels sit 3 scale units below the strip top with an axis label, or 5
     * without.
     */
    private void renderXLegendText(Canvas c, RectF axisRect, ArrayList<AxisLegend> labels) {
        // the height of the x axis is given to the labels at the moment. Probably also wise to do the same for y
        float yPos;
        float scale = UIScale.getScale();

        // ... now build the axis labels and store them
        if(_xAxisLabel != null) {
            yPos = axisRect.top + (3.0f * scale);

            RectF textSize = TextUtils.getTextSize(_xAxisLabel, _legendPaint);
            float textXPos = axisRect.centerX() - (textSize.width() / 2.0f);

            c.drawText(_xAxisLabel, textXPos, axisRect.top + (6 * scale), _legendPaint);
        }
        else {
            // With no x axis label, this puts the paint back to full size on every render,
            // whatever updateLegendTextSize chose.
            yPos = axisRect.top + (5.0f * scale);

            // ensure the text height is suitable when no label specifed
            _legendPaint.setTextSize(_axisFontSize_sc * scale);
        }

        // render the labels we have acquired
        for (AxisLegend legend : labels) {
            RectF textSize = TextUtils.getTextSize(legend.label, _legendPaint);
            float textXPos = legend.position - (textSize.width() / 2.0f);

            c.drawText(legend.label, textXPos, yPos, _legendPaint);
        }
    }

    /**
     * Day labels as "day/month". The first label is on a multiple of step days counted from
     * _refDate. With step 4 and a window starting 10 days after _refDate, it starts at day 8.
     */
    private ArrayList<AxisLegend> getLegendsForDays(Range dataRange, float mX, float cX, int step) {
        // day legends
        ArrayList<AxisLegend> labels = new ArrayList<AxisLegend>();
        DateTime minVal = (DateTime) dataRange.getLower();
        int secondsVisible = Seconds.secondsBetween(_refDate, (DateTime) dataRange.getUpper()).getSeconds();

        Days startDays = Days.daysBetween(_refDate, minVal);
        // Integer division rounds toward zero, so before _refDate the start rounds toward _refDate
        // instead.
        int startDaysInt = (startDays.getDays() / step) * step;
        DateTime thisTime = _refDate.plusDays(startDaysInt);
        float endX = cX + (mX * secondsVisible);
        float xPos;

        // The do-while always yields at least one label, even for an empty window.
        do {
            Seconds gap = Seconds.secondsBetween(minVal, thisTime);
            xPos = gap.getSeconds() * mX;
            // x is measured from the window start in pixels, so labels before minVal get a
            // negative x.
            labels.add(new AxisLegend(String.format("%d/%d", thisTime.getDayOfMonth(), thisTime.getMonthOfYear()), xPos));

            thisTime = thisTime.plusDays(step);
        } while (xPos < endX);

        return labels;
    }

    /**
     * Month labels, starting on a multiple of step months counted from _refDate.
     */
    private ArrayList<AxisLegend> getLegendsForMonths(Range dataRange, float mX, float cX, int step) {
        ArrayList labels = new ArrayList<AxisLegend>();
        DateTime minVal = (DateTime) dataRange.getLower();
        int secondsVisible = Seconds.secondsBetween(_refDate, (DateTime) dataRange.getUpper()).getSeconds();

        // months legends
        Months startMonths = Months.monthsBetween(_refDate, minVal);
        int startMonthsInt = (startMonths.getMonths() / step) * step;
        DateTime thisTime = _refDate.plusMonths(startMonthsInt);
        float endX = cX + (mX * secondsVisible);
        float xPos;

        do {
            Seconds gap = Seconds.secondsBetween(minVal, thisTime);
            xPos = gap.getSeconds() * mX;
            // The year comes from getYearOfCentury as a plain int, so 2005 prints as "Mar 5", not
            // "Mar 05".
            labels.add(new AxisLegend(thisTime.toString("MMM") + " " + thisTime.getYearOfCentury(), xPos));

            thisTime = thisTime.plusMonths(step);
        } while (xPos < endX);

        return labels;
    }

    /**
     * Year labels, starting on a multiple of step years counted from _refDate.
     */
    private ArrayList<AxisLegend> getLegendsForYears(Range dataRange, float mX, float cX, int step) {
        ArrayList labels = new ArrayList<AxisLegend>();
        DateTime minVal = (DateTime) dataRange.getLower();
        int secondsVisible = Seconds.secondsBetween(_refDate, (DateTime) dataRange.getUpper()).getSeconds();

        // years legends
        Years startYears = Years.yearsBetween(_refDate, minVal);
        int startYearsInt = (startYears.getYears() / step) * step;
        DateTime thisTime = _refDate.plusYears(startYearsInt);
        float endX = cX + (mX * secondsVisible);
        float xPos;

        do {
            Seconds gap = Seconds.secondsBetween(minVal, thisTime);
            xPos = gap.getSeconds() * mX;
            labels.add(new AxisLegend(thisTime.toString("YYYY"), xPos));

            thisTime = thisTime.plusYears(step);
        } while (xPos < endX);

        return labels;
    }

    /**
     * Draws value labels down the left of the plot, from viewPort.top up to viewPort.bottom in
     * data units. Labels that would cross the top or bottom of the label area are skipped.
     */
    private void renderYAxis(Canvas c, GraphTrace scaleTrace, LinearTransform yT, RectF legendedPlotBounds, RectF viewPort) {
        // draw the Y axis from the trace
        float yPitch = scaleTrace.getYLegendPitch();
        // On time plots the range is extended by the top margin, converted into data units, so
        // labels also fill that margin.
        float yMin = viewPort.bottom + (getTimePlot() ? _topMargin / yT.getScale() : 0);
        float yMax = viewPort.top;
        float scale = UIScale.getScale();


        // translate the n:s data to fit into the space available at the smallest size - assuming we can't rotate the labels
        float yPos = 0;
        int itemCount = (int) ((yMin  - yMax)/ yPitch);
        Paint.FontMetrics fontMetrics = _legendPaint.getFontMetrics();
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        float availableHeight = legendedPlotBounds.height();
        float rowGap = 1.2f * textHeight;
        // Each row is 1.2 text heights. A 300 px plot with 20 px text gives 24 px rows, so 12
        // rows.
        int availablePositions = (int) (availableHeight / rowGap);

        // adjust the y pitch to reduce the count
        while((itemCount) > availablePositions) {
            // Halve the count and double the pitch until the labels fit the rows.
            itemCount /= 2;
            yPitch *= 2.0f;
        }

        // align the first label on a pitch boundary
        float yLevel = Math.round((yMax / yPitch) + 0.5) * yPitch;

        Context context = getContext();

        // draw the label, text then offset the clipped rect down and work from there
        c.save();
        RectF labelClip = legendedPlotBounds;

        if(_yAxisLabel != null) {
            c.drawText(_yAxisLabel, legendedPlotBounds.left + (scale * 2.0f), legendedPlotBounds.top + (scale * 4.0f), _legendPaint);

            // The y axis label takes the top margin, so the value labels are clipped below it.
            labelClip = new RectF(legendedPlotBounds.left, legendedPlotBounds.top + _topMargin, legendedPlotBounds.right, legendedPlotBounds.bottom);
        }
        c.clipRect(labelClip);

        // build the labels
        while (yLevel <= yMin) {
            String labelString = scaleTrace.getYLabelAtValue(context, yLevel);
            if (labelString == null)
                labelString = String.format("%.0f", yLevel);

            yPos = (float) yT.transformTo(yLevel);

            // render the text - clip if at bounds
            float textYOffset = textHeight / 4.0f;
            float xPos = (2.0f * scale);
            // Shifts the baseline down by a quarter of the text height so the label centres
            // roughly on its level.
            float yPosOffsetTextHeightAdjusted = yPos + textYOffset;

            // only draw labels that lie fully inside the label area
            if ((yPosOffsetTextHeightAdjusted < legendedPlotBounds.bottom) &&
                    (yPosOffsetTextHeightAdjusted - textHeight > labelClip.top))
                c.drawText(labelString, xPos, yPosOffsetTextHeightAdjusted, _legendPaint);

            yLevel += yPitch;
        }
        c.restore();
    }

    /**
     * Notifies any subscripber of the goal change
     */
    private void notifyGoalChange() {
        // Only called after a goal trace has been checked to be non-null.
        if(_goalChangeHandler != null)
            _goalChangeHandler.onGoalChange(_goalLineTrace.getGoalLevel());
    }

    /**
     * Renders the goal line
     */
    private void drawGoalLine(Canvas c) {
        // The goal level uses the same plot-height transform as the traces, so the line lines up
        // with them.
        RectF viewPort = getPlotBounds();
        GraphTrace trace = _goalLineTrace;
        float yLevel = trace.getGoalLevel();

        // transform the start point and end point
        LinearTransform yT = trace.getYTransform(viewPort.height());
        float yPos = yT.transformTo(yLevel);
        // The goal line spans the full view width, not just the plot.
        c.drawLine(0.0f, yPos, getWidth(), yPos, _goalLinePaint);

        // write the 'goal' text to the right of the plot
        float scale = UIScale.getScale();
        Context context = getContext();
        String goalString = context.getString(R.string.goal);
        RectF textBounds = TextUtils.getTextSize(goalString, _goalTextPaint);
        // The "goal" text is right-aligned one scale unit from the edge, with its baseline one
        // unit above the line.
        float xPos = getWidth() - textBounds.width() - scale;
        float adjustedYPos = yPos - scale;

        c.drawText(goalString, xPos, adjustedYPos, _goalTextPaint);

        // render the balloon
        if(_showGoalTip) {
            // The tip is anchored two text widths from the right edge, on the goal line.
            PointF anchor = new PointF(getWidth() - (textBounds.width() * 2.0f), yPos);

            drawSpeechBubble(c, _goalLineTrace.getTipString(getContext(), new PointF(0.0f, yLevel)), anchor);
        }

        // store the bounds so that hit detection can move the goal line
        _goalBounds.left = xPos - (10.0f * scale);
        // The hit area extends 10 scale units left of the text and 4 units above the text top and
        // below the baseline.
        _goalBounds.right = viewPort.right;
        _goalBounds.top = adjustedYPos - textBounds.height() - (4.0f * scale);
        _goalBounds.bottom = adjustedYPos + (4.0f * scale);
    }

    /**
     * Draws the info string centred at the bottom, a reference line with a peak under the point on
     * time plots, a vertical line down to the peak, and a tip bubble. The tip is read from
     * _hitPoint, so graphPoint must be _hitPoint.
     */
    private void drawMarker(Canvas c, PointF point, GraphPoint graphPoint) {
        // the point marker string depends on the trace selected
        float scale = UIScale.getScale();
        RectF viewPort = getViewPortBounds();
        // Without an info handler, an empty string is drawn.
        String markerString = "";

        // string is dependent on plot type
        if(_infoStringHandler != null)
            markerString = _infoStringHandler.getInfoString(graphPoint);

        // draw the point marker string centred at the bottom
        float textLength = TextUtils.getTextSize(markerString, _pointMarkerDetailsTextPaint).width();
        float textXPos = (viewPort.width() - textLength) / 2.0f;
        float textYPos = viewPort.bottom - scale;
        c.drawText(markerString, textXPos, textYPos, _pointMarkerDetailsTextPaint);

        // draw the horizontal reference line across the view - on time plots it peaks under the marked point
        PointF vectPosition = point;
        // The reference line sits 6 scale units above the view bottom, in the point info strip.
        float yPos = viewPort.bottom - (6.0f * scale);

        android.graphics.Path vectorLinesPath = new android.graphics.Path();
        // The path starts at the view's left edge, or further left if the point is left of it.
        float limit = Math.min(viewPort.left, vectPosition.x - scale);
        vectorLinesPath.moveTo(limit, yPos);

        if(_timePlot) {
            vectorLinesPath.lineTo(vectPosition.x - scale, yPos);
            vectorLinesPath.lineTo(vectPosition.x, (float) (yPos - (3.0f * scale)));
            vectorLinesPath.lineTo(vectPosition.x + (scale), yPos);
        }

        vectorLinesPath.lineTo(viewPort.right, yPos);
        c.drawPath(vectorLinesPath, _pointMarkerLinePaint);

        if(_timePlot) {
            // draw a vertical line from the top down to the peak for time plots
            vectorLinesPath.reset();
            vectorLinesPath.moveTo(vectPosition.x, viewPort.top);
            vectorLinesPath.lineTo(vectPosition.x, yPos - (3.0f * scale));
            c.drawPath(vectorLinesPath, _pointMarkerLinePaint);
        }

        // and finally the tip - the pointer sits at the point of the point, above the horizontal marker line
        drawSpeechBubble(c, _hitPointTrace.getTipString(getContext(), _hitPoint.pos), vectPosition);
    }

    /**
     * Draws nothing for a null tip. The bubble is clipped to the plot.
     */
    private void drawSpeechBubble(Canvas c, String tipString, PointF markerPoint) {
        if (tipString != null) {
            c.save();
            c.clipRect(getPlotBounds());

            float scale = UIScale.getScale();
            // bounds translates to the size required to hold the tip message - width & height
            RectF textRect = TextUtils.getTextSize(tipString, _pointMarkerBalloonTextPaint);
            // The text size is rounded up to whole pixels before the padding is added.
            PointF bounds = new PointF((float) Math.ceil(textRect.width()), (float) Math.ceil(textRect.height()));

            // borderX and borderY translate to the actual size we want the speech bubble to be
            int borderX = (int) (bounds.x + (3.0f * scale));
            int borderY = (int) (bounds.y + (3.0f * scale));
            int pointerHeight = (int) (2.0f * scale);
            int xPos = (int) (markerPoint.x - (bounds.x / 2.0f));

            // draw the pointer triangle from the marker point
            android.graphics.Path tip = new android.graphics.Path();
            tip.moveTo(markerPoint.x, markerPoint.y);

            // if there is room above the point, place the bubble above it
            float yPos;

            // The bubble goes above the point only if it fits below the top margin. Otherwise it
            // goes below. At scale 3 with 12 px text: borderY 21, pointer 6, so it goes above only
            // when y > 18 + 21 + 6 = 45.
            if (markerPoint.y > _topMargin + borderY + pointerHeight) {
                yPos = markerPoint.y - borderY - pointerHeight;

                // left of triangle
                tip.lineTo(markerPoint.x - scale, markerPoint.y - pointerHeight);
                // right of tip - then left to close
                tip.lineTo(markerPoint.x + scale, markerPoint.y - pointerHeight);
            } else {
                yPos = markerPoint.y + pointerHeight;

                // left of triangle
                tip.lineTo(markerPoint.x - scale, markerPoint.y + pointerHeight);
                // right of tip - then left to close
                tip.lineTo(markerPoint.x + scale, markerPoint.y + pointerHeight);
            }

            // The pointer triangle is drawn before the bubble and shares its paint and shadow.
            c.drawPath(tip, _pointMarkerBalloonPaint);

            // draw the text rect
            RectF textBounds = GraphicsUtils.rectFromLocationAndSize(markerPoint.x - (borderX / 2), yPos, borderX, borderY);
            c.drawRoundRect(textBounds, 1.5f * scale, 1.5f * scale, _pointMarkerBalloonPaint);
            // The baseline is set so the text sits vertically centred in the bubble.
            c.drawText(tipString, xPos, textBounds.bottom - ((textBounds.height() - bounds.y) / 2.0f), _pointMarkerBalloonTextPaint);

            c.restore();
        }
    }

    /**
     * One axis label and the screen x at which it is centred.
     */
    private class AxisLegend {
        public final String label;
        public final float position;

        public AxisLegend(String newLabel, float newPosition) {
            label = newLabel;
            position = newPosition;
        }
    }
}
