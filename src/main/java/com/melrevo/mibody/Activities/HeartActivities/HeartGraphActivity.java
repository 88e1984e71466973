package com.melrevo.mibody.Activities.HeartActivities;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrevo.mibody.Activities.BaseActivity;
import com.melrevo.mibody.Activities.GraphBaseActivity;
import com.melrevo.mibody.AppSettings.AppSettings;
import com.melrevo.mibody.Controls.DotMarkerView.DotMarker;
import com.melrevo.mibody.Controls.GraphView.GraphLayer;
import com.melrevo.mibody.Controls.GraphView.GraphPoint;
import com.melrevo.mibody.Controls.GraphView.MetricTrace;
import com.melrevo.mibody.Controls.GraphView.TrendLineTrace;
import com.melrevo.mibody.Controls.IconView.IconView;
import com.melrevo.mibody.Controls.MenuView.MenuViewButton;
import com.melrevo.mibody.Controls.TitleBar.TitleBarButton;
import com.melrevo.mibody.DataStore.UserData.BloodPressureData;
import com.melrevo.mibody.DataStore.UserData.MeasurementData;
import com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.MetricRanges;
import com.melrevo.mibody.System.MetricTypeFormatters;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.System.RecordFormatters;
import com.melrevo.mibody.System.ValueFormatters;
import com.melrevo.mibody.Utils.Range;

/**
 * Graph screen for the heart group. It shows either blood pressure (systolic and diastolic traces
 * on one shared scale) or heart rate (a single trace). The choice is stored in AppSettings, so it
 * survives between visits and is shared with HeartTableActivity.
 */
public class HeartGraphActivity extends GraphBaseActivity
{
    public HeartGraphActivity()
    {
        super(Metrics.MajorType.HeartGroup);
    }

    @Override
    protected void onLayout(ViewGroup root)
    {
        super.onLayout(root);

        titleBarShowButton(BaseActivity.TitleBarButtonType.Table);
        // The title comes from the stored metric, so the screen reopens on whichever metric was
        // chosen last, whether here or in the table screen.
        titleBarShowTitle(MetricTypeFormatters.getNameStringForMetric(this, AppSettings.getInstance().getHeartGroupMetric(), true), true);

        // setup the drop down menu items
        addDropDownItem(Metrics.MinorHeartGroupType.Pressure);
        addDropDownItem(Metrics.MinorHeartGroupType.Rate);

        LinearLayout statusContainer = getStatusContainer();

        // The average icon, its label and both legend columns are created only when a status
        // container exists. Every later use of those fields is guarded by the same null check.
        if (statusContainer != null)
        {
            // create a container for the average label and icon.
            LinearLayout container = new LinearLayout(this);
            container.setOrientation(LinearLayout.VERTICAL);
            // A width of 0 with weight 1 makes the average column and the two legend columns share
            // the status width equally.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1.0f;
            statusContainer.addView(container, params);

            // create the average label
            averageLabel_m = createIconLabelInParent(container);
            averageLabel_m.setText(getString(R.string.average_of_last_3_readings));

            // create the average icon
            averageIcon_m = createIconInParent(container);
            averageIcon_m.setBottomText("SYS/DIA");

            // the status container for the BP legend is split in half, each with a column of legend items
            // first column container
            legendColumnContainer1_m = new LinearLayout(this);
            legendColumnContainer1_m.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams legendParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            legendParams.weight = 1.0f;
            statusContainer.addView(legendColumnContainer1_m, legendParams);

            // second column container
            legendColumnContainer2_m = new LinearLayout(this);
            legendColumnContainer2_m.setOrientation(LinearLayout.VERTICAL);
            legendParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            legendParams.weight = 1.0f;
            statusContainer.addView(legendColumnContainer2_m, legendParams);
        }

        // This runs last because it fills the average icon and legend columns created above.
        setupViewForMetric(AppSettings.getInstance().getHeartGroupMetric());
    }

    @Override
    protected void onDropDownButtonPressed(MenuViewButton button)
    {
        super.onDropDownButtonPressed(button);

        AppSettings settings = AppSettings.getInstance();
        // The cast relies on every drop-down button carrying a MinorHeartGroupType tag, as set in
        // addDropDownItem.
        Metrics.MinorHeartGroupType metric = (Metrics.MinorHeartGroupType)button.getTag();
        // The choice is saved before the view is rebuilt, so the title, this graph and the table
        // screen all agree on it.
        settings.setHeartGroupMetric(metric);
        setTitleText(MetricTypeFormatters.getNameStringForMetric(this, metric, true));
        setupViewForMetric(metric);
    }

