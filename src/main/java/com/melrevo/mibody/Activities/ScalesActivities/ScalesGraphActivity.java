/*
 * Shows one scales metric, chosen from a drop-down, as a graph. The graph has a trend line, an
 * optional goal line and three status tiles: last value, change since a start point, and distance
 * from goal. onLayout builds the drop-down and tiles, then calls setupViewForMetric, which
 * rebuilds traces, y scale and tile text for the metric stored in AppSettings. Choosing another
 * metric first runs storeGoal to save the current goal line level against the outgoing metric,
 * then repeats that setup. The selected metric lives in AppSettings, shared with the table screen,
 * so every handler reads it from there instead of keeping a copy.
 */
package com.melrevo.mibody.Activities.ScalesActivities;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrevo.mibody.Activities.BaseActivity;
import com.melrevo.mibody.Activities.GoalsActivity.GoalsActivity;
import com.melrevo.mibody.Activities.GraphBaseActivity;
import com.melrevo.mibody.AppSettings.AppSettings;
import com.melrevo.mibody.Controls.GraphView.GraphLayer;
import com.melrevo.mibody.Controls.GraphView.GraphPoint;
import com.melrevo.mibody.Controls.GraphView.GraphView;
import com.melrevo.mibody.Controls.GraphView.MetricTrace;
import com.melrevo.mibody.Controls.GraphView.TrendLineTrace;
import com.melrevo.mibody.Controls.IconView.IconView;
import com.melrevo.mibody.Controls.MenuView.MenuViewButton;
import com.melrevo.mibody.Controls.PopupView.ChangeDatePopup;
import com.melrevo.mibody.Controls.PopupView.PopupView;
import com.melrevo.mibody.Controls.TitleBar.TitleBarButton;
import com.melrevo.mibody.DataStore.UserData.GoalData;
import com.melrevo.mibody.DataStore.UserData.MeasurementData;
import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;
import com.melrevo.mibody.DataStore.UserData.WeightMeasurementData;
import com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface;
import com.melrevo.mibody.DataStore.UserDataInterface.UserProfileInterface;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.Gender;
import com.melrevo.mibody.System.MetricTypeFormatters;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.System.Metrics.MinorScalesType;
import com.melrevo.mibody.System.RecordFormatters;
import com.melrevo.mibody.System.ValueFormatters;
import com.melrevo.mibody.Utils.DateTimeUtils;
import com.melrevo.mibody.Utils.Range;

import org.joda.time.DateTime;

public class ScalesGraphActivity extends GraphBaseActivity
{

    /**
     * Binds the base graph screen to the scales measurement category.
     */
    public ScalesGraphActivity()
    {
        super(Metrics.MajorType.Scales);
    }


