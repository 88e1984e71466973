/*
 * Builds a graph screen that plots several metrics at once: the user ticks metrics in a drop-down
 * menu, and each ticked metric becomes one trace with a coloured legend dot. onLayout fills the
 * menu from the flags stored in AppSettings and then calls setupForMetrics. Each later tick saves
 * the new flag and calls setupForMetrics again. setupForMetrics must call clearTraces before any
 * addTrace, because addTrace relies on the shared counter numTraces_m for colour and legend
 * position and on currentRow_m for the legend row being filled. The graph's time window is
 * anchored on the newest measurement found across all added traces.
 */
package com.melrevo.mibody.Activities.AnalyseAllActivity;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melrevo.mibody.Activities.GraphBaseActivity;
import com.melrevo.mibody.AppSettings.AppSettings;
import com.melrevo.mibody.Controls.DotMarkerView.DotMarker;
import com.melrevo.mibody.Controls.GraphView.GraphView;
import com.melrevo.mibody.Controls.GraphView.MetricTrace;
import com.melrevo.mibody.Controls.MenuView.MenuViewButton;
import com.melrevo.mibody.DataStore.UserData.MeasurementData;
import com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.MetricTypeFormatters;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.System.RecordFormatters;
import com.melrevo.mibody.Utils.Range;

import org.joda.time.DateTime;

public class AnalyseAllActivity extends GraphBaseActivity
{
    /**
     * LOCAL CONSTANTS
     **/

    private static final int numLegendColumns_sc = 3;

    /**
     * LOCAL VARIABLES
     **/

    private int numTraces_m;
    /**
     * numTraces_m counts the traces added since the last clearTraces and picks both the trace
     * colour and the legend column. currentRow_m is the horizontal legend row that takes the next
     * dot; it is replaced each time the count reaches a multiple of numLegendColumns_sc.
     */
    private LinearLayout currentRow_m;

    /**
     * CONSTRUCTOR
     **/

    public AnalyseAllActivity()
    {
        super(Metrics.MajorType.Global);
    }

    /**
     * OVERRIDES
     **/

    @Override
    protected void onLayout(ViewGroup parent)
    {
        super.onLayout(parent);

        this.titleBarShowTitle(this.getString(R.string.analyse_all), true);

        // Create menu
        this.addDropDownItem(Metrics.MajorType.Scales, Metrics.getMinorIndex(Metrics.MinorScalesType.Weight));
        // The menu order follows these calls, and each item is tagged with a token combining major
        // and minor so the press handler can recover the metric. Blood pressure is a single
        // HeartGroup entry that setupForMetrics later expands into two traces.
        this.addDropDownItem(Metrics.MajorType.Scales, Metrics.getMinorIndex(Metrics.MinorScalesType.BodyFat));
        this.addDropDownItem(Metrics.MajorType.Scales, Metrics.getMinorIndex(Metrics.MinorScalesType.BMI));
        this.addDropDownItem(Metrics.MajorType.Scales, Metrics.getMinorIndex(Metrics.MinorScalesType.MuscleMass));
        this.addDropDownItem(Metrics.MajorType.Scales, Metrics.getMinorIndex(Metrics.MinorScalesType.BodyWater));
        this.addDropDownItem(Metrics.MajorType.Scales, Metrics.getMinorIndex(Metrics.MinorScalesType.BMR));
        this.addDropDownItem(Metrics.MajorType.Scales, Metrics.getMinorIndex(Metrics.MinorScalesType.BoneMass));
        this.addDropDownItem(Metrics.MajorType.HeartGroup, Metrics.getMinorIndex(Metrics.MinorHeartGroupType.Pressure));
        this.addDropDownItem(Metrics.MajorType.Heart, Metrics.getMinorIndex(Metrics.MinorHeartType.Rate));
        this.addDropDownItem(Metrics.MajorType.Body, Metrics.getMinorIndex(Metrics.MinorBodyMeasureType.Neck));
        this.addDropDownItem(Metrics.MajorType.Body, Metrics.getMinorIndex(Metrics.MinorBodyMeasureType.Chest));
        this.addDropDownItem(Metrics.MajorType.Body, Metrics.getMinorIndex(Metrics.MinorBodyMeasureType.Waist));
        this.addDropDownItem(Metrics.MajorType.Body, Metrics.getMinorIndex(Metrics.MinorBodyMeasureType.Hips));
        this.addDropDownItem(Metrics.MajorType.Body, Metrics.getMinorIndex(Metrics.MinorBodyMeasureType.UpperArm));
        this.addDropDownItem(Metrics.MajorType.Body, Metrics.getMinorIndex(Metrics.MinorBodyMeasureType.Thigh));
        this.addDropDownItem(Metrics.MajorType.Body, Metrics.getMinorIndex(Metrics.MinorBodyMeasureType.Calf));

        // Give the status view a vertical layout
        LinearLayout statusContainer = this.getStatusContainer();
        // Legend rows are stacked in this container, so it must be vertical; each row added by
        // addTrace is itself horizontal.
        if (statusContainer != null)
        {
            statusContainer.setOrientation(LinearLayout.VERTICAL);
        }

        this.setSpanButtonColours(Colours.miBodyDarkGrey, Colours.miBodyLightGrey);

        // Draws the first set of traces once the menu and legend container exist.
        this.setupForMetrics();
    }

