/*
 * Lets the user pick which metric icons appear on the main menu dock, grouped under headings for
 * scales, blood pressure monitor and body measurements, plus two standalone items. Each checkable
 * row carries a token encoding its metric's major and minor type, and its check state comes from
 * whether the local icon store already holds that metric. Tapping a row adds an icon at the first
 * free dock site or removes the existing one. Leaving the screen saves all icons asynchronously.
 */
package com.melrevo.mibody.Activities.AddIconsActivity;

import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.melrevo.mibody.Activities.BaseActivity;
import com.melrevo.mibody.Activities.MainMenuActivity.MainMenuActivity;
import com.melrevo.mibody.AppSettings.IconSettings;
import com.melrevo.mibody.Controls.IconDockView.DockPage;
import com.melrevo.mibody.Controls.MenuView.MenuView;
import com.melrevo.mibody.Controls.MenuView.MenuViewButton;
import com.melrevo.mibody.DataStore.UserDataInterface.UserProfileInterface;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.MetricTypeFormatters;
import com.melrevo.mibody.System.Metrics;

import java.util.List;

public class AddIconsActivity extends BaseActivity {

    private MenuView menuView_m;

    @Override
    protected void onLayout(ViewGroup layoutRoot_p) {

        titleBarShowButton(TitleBarButtonType.SalterCornerSmall);
        titleBarShowButton(TitleBarButtonType.Settings);

        titleBarShowTitle(getString(R.string.add_icons), false);
        addDeviceMenuItem();
        addCommonMenuItems();

        //<editor-fold desc="Create menu view">
        menuView_m = new MenuView(this);

        // Every row press, heading or item, is routed to onIconMenuButtonPressed, which ignores
        // rows without a token.
        menuView_m.setMenuButtonPressedListener(new MenuView.OnEventListener() {

            @Override
            public void onMenuButtonEvent(MenuView menuView_p, MenuViewButton button_p) {
                onIconMenuButtonPressed(button_p);
            }

        });

        RelativeLayout.LayoutParams pars = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pars.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // The menu sits in a scroll view so a long list stays reachable on small screens.
        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(0x00000000);

        RelativeLayout.LayoutParams pars2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        pars2.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        scrollView.addView(menuView_m, pars);
        layoutRoot_p.addView(scrollView, pars2);
        //</editor-fold>

        MenuViewButton button1 = addIconMenuButton(getString(R.string.analyser_scale));
        addSubIconMenuButton(button1, Metrics.MajorType.Scales, Metrics.getMinorIndex(Metrics.MinorScalesType.Weight));
        addSubIconMenuButton(button1, Metrics.MajorType.Scales, Metrics.getMinorIndex(Metrics.MinorScalesType.BMI));
        addSubIconMenuButton(button1, Metrics.MajorType.Scales, Metrics.getMinorIndex(Metrics.MinorScalesType.BodyFat));
        addSubIconMenuButton(button1, Metrics.MajorType.Scales, Metrics.getMinorIndex(Metrics.MinorScalesType.BodyWater));
        addSubIconMenuButton(button1, Metrics.MajorType.Scales, Metrics.getMinorIndex(Metrics.MinorScalesType.MuscleMass));
        addSubIconMenuButton(button1, Metrics.MajorType.Scales, Metrics.getMinorIndex(Metrics.MinorScalesType.BoneMass));
        addSubIconMenuButton(button1, Metrics.MajorType.Scales, Metrics.getMinorIndex(Metrics.MinorScalesType.BMR));

        MenuViewButton button2 = addIconMenuButton(getString(R.string.blood_pressure_monitor));
        addSubIconMenuButton(button2, Metrics.MajorType.HeartGroup, Metrics.getMinorIndex(Metrics.MinorHeartGroupType.Pressure));
        addSubIconMenuButton(button2, Metrics.MajorType.HeartGroup, Metrics.getMinorIndex(Metrics.MinorHeartGroupType.Rate));

        MenuViewButton button3 = addIconMenuButton(getString(R.string.body_measurement));
        addSubIconMenuButton(button3, Metrics.MajorType.Body, Metrics.getMinorIndex(Metrics.MinorBodyMeasureType.Neck));
        addSubIconMenuButton(button3, Metrics.MajorType.Body, Metrics.getMinorIndex(Metrics.MinorBodyMeasureType.UpperArm));
        addSubIconMenuButton(button3, Metrics.MajorType.Body, Metrics.getMinorIndex(Metrics.MinorBodyMeasureType.Chest));
        addSubIconMenuButton(button3, Metrics.MajorType.Body, Metrics.getMinorIndex(Metrics.MinorBodyMeasureType.Waist));
        addSubIconMenuButton(button3, Metrics.MajorType.Body, Metrics.getMinorIndex(Metrics.MinorBodyMeasureType.Hips));
        addSubIconMenuButton(button3, Metrics.MajorType.Body, Metrics.getMinorIndex(Metrics.MinorBodyMeasureType.Thigh));
        addSubIconMenuButton(button3, Metrics.MajorType.Body, Metrics.getMinorIndex(Metrics.MinorBodyMeasureType.Calf));

        // These two items are checkable at the top level and have no parent heading.
        addIconMenuButton(getString(R.string.analyse_all), Metrics.MajorType.Global, Metrics.getMinorIndex(Metrics.MinorGlobalType.AnalyseAll));
        addIconMenuButton(getString(R.string.goals), Metrics.MajorType.Global, Metrics.getMinorIndex(Metrics.MinorGlobalType.Goal));
    }