    /**
     * super.onLayout runs first because it provides the graph and status container used below. The
     * tiles must exist before setupViewForMetric runs, since it writes into them.
     */
    protected void onLayout(ViewGroup parent)
    {
        super.onLayout(parent);

        titleBarShowButton(BaseActivity.TitleBarButtonType.Table);

        // The screen reopens on whichever metric was last saved in settings, by either this screen
        // or the table screen.
        MinorScalesType metricType = AppSettings.getInstance().getScalesMetric();
        String title = MetricTypeFormatters.getNameStringForMetric(this, metricType, false);
        titleBarShowTitle(title, true);

        // Each drop-down button carries its metric as its tag, which onDropDownButtonPressed reads
        // back. Calls run in display order, so here BMR is listed before BoneMass.
        addDropDownItem(MinorScalesType.Weight);
        addDropDownItem(MinorScalesType.BodyFat);
        addDropDownItem(MinorScalesType.BMI);
        addDropDownItem(MinorScalesType.MuscleMass);
        addDropDownItem(MinorScalesType.BodyWater);
        addDropDownItem(MinorScalesType.BMR);
        addDropDownItem(MinorScalesType.BoneMass);


        // The status row gets three columns, each with zero width and weight 1, so they share the
        // row equally. With no status container, no tiles are built and the tile fields stay null.
        LinearLayout l = getStatusContainer();
        if(l != null)
        {
            {
                LinearLayout container = new LinearLayout(this);
                container.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                p.weight = 1;
                l.addView(container, p);

                lastMeasureLabel_m = createIconLabelInParent(container);
                lastMeasureIcon_m = createIconInParent(container);
                lastMeasureIcon_m.setTopColour(Colours.weightDark);
                lastMeasureIcon_m.setBottomColour(Colours.weightLight);
            }
            {
                LinearLayout container = new LinearLayout(this);
                container.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                p.weight = 1;
                l.addView(container, p);

                totalChangeLabel_m = createIconLabelInParent(container);
                totalChangeIcon_m = createIconInParent(container);
                totalChangeIcon_m.setTopColour(Colours.weightDark);
                totalChangeIcon_m.setBottomColour(Colours.weightLight);
                // Tapping the total-change tile opens a popup to pick the date the change is
                // measured from.
                totalChangeIcon_m.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        totalChangeTapHandler();
                    }
                });
            }
            {
                LinearLayout container = new LinearLayout(this);
                container.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                p.weight = 1;
                l.addView(container, p);

                distanceFromTargetLabel_m = createIconLabelInParent(container);
                distanceFromTargetIcon_m = createIconInParent(container);
                distanceFromTargetIcon_m.setTopColour(Colours.weightDark);
                distanceFromTargetIcon_m.setBottomColour(Colours.weightLight);
                // Tapping the distance tile leaves for the goals screen.
                distanceFromTargetIcon_m.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        distanceFromTargetTapHandler();
                    }
                });
            }
        }

        // Age is derived from the profile's date of birth each time the layout is built.
        ProfileSetupData data = UserProfileInterface.getLocalUserData();
        age_m = DateTimeUtils.getCurrentAge(data.Dob);
        gender_m = data.UserGender;

        setupViewForMetric(metricType);
    }

    @Override
    protected void onTitleBarButtonPressed(BaseActivity.TitleBarButtonType type, TitleBarButton button)
    {
        super.onTitleBarButtonPressed(type, button);
        if (type == BaseActivity.TitleBarButtonType.Table)
            transitionToActivity(ScalesTableActivity.class);
    }

    @Override
    protected void onDropDownButtonPressed(MenuViewButton button)
    {
        super.onDropDownButtonPressed(button);

        // storeGoal must run before setScalesMetric, because it reads the current metric from
        // settings. Reversing the order would write the old metric's goal line level into the
        // newly chosen metric's goal.
        storeGoal();
        AppSettings s = AppSettings.getInstance();
        MinorScalesType metric = (MinorScalesType) button.getTag();
        s.setScalesMetric(metric);
        String metricName = MetricTypeFormatters.getNameStringForMetric(this, metric, false);
        setTitleText(metricName);
        setupViewForMetric(metric);
    }


    @Override
    protected void onDismissed()
    {
        // The goal line may have been moved since the last metric change, so its level is saved
        // before the base dismissal runs.
        storeGoal();
        super.onDismissed();
    }

    @Override
    protected void setupCustomGraphCallbacks()
    {
        GraphLayer graphLayer = getGraph().getGraphLayer();
        // On each goal change, the distance tile is recomputed as the latest measurement minus the
        // new goal. For example, last 80.0 with the goal moved to 75.0 gives 5.0 before
        // formatting. With no measurement of this metric, the tile is left unchanged.
        graphLayer.setGoalChangeHandler(new GraphLayer.GoalChangeHandler()
        {
            @Override
            public void onGoalChange(float value)
            {
                AppSettings s = AppSettings.getInstance();
                MinorScalesType metric = s.getScalesMetric();
                MeasurementData temp = DataInterface.getInstance().getLastMeasurementOfType(Metrics.MajorType.Scales, Metrics.getMinorIndex(metric));
                // The cast treats every scales measurement as WeightMeasurementData; a null result
                // passes through it and is checked next.
                WeightMeasurementData data = (WeightMeasurementData) temp;
                if(data != null)
                {
                    double lastValue = RecordFormatters.getValueFromRecord(metric, data);
                    if(distanceFromTargetIcon_m != null)
                        distanceFromTargetIcon_m.setTopText(ValueFormatters.getStringForMetricValue(metric, lastValue - value, false));
                }
            }
        });
    }

    /**
     * Copies the graph's goal line level into the stored goal of the currently selected metric,
     * then saves all goals. If that metric has no goal record, nothing is created or saved.
     */
    private void storeGoal()
    {
        AppSettings s = AppSettings.getInstance();
        MinorScalesType metric = s.getScalesMetric();
        int minor = Metrics.getMinorIndex(metric);

        GoalData goalData = UserProfileInterface.getUserGoal(Metrics.MajorType.Scales, minor);
        if(goalData != null)
        {
            GraphView graph = getGraph();
            if(graph != null)
            {
                goalData.GoalValue = graph.getGraphLayer().getGoalLineLevel();
                UserProfileInterface.setUserGoal(goalData);

                UserProfileInterface.saveAllUserGoals();
            }
        }
    }

    /**
     * Adds one drop-down button labelled with the metric name and tagged with the metric.
     */
    private void addDropDownItem(MinorScalesType type)
    {
        MenuViewButton b = addDropDownMenuButton(MetricTypeFormatters.getNameStringForMetric(this, type, false), false);
        b.setTag(type);
    }


    /**
     * Rebuilds the graph for one metric: a black trace with white points, a trend line fitted to
     * it, the y scale, grid colours, an optional goal line, and the status tile text.
     */
    private void setupViewForMetric(MinorScalesType type)
    {
        MetricTrace trace = new MetricTrace(Metrics.MajorType.Scales, Metrics.getMinorIndex(type));
        trace.setLineColour(Color.BLACK);
        trace.setTraceListener(new MetricTrace.TraceListener()
        {
            @Override
            public int getTracePointColour(MetricTrace trace, GraphPoint point, MeasurementData originalMeasurement)
            {
                return Color.WHITE;
            }
        });


        int minor = Metrics.getMinorIndex(type);
        // The y range starts from the metric's value range and is widened to take in the goal, so
        // the goal line stays on screen. For example, a range of 40 to 120 with a goal of 130
        // becomes 40 to 130.
        Range<Double> r = RecordFormatters.getValueRangeForMetric(Metrics.MajorType.Scales, minor);
        double minValue = r.getLower();
        double maxValue = r.getUpper();

        // The trend line is built from the metric trace and later copies that trace's y limits, so
        // both share one vertical scale.
        TrendLineTrace tl = new TrendLineTrace(trace);
        GoalData goal = UserProfileInterface.getUserGoal(Metrics.MajorType.Scales, minor);
        if(goal != null)
        {
            minValue = Math.min(goal.GoalValue, minValue);
            maxValue = Math.max(goal.GoalValue, maxValue);
            trace.setGoalLevel((float) goal.GoalValue);
            // Attaching the goal to this trace is what gives the graph a goal line. Passing null
            // clears any goal line left over from the previous metric.
            getGraph().getGraphLayer().setGoalTrace(trace);
        }
        else
            getGraph().getGraphLayer().setGoalTrace(null);

        trace.setYScaleVisible(true);

        // The default step applies only to a metric with no case in the switch below.
        float yStep = 2;
        boolean dark = false;

        GraphLayer l = getGraph().getGraphLayer();
        // Weight, MuscleMass, BoneMass and BMR get grey span buttons and a heavy grid. BodyFat,
        // BMI and BodyWater get white span buttons, a light grid, a white trend line and dark set
        // to true for the y scale.
        if(type == MinorScalesType.Weight || type == MinorScalesType.MuscleMass || type == MinorScalesType.BoneMass || type == MinorScalesType.BMR)
        {
            setSpanButtonColours(Colours.miBodyDarkGrey, Colours.miBodyLightGrey);
            l.setGridColour(Colours.graphHeavyGridLine);
            dark = false;
        }
        else
        {
            setSpanButtonColours(Colours.miBodyDarkGrey, Color.WHITE);
            l.setGridColour(Colours.graphLightGridLine);
            dark = true;
            tl.setLineColour(Color.WHITE);
        }
        switch(type)
        {
            case Weight:
                yStep = 4;
                break;

            case BMI:
                yStep = 1.5f;
                break;

            case BodyFat:
                yStep = 10;
                break;

            case MuscleMass:
                yStep = 6;
                break;

            case BodyWater:
                yStep = 8;
                break;

            case BoneMass:
                yStep = 1;
                break;

            case BMR:
                yStep = 50;
                break;
        }
        // Old traces are removed first, so switching metrics replaces the graph content instead of
        // stacking a second set of traces.
        l.removeAllTraces();
        l.addTrace(tl);

        l.addTrace(trace);

        // setTraceYScale sets the trace's limits. The trend line then copies the limits the trace
        // actually ended up with, not the raw min and max passed in.
        setTraceYScale(trace, (float)minValue, (float)maxValue, yStep, dark);
        tl.setYMin(trace.getYMin());
        tl.setYMax(trace.getYMax());

        l.invalidate();

        // The tile fields are only non-null when a status container was present in onLayout.
        if(getStatusContainer() != null)
        {
            String metricName = MetricTypeFormatters.getNameStringForMetric(this, type, false);
            lastMeasureLabel_m.setText(getString(R.string.last) + " " + metricName);
            totalChangeLabel_m.setText(getString(R.string.total) + " " + metricName + " " + getString(R.string.change));
            distanceFromTargetLabel_m.setText(getString(R.string.distance_from_goal));

            String metricUnits = MetricTypeFormatters.getUnitsStringForMetric(this, type);
            lastMeasureIcon_m.setBottomText(metricUnits);
            totalChangeIcon_m.setBottomText(metricUnits);
            distanceFromTargetIcon_m.setBottomText(metricUnits);

            MeasurementData temp = DataInterface.getInstance().getLastMeasurementOfType(Metrics.MajorType.Scales, Metrics.getMinorIndex(type));
            // The tiles use the newest measurement of this metric. If there is none, all three
            // tiles are blanked.
            WeightMeasurementData data = (WeightMeasurementData) temp;

            if(data != null)
            {
                double lastValue = RecordFormatters.getValueFromRecord(type, data);

                lastMeasureIcon_m.setTopText(ValueFormatters.getStringForMetricValue(type, lastValue, false));

                // updateTotalChange reads the metric from settings rather than from type. It
                // matches here because onLayout and onDropDownButtonPressed both store the metric
                // in settings before this runs.
                updateTotalChange();
                // Distance is last minus goal, so a value above the goal is positive. For example,
                // 82.4 minus 80.0 gives 2.4. Unlike total change, no plus sign is added.
                if(goal != null)
                    distanceFromTargetIcon_m.setTopText(ValueFormatters.getStringForMetricValue(type, lastValue - goal.GoalValue, false));
                else
                    distanceFromTargetIcon_m.setTopText("");
            }
            else
            {
                lastMeasureIcon_m.setTopText("");
                totalChangeIcon_m.setTopText("");
                distanceFromTargetIcon_m.setTopText("");
            }
        }
    }

    /**
     * The popup opens on the stored start date, or on now if none is stored. "Show first point" is
     * pre-checked exactly when no date is stored.
     */
    private void totalChangeTapHandler()
    {
        final AppSettings s = AppSettings.getInstance();
        final MinorScalesType type = s.getScalesMetric();
        final int minor = Metrics.getMinorIndex(type);

        DateTime date = s.getTotalChangeDateForMajor(Metrics.MajorType.Scales, minor);

        final ChangeDatePopup p = new ChangeDatePopup(this, true);
        if(date != null)
            p.setDate(date);
        else
            p.setDate(DateTime.now());
        p.setShowFirstPointChecked(date == null);
        p.setTitle(getString(R.string.change_start_date));
        p.setPopupListener(new PopupView.PopupListener()
        {
            @Override
            public void onClose(PopupView popup, PopupView.ButtonType button)
            {
                // On Ok, a checked "show first point" stores null, meaning "measure from the first
                // measurement"; otherwise the picked date is stored. The tile is then refreshed.
                // Any other button changes nothing.
                if(button == PopupView.ButtonType.Ok)
                {
                    DateTime date = null;
                    if(!p.getShowFirstPointChecked())
                        date = p.getDate();
                    s.setTotalChangeDateForMajor(Metrics.MajorType.Scales, minor, date);
                    updateTotalChange();
                }
            }
        });
        p.showPopup(0.5f);
    }

    /**
     * The start measurement is the first one ever when no start date is stored, otherwise the one
     * closest to that date. Change is last minus start: 78.0 minus 80.5 shows -2.5, and 81.0 minus
     * 80.5 shows +0.5. Zero gets no sign. If either measurement is missing, the tile is blanked.
     */
    private void updateTotalChange()
    {
        final AppSettings s = AppSettings.getInstance();
        final MinorScalesType metric = s.getScalesMetric();
        final int minor = Metrics.getMinorIndex(metric);

        DateTime date = s.getTotalChangeDateForMajor(Metrics.MajorType.Scales, minor);
        WeightMeasurementData first;
        if(date == null)
        {
            first = (WeightMeasurementData) DataInterface.getInstance().getFirstMeasurementOfType(Metrics.MajorType.Scales, minor);
        }
        else
        {
            first = (WeightMeasurementData) DataInterface.getInstance().getMeasurementClosestToTimestamp(date, Metrics.MajorType.Scales, minor);
        }
        WeightMeasurementData last = (WeightMeasurementData) DataInterface.getInstance().getLastMeasurementOfType(Metrics.MajorType.Scales, minor);

        if(first != null && last != null)
        {
            double firstValue = RecordFormatters.getValueFromRecord(metric, first);
            double lastValue = RecordFormatters.getValueFromRecord(metric, last);
            double value = lastValue - firstValue;
            String s2 = ValueFormatters.getStringForMetricValue(metric, value, false);
            if(value > 0)
                totalChangeIcon_m.setTopText("+" + s2);
            else
                totalChangeIcon_m.setTopText(s2);

        }
        else
            totalChangeIcon_m.setTopText("");
    }

    private void distanceFromTargetTapHandler()
    {
        transitionToActivity(GoalsActivity.class);
    }

    /**
     * Status tile labels and icons, set in onLayout only when a status container exists, and
     * refreshed by setupViewForMetric and the goal and total-change handlers.
     */
    private TextView lastMeasureLabel_m;
    private IconView lastMeasureIcon_m;
    private TextView totalChangeLabel_m;
    private IconView totalChangeIcon_m;
    private TextView distanceFromTargetLabel_m;
    private IconView distanceFromTargetIcon_m;

    /**
     * Taken from the local profile in onLayout: age from the date of birth, and gender as stored.
     */
    private int age_m;
    private Gender gender_m;
}
