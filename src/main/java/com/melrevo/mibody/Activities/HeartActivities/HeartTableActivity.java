/*
 * Lists heart readings in a table and hands off to the graph screens. The title bar's Graph2D
 * button opens Heart2DGraphActivity. Picking Pressure or Rate from the drop-down saves that choice
 * in AppSettings, then opens HeartGraphActivity, which reads the saved choice when it lays out to
 * pick its traces and title.
 */
package com.melrevo.mibody.Activities.HeartActivities;

import android.view.ViewGroup;

import com.melrevo.mibody.Activities.BaseActivity;
import com.melrevo.mibody.Activities.TableBaseActivity;
import com.melrevo.mibody.AppSettings.AppSettings;
import com.melrevo.mibody.Controls.MenuView.MenuViewButton;
import com.melrevo.mibody.Controls.TitleBar.TitleBarButton;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.MetricTypeFormatters;
import com.melrevo.mibody.System.Metrics;

public class HeartTableActivity extends TableBaseActivity
{

    public HeartTableActivity()
    {
        // Built on the Heart major type, while HeartGraphActivity uses HeartGroup.
        super(Metrics.MajorType.Heart);
    }

    @Override
    protected void onLayout(ViewGroup root)
    {
        super.onLayout(root);

        titleBarShowButton(BaseActivity.TitleBarButtonType.Graph2D);
        titleBarShowTitle(getString(R.string.blood_monitor), true);

        // setup the drop down menu items
        addDropDownItem(Metrics.MinorHeartGroupType.Pressure);
        addDropDownItem(Metrics.MinorHeartGroupType.Rate);
    }

    @Override
    protected void onDropDownButtonPressed(MenuViewButton button)
    {
        super.onDropDownButtonPressed(button);

        // The cast holds for buttons made by addDropDownItem, which tags each one with its metric.
        Metrics.MinorHeartGroupType metric = (Metrics.MinorHeartGroupType)button.getTag();
        // Saved before the transition so the graph screen opens on the chosen metric.
        AppSettings.getInstance().setHeartGroupMetric(metric);
        transitionToActivity(HeartGraphActivity.class);
    }

    @Override
    protected void onTitleBarButtonPressed(BaseActivity.TitleBarButtonType buttonType, TitleBarButton button)
    {
        super.onTitleBarButtonPressed(buttonType, button);

        if (buttonType == BaseActivity.TitleBarButtonType.Graph2D)
        {
            transitionToActivity(Heart2DGraphActivity.class);
        }
    }

    private void addDropDownItem(Metrics.MinorHeartGroupType metric)
    {
        MenuViewButton button = addDropDownMenuButton(MetricTypeFormatters.getNameStringForMetric(this, metric, true), false);
        button.setTag(metric);
    }
}