    @Override
    protected void onDismissed()
    {
        // Save changes to all the icons
        UserProfileInterface.saveAllToGaeAsync(false);

        super.onDismissed();
    }

    /**
     * Builds a heading row with no checkbox and no tag, so pressing it changes no icon.
     */
    private MenuViewButton addIconMenuButton(String label_p)
    {
        MenuViewButton button = new MenuViewButton(this, 3);

        button.setLabelText(label_p);
        button.setTextColour(Colours.miBodyDarkGrey);

        menuView_m.addButton(button);

        return button;
    }

    /**
     * Builds a top-level checkable row; its tag is the metric token that onIconMenuButtonPressed
     * decodes back into major and minor type.
     */
    private MenuViewButton addIconMenuButton(String label_p, Metrics.MajorType majorType_p, int minorType_p)
    {
        MenuViewButton button = new MenuViewButton(this, 3, true);

        button.setLabelText(label_p);
        button.setCheckBoxChecked(isIconPresent(majorType_p, minorType_p));

        button.setTag(new Integer(Metrics.getTokenForMetric(majorType_p, minorType_p)));

        button.setTextColour(Colours.miBodyDarkGrey);

        menuView_m.addButton(button);

        return button;
    }

    /**
     * The label comes from the metric's formatted name, and the token tag is attached after the
     * child is created.
     */
    private MenuViewButton addSubIconMenuButton(MenuViewButton parent_p, Metrics.MajorType majorType_p, int minorType_p)
    {
        String formattedName = MetricTypeFormatters.getNameStringForMetric(this, majorType_p, minorType_p, false);

        MenuViewButton button = addSubIconMenuButton(formattedName, parent_p, true, isIconPresent(majorType_p, minorType_p));
        button.setTag(new Integer(Metrics.getTokenForMetric(majorType_p, minorType_p)));

        return button;
    }

    /**
     * Adds the row under parent_p in the menu, not as a top-level entry.
     */
    private MenuViewButton addSubIconMenuButton(String label_p, MenuViewButton parent_p, boolean hasCheckBox_p, boolean isChecked_p)
    {
        MenuViewButton button = new MenuViewButton(this, 3, hasCheckBox_p);

        button.setLabelText(label_p);
        button.setCheckBoxChecked(isChecked_p);

        menuView_m.addChildButton(button, parent_p);

        return button;
    }

