/*
 * Shows one goal entry for each Scales and Body metric from minor index 1 upward. Each entry is a
 * checkbox button with a child "goal" button whose value text shows the target. Both buttons carry
 * the same tag token, from which the shared press handler recovers the major and minor type.
 * Toggling the checkbox expands or collapses the child, and unchecking it removes the stored goal.
 * Pressing the child opens a popup chosen by metric type, and its OK button creates or updates the
 * goal. All goals are saved together when the screen is dismissed.
 */
package com.melrevo.mibody.Activities.GoalsActivity;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.melrevo.mibody.Activities.BaseActivity;
import com.melrevo.mibody.Controls.MenuView.MenuView;
import com.melrevo.mibody.Controls.MenuView.MenuViewButton;
import com.melrevo.mibody.Controls.PopupView.ChangeFloatPopup;
import com.melrevo.mibody.Controls.PopupView.ChangeLengthPopup;
import com.melrevo.mibody.Controls.PopupView.ChangeMassPopup;
import com.melrevo.mibody.Controls.PopupView.MultiSpinnerPopup;
import com.melrevo.mibody.Controls.PopupView.PopupView;
import com.melrevo.mibody.DataStore.UserData.GoalData;
import com.melrevo.mibody.DataStore.UserDataInterface.UserProfileInterface;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.MetricTypeFormatters;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.System.ValueFormatters;

import org.joda.time.DateTime;

public class GoalsActivity extends BaseActivity
{
    /**
     * Kept as a field because addGoalButton adds buttons to it and the press handler expands and
     * contracts its children.
     */
    private MenuView menuView_m;

    @Override
    protected void onLayout(ViewGroup parent)
    {
        titleBarShowButton(TitleBarButtonType.SalterCornerSmall);
        titleBarShowButton(TitleBarButtonType.Settings);
        titleBarShowTitle(getString(R.string.goals), false);

        addCommonMenuItems();

        menuView_m = new MenuView(this);
        // One listener serves every button in the menu, and onGoalButtonPressed tells parent and
        // child apart.
        menuView_m.setMenuButtonPressedListener(new MenuView.OnEventListener() {
            @Override
            public void onMenuButtonEvent(MenuView menuControl, final MenuViewButton button) {
                onGoalButtonPressed(button);
            }
        });
        menuView_m.setAutoContract(false);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        p.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // The menu is wrapped in a ScrollView so the full list of goal entries can scroll when it
        // is taller than the screen.
        ScrollView os = new ScrollView(this);
        os.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams op = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        op.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        os.addView(menuView_m, p);
        parent.addView(os, op);

        // Both loops start at minor index 1. Heart metrics are not listed, which matches the press
        // handler having no Heart case.
        for(int i = 1; i < Metrics.getNumMetricsInType(Metrics.MajorType.Scales); ++i)
        {
            addGoalButton(Metrics.MajorType.Scales, i);
        }

        for(int i = 1; i < Metrics.getNumMetricsInType(Metrics.MajorType.Body); ++i)
        {
            addGoalButton(Metrics.MajorType.Body, i);
        }

        menuView_m.updateLayout();
    }

    @Override
    protected void onDismissed()
    {
        // super runs first, and then the goals changed on this screen are saved in a single call.
        super.onDismissed();

        UserProfileInterface.saveAllUserGoals();
    }

    /**
     * Parent and child are both tagged with the metric's token. The checkbox is checked, the child
     * value is filled in and the entry is expanded only when a goal exists, meaning getGoalValue
     * did not return -1.
     */
    private void addGoalButton(Metrics.MajorType majorType, int minorType)
    {
        MenuViewButton goalButton = new MenuViewButton(this, 3, true);
        Integer token = Metrics.getTokenForMetric(majorType, minorType);
        goalButton.setTag(token);
        goalButton.setLabelText(MetricTypeFormatters.getNameStringForMetric(this, majorType, minorType, false));
        float value = getGoalValue(majorType, minorType);
        // A stored goal whose value is exactly -1 is indistinguishable from no goal and shows as
        // unchecked.
        goalButton.setCheckBoxChecked(value != -1);
        menuView_m.addButton(goalButton);

        MenuViewButton button = new MenuViewButton(this, 3, false, true, true, false);
        button.setTag(token);
        button.setLabelText(getString(R.string.goal));
        menuView_m.addChildButton(button, goalButton);

        if(value != -1)
        {
            button.setValueText(ValueFormatters.getStringForMetricValue(this, majorType, minorType, value, true));
            goalButton.setExpanded(true);
        }
    }