    @Override
    protected void onTitleBarButtonPressed(BaseActivity.TitleBarButtonType buttonType, TitleBarButton button)
    {
        super.onTitleBarButtonPressed(buttonType, button);

        if (buttonType == BaseActivity.TitleBarButtonType.Table)
        {
            transitionToActivity(HeartTableActivity.class);
        }
    }

    private void addDropDownItem(Metrics.MinorHeartGroupType metric)
    {
        MenuViewButton button = addDropDownMenuButton(MetricTypeFormatters.getNameStringForMetric(this, metric, true), false);
        button.setTag(metric);
    }

    /**
     * This rebuilds the graph and status area from scratch and runs on every drop-down change. Any
     * value other than Pressure takes the heart rate path.
     */
    private void setupViewForMetric(Metrics.MinorHeartGroupType metricType)
    {
        if (metricType == Metrics.MinorHeartGroupType.Pressure)
        {
            int systolicMetricIndex = Metrics.getMinorIndex(Metrics.MinorHeartType.PressureSystolic);
            int diastolicMetricIndex = Metrics.getMinorIndex(Metrics.MinorHeartType.PressureDiastolic);

            // create one trace for the systolic and one for the diastolic
            MetricTrace systolicTrace = new MetricTrace(Metrics.MajorType.Heart, systolicMetricIndex);
            systolicTrace.setLineColour(Colours.miBodyDarkGrey);
            systolicTrace.setFillColour(Colours.miBodyLightGrey);
            systolicTrace.setFillEnabled(false);
            systolicTrace.setTraceListener(new MetricTrace.TraceListener()
            {
                @Override
                public int getTracePointColour(MetricTrace trace, GraphPoint point, MeasurementData record)
                {
                    // Every record passed in is cast to BloodPressureData; a record of another
                    // class would throw here.
                    return RecordFormatters.getLevelColorFromRecord(Metrics.MinorHeartType.PressureSystolic, (BloodPressureData)record);
                }
            });

            MetricTrace diastolicTrace = new MetricTrace(Metrics.MajorType.Heart, diastolicMetricIndex);
            diastolicTrace.setLineColour(Colours.miBodyDarkGrey);
            diastolicTrace.setFillColour(Color.WHITE);
            diastolicTrace.setFillEnabled(false);
            diastolicTrace.setTraceListener(new MetricTrace.TraceListener()
            {
                @Override
                public int getTracePointColour(MetricTrace trace, GraphPoint point, MeasurementData record)
                {
                    return RecordFormatters.getLevelColorFromRecord(Metrics.MinorHeartType.PressureDiastolic, (BloodPressureData)record);
                }
            });

            // create trend lines for the systolic and diastolic values
            TrendLineTrace systolicTrendLineTrace = new TrendLineTrace(systolicTrace);
            TrendLineTrace diastolicTrendLineTrace = new TrendLineTrace(diastolicTrace);

            // get the range for both traces, as they will be shown on the same scale
            Range<Double> systolicRange = RecordFormatters.getValueRangeForMetric(Metrics.MajorType.Heart, systolicMetricIndex);
            Range<Double> diastolicRange = RecordFormatters.getValueRangeForMetric(Metrics.MajorType.Heart, diastolicMetricIndex);
            double minValue = Math.min(systolicRange.getLower(), diastolicRange.getLower());
            double maxValue = Math.max(systolicRange.getUpper(), diastolicRange.getUpper());

            // only the systolic trace shows its y scale
            systolicTrace.setYScaleVisible(true);
            diastolicTrace.setYScaleVisible(false);

            // setup the graph layer and remove all existing traces
            GraphLayer layer = getGraph().getGraphLayer();
            layer.setGridColour(Colours.graphHeavyGridLine);
            // Old traces must be cleared, otherwise switching metrics would stack new traces on
            // top of the previous ones.
            layer.removeAllTraces();

            // add the traces, trend lines first
            layer.addTrace(systolicTrendLineTrace);
            layer.addTrace(diastolicTrendLineTrace);

            // then the metric traces
            layer.addTrace(systolicTrace);
            layer.addTrace(diastolicTrace);

            // set the scale on the traces
            setTraceYScale(systolicTrace, (float)minValue, (float)maxValue, 2.0f, false);
            systolicTrendLineTrace.setYMax(systolicTrace.getYMax());
            systolicTrendLineTrace.setYMin(systolicTrace.getYMin());

            setTraceYScale(diastolicTrace, (float)minValue, (float)maxValue, 2.0f, false);
            diastolicTrendLineTrace.setYMax(diastolicTrace.getYMax());
            diastolicTrendLineTrace.setYMin(diastolicTrace.getYMin());

            // invalidate the layer to make it draw the changes
            layer.invalidate();

            if (getStatusContainer() != null)
            {
                // calculate the average value from the last three readings
                float systolic = (float)getAverage(Metrics.MinorHeartType.PressureSystolic);
                float diastolic = (float)getAverage(Metrics.MinorHeartType.PressureDiastolic);
                String systolicString = ValueFormatters.getStringForMetricValue(this, Metrics.MinorHeartType.PressureSystolic, systolic, false);
                String diastolicString = ValueFormatters.getStringForMetricValue(this, Metrics.MinorHeartType.PressureDiastolic, diastolic, false);
                averageIcon_m.setTopText(systolicString + "/" + diastolicString);
                averageIcon_m.setBottomText("SYS/DIA");

                // get the colour for the blood pressure reading
                int colour = Colours.getColourForLevel(MetricRanges.getBloodPressureSystolicLevel(systolic));
                averageIcon_m.setTopColour(colour);
                averageIcon_m.setBottomColour(colour);

                // add the legend entries for BP
                // first column items
                legendColumnContainer1_m.removeAllViews();
                // Reading the two columns row by row gives the levels in order: Optimal, Normal,
                // High Normal, Mild, Moderate, Severe.
                addLegend(MetricRanges.MetricLevel.Optimal, legendColumnContainer1_m);
                addLegend(MetricRanges.MetricLevel.HighNormal, legendColumnContainer1_m);
                addLegend(MetricRanges.MetricLevel.Moderate, legendColumnContainer1_m);

                // second column items
                legendColumnContainer2_m.removeAllViews();
                addLegend(MetricRanges.MetricLevel.Normal, legendColumnContainer2_m);
                addLegend(MetricRanges.MetricLevel.Mild, legendColumnContainer2_m);
                addLegend(MetricRanges.MetricLevel.Severe, legendColumnContainer2_m);
            }

            // set the span button colours
            setSpanButtonColours(Colours.miBodyDarkGrey, Colours.miBodyLightGrey);
        }
        else
        {
            int metricIndex = Metrics.getMinorIndex(Metrics.MinorHeartType.Rate);

            // create a trace to set the metric type etc
            MetricTrace trace = new MetricTrace(Metrics.MajorType.Heart, metricIndex);
            trace.setLineColour(Color.BLACK);

            // create a trend line for the trace
            TrendLineTrace trendLineTrace = new TrendLineTrace(trace);

            // Rate points are all drawn white; no level colouring is applied to them.
            trace.setTraceListener(new MetricTrace.TraceListener()
            {
                @Override
                public int getTracePointColour(MetricTrace trace, GraphPoint point, MeasurementData record)
                {
                    return Color.WHITE;
                }
            });

            // get the value range from the metric
            Range<Double> rateRange = RecordFormatters.getValueRangeForMetric(Metrics.MajorType.Heart, metricIndex);

            // set the y scale visibility on the trace
            trace.setYScaleVisible(true);

            // setup the graph layer and remove all existing traces
            GraphLayer layer = getGraph().getGraphLayer();
            layer.setGridColour(Colours.graphLightGridLine);
            layer.removeAllTraces();

            // add the trace and trend line to the graph
            layer.addTrace(trendLineTrace);
            layer.addTrace(trace);

            // set the trace y scale
            setTraceYScale(trace, rateRange.getLower().floatValue(), rateRange.getUpper().floatValue(), 8.0f, true);
            // The trend line takes the trace's final limits so both are drawn on the same scale.
            trendLineTrace.setYMax(trace.getYMax());
            trendLineTrace.setYMin(trace.getYMin());
            trendLineTrace.setLineColour(Color.WHITE);

            // invalidate the layer to make it show the changes
            layer.invalidate();

            if (getStatusContainer() != null)
            {
                // show the units under the average icon
                averageIcon_m.setBottomText(MetricTypeFormatters.getUnitsStringForMetric(this, Metrics.MinorHeartType.Rate));

                // calculate the average of the last three measurements
                float rate = (float)getAverage(Metrics.MinorHeartType.Rate);
                averageIcon_m.setTopText(ValueFormatters.getStringForMetricValue(this, Metrics.MinorHeartType.Rate, rate, false));

                // set icon colour based on how high/low the value is
                int colour = Colours.getColourForLevel(MetricRanges.getHeartRateLevel(rate));
                averageIcon_m.setTopColour(colour);
                averageIcon_m.setBottomColour(colour);

                // add the legend entries for heart rate
                // first column items
                legendColumnContainer1_m.removeAllViews();
                addLegend(MetricRanges.MetricLevel.Low, legendColumnContainer1_m);
                addLegend(MetricRanges.MetricLevel.Normal, legendColumnContainer1_m);
                addLegend(MetricRanges.MetricLevel.High, legendColumnContainer1_m);

                // second column items
                legendColumnContainer2_m.removeAllViews();
                // The order, read row by row, is Low, Low Normal, Normal, High Normal, High. The
                // None entry in the second column is an empty spacer that gives both columns three
                // rows, so the rows line up.
                addLegend(MetricRanges.MetricLevel.LowNormal, legendColumnContainer2_m);
                addLegend(MetricRanges.MetricLevel.HighNormal, legendColumnContainer2_m);
                addLegend(MetricRanges.MetricLevel.None, legendColumnContainer2_m);
            }

            // set the span button colours
            setSpanButtonColours(Colours.miBodyDarkGrey, Color.WHITE);
        }
    }

