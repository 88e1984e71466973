/*
 * Graphs one body measurement at a time and shows three status cells for it: the last value, the
 * total change and the distance from the goal. The measure is picked from a seven-item drop-down
 * and kept in AppSettings. onLayout builds the menu and cells, then setupViewForMetric rebuilds
 * the trace, its y scale and the cell texts; it runs again each time the drop-down selection
 * changes. When the graph layer reports a new goal level, only the distance cell is updated live.
 * storeGoal writes that level into the user's goal when the measure is switched or the screen is
 * dismissed. Tapping the change cell opens a start-date popup that feeds updateTotalChange, and
 * tapping the distance cell opens the goals screen.
 */
package com.melrevo.mibody.Activities.BodyActivities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrevo.mibody.Activities.BaseActivity.TitleBarButtonType;
import com.melrevo.mibody.Activities.GoalsActivity.GoalsActivity;
import com.melrevo.mibody.Activities.GraphBaseActivity;
import com.melrevo.mibody.AppSettings.AppSettings;
import com.melrevo.mibody.Controls.GraphView.GraphLayer;
import com.melrevo.mibody.Controls.GraphView.GraphView;
import com.melrevo.mibody.Controls.GraphView.MetricTrace;
import com.melrevo.mibody.Controls.IconView.IconView;
import com.melrevo.mibody.Controls.MenuView.MenuViewButton;
import com.melrevo.mibody.Controls.PopupView.ChangeDatePopup;
import com.melrevo.mibody.Controls.PopupView.PopupView;
import com.melrevo.mibody.Controls.TitleBar.TitleBarButton;
import com.melrevo.mibody.DataStore.UserData.BodyMeasurementData;
import com.melrevo.mibody.DataStore.UserData.GoalData;
import com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface;
import com.melrevo.mibody.DataStore.UserDataInterface.UserProfileInterface;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.MetricTypeFormatters;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.System.Metrics.MinorBodyMeasureType;
import com.melrevo.mibody.System.RecordFormatters;
import com.melrevo.mibody.System.ValueFormatters;
import com.melrevo.mibody.Utils.Range;

import org.joda.time.DateTime;

public class BodyGraphActivity extends GraphBaseActivity {

    /**
     * The label and icon pairs are assigned only when getStatusContainer() returns a container, so
     * they stay null otherwise; code that touches them relies on that same check.
     */
    private TextView lastMeasureLabel_m;
    private  IconView lastMeasureIcon_m;
    private TextView totalChangeLabel_m;
    private  IconView totalChangeIcon_m;
    private TextView distanceFromTargetLabel_m;
    private  IconView distanceFromTargetIcon_m;

    public BodyGraphActivity() {
        // Ties the shared graph screen to the Body major type, which every lookup below also
        // passes explicitly.
        super(Metrics.MajorType.Body);
    }

    @Override
    protected void onLayout(ViewGroup parent) {
        super.onLayout(parent);

        // title bar
        titleBarShowButton(TitleBarButtonType.Table);
        // The title uses the stored body metric, so reopening the screen shows whichever measure
        // was picked last.
        titleBarShowTitle(MetricTypeFormatters.getNameStringForMetric(this, AppSettings.getInstance().getBodyMetric(), false), true);

        // setup drop down menu
        addDropDownItem(MinorBodyMeasureType.Neck);
        addDropDownItem(MinorBodyMeasureType.UpperArm);
        addDropDownItem(MinorBodyMeasureType.Chest);
        addDropDownItem(MinorBodyMeasureType.Waist);
        addDropDownItem(MinorBodyMeasureType.Hips);
        addDropDownItem(MinorBodyMeasureType.Thigh);
        addDropDownItem(MinorBodyMeasureType.Calf);

        // create the status bar cells
        LinearLayout statusContainer = getStatusContainer();
        if (statusContainer != null) {
            LinearLayout.LayoutParams layoutParams;

            LinearLayout measureContainer = new LinearLayout(this);
            measureContainer.setOrientation(LinearLayout.VERTICAL);
            // A width of 0 with weight 1 in each of the three containers splits the status row
            // into equal columns.
            layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT); layoutParams.weight = 1.0f;
            statusContainer.addView(measureContainer, layoutParams);

            LinearLayout changeContainer = new LinearLayout(this);
            changeContainer.setOrientation(LinearLayout.VERTICAL);
            layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT); layoutParams.weight = 1.0f;
            statusContainer.addView(changeContainer, layoutParams);