    /**
     * A visible checkbox marks the parent button; otherwise the press came from the child value
     * button.
     */
    private void onGoalButtonPressed(final MenuViewButton goalButton)
    {
        MultiSpinnerPopup popup = null;
        final Metrics.MajorType majorType = Metrics.getMajorFromToken((Integer)goalButton.getTag());
        final int minorType = Metrics.getMinorFromToken((Integer)goalButton.getTag());

        if(goalButton.getCheckBoxVisible())
        {
            // Checking the box stores nothing yet; a goal is created only when the child popup is
            // confirmed. Unchecking removes any existing goal immediately.
            goalButton.setCheckBoxChecked(!goalButton.getCheckBoxChecked());

            if(!goalButton.getCheckBoxChecked())
            {
                GoalData goalData = UserProfileInterface.getUserGoal(majorType, minorType);
                if(goalData != null)
                    UserProfileInterface.removeUserGoal(goalData);
            }
            if(goalButton.getCheckBoxChecked())
                menuView_m.expandChildren(goalButton, true);
            else
                menuView_m.contractChildren(goalButton, true);
        }
        else
        {
            // Any major type without a case leaves popup null, so no popup opens.
            switch (majorType)
            {
                case Scales:       popup = setupPopupForScalesGoal(minorType);       break;
                case Body:         popup = setupPopupForBodyGoal(minorType);         break;
            }

            if(popup != null)
            {
                popup.setTitle(getString(R.string.set_goal));
                popup.setMessage(MetricTypeFormatters.getNameStringForMetric(this, majorType, minorType, false));
                final Context context = this;
                popup.setPopupListener(new PopupView.PopupListener()
                {
                    @Override
                    public void onClose(PopupView sender, PopupView.ButtonType button)
                    {
                        if (button == PopupView.ButtonType.Ok)
                        {
                            // The sender is the same popup built above, cast back to read its
                            // value when the popup closes.
                            final MultiSpinnerPopup popup = (MultiSpinnerPopup) sender;
                            double value = popup.getValue();
                            GoalData goalData = UserProfileInterface.getUserGoal(majorType, minorType);
                            if(goalData==null)
                            {
                                // A new goal starts now, has its target date six months ahead and
                                // an empty final string argument.
                                goalData = new GoalData(majorType, minorType, DateTime.now(), DateTime.now().plusMonths(6), value, "");
                            }
                            else
                            {
                                // For an existing goal only the value changes, and its start and
                                // target dates are kept.
                                goalData.GoalValue = value;
                            }
                            UserProfileInterface.setUserGoal(goalData);
                            // The checkbox stays checked here because this is the child button.
                            // Only the displayed value changes.
                            goalButton.setValueText(ValueFormatters.getStringForMetricValue(context, majorType, minorType, value, true));
                        }
                    }
                });
                popup.showPopup(0.5f);
            }
        }
    }

    /**
     * Returns -1 when no goal is stored. Otherwise it returns the stored double narrowed to float,
     * which the popups and the checked-state test use.
     */
    private float getGoalValue(Metrics.MajorType majorType, int minorType)
    {
        GoalData goal = UserProfileInterface.getUserGoal(majorType, minorType);

        if(goal==null)
            return -1;

        return (float)goal.GoalValue;
    }

    /**
     * Picks a popup per scales metric and seeds it with the stored goal or with a default: weight
     * 60, the percentage metrics and bone mass 10, BMI 20, and BMR 1500. A minor type with no case
     * returns null and no popup is shown.
     */
    private MultiSpinnerPopup setupPopupForScalesGoal(int minorType)
    {
        MultiSpinnerPopup popup = null;

        float value = getGoalValue(Metrics.MajorType.Scales, minorType);
        Metrics.MinorScalesType minorScales = Metrics.getMinorScalesFromIndex(minorType);

        switch(minorScales)
        {
            case Weight:
            {
                popup = new ChangeMassPopup(this, UserProfileInterface.getLocalUserData().UserMeasurementUnits.UnitsMass);
                if(value==-1)   value=60;
                ((ChangeMassPopup)popup).setValue(value);
                ((ChangeMassPopup)popup).setValue(value);
            } break;

            case BodyWater:
            case MuscleMass:
            case BodyFat:
            {
                popup = new ChangeFloatPopup(this, "%", 99, 1);
                ((ChangeFloatPopup)popup).setTitle(MetricTypeFormatters.getUnitsStringForMetric(this, minorScales));
                if(value==-1)   value=10;
                ((ChangeFloatPopup)popup).setValue(value);
            } break;

            case BMI:
            {
                popup = new ChangeFloatPopup(this, "", 100, 1);
                ((ChangeFloatPopup)popup).setTitle(MetricTypeFormatters.getUnitsStringForMetric(this, minorScales));
                if(value==-1)   value=20;
                ((ChangeFloatPopup)popup).setValue(value);
            } break;

            case BoneMass:
            {
                popup = new ChangeMassPopup(this, UserProfileInterface.getLocalUserData().UserMeasurementUnits.UnitsMass);
                if(value==-1)   value=10;
                ((ChangeMassPopup)popup).setValue(value);
            } break;

            case BMR:
            {
                popup = new ChangeFloatPopup(this, "", 10000, 0);
                ((ChangeFloatPopup)popup).setTitle(MetricTypeFormatters.getUnitsStringForMetric(this, minorScales));
                if(value==-1)   value=1500;
                ((ChangeFloatPopup)popup).setValue(value);
            } break;
        }

        return popup;
    }

    /**
     * Every Body metric uses the same length popup in the user's length units, and it defaults to
     * 0.3 when no goal is stored.
     */
    private MultiSpinnerPopup setupPopupForBodyGoal(int minorType)
    {
        MultiSpinnerPopup popup = new ChangeLengthPopup(this, UserProfileInterface.getLocalUserData().UserMeasurementUnits.UnitsLength, true);
        float value = getGoalValue(Metrics.MajorType.Body, minorType);
        if(value==-1)   value=0.3f;
        ((ChangeLengthPopup)popup).setValue(value);
        return popup;
    }
}
