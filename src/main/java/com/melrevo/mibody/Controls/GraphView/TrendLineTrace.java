/*
 * Builds a smoothed trend line from every point of a MetricTrace and answers the same point
 * queries as other graph traces. The constructor resamples the metric's points onto an even x grid
 * by straight-line interpolation between neighbours, smooths the samples with a Gaussian
 * FIRFilter, and stores the result as _points in ascending x order. The query methods all read
 * _points; each point's index equals its array position, and the neighbour and range lookups
 * depend on that. With fewer than two source points the trace is empty, and the lookups return
 * null or an empty vector.
 */
package com.melrevo.mibody.Controls.GraphView;

import android.graphics.PointF;

import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.UIScale;
import com.melrevo.mibody.Utils.DateTimeUtils;
import com.melrevo.mibody.Utils.FIRFilter;
import com.melrevo.mibody.Utils.Range;

import java.util.Vector;

import org.joda.time.DateTime;

public class TrendLineTrace extends GraphTrace {

    /**
     * Fitted points in ascending x, with each point's index equal to its array slot; set once by
     * the constructor.
     */
    private GraphPoint[] _points;

    public TrendLineTrace(MetricTrace metric){

        // Asking for points between the distant past and the distant future takes in every point
        // the metric holds.
        Vector<GraphPoint> pointVec = metric.getPointsBetween(new Range<DateTime>(DateTimeUtils.getDistancePast(),DateTimeUtils.getDistantFuture()));
        GraphPoint[] rawPoints = pointVec.toArray(new GraphPoint[0]);

        // At least two points are needed to form a segment; otherwise the trace stays empty.
        if(rawPoints.length > 1) {

            float xVal = rawPoints[0].pos.x;
            float xEnd = rawPoints[rawPoints.length - 1].pos.x;
            float days = xEnd - xVal;

            // Linear interpolate, sample every two days...
            int sampleCount = (int) (days / (60.0f * 60.0f * 24.0f * 2.0f));
            // The step is 172800 x units. Example: a span of 864000 gives 5 + 1 = 6 slots; the
            // loop fills x0 to x0+691200 (5 samples), and the extra slot gets the last raw y.
            sampleCount++;

            float[] samples = new float[sampleCount];
            int sampleIndex = 0;
            for (int i = 0; i < rawPoints.length - 1; i++) {

                PointF A = rawPoints[i].pos;
                PointF B = rawPoints[i + 1].pos;

                // Each pair of neighbours gives a line y = grad*x + yInt, which is evaluated at
                // every grid x before B.x.
                float grad = (B.y - A.y) / (B.x - A.x);
                float yInt = A.y - (A.x * grad);

                float end = B.x;
                // xVal is not reset between segments, so the grid stays evenly spaced across
                // segment boundaries.
                while (xVal < end) {
                    samples[sampleIndex++] = (grad * xVal) + yInt;
                    xVal += (60.0f * 60.0f * 24.0f * 2.0f);
                }
            }
            // The last raw y is appended only when a slot is left over. For example, a 777600 span
            // gives 5 slots, all filled by interpolation, so nothing is appended.
            if (sampleIndex < sampleCount) {
                samples[sampleIndex] = rawPoints[rawPoints.length - 1].pos.y;
            }

            // Smooth it...
            FIRFilter filter = new FIRFilter();
            // The loop below reads smoothed[0..sampleCount-1], so the filter output is indexed
            // one-to-one with samples.
            filter.initWithGuassian(100);
            float[] smoothed = filter.filterValuesNonCausal(samples);

            Vector<GraphPoint> fittedPointsVec = new Vector<GraphPoint>();

            xVal = rawPoints[0].pos.x;
            for (int i = 0; i < sampleCount; i++) {
                GraphPoint point = new GraphPoint();
                point.pos = new PointF(xVal, smoothed[i]);
                // Storing the array position as the index lets getPreviousPoint, getNextPoint and
                // getPointsBetween step through _points directly.
                point.index = i;

                if (i == sampleCount - 1) {
                    point.label = "Trend";
                }
                xVal += (60.0f * 60.0f * 24.0f * 2.0f);

                fittedPointsVec.add(point);
            }

            _points = fittedPointsVec.toArray(new GraphPoint[0]);
        }
        else {
            
            _points = new GraphPoint[0];
        }

        setShowPointMarkers(false);
        setHitTestEnabled(false);
        setLineColour(Colours.graphTrendLine);
        setLineWidth(0.3f * UIScale.getScale());
        setFillEnabled(false);
    }

    @Override
    public GraphPoint getFistPoint() {

        if(_points.length != 0){
            return _points[0];
        }
        else{
            return null;
        }
    }

    @Override
    public Vector<GraphPoint> getPointsBetween(Range<DateTime> timeRange) {

        Vector<GraphPoint> pointVec = new Vector<GraphPoint>();

        if(_points.length != 0) {

            // The range is widened by one point on each side, clamped to the array ends. Example:
            // with 10 points, if the nearest points are at 3 and 6, points 2 through 7 are
            // returned.
            int startIndex = getClosestPoint(timeRange.getLower()).index;
            if (startIndex > 0) {
                startIndex--;// Extra point off the end to consider...
            }

            int endIndex = getClosestPoint(timeRange.getUpper()).index;
            if (endIndex < _points.length - 1) {
                endIndex++;// Extra point off the end to consider...
            }

            // Always includes at least the start point
            int i = startIndex;
            // Adds from startIndex up to and including endIndex. When the two are equal,
            // only the start point is added.
            do {
                pointVec.add(_points[i]);
            } while (++i <= endIndex);
        }

        return pointVec;
    }

    @Override
    public GraphPoint getPreviousPoint(GraphPoint point) {

        // The point must come from this trace, because its index is used directly as a position in
        // _points.
        if(point.index != 0){
            return _points[point.index - 1];
        }
        else{
            return null;
        }
    }

    @Override
    public GraphPoint getNextPoint(GraphPoint point) {

        if(point.index < _points.length - 1){
            return _points[point.index + 1];
        }
        else{
            return null;
        }
    }

    @Override
    public GraphPoint getClosestPoint(DateTime timeStamp) {

        // Find closest phys point to data point
        GraphPoint point = null;

        if(_points.length != 0) {

            float xDest = GraphLayer.timeToXPos(timeStamp);

            // Bisection method to find...
            float partition = _points.length / 2;
            float pos = partition;
            // Because partition is a float, the step halves each time, for example 5, 2.5, 1.25,
            // 0.625 for 10 points. pos is truncated when indexing, and the search relies on
            // _points being sorted by x. A single point gives partition 0, so index 0 is used.
            while (partition > 1) {
                partition /= 2;
                if (xDest > _points[(int) pos].pos.x) {
                    pos += partition;
                }
                else {
                    pos -= partition;
                }
            }

            // The search ends near the target, so compare with the neighbouring points and keep the
            // nearest one.
            if (pos >= 1) {
                float dist0 = Math.abs(_points[(int) pos - 1].pos.x - xDest);
                float dist1 = Math.abs(_points[(int) pos].pos.x - xDest);
                if (dist0 < dist1) {
                    pos -= 1;
                }
            }
            if (pos < _points.length - 1) {
                float dist1 = Math.abs(_points[(int) pos].pos.x - xDest);
                float dist2 = Math.abs(_points[(int) pos + 1].pos.x - xDest);
                if (dist1 > dist2) {
                    pos += 1;
                }
            }

            point = _points[(int)pos];
        }

        return point;
    }
}
