/*
 * Shows body measurements as a table with the same seven-measure drop-down as the graph screen.
 * Choosing a measure stores it as the current body metric and opens BodyGraphActivity, which reads
 * that setting to pick the trace. The title-bar button opens the body diagram screen instead.
 */
package com.melrevo.mibody.Activities.BodyActivities;

import android.view.ViewGroup;

import com.melrevo.mibody.Activities.BaseActivity.TitleBarButtonType;
import com.melrevo.mibody.Activities.TableBaseActivity;
import com.melrevo.mibody.AppSettings.AppSettings;
import com.melrevo.mibody.Controls.MenuView.MenuViewButton;
import com.melrevo.mibody.Controls.TitleBar.TitleBarButton;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.MetricTypeFormatters;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.System.Metrics.MinorBodyMeasureType;

public class BodyTableActivity extends TableBaseActivity {

    public BodyTableActivity() {
        super(Metrics.MajorType.Body);
    }

    @Override
    protected void onLayout(ViewGroup parent) {
        super.onLayout(parent);

        // title bar
        titleBarShowButton(TitleBarButtonType.BodyMeasure);
        titleBarShowTitle(getString(R.string.body_measures), true);

        // setup drop down menu
        addDropDownItem(MinorBodyMeasureType.Neck);
        addDropDownItem(MinorBodyMeasureType.UpperArm);
        addDropDownItem(MinorBodyMeasureType.Chest);
        addDropDownItem(MinorBodyMeasureType.Waist);
        addDropDownItem(MinorBodyMeasureType.Hips);
        addDropDownItem(MinorBodyMeasureType.Thigh);
        addDropDownItem(MinorBodyMeasureType.Calf);
    }

    @Override
    protected void onTitleBarButtonPressed(TitleBarButtonType type, TitleBarButton button) {
        super.onTitleBarButtonPressed(type, button);

        // Only the BodyMeasure button shown in onLayout leads anywhere from here; other types are
        // left to the base class.
        if (type == TitleBarButtonType.BodyMeasure) {
            transitionToActivity(BodyDiagramActivity.class);
        }
    }

    @Override
    protected void onDropDownButtonPressed(MenuViewButton button) {
        super.onDropDownButtonPressed(button);

        AppSettings appSettings = AppSettings.getInstance();

        MinorBodyMeasureType metric = (MinorBodyMeasureType)button.getTag();

        // This must be stored before the transition, because BodyGraphActivity takes its measure
        // from this setting when it lays out.
        appSettings.setBodyMetric(metric);

        transitionToActivity(BodyGraphActivity.class);
    }

    /**
     * The tag holds the measure type that onDropDownButtonPressed casts back; the button text is
     * the measure's display name.
     */
    private void addDropDownItem(MinorBodyMeasureType type) {
        String metricName = MetricTypeFormatters.getNameStringForMetric(this, type, false);

        MenuViewButton button = addDropDownMenuButton(metricName, false);
        button.setTag(type);
    }
}
