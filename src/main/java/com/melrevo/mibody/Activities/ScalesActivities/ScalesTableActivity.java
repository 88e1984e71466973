/*
 * Shows scales measurements as a table, with a drop-down of metrics and a title-bar button that
 * both lead to the graph screen. A chosen metric is saved to AppSettings before the transition,
 * because the graph screen lays itself out for the metric stored there.
 */
package com.melrevo.mibody.Activities.ScalesActivities;

import android.view.ViewGroup;

import com.melrevo.mibody.Activities.BaseActivity;
import com.melrevo.mibody.Activities.TableBaseActivity;
import com.melrevo.mibody.AppSettings.AppSettings;
import com.melrevo.mibody.Controls.MenuView.MenuViewButton;
import com.melrevo.mibody.Controls.TitleBar.TitleBarButton;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.MetricTypeFormatters;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.System.Metrics.MinorScalesType;

public class ScalesTableActivity extends TableBaseActivity
{
    /**
     * Binds the base table screen to the scales measurement category.
     */
    public ScalesTableActivity()
    {
        super(Metrics.MajorType.Scales);
    }

    protected void onLayout(ViewGroup parent)
    {
        super.onLayout(parent);
        titleBarShowButton(BaseActivity.TitleBarButtonType.Graph);
        titleBarShowTitle(getString(R.string.scales), true);

        // Each button is tagged with its metric for onDropDownButtonPressed. Here BoneMass is
        // listed before BMR, the reverse of the graph screen.
        addDropDownItem(MinorScalesType.Weight);
        addDropDownItem(MinorScalesType.BodyFat);
        addDropDownItem(MinorScalesType.BMI);
        addDropDownItem(MinorScalesType.MuscleMass);
        addDropDownItem(MinorScalesType.BodyWater);
        addDropDownItem(MinorScalesType.BoneMass);
        addDropDownItem(MinorScalesType.BMR);
    }

    @Override
    protected void onDropDownButtonPressed(MenuViewButton button)
    {
        super.onDropDownButtonPressed(button);
        // The metric is saved before leaving so the graph opens on it. The graph button leaves
        // without changing the stored metric.
        MinorScalesType metric = (MinorScalesType) button.getTag();
        AppSettings s = AppSettings.getInstance();
        s.setScalesMetric(metric);
        transitionToActivity(ScalesGraphActivity.class);
    }

    @Override
    protected void onTitleBarButtonPressed(BaseActivity.TitleBarButtonType type, TitleBarButton button)
    {
        super.onTitleBarButtonPressed(type, button);
        if(type == BaseActivity.TitleBarButtonType.Graph)
            transitionToActivity(ScalesGraphActivity.class);
    }

    private void addDropDownItem(MinorScalesType type)
    {
        MenuViewButton b = addDropDownMenuButton(MetricTypeFormatters.getNameStringForMetric(this, type, false), false);
        b.setTag(type);
    }
}