    @Override
    protected void onDropDownButtonPressed(MenuViewButton button)
    {
        // We basically toggle the checkbox value
        boolean checked = button.getCheckBoxChecked();
        // The checkbox is flipped by hand and the new state is saved, so the selection persists in
        // AppSettings; the whole graph is then rebuilt rather than one trace being added or
        // removed.
        checked = !checked;
        button.setCheckBoxChecked(checked);

        // The tag was set by addDropDownItem through getTokenForMetric, which is why it can be
        // cast to Integer and split back into major and minor.
        Integer token = (Integer)button.getTag();
        Metrics.MajorType major = Metrics.getMajorFromToken(token);
        int minor = Metrics.getMinorFromToken(token);
        AppSettings.getInstance().setAnalyseAllMetricEnabled(major, minor, button.getCheckBoxChecked());

        this.setupForMetrics();
    }

    /**
     * Adds a menu button labelled with the metric's name, ticks it from the stored flag, and tags
     * it with the token that onDropDownButtonPressed decodes.
     */
    private MenuViewButton addDropDownItem(Metrics.MajorType major, int minor)
    {
        MenuViewButton button = this.addDropDownMenuButton(MetricTypeFormatters.getNameStringForMetric(this, major, minor, false), true);
        boolean enabled = AppSettings.getInstance().getAnalyseAllMetricEnabled(major, minor);
        button.setCheckBoxChecked(enabled);
        button.setTag(Metrics.getTokenForMetric(major, minor));

        return button;
    }

    /**
     * Clears the old traces and legend, adds one trace for each key of the stored Analyse All map,
     * and keeps the newest last-measurement date that addTrace returns. That date sets the window:
     * a newest date of the 10th at noon gives a span from the 5th at noon to the 12th at noon.
     */
    private void setupForMetrics()
    {
        // Remove all current traces and their markers
        this.clearTraces();

        // Find the last measurement time for all traces - use this as the reference point of the graph time span
        // We'll show 5 days before to 2 days after that time
        DateTime lastMeasurement = null;

        // Now add back all selected metrics
        for (Integer token : AppSettings.getInstance().getAnalyseAllMetrics().keySet())
        {
            // Add a trace to the time series graph
            Metrics.MajorType major = Metrics.getMajorFromToken(token);
            int minor = Metrics.getMinorFromToken(token);

            // The combined blood pressure entry has no trace of its own; it is drawn as separate
            // systolic and diastolic Heart traces, and each one takes its own colour and legend
            // slot.
            if ((major == Metrics.MajorType.HeartGroup) && (minor == Metrics.getMinorIndex(Metrics.MinorHeartGroupType.Pressure)))
            {
                // Add Systolic and Diastolic traces for this
                DateTime lastSys = this.addTrace(Metrics.MajorType.Heart, Metrics.getMinorIndex(Metrics.MinorHeartType.PressureSystolic));
                // A null date means the metric has no measurements. A null never replaces a known
                // date, and any non-null date replaces a null one.
                if (lastMeasurement == null)
                {
                    lastMeasurement = lastSys;
                }
                else if ((lastSys != null) && (lastSys.isAfter(lastMeasurement)))
                {
                    lastMeasurement = lastSys;
                }

                DateTime lastDia = this.addTrace(Metrics.MajorType.Heart, Metrics.getMinorIndex(Metrics.MinorHeartType.PressureDiastolic));
                if (lastMeasurement == null)
                {
                    lastMeasurement = lastDia;
                }
                else if ((lastDia != null) && (lastDia.isAfter(lastMeasurement)))
                {
                    lastMeasurement = lastDia;
                }
            }
            else
            {
                // General metric item
                DateTime lastDate = this.addTrace(major, minor);
                if (lastMeasurement == null)
                {
                    lastMeasurement = lastDate;
                }
                else if ((lastDate != null) && (lastDate.isAfter(lastMeasurement)))
                {
                    lastMeasurement = lastDate;
                }
            }
        }

        // Limit the time axis
        if (lastMeasurement == null)
        {
            // No measurements have been taken yet, so default to the current time
            lastMeasurement = DateTime.now();
        }

        // When no trace has any measurement, the window is built around the current time, still 5
        // days back and 2 days forward.
        GraphView graph = this.getGraph();
        graph.getGraphLayer().setTimeSpan(lastMeasurement.minusDays(5), lastMeasurement.plusDays(2), false);

        // Invalidate the graph to force a redraw
        graph.invalidate();
    }

