/*
 * Shows a body outline for the user's gender, centred on screen, with one icon per body
 * measurement joined to a point on the outline by a drawn line. Each createIconForMetric call
 * records a LinePoint in linePoints_m holding the icon position and the target point, both in
 * -1..1 coordinates. LineView reads that list to draw the lines, and a one-shot layout listener
 * reads it to place the icons once view sizes are known. Each icon shows the latest value and the
 * change from the previous record. Tapping an icon or a drop-down item stores the chosen metric in
 * AppSettings and opens BodyGraphActivity, which the graph button also opens.
 */
package com.melrevo.mibody.Activities.BodyActivities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melrevo.mibody.Activities.BaseActivity;
import com.melrevo.mibody.AppSettings.AppSettings;
import com.melrevo.mibody.Controls.IconView.IconView;
import com.melrevo.mibody.Controls.MenuView.MenuViewButton;
import com.melrevo.mibody.Controls.TitleBar.TitleBarButton;
import com.melrevo.mibody.DataStore.UserData.BodyMeasurementData;
import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;
import com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface;
import com.melrevo.mibody.DataStore.UserDataInterface.UserProfileInterface;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.Gender;
import com.melrevo.mibody.System.MetricTypeFormatters;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.System.RecordFormatters;
import com.melrevo.mibody.System.UIScale;
import com.melrevo.mibody.System.ValueFormatters;
import com.melrevo.mibody.Utils.ImageManager;

import java.util.LinkedList;

public class BodyDiagramActivity extends BaseActivity
{
    /**
     * LOCAL VARIABLES
     **/

    private LinkedList<LinePoint> linePoints_m = new LinkedList<LinePoint>();
    /**
     * Kept so LineView can read the outline's on-screen size and top edge when it maps target
     * points.
     */
    private ImageView bodyView_m;

    /**
     * LOCAL CLASSES
     **/

    private class LinePoint
    {
        /**
         * src is the icon centre in -1..1 coordinates across the whole line view. dst is the
         * target on the outline, where -1..1 spans the outline image's width and height around its
         * centre. Positive y points down.
         */
        public PointF src;
        public PointF dst;
        public IconView icon;
    }

    /**
     * A transparent view that fills the content area and draws one straight line per LinePoint
     * over the outline.
     */
    private class LineView extends View
    {
        private Paint linePaint_m = new Paint();

        public LineView(Context context)
        {
            super(context);

            this.setBackgroundColor(Color.TRANSPARENT);

            this.linePaint_m.setStyle(Paint.Style.STROKE);
            this.linePaint_m.setColor(Colours.bodyDark);
            // The stroke width scales with the UI scale and is truncated to whole pixels, so a
            // scale of 3 gives 1 px. Any scale below 2 gives width 0, which Android draws as a
            // hairline.
            this.linePaint_m.setStrokeWidth((int)(UIScale.getScale() * 0.5));
            this.linePaint_m.setAntiAlias(true);
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            // Get the width and height of this view
            float iconWidth = (float)this.getWidth();
            float iconHeight = (float)this.getHeight();

            float bodyWidth = bodyView_m.getWidth();
            float bodyHeight = bodyView_m.getHeight();
            // The outline's vertical centre in parent coordinates; the line view fills that same
            // parent, so these values line up with its canvas.
            float bodyCentreY = bodyView_m.getTop() + (bodyHeight / 2f);

            for (LinePoint point : linePoints_m)
            {
                // Uses the same mapping as icon placement, minus the half-icon offset, so each
                // line starts at an icon centre. Example: on a 400 by 600 view, src (0.7, -0.2)
                // maps to (340, 240).
                PointF src = new PointF((point.src.x + 1f) * iconWidth / 2f, (point.src.y + 1f) * iconHeight / 2f);
                // Target x is measured from the view's horizontal centre because the outline is
                // centred horizontally, while y is measured from the outline's own centre.
                // Example: an outline 60 wide and dst x 0.35 on a 400-wide view give 200 + 10.5 =
                // 210.5.
                PointF dst = new PointF(iconWidth / 2f + (point.dst.x * bodyWidth / 2f), bodyCentreY + (point.dst.y * bodyHeight / 2f));

                canvas.drawLine(src.x, src.y, dst.x, dst.y, this.linePaint_m);
            }
        }
    }

    /**
     * OVERRIDES
     **/