    private boolean isIconPresent(Metrics.MajorType majorType_p, int minorType_p)
    {
        return getIconSettings(majorType_p, minorType_p) != null;
    }

    /**
     * Reloads the full icon list from the local store on each call and returns the first icon
     * matching both types, or null.
     */
    private IconSettings getIconSettings(Metrics.MajorType majorType_p, int minorType_p)
    {
        List<IconSettings> allIcons = UserProfileInterface.getAllIconsFromLocalDb();

        for (IconSettings icon : allIcons)
        {
            if (icon.getMajorType() == majorType_p && icon.getMinorType() == minorType_p)
            {
                return icon;
            }
        }

        return null;
    }

    /**
     * Places a new icon at the lowest free dock site, filling page 0 first, and returns null if
     * every site on every page is taken.
     */
    private IconSettings addIcon(Metrics.MajorType majorType_p, int minorType_p)
    {
        IconSettings result = null;

        int numPages = MainMenuActivity.getNumPages();
        int sitesPerPage = DockPage.numDockSites();
        int totalNumSites = numPages * sitesPerPage;

        // Sites are numbered flat as page * sitesPerPage + site; with 6 sites per page, page 1
        // site 2 is index 8.
        boolean[] usedSites = new boolean[totalNumSites];

        List<IconSettings> allIcons = UserProfileInterface.getAllIconsFromLocalDb();
        for (IconSettings icon : allIcons)
        {
            usedSites[icon.getPageIndex()*sitesPerPage + icon.getDockSiteIndex()] = true;
        }

        for (int index = 0; index < totalNumSites; ++index)
        {
            if (!usedSites[index])
            {
                // This is a free site. Use this one for new icon
                result = new IconSettings();
                // Reverses the flat numbering: index 8 with 6 sites per page gives page 8 / 6 = 1
                // and site 8 % 6 = 2.
                result.setPageIndex(index / sitesPerPage);
                result.setDockSiteIndex(index % sitesPerPage);
                result.setMajorType(majorType_p);
                result.setMinorType(minorType_p);

                UserProfileInterface.setIcon(result);

                break;
            }
        }

        return result;
    }

    /**
     * Clears only the first icon matching both types and does nothing if none is found.
     */
    private void removeIcon(Metrics.MajorType majorType_p, int minorType_p)
    {
        List<IconSettings> allIcons = UserProfileInterface.getAllIconsFromLocalDb();

        for (IconSettings icon : allIcons)
        {
            if (icon.getMajorType() == majorType_p && icon.getMinorType() == minorType_p)
            {
                UserProfileInterface.clearIcon(icon);
                break;
            }
        }
    }

    /**
     *
     * @param button_p The button pressed by the user; its checkbox state is toggled
     */
    private void onIconMenuButtonPressed(MenuViewButton button_p)
    {
        // Heading rows have no tag, so token is null for them and the press is ignored.
        Integer token = (Integer)button_p.getTag();

        if (token != null)
        {
            Metrics.MajorType majorType = Metrics.getMajorFromToken(token);
            int minorType = Metrics.getMinorFromToken(token);

            boolean isChecked = button_p.getCheckBoxChecked();

            // The check state from before the press decides the action: unchecked adds an icon,
            // checked removes it.
            if (isChecked == false)
            {
                // Add the data menu icon
                IconSettings newIcon = addIcon(majorType, minorType);
                // When every dock site is full, addIcon returns null and the box stays unchecked,
                // so the display never shows an icon that was not stored.
                if (newIcon != null)
                {
                    button_p.setCheckBoxChecked(true);
                }
            }
            else
            {
                // Remove the data menu icon
                removeIcon(majorType, minorType);
                // Unchecked whether or not a matching icon was found to remove.
                button_p.setCheckBoxChecked(false);
            }
        }

    }
}