    /**
     * PRIVATE
     **/

    private DateTime addTrace(Metrics.MajorType major, int minor)
    {
        // Add a trace to the time series graph
        // Create a line coloured by the trace index, with no fill
        int colour = Colours.getMetricColourForIndex(this.numTraces_m);

        // Trace
        MetricTrace trace = new MetricTrace(major, minor);
        // The colour index is the trace count before it is incremented, so the first trace gets
        // index 0, and its legend dot uses the same colour.
        trace.setLineColour(colour);
        trace.setFillEnabled(false);

        // Change Y scale on the graph
        Range<Double> metricRange = RecordFormatters.getValueRangeForMetric(major, minor);
        // The Y limits pad the metric's nominal range: 10% plus 0.1 below, and 25% plus 0.1 above
        // for extra headroom. Example: a range of 40 to 120 gives delta 80, a minimum of about
        // 31.9 and a maximum of about 140.1.
        double metricDelta = metricRange.getUpper() - metricRange.getLower();
        double offset = metricDelta * 0.1f + 0.1f;
        trace.setYMin((float)(metricRange.getLower() - offset));
        trace.setYMax((float)(metricRange.getUpper() + (metricDelta * 0.25d) + 0.1f));
        trace.setYLegendPitch(1);
        // Each trace carries its own Y limits, so metrics in different units share one plot, and
        // no per-trace scale is shown.
        trace.setYScaleVisible(false);

        this.getGraph().getGraphLayer().addTrace(trace);

        // Add coloured marker to legend - allow for current layout being a grid
        LinearLayout statusContainer = this.getStatusContainer();
        // The legend is a grid with numLegendColumns_sc columns. A new row starts when the count
        // is 0, 3, 6 and so on, so the fourth trace begins the second row.
        if (statusContainer != null)
        {
            // Have we started a new row?
            if (numTraces_m % numLegendColumns_sc == 0)
            {
                // Create a new row and add to the main status container
                currentRow_m = new LinearLayout(this);
                currentRow_m.setOrientation(LinearLayout.HORIZONTAL);
                // Each row gets zero height and weight 1, so all rows share the container height
                // equally.
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                rowParams.weight = 1.0f;
                statusContainer.addView(currentRow_m, rowParams);
            }

            // Add a dot and label
            final DotMarker marker = new DotMarker(this);
            marker.setLabel(MetricTypeFormatters.getNameStringForMetric(this, major, minor, false));
            marker.setCentreColour(colour);
            // Each dot gets zero width and weight 1, so the dots in a row split the row width
            // equally.
            LinearLayout.LayoutParams markerParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            markerParams.weight = 1;
            currentRow_m.addView(marker, markerParams);
        }

        // The count advances even when there is no legend container, so colours still differ from
        // trace to trace.
        numTraces_m++;

        // Last measurement date
        DateTime lastMeasurementDate = null;
        // This is the latest stored measurement of the metric, or null when there is none; only
        // its timestamp is passed back, to anchor the time window.
        MeasurementData lastMeasurement = DataInterface.getInstance().getLastMeasurementOfType(major, minor);
        if (lastMeasurement != null)
        {
            lastMeasurementDate = lastMeasurement.MeasurementDateTime;
        }

        return lastMeasurementDate;
    }

    /**
     * Resets the graph traces, the legend views and the trace counter together. With the counter
     * at 0, the next addTrace opens a fresh legend row and uses the first colour, so the stale
     * currentRow_m is replaced before it is used.
     */
    private void clearTraces()
    {
        this.getGraph().getGraphLayer().removeAllTraces();

        LinearLayout statusContainer = this.getStatusContainer();
        if (statusContainer != null)
        {
            statusContainer.removeAllViews();
        }

        numTraces_m = 0;
    }
}