    @Override
    protected void onLayout(final ViewGroup parent)
    {
        // Show Salter Corner, settings and graph buttons
        this.titleBarShowButton(TitleBarButtonType.SalterCornerSmall);
        this.titleBarShowButton(TitleBarButtonType.Settings);
        this.titleBarShowButton(TitleBarButtonType.Graph);
        this.titleBarShowTitle(this.getString(R.string.body_measures), true);
        // The device and common menu items come first; the body metric items after them each open
        // the body graph.
        this.addDeviceMenuItem();
        this.addCommonMenuItems();
        this.addDropDownItem(Metrics.MinorBodyMeasureType.Neck);
        this.addDropDownItem(Metrics.MinorBodyMeasureType.UpperArm);
        this.addDropDownItem(Metrics.MinorBodyMeasureType.Chest);
        this.addDropDownItem(Metrics.MinorBodyMeasureType.Waist);
        this.addDropDownItem(Metrics.MinorBodyMeasureType.Hips);
        this.addDropDownItem(Metrics.MinorBodyMeasureType.Thigh);
        this.addDropDownItem(Metrics.MinorBodyMeasureType.Calf);

        float scale = UIScale.getScale();

        // Move the whole main content view down by a few pixels
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)parent.getLayoutParams();
        // The parent's existing layout params are edited in place, so the cast requires the parent
        // to sit in a RelativeLayout.
        layoutParams.topMargin = (int)(4f * scale);
        parent.requestLayout();

        // Create icon for each body metric - first work out which gender to display body outline for
        ProfileSetupData localUser = UserProfileInterface.getLocalUserData();

        // The outline is loaded at a height of 60 scaled units, and its view is sized to exactly
        // the bitmap, so bodyView_m's size matches the image that the dst mapping assumes.
        int bodyHeight = (int)(60f * scale);
        Bitmap bodyImage = ImageManager.getImageAtHeight((localUser.UserGender == Gender.Male) ? R.drawable.body_measure_male : R.drawable.body_measure_female, bodyHeight);
        this.bodyView_m = new ImageView(this);
        this.bodyView_m.setImageBitmap(bodyImage);
        RelativeLayout.LayoutParams bodyLayoutParams = new RelativeLayout.LayoutParams(bodyImage.getWidth(), bodyImage.getHeight());
        bodyLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bodyLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        parent.addView(this.bodyView_m, bodyLayoutParams);

        // Added after the outline so the lines draw on top of it.
        final LineView lineView = new LineView(this);
        RelativeLayout.LayoutParams lineLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        parent.addView(lineView, lineLayoutParams);

