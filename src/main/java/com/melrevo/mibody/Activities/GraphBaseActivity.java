/*
 * Base screen that plots one metric family on a graph, either against time or as a non-time plot,
 * with a status row below it in portrait and optional span buttons of one, 7, 30 and 365 days.
 * onLayout builds the graph first and then calls createSegmentedButtonOptions, so the graph exists
 * before any span button or view-change handler touches it. The visible data window is saved to
 * AppSettings on pause, on dismissal and on drop-down use, and restored on resume. When nothing
 * usable was saved, restoring falls back to bounds fitted to the stored measurements. Subclasses
 * set each trace's Y range, axis pitch and threshold bands through setTraceYScale.
 */
package com.melrevo.mibody.Activities;

import android.content.res.ColorStateList;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrevo.mibody.AppSettings.AppSettings;
import com.melrevo.mibody.Controls.GraphView.GraphLayer;
import com.melrevo.mibody.Controls.GraphView.GraphPoint;
import com.melrevo.mibody.Controls.GraphView.GraphView;
import com.melrevo.mibody.Controls.GraphView.MetricTrace;
import com.melrevo.mibody.Controls.IconView.IconView;
import com.melrevo.mibody.Controls.MenuView.MenuViewButton;
import com.melrevo.mibody.Controls.PanView.PanView;
import com.melrevo.mibody.DataStore.UserData.MeasurementData;
import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;
import com.melrevo.mibody.DataStore.UserData.WeightMeasurementData;
import com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface;
import com.melrevo.mibody.DataStore.UserDataInterface.UserProfileInterface;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.MetricRanges;
import com.melrevo.mibody.System.MetricTypeFormatters;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.System.SystemFont;
import com.melrevo.mibody.System.UIScale;
import com.melrevo.mibody.System.Units;
import com.melrevo.mibody.Utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.LinkedList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class GraphBaseActivity extends BaseActivity {

    /**
     * Key for saving and restoring graph bounds; HeartGroup is searched as Heart when measurements
     * are looked up.
     */
    private final Metrics.MajorType _majorType;
    private GraphView _graph;
    /**
     * Read only in onLayout, so it must be set before onLayout runs to have any effect.
     */
    private boolean _showSpanButtons;
    /**
     * Starts as an empty array so setSpanButtonColours and the scale-change handler do nothing
     * until buttons exist.
     */
    private TextView[] _spanButtons;

    public GraphBaseActivity(Metrics.MajorType majorType) {
        super();
        _showSpanButtons = true;
        _spanButtons = new TextView[0];
        _majorType = majorType;
    }

    public void setShowSpanButtons(boolean showSpanButtons) {
        this._showSpanButtons = showSpanButtons;
    }

    /**
     * Created only in the portrait layout and stays null in landscape, so users of
     * getStatusContainer must allow for null.
     */
    private LinearLayout statusContainer_m;

    public void setUpGraphBandThresholds(GraphView graph, MetricTrace trace, ProfileSetupData profileSetupData) {
        float latestBodyFat = 0.0f;

        // Body water thresholds depend on body fat, so the latest stored body-fat scale reading is
        // fetched; 0 is passed on when there is none.
        MeasurementData data = DataInterface.getInstance().getLastMeasurementOfType(Metrics.MajorType.Scales, Metrics.getMinorIndex(Metrics.MinorScalesType.BodyFat));
        if (data != null) {
            latestBodyFat = (float) ((WeightMeasurementData) data).BodyFat;
        }


        MetricRanges.LevelThreshold[] xLevels = null;
        MetricRanges.LevelThreshold[] yLevels = null;
        // A Heart trace with minor type -1 plots both pressures at once, so systolic thresholds go
        // on the Y axis and diastolic ones on the X axis.
        if (trace.getMajorType() == Metrics.MajorType.Heart && trace.getMinorType() == -1) {
            // need to do two... X for Diastolic and Y for Systolic
            yLevels = getLevelThresholds(trace.getMajorType(), Metrics.getMinorIndex(Metrics.MinorHeartType.PressureSystolic), profileSetupData, latestBodyFat);
            xLevels = getLevelThresholds(trace.getMajorType(), Metrics.getMinorIndex(Metrics.MinorHeartType.PressureDiastolic), profileSetupData, latestBodyFat);

        } else {
            yLevels = getLevelThresholds(trace.getMajorType(), (int) trace.getMinorType(), profileSetupData, latestBodyFat);
        }

        ArrayList<GraphLayer.GraphBand> bands = new ArrayList<GraphLayer.GraphBand>();
        // Bands are paired by index, so the count is the longer of the two threshold arrays; for
        // the extra indexes the shorter side is treated as missing.
        int n = 0;
        if (yLevels != null) {
            n = yLevels.length;
        }
        if (xLevels != null) {
            n = Math.max(n, xLevels.length);
        }

        for (int i = 0; i < n; i++) {
            MetricRanges.LevelThreshold xLevel = xLevels != null && i < xLevels.length ? xLevels[i] : null;
            MetricRanges.LevelThreshold yLevel = yLevels != null && i < yLevels.length ? yLevels[i] : null;

            GraphLayer.GraphBand band = new GraphLayer.GraphBand();

            // Label and colour come only from the Y threshold, so a band that has only an X level
            // has a null label and colour.
            band.label = yLevel != null ? MetricRanges.getMetricLevelString(getBaseContext(), yLevel.metricLevel) : null;
            band.colour = yLevel != null ? Colours.getColourForLevel(yLevel.metricLevel) : null;
            if (yLevel != null) {
                // A threshold value of 0 becomes 10000, so such a level yields a band reaching
                // 10000; a missing level becomes 0.
                band.yLevel = yLevel.value == 0.0f ? 10000.0f : yLevel.value;
            } else {
                band.yLevel = 0.0f;
            }
            if (xLevel != null) {
                band.xLevel = xLevel.value == 0.0f ? 10000.0f : xLevel.value;
            } else {
                band.xLevel = 0.0f;
            }
            bands.add(band);
        }
        getGraph().getGraphLayer().setBands(bands);
    }

    //INTERFACE CALLBACKS
    @Override
    protected void setupCustomGraphCallbacks() {
    }

    /**
     * Portrait is chosen when the window is taller than wide; for example, 1080x1920 gives a graph
     * 1248 pixels tall (65%) with a 672-pixel status row (35%) below it, while landscape gives the
     * graph 90% of the height and has no status row.
     */
    @Override
    protected void onLayout(ViewGroup clientArea) {

        titleBarShowButton(TitleBarButtonType.SalterCornerSmall);

        titleBarShowButton(TitleBarButtonType.Settings);

        addDeviceMenuItem();
        addCommonMenuItems();

        Point screenSize = this.getWindowSize();
        boolean portrait = (screenSize.y > screenSize.x);

        final float layout_factor = 0.65f;

        _graph = new GraphView(this);
        _graph.setId(View.generateViewId());
        GraphLayer graphLayer = _graph.getGraphLayer();
        if (graphLayer.getTimePlot()) {
            // X is in seconds on time plots, so the widest zoom is four 365-day years, 126,144,000
            // seconds; Y is left unbounded.
            graphLayer.setDataViewMaxSpan(3600 * 24 * 365 * 4, Float.MAX_VALUE);
        }

        graphLayer.setInfoStringHandler(new GraphLayer.InfoStringHandler() {
            @Override
            public String getInfoString(GraphPoint point) {
                // Each point carries its MeasurementData; the info text is its short time followed
                // by its short date, or empty when the point has no record.
                MeasurementData data = (MeasurementData) point.object;
                return data != null ? DateTimeFormat.shortTime().print(data.MeasurementDateTime) +
                        " " +
                        DateTimeFormat.shortDate().print(data.MeasurementDateTime) : "";
            }
        });

        RelativeLayout.LayoutParams lps;
        if (portrait) {
            lps = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (screenSize.y * layout_factor));
            lps.addRule(RelativeLayout.CENTER_VERTICAL);
            lps.addRule(RelativeLayout.ALIGN_PARENT_TOP);


            statusContainer_m = new LinearLayout(this);
            statusContainer_m.setId(View.generateViewId());
            statusContainer_m.setOrientation(LinearLayout.HORIZONTAL);

            RelativeLayout.LayoutParams llps = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (screenSize.y * 0.35f));
            // The graph's id was generated above, before this rule, so the status row can be
            // placed below the graph even though the graph is added to the layout afterwards.
            llps.addRule(RelativeLayout.BELOW, _graph.getId());

            clientArea.addView(statusContainer_m, llps);
        } else {
            lps = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (screenSize.y * 0.9f));
            lps.addRule(RelativeLayout.CENTER_VERTICAL);
            lps.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        }

        clientArea.addView(_graph, lps);


        // Span buttons read getGraph(), so they are created only after the graph has been made and
        // added.
        if (_showSpanButtons) {
            createSegmentedButtonOptions();
        }
    }

    protected void createSegmentedButtonOptions() {
        float scale = UIScale.getScale();
        GraphView graph = getGraph();

        LinearLayout navLayout = new LinearLayout(this);
        navLayout.setOrientation(LinearLayout.HORIZONTAL);
        navLayout.setBackgroundColor(0x00000000);

        RelativeLayout.LayoutParams navParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        navParams.setMargins((int) (8.0f * scale), (int) (1.0f * scale), (int) (9.0f * scale), 0);

        int[] captionStrings = {
                R.string.graph_discreterange_days,
                R.string.graph_discreterange_weeks,
                R.string.graph_discreterange_months,
                R.string.graph_discreterange_years,
        };
        // Span lengths in seconds, matched to captionStrings by index: 86,400, 604,800, 2,592,000
        // and 31,536,000. Both arrays must keep the same length, because the button array is sized
        // from spans but filled by looping over the captions.
        final int[] spans = {
                24 * 3600 * 1,
                24 * 3600 * 7,
                24 * 3600 * 30,
                24 * 3600 * 365,
        };
        int captionHeight = (int) (8.0f * scale);
        _spanButtons = new TextView[spans.length];
        for (int i = 0; i < captionStrings.length; i++) {
            LinearLayout.LayoutParams blps = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

            TextView button = new TextView(this);
            button.setText(getString(captionStrings[i]));
            button.setBackgroundColor(0x00000000);
            button.setLayoutParams(blps);
            // The click handler uses this stored index to find the matching span.
            button.setTag(i);
            button.setTextSize((float) 0.8f * scale);
            button.setHeight(captionHeight);
            button.setTypeface(null, Typeface.BOLD);
            button.setSelected(false);
            button.setGravity(Gravity.CENTER_HORIZONTAL);

            button.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    spanButtonClicked(v, _spanButtons, spans[(int) v.getTag()]);
                }
            });

            navLayout.addView(button);
            _spanButtons[i] = button;

        }

        graph.setViewChangeHandler(new PanView.ViewChangeHandler() {
            @Override
            public void onScaleChange() {
                // Any zoom on a time plot means the view no longer matches a preset span, so every
                // button is deselected.
                if (_graph.getGraphLayer().getTimePlot()) {
                    for (TextView button : _spanButtons) {
                        button.setSelected(false);
                    }
                }
            }

            @Override
            public void onTranslationChange() {
            }
        });
        // Subclass hook, called after the default view-change handler has been installed.
        setupCustomGraphCallbacks();
        getClientView().addView(navLayout, navParams);

    }

    /**
     * When the time range select button is clicked
     *
     * @param button  Button clicked
     * @param buttons All buttons
     * @param span    Time span to change to
     */
    protected void spanButtonClicked(View button, View[] buttons, int span) {
        // Applies the span around the current centre, then marks only the clicked button as
        // selected, comparing by reference.
        setTimeRange(span);
        for (View candidate : buttons) {
            candidate.setSelected(candidate == button);
        }

    }

    @Override
    protected void onDismissed() {
        // Bounds are saved before the base class finishes dismissal.
        storeGraphBounds();
        super.onDismissed();
    }

    @Override
    protected void onDropDownButtonPressed(MenuViewButton sender) {
        super.onDropDownButtonPressed(sender);
        // The current window is also saved whenever the drop-down menu is used, not only on pause
        // and dismissal.
        storeGraphBounds();
    }

    //STATUS CREATION
    protected void setSpanButtonColours(int selectedColor, int unselectedColor) {
        // Has effect only after createSegmentedButtonOptions has filled _spanButtons; each button
        // then shows selectedColor while selected and unselectedColor otherwise, switching as
        // spanButtonClicked or a zoom changes its state.
        int[][] states = new int[][]{
                new int[]{ android.R.attr.state_selected}, // selected
                new int[]{-android.R.attr.state_selected}, // unselected
        };
        int[] colors = new int[]{
                selectedColor,
                unselectedColor
        };
        ColorStateList myList = new ColorStateList(states, colors);
        for (TextView spanButton : _spanButtons) {
            spanButton.setTextColor(myList);
            spanButton.invalidate();
        }
    }
    //EVENT HANDLERS AND PERSISTANT GRAPH SETTINGS

    /**
     * Called as window is about to become invisible
     */
    @Override
    protected void onPause() {
        // Saving here and restoring in onResume keeps the data window while the activity leaves
        // and returns to the foreground.
        storeGraphBounds();
        super.onPause();
    }

    @Override
    protected void onResume() {
        restoreGraphBounds();
        super.onResume();
    }

    protected LinearLayout getStatusContainer() {
        return statusContainer_m;
    }

    /**
     * Adds a bold, centred label with weight 0.4, paired with createIconInParent's weight 0.6; its
     * height and font size follow UIScale.
     */
    protected TextView createIconLabelInParent(LinearLayout parent) {
        TextView domainLabel = new TextView(this);
        domainLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        domainLabel.setTypeface(SystemFont.getFont(true));
        domainLabel.setTextSize((UIScale.getControlFontScale(this) * 3.0f));

        float scale = UIScale.getScale();
        LinearLayout.LayoutParams dlps = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (8.0f * scale));

        dlps.weight = (float) 0.4;

        dlps.setMargins(10, 0, 10, 0);
        dlps.gravity = Gravity.CENTER_HORIZONTAL;
        parent.addView(domainLabel, dlps);

        return domainLabel;
    }

    /**
     * Adds a square icon 18 scale units on each side with weight 0.6, centred horizontally in the
     * parent.
     */
    protected IconView createIconInParent(LinearLayout parent) {
        float scale = UIScale.getScale();

        int iconHeight = (int) (18.0f * scale);

        IconView icon = new IconView(this);

        //Set the appropriate size
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
                iconHeight, iconHeight);
        lps.weight = (float) 0.6;
        lps.gravity = Gravity.CENTER_HORIZONTAL;

        parent.addView(icon, lps);

        return icon;
    }

    //UI CREATION
    protected GraphView getGraph() {
        return _graph;
    }

    /**
     * Picks the Y legend step from the trace's unit type and the user's chosen units. Kilograms
     * and unitless metrics shrink the step to fit the extent, while the other units use fixed
     * steps produced by Units conversions.
     */
    protected float getAxisPitchForTrace(MetricTrace trace, float extent) {
        double pitch = 1d;

        Units.UnitsType type = MetricTypeFormatters.getUnitsTypeForMetric(trace.getMajorType(), trace.getMinorType());
        switch (type) {
            case Mass:
                switch (UserProfileInterface.getLocalUserData().UserMeasurementUnits.UnitsMass) {
                    case Kilograms:
                        pitch = 1d;
                        while (extent < pitch * 2) pitch /= 2d;
                        break;
                    case Pounds:
                        pitch = Units.massToMetric(0, 1, 0);
                        break;
                    case Stone:
                        pitch = Units.massToMetric(1, 0, 0);
                        // Stone uses the step from Units.massToMetric(1, 0, 0), falling back to
                        // Units.massToMetric(0, 2, 0) when the range is shorter than one such
                        // step.
                        if (extent < pitch) pitch = Units.massToMetric(0, 2, 0);
                        break;
                }
                break;
            case Length:
                switch (UserProfileInterface.getLocalUserData().UserMeasurementUnits.UnitsLength) {
                    case Centimeters:
                        // A centimetre setting gives a step of 0.01; any other length setting uses
                        // Units.lengthToMetric(0., 1.).
                        pitch = .01d;
                        break;
                    default:
                        pitch = Units.lengthToMetric(0., 1.);
                        break;
                }
                break;
            case Pressure:
                switch (UserProfileInterface.getLocalUserData().UserMeasurementUnits.UnitsPressure) {
                    case kPa:
                        // A kPa setting gives a step of 0.5; any other pressure setting uses
                        // Units.pressureTokPa(1.0).
                        pitch = .5d;
                        break;
                    default:
                        pitch = Units.pressureTokPa(1.0);
                        break;
                }
                break;
            default:
                pitch = 1d;
                // Starts at half the extent, at least 1, then halves until at least four steps
                // fit; for example, extent 30 gives 15 and then 7.5, and extent 3 gives 1 and then
                // 0.5.
                pitch = Math.max((int) (extent / 2f), 1);
                while (extent < pitch * 4) {
                    pitch /= 2d;
                }
        }
        return (float) pitch;
    }

    /**
     * Pads the range around its centre, with 1.1 times half the extent below and 1.3 times above,
     * to leave more room at the top. For example, min 60 and max 80 give centre 70 and a range of
     * 59 to 83. An extent smaller than minimumRange is widened to minimumRange first.
     */
    protected void setTraceYScale(MetricTrace trace, float min, float max, float minimumRange, boolean setThresholdLevels) {
        float extent = max - min;
        float centered = (min + max) / 2f;
        if (extent < minimumRange) {
            min = centered - minimumRange / 2 * 1.1f;
            max = centered + minimumRange / 2 * 1.3f;
        } else {
            min = centered - extent / 2 * 1.1f;
            max = centered + extent / 2 * 1.3f;
        }

        // Negative lower bounds are clamped to 0, so the axis never starts below zero.
        if (min < 0) {
            min = 0;
        }

        //Avoid min and max being equal
        if (min == max) {
            max += 1;
        }

        //Autoadjutst users scale units
        trace.setYLegendPitch(getAxisPitchForTrace(trace, max - min));
        trace.setYMin(min);
        trace.setYMax(max);
        // When thresholds are not wanted, any existing bands are removed by passing null.
        if (setThresholdLevels) {
            setUpGraphBandThresholds(_graph, trace, UserProfileInterface.getLocalUserData());
        } else {
            _graph.getGraphLayer().setBands(null);
        }
    }

    /**
     * Saved per major type and per plot kind, so time and non-time views keep separate bounds.
     */
    private void storeGraphBounds() {
        GraphLayer graphLayer = _graph.getGraphLayer();
        AppSettings settings = AppSettings.getInstance();

        settings.setGraphBoundsForMetric(_majorType, graphLayer.getTimePlot(), graphLayer.getDataViewBounds());
    }

    /**
     * Restore time span for this Activity
     */

    private void restoreGraphBounds() {
        AppSettings settings = AppSettings.getInstance();
        RectF bounds = settings.getGraphBoundsForMetric(_majorType, _graph.getGraphLayer().getTimePlot());

        Metrics.MajorType searchType = _majorType;

        // HeartGroup screens look up their measurements as Heart.
        if (_majorType == Metrics.MajorType.HeartGroup) {
            searchType = Metrics.MajorType.Heart;
        }

        if (_graph.getGraphLayer().getTimePlot()) {

            DateTime xmin = null;
            DateTime xmax = null;
            MeasurementData[] boundsData = null;
            if (bounds != null) {
                // Stored X positions are turned back into times; for Global no measurement check
                // is made.
                xmin = GraphLayer.xPosToTime(bounds.left);
                xmax = GraphLayer.xPosToTime(bounds.right);
                if (searchType != Metrics.MajorType.Global) {
                    boundsData = DataInterface.getInstance().getMeasurementsBetweenStartDateTime(xmin, xmax, false, searchType, -1);
                }
            }

            //Now Check if invalid bounds and correct

            if (bounds == null ||
                    //Need to check if we have data!
                    (searchType != Metrics.MajorType.Global && (boundsData == null || boundsData.length == 0))
                    ) {

                // Reached when nothing was saved or the saved window holds no measurement; for any
                // type except Global, the window falls back to the five latest readings.
                if (searchType != Metrics.MajorType.Global) {
                    final int LATEST_DATA_POINTS = 5;
                    LinkedList<MeasurementData> data = new LinkedList<MeasurementData>();
                    MeasurementData mi = DataInterface.getInstance().getLastMeasurementOfType(searchType, -1);

                    //Get the latest recordings, oldest first
                    while (mi != null && data.size() < LATEST_DATA_POINTS) {
                        // Walking back from the latest reading and adding each one at the front
                        // leaves the list in oldest-first order.
                        data.addFirst(mi);
                        mi = DataInterface.getInstance().getPreviousMeasurement(mi, searchType, -1);
                    }

                    if (data.size() > 1) {
                        // The window runs from the first to the last of these readings, padded by
                        // one day on each side; for example, readings from the 3rd to the 10th
                        // give the 2nd to the 11th.
                        xmin = data.getFirst().MeasurementDateTime.minusDays((data.size() == LATEST_DATA_POINTS ? 1 : 1)).toDateTime();
                        xmax = data.getLast().MeasurementDateTime.plusDays((data.size() == LATEST_DATA_POINTS ? 1 : 1)).toDateTime();
                    } else if (data.size() == 1) {
                        // A single reading gets a two-day window centred on it.
                        xmin = data.getFirst().MeasurementDateTime.minusDays(1).toDateTime();
                        xmax = data.getFirst().MeasurementDateTime.plusDays(1).toDateTime();
                    }
                }
            }

            // With no fallback found, xmin and xmax still hold the saved window if there was one,
            // so it is re-applied; with neither, the view is left as it is.
            if (xmax != null && xmin != null) {
                bounds = new RectF();
                bounds.left = (float) GraphLayer.timeToXPos(xmin);
                bounds.right = (float) GraphLayer.timeToXPos(xmax);
                _graph.getGraphLayer().setDataViewBounds(bounds, false);

            }
        } else {
            // Non-time plots consider every stored measurement of the type, whatever its date.
            MeasurementData[] export = DataInterface.getInstance().getMeasurementsBetweenStartDateTime(DateTimeUtils.getDistancePast(), DateTimeUtils.getDistantFuture(), false, searchType, -1);

            float dataXMin = Float.MAX_VALUE;
            float dataXMax = -Float.MAX_VALUE;
            float dataYMin = Float.MAX_VALUE;
            float dataYMax = -Float.MAX_VALUE;
            boolean recalcBounds = true;

            GraphLayer graphLayer = _graph.getGraphLayer();

            int traceCount = graphLayer.getTraceCount();
            if (traceCount != 0) {
                // Points are projected through the first trace only; with no traces nothing is
                // scanned.
                MetricTrace trace = (MetricTrace) graphLayer.getTraceAtIndex(0);

                for (MeasurementData mi : export) {


                    GraphPoint point = trace.recordToPoint(mi);

                    // A single point inside the saved bounds is enough to keep them, and the scan
                    // stops there; the partial extents gathered so far are then ignored.
                    if (bounds != null && bounds.contains(point.pos.x, point.pos.y)) {
                        recalcBounds = false;
                        break;
                    }

                    dataXMin = Math.min(point.pos.x, dataXMin);
                    dataXMax = Math.max(point.pos.x, dataXMax);
                    dataYMin = Math.min(point.pos.y, dataYMin);
                    dataYMax = Math.max(point.pos.y, dataYMax);
                }
            }

            // The extents are ordered only if at least one point was scanned. The box is made
            // square by stretching the shorter axis, then grown by 30% of the range on every side.
            // For example, X 100 to 120 and Y 60 to 70 become Y 60 to 80, then X 94 to 126 and Y
            // 54 to 86.
            if (recalcBounds && dataXMin <= dataXMax) {
                float dataXRange = dataXMax - dataXMin;
                float dataYRange = dataYMax - dataYMin;
                if (dataXRange > dataYRange) {
                    dataYMax = dataYMin + dataXRange;
                } else {
                    dataXMax = dataXMin + dataYRange;
                }

                dataXRange = dataXMax - dataXMin;
                dataYRange = dataYMax - dataYMin;

                bounds = new RectF(dataXMin, dataYMin, dataXMax, dataYMax);
                bounds.inset(-dataXRange * 0.3f, -dataYRange * 0.3f);
            }

            // With no data and no saved bounds, the view is left unchanged.
            if (bounds != null) {
                graphLayer.setDataViewBounds(bounds, false);
            }
        }

    }

    /**
     * Keeps the current centre and sets the width to span seconds; for example, centre 1,000,000
     * with a day span gives 956,800 to 1,043,200. Every span is even, so span / 2 loses nothing,
     * and the Y bounds are untouched.
     */
    private void setTimeRange(int span) {
        GraphLayer graphLayer = _graph.getGraphLayer();
        RectF bounds = graphLayer.getDataViewBounds();
        float centre = bounds.centerX();
        bounds.left = centre - span / 2;
        bounds.right = centre + span / 2;
        graphLayer.setDataViewBounds(bounds, true);

    }

    /**
     * Returns null, meaning no bands, for major types other than Scales or Heart and for minor
     * types without a case. Scale thresholds use gender with age, computed from the stored date of
     * birth, except body water, which uses gender with the latest body fat.
     */
    private MetricRanges.LevelThreshold[] getLevelThresholds(Metrics.MajorType majorType, int minorIndex, ProfileSetupData profileSetupData, float latestBodyFat)
    {
        MetricRanges.LevelThreshold[] levels = null;
        if (majorType == Metrics.MajorType.Scales) {
            // get user age for BMI and BodyFat thresholds
            int age = DateTimeUtils.getCurrentAge(profileSetupData.Dob);
            Metrics.MinorScalesType minor = Metrics.getMinorScalesFromIndex(minorIndex);
            switch (minor) {
                case BodyFat:
                    levels = MetricRanges.getBodyFatThresholds(profileSetupData.UserGender, age);
                    break;
                case BodyWater:
                    levels = MetricRanges.getBodyWaterThresholds(profileSetupData.UserGender, latestBodyFat);
                    break;
                case BMI:
                    levels = MetricRanges.getBMIThresholds(profileSetupData.UserGender, age);
                    break;
            }
        } else if (majorType == Metrics.MajorType.Heart) {
            switch (Metrics.getMinorHeartFromIndex(minorIndex)) {
                case Rate:
                    levels = MetricRanges.getHeartRateThresholds();
                    break;
                case PressureSystolic:
                    levels = MetricRanges.getBloodPressureSystolicThresholds();
                    break;
                case PressureDiastolic:
                    levels = MetricRanges.getBloodPressureDiastolicThresholds();
                    break;
            }
            if (Metrics.getMinorHeartFromIndex(minorIndex) == Metrics.MinorHeartType.Rate) {
                levels = MetricRanges.getHeartRateThresholds();
            }
        }
        return levels;
    }
}