    // add a legend item to a linear layout
    private void addLegend(MetricRanges.MetricLevel level, LinearLayout layout)
    {
        // check if we are adding a colour or an empty view to balance out the alignment
        View view;

        if (level != MetricRanges.MetricLevel.None)
        {
            DotMarker legend = new DotMarker(this);
            legend.setLabel(MetricRanges.getMetricLevelString(this, level));
            legend.setCentreColour(Colours.getColourForLevel(level));
            view = legend;
        }
        else
        {
            view = new View(this);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        params.weight = 1.0f;
        layout.addView(view, params);
    }

    /**
     * Walks back from the latest record through at most two earlier records and returns their
     * mean. For example, 120, 130 and 140 give 130; a single reading of 120 gives 120. count
     * starts at 1, so with no records the result is 0/1 = 0 rather than NaN.
     */
    private double getAverage(Metrics.MinorHeartType metricType)
    {
        int metricIndex = Metrics.getMinorIndex(metricType);
        DataInterface interface_inst = DataInterface.getInstance();
        // Records are cast to BloodPressureData for every metric type, heart rate included.
        BloodPressureData record = (BloodPressureData)interface_inst.getLastMeasurementOfType(Metrics.MajorType.Heart, metricIndex);

        int count = 1;
        double value = 0;

        // calculate the total average of the last three measurements
        if (record != null)
        {
            // get the current record value
            double recordValue = RecordFormatters.getValueFromRecord(metricType, record);
            value = recordValue;

            // get the previous measurement record to this one
            BloodPressureData previousRecord = (BloodPressureData)interface_inst.getPreviousMeasurement(record, Metrics.MajorType.Heart, metricIndex);

            if (previousRecord != null)
            {
                count++;

                // get the value from previous record and add it
                recordValue = RecordFormatters.getValueFromRecord(metricType, previousRecord);
                value += recordValue;

                // record is reused to hold the third-newest reading.
                record = (BloodPressureData)interface_inst.getPreviousMeasurement(previousRecord, Metrics.MajorType.Heart, metricIndex);

                if (record != null)
                {
                    count++;
                    recordValue = RecordFormatters.getValueFromRecord(metricType, record);
                    value += recordValue;
                }
            }
        }

        value /= count;

        return value;
    }

    private LinearLayout legendColumnContainer1_m;
    private LinearLayout legendColumnContainer2_m;
    private TextView averageLabel_m;
    private IconView averageIcon_m;
}