            LinearLayout targetContainer = new LinearLayout(this);
            targetContainer.setOrientation(LinearLayout.VERTICAL);
            layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT); layoutParams.weight = 1.0f;
            statusContainer.addView(targetContainer, layoutParams);

            lastMeasureLabel_m = createIconLabelInParent(measureContainer);
            lastMeasureIcon_m = createIconInParent(measureContainer);
            lastMeasureIcon_m.setTopColour(Colours.bodyDark);
            lastMeasureIcon_m.setBottomColour(Colours.bodyLight);

            totalChangeLabel_m = createIconLabelInParent(changeContainer);
            totalChangeIcon_m = createIconInParent(changeContainer);
            totalChangeIcon_m.setTopColour(Colours.bodyDark);
            totalChangeIcon_m.setBottomColour(Colours.bodyLight);
            // Only the change and distance icons react to taps; the last-measure icon has no
            // listener.
            totalChangeIcon_m.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    totalChangeTapHandler();
                }
            });

            distanceFromTargetLabel_m = createIconLabelInParent(targetContainer);
            distanceFromTargetIcon_m = createIconInParent(targetContainer);
            distanceFromTargetIcon_m.setTopColour(Colours.bodyDark);
            distanceFromTargetIcon_m.setBottomColour(Colours.bodyLight);
            distanceFromTargetIcon_m.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    distanceFromTargetTapHandler();
                }
            });
        }

        // setup view
        setupViewForMetric(AppSettings.getInstance().getBodyMetric());
    }

    @Override
    protected void setupCustomGraphCallbacks() {
        // Recomputes the distance as latest value minus the new goal, e.g. latest 82.0 and goal
        // 80.0 shows 2.0. With no record the cell keeps its old text, and the goal itself is not
        // saved here; storeGoal does that later.
        getGraph().getGraphLayer().setGoalChangeHandler(new GraphLayer.GoalChangeHandler() {
            @Override
            public void onGoalChange(float value) {
                Metrics.MinorBodyMeasureType metric = AppSettings.getInstance().getBodyMetric();
                DataInterface dataInterface = DataInterface.getInstance();
                BodyMeasurementData latestRecord = (BodyMeasurementData)dataInterface.getLastMeasurementOfType(Metrics.MajorType.Body, Metrics.getMinorIndex(metric));
                if (latestRecord != null) {
                    double latestValue = RecordFormatters.getValueFromRecord(metric, latestRecord);

                    // The icon is null when no status container was built.
                    if (distanceFromTargetIcon_m != null) {
                        distanceFromTargetIcon_m.setTopText(ValueFormatters.getStringForMetricValue(metric, latestValue - value, false));
                    }
                }
            }
        });
    }

    @Override
    protected void onTitleBarButtonPressed(TitleBarButtonType type, TitleBarButton button) {
        super.onTitleBarButtonPressed(type, button);

        if (type == TitleBarButtonType.Table) {
            transitionToActivity(BodyTableActivity.class);
        }
    }

    @Override
    protected void onDropDownButtonPressed(MenuViewButton button)
    {
        super.onDropDownButtonPressed(button);

        // This must run before setBodyMetric: storeGoal reads the current metric from settings, so
        // the reverse order would save the old measure's goal line onto the new measure's goal.
        storeGoal();

        AppSettings appSettings = AppSettings.getInstance();
        MinorBodyMeasureType metric = (MinorBodyMeasureType)button.getTag();
        // Persisting the choice first makes updateTotalChange and the goal handler, which read the
        // metric from settings, follow the new measure.
        appSettings.setBodyMetric(metric);
        setTitleText(MetricTypeFormatters.getNameStringForMetric(this, metric, false));

        setupViewForMetric(metric);
    }

    @Override
    protected void onDismissed() {
        // Saves the goal line of the measure on screen before the base class handles dismissal.
        storeGoal();
        super.onDismissed();
    }

    /**
     * Copies the graph's goal-line level into the stored goal for the current measure and saves
     * all goals; if that measure has no goal yet, nothing is created or saved.
     */
    private void storeGoal() {
        AppSettings appSettings = AppSettings.getInstance();
        MinorBodyMeasureType type = appSettings.getBodyMetric();
        int measureSubtype = Metrics.getMinorIndex(type);

        GoalData goalData = UserProfileInterface.getUserGoal(Metrics.MajorType.Body, measureSubtype);
        if (goalData != null) {
            GraphView graph = getGraph();
            goalData.GoalValue = (double)graph.getGraphLayer().getGoalLineLevel();
            UserProfileInterface.setUserGoal(goalData);
            UserProfileInterface.saveAllUserGoals();
        }
    }

    private void addDropDownItem(MinorBodyMeasureType type) {
        String metricName = MetricTypeFormatters.getNameStringForMetric(this, type, false);

        MenuViewButton button = addDropDownMenuButton(metricName, false);
        button.setTag(type);
    }

    private void setupViewForMetric(MinorBodyMeasureType type) {
        // A new trace is built on every call; the old one is dropped by removeAllTraces below.
        MetricTrace trace = new MetricTrace(Metrics.MajorType.Body, Metrics.getMinorIndex(type));
        trace.setLineColour(Colours.bodyDark);
        trace.setFillColour(Colours.bodyLight);
        trace.setFillEnabled(true);

        int metricIndex = Metrics.getMinorIndex(type);
        // Starts from the metric's default value range, which is widened to include the goal so
        // the goal line stays on the scale, e.g. range 30 to 50 with goal 55 becomes 30 to 55.
        Range<Double> metricRange = RecordFormatters.getValueRangeForMetric(Metrics.MajorType.Body, metricIndex);
        double traceYRangeMin = metricRange.getLower();
        double traceYRangeMax = metricRange.getUpper();

        GoalData goal = UserProfileInterface.getUserGoal(Metrics.MajorType.Body, metricIndex);
        if (goal != null) {
            traceYRangeMin = Math.min(goal.GoalValue, traceYRangeMin);
            traceYRangeMax = Math.max(goal.GoalValue, traceYRangeMax);

            trace.setGoalLevel((float)goal.GoalValue);
            getGraph().getGraphLayer().setGoalTrace(trace);
        } else {
            // With no goal for this measure, any goal trace left from the previous measure is
            // cleared.
            getGraph().getGraphLayer().setGoalTrace(null);
        }

        trace.setYScaleVisible(true);

        GraphView graph = getGraph();
        // Clearing first keeps exactly one trace on the graph.
        graph.getGraphLayer().removeAllTraces();
        graph.getGraphLayer().addTrace(trace);

        // The y scale is set after the trace is added and uses the goal-widened range.
        setTraceYScale(trace, (float)traceYRangeMin, (float)traceYRangeMax, 0.01f, false);
        graph.invalidate();

        // update span buttons
        setSpanButtonColours(Colours.miBodyDarkGrey, Colours.miBodyLightGrey);

        // The cell texts are written only when the cells exist, matching the guard in onLayout.
        if (getStatusContainer() != null) {
            String metricName = MetricTypeFormatters.getNameStringForMetric(this, type, false);
            lastMeasureLabel_m.setText(getString(R.string.last) + " " + metricName);
            totalChangeLabel_m.setText(getString(R.string.total) + " " + metricName + " " + getString(R.string.change));
            distanceFromTargetLabel_m.setText(getString(R.string.distance_from_goal));

            String metricUnits = MetricTypeFormatters.getUnitsStringForMetric(this, type);
            lastMeasureIcon_m.setBottomText(metricUnits);
            totalChangeIcon_m.setBottomText(metricUnits);
            distanceFromTargetIcon_m.setBottomText(metricUnits);

            DataInterface dataInterface = DataInterface.getInstance();
            BodyMeasurementData latestRecord = (BodyMeasurementData)dataInterface.getLastMeasurementOfType(Metrics.MajorType.Body, Metrics.getMinorIndex(type));
            if (latestRecord != null) {
                double latestValue = RecordFormatters.getValueFromRecord(type, latestRecord);

                lastMeasureIcon_m.setTopText(ValueFormatters.getStringForMetricValue(type, latestValue, false));
                // updateTotalChange reads the metric from settings rather than from type. That
                // holds because onLayout passes the stored metric and onDropDownButtonPressed
                // stores it before calling here.
                updateTotalChange();

                if (goal != null) {
                    // A negative result means the latest value is below the goal.
                    distanceFromTargetIcon_m.setTopText(ValueFormatters.getStringForMetricValue(type, latestValue - goal.GoalValue, false));
                } else {
                    distanceFromTargetIcon_m.setTopText("");
                }
            } else {
                // With no record, all three values are blanked so numbers from the previously
                // shown measure do not remain.
                lastMeasureIcon_m.setTopText("");
                totalChangeIcon_m.setTopText("");
                distanceFromTargetIcon_m.setTopText("");
            }
        }
    }

    /**
     * Presets the popup to the stored start date, or to now if none is stored; the first-point box
     * is checked exactly when no date is stored. On Ok a checked box stores null, meaning "from
     * the first measurement", and otherwise stores the picked date. Any other button leaves the
     * setting unchanged.
     */
    private void totalChangeTapHandler() {
        final AppSettings settings = AppSettings.getInstance();

        // The index is captured when the popup opens, so the listener updates that measure's date.
        final int metricIndex = Metrics.getMinorIndex(settings.getBodyMetric());
        DateTime startDate = settings.getTotalChangeDateForMajor(Metrics.MajorType.Body, metricIndex);
        final ChangeDatePopup popup = new ChangeDatePopup(this, true);
        if (startDate != null) {
            popup.setDate(startDate);
        } else {
            popup.setDate(DateTime.now());
        }
        popup.setShowFirstPointChecked(startDate == null);
        popup.setTitle(getString(R.string.change_start_date));
        popup.setPopupListener(new PopupView.PopupListener() {
            @Override
            public void onClose(PopupView view, PopupView.ButtonType buttonType) {
                if (buttonType == PopupView.ButtonType.Ok) {
                    DateTime newDate = null;
                    if (popup.getShowFirstPointChecked() == false) {
                        newDate = popup.getDate();
                    }
                    settings.setTotalChangeDateForMajor(Metrics.MajorType.Body, metricIndex, newDate);
                    updateTotalChange();
                }
            }
        });
        popup.showPopup(0.5f);
    }

    /**
     * The baseline is the first record, or the record closest to the stored start date, and the
     * change is last minus baseline. For example, 78.0 to 80.5 shows "+" with the formatted 2.5,
     * while zero or negative changes get no added sign. Only reached when the cells exist: from
     * setupViewForMetric's guarded block or from the change icon's popup.
     */
    private void updateTotalChange() {
        AppSettings settings = AppSettings.getInstance();
        MinorBodyMeasureType metric = settings.getBodyMetric();
        int metricIndex = Metrics.getMinorIndex(metric);
        DateTime startDate = settings.getTotalChangeDateForMajor(Metrics.MajorType.Body, metricIndex);

        BodyMeasurementData firstRecord;
        if (startDate == null) {
            firstRecord = (BodyMeasurementData)DataInterface.getInstance().getFirstMeasurementOfType(Metrics.MajorType.Body, metricIndex);
        } else {
            firstRecord = (BodyMeasurementData)DataInterface.getInstance().getMeasurementClosestToTimestamp(startDate, Metrics.MajorType.Body, metricIndex);
        }

        BodyMeasurementData lastRecord = (BodyMeasurementData)DataInterface.getInstance().getLastMeasurementOfType(Metrics.MajorType.Body, metricIndex);

        if (firstRecord != null && lastRecord != null) {
            double firstValue = RecordFormatters.getValueFromRecord(metric, firstRecord);
            double secondValue = RecordFormatters.getValueFromRecord(metric, lastRecord);
            double change = secondValue - firstValue;
            String strValue = ValueFormatters.getStringForMetricValue(metric, change, false);
            if (change > 0) {
                totalChangeIcon_m.setTopText("+" + strValue);
            } else {
                totalChangeIcon_m.setTopText(strValue);
            }
        } else {
            // If either end is missing, the cell is cleared rather than showing a stale change.
            totalChangeIcon_m.setTopText("");
        }
    }

    /**
     * Reached only through the distance icon's tap listener.
     */
    private void distanceFromTargetTapHandler() {
        transitionToActivity(GoalsActivity.class);
    }
}