        // Wait until the view is laid out before adding icons (we need to know width / height so we can align icons to edges)
        lineView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            // Runs once: it removes itself first so that later layout passes do not add the same
            // icon views again, which would fail because they already have a parent.
            @Override
            public void onGlobalLayout()
            {
                // Remove this layout listener
                lineView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                final RelativeLayout clientView = BodyDiagramActivity.this.getClientView();

                int iconSize = (int) (16f * UIScale.getScale());
                int parentWidth = lineView.getWidth();
                int parentHeight = lineView.getHeight();

                // linePoints_m is already filled when this runs, because the createIconForMetric
                // calls below finish inside onLayout, before the layout pass that fires this
                // listener.
                for (LinePoint point : BodyDiagramActivity.this.linePoints_m)
                {
                    RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
                    iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                    // Go from -1,-1 -> 1,1 to the parent width / height in pixels
                    iconParams.leftMargin = (int) ((float) parentWidth * (point.src.x + 1f) / 2f) - (iconSize / 2);
                    // The margins centre the icon on src. Example: a 400 by 600 view, src (0.7,
                    // -0.2) and iconSize 32 give leftMargin 324 and topMargin 224.
                    iconParams.topMargin = (int) ((float) parentHeight * (point.src.y + 1f) / 2f) - (iconSize / 2);

                    clientView.addView(point.icon, iconParams);
                }
            }
        });

        // Icon positions are the same for both genders; only the target points differ, fitted to
        // each outline.
        if (localUser.UserGender == Gender.Male)
        {
            // Male
            this.createIconForMetric(Metrics.MinorBodyMeasureType.Neck,     new PointF(0.00f, -0.80f), new PointF(+0.00f, -0.73f));
            this.createIconForMetric(Metrics.MinorBodyMeasureType.Chest,    new PointF(0.60f, -0.62f), new PointF(+0.35f, -0.55f));
            this.createIconForMetric(Metrics.MinorBodyMeasureType.UpperArm, new PointF(-0.60f, -0.40f), new PointF(-0.60f, -0.35f));
            this.createIconForMetric(Metrics.MinorBodyMeasureType.Waist,    new PointF(0.70f, -0.200f), new PointF(+0.30f, -0.25f));
            this.createIconForMetric(Metrics.MinorBodyMeasureType.Hips,     new PointF(0.70f, 0.26f), new PointF(+0.38f, +0.01f));
            this.createIconForMetric(Metrics.MinorBodyMeasureType.Thigh,    new PointF(-0.70f, 0.30f), new PointF(-0.40f, +0.25f));
            this.createIconForMetric(Metrics.MinorBodyMeasureType.Calf,     new PointF(-0.40f, 0.70f), new PointF(-0.39f, 0.60f));
        }
        else
        {
            // Female
            this.createIconForMetric(Metrics.MinorBodyMeasureType.Neck,     new PointF(0.00f, -0.80f), new PointF(+0.00f, -0.74f));
            this.createIconForMetric(Metrics.MinorBodyMeasureType.Chest,    new PointF(0.60f, -0.62f), new PointF(+0.41f, -0.57f));
            this.createIconForMetric(Metrics.MinorBodyMeasureType.UpperArm, new PointF(-0.60f, -0.40f), new PointF(-0.62f, -0.45f));
            this.createIconForMetric(Metrics.MinorBodyMeasureType.Waist,    new PointF(0.70f, -0.200f), new PointF(+0.29f, -0.33f));
            this.createIconForMetric(Metrics.MinorBodyMeasureType.Hips,     new PointF(0.70f, 0.26f), new PointF(+0.45f, -0.10f));
            this.createIconForMetric(Metrics.MinorBodyMeasureType.Thigh,    new PointF(-0.70f, 0.30f), new PointF(-0.40f, +0.20f));
            this.createIconForMetric(Metrics.MinorBodyMeasureType.Calf,     new PointF(-0.40f, 0.70f), new PointF(-0.39f, 0.55f));
        }
    }

    @Override
    protected void onDropDownButtonPressed(MenuViewButton button)
    {
        super.onDropDownButtonPressed(button);

        // The tag set in addDropDownItem carries the metric enum, which is stored in AppSettings
        // before the transition.
        Metrics.MinorBodyMeasureType minor = (Metrics.MinorBodyMeasureType)button.getTag();

        AppSettings.getInstance().setBodyMetric(minor);

        // Go to body graph activity
        this.transitionToActivity(BodyGraphActivity.class);
    }

    @Override
    protected void onTitleBarButtonPressed(TitleBarButtonType button, TitleBarButton titleBarButton)
    {
        super.onTitleBarButtonPressed(button, titleBarButton);

        // The graph button opens the body graph without first updating the stored body metric.
        if (button == TitleBarButtonType.Graph)
        {
            this.transitionToActivity(BodyGraphActivity.class);
        }
    }

    /**
     * PRIVATE
     **/

    private void addDropDownItem(Metrics.MinorBodyMeasureType metricType)
    {
        // The label comes from the metric's name, and the enum tag lets onDropDownButtonPressed
        // recover the choice.
        MenuViewButton button = this.addDropDownMenuButton(MetricTypeFormatters.getNameStringForMetric(this, metricType, false), false);
        button.setTag(metricType);
    }

    /**
     * Builds one icon with the latest value and its change, registers its LinePoint and returns
     * the icon. The icon is not added to any view here; the layout listener adds it later.
     */
    private IconView createIconForMetric(Metrics.MinorBodyMeasureType metricType, PointF icon, PointF body)
    {
        LinePoint linePoint = new LinePoint();
        linePoint.src = icon;
        linePoint.dst = body;

        // Create the icon for display
        IconView iconView = new IconView(this);
        linePoint.icon = iconView;

        iconView.setTopColour(Colours.bodyDark);
        iconView.setBottomColour(Colours.bodyLight);

        // Now set the content for this icon
        // Get the last body measurement for the metric type requested
        int minor = Metrics.getMinorIndex(metricType);
        // A null result, meaning no body measurement of this kind exists, leaves the icon with
        // colours and click handling but no text.
        BodyMeasurementData measurement = (BodyMeasurementData)DataInterface.getInstance().getLastMeasurementOfType(Metrics.MajorType.Body, minor);
        if (measurement != null)
        {
            double value = RecordFormatters.getValueFromRecord(metricType, measurement);

            iconView.setTopText(ValueFormatters.getStringForMetricValue(metricType, value, false));

            String uom = MetricTypeFormatters.getUnitsStringForMetric(this, metricType);
            iconView.setTopTextMinor(uom);

            // Need to get previous measurement to calculate difference
            BodyMeasurementData prevMeas = (BodyMeasurementData)DataInterface.getInstance().getPreviousMeasurement(measurement, Metrics.MajorType.Body, minor);
            // The bottom text is set only when an earlier record exists. Example: 82.5 now and
            // 84.0 before give a diff of -1.5. A plus sign is added only when the diff is above
            // zero, so a zero diff gets none.
            if (prevMeas != null)
            {
                // Update bottom of icon
                double prevValue = RecordFormatters.getValueFromRecord(metricType, prevMeas);
                double diff = value - prevValue;

                iconView.setBottomText(((diff > 0d) ? "+" : "") + ValueFormatters.getStringForMetricValue(metricType, diff, false));
                iconView.setBottomTextMinor(uom);
            }

        }

        // The tag lets the shared click listener read the metric back from whichever view was
        // clicked.
        iconView.setTag(metricType);

        iconView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                iconClickHandler((Metrics.MinorBodyMeasureType)view.getTag());
            }
        });

        // Appending to this list is what gets the icon placed and given a line; the call order
        // only sets the order of drawing and adding.
        linePoints_m.add(linePoint);

        return iconView;
    }

    /**
     * Follows the same path as a drop-down choice: it stores the metric, then opens the body
     * graph.
     */
    private void iconClickHandler(Metrics.MinorBodyMeasureType metricType)
    {
        // Save this metric to settings
        AppSettings.getInstance().setBodyMetric(metricType);

        // Show graph
        this.transitionToActivity(BodyGraphActivity.class);
    }
}
