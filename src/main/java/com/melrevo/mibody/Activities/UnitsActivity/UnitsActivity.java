/*
 * Builds the units settings screen as a scroll view holding a menu with three header buttons
 * (weight, height/circumference, blood pressure), each with checkable child buttons whose tag is
 * the matching unit enum. Each group's children are also kept in a list, in the order they were
 * added. The press handler uses those lists to find the group, writes the tag into the loaded
 * `MeasurementUnits`, and leaves only the pressed box checked. `onLayout` must run first because
 * it loads `userUnits_m` and creates the buttons. `onDismissed` then writes the units back to the
 * user profile and starts an async save.
 */
package com.melrevo.mibody.Activities.UnitsActivity;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.melrevo.mibody.Activities.BaseActivity;
import com.melrevo.mibody.Controls.MenuView.MenuView;
import com.melrevo.mibody.Controls.MenuView.MenuViewButton;
import com.melrevo.mibody.DataStore.UserData.MeasurementUnits;
import com.melrevo.mibody.DataStore.UserDataInterface.UserProfileInterface;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.Units;

import java.util.LinkedList;

public class UnitsActivity extends BaseActivity {

    // Member data
    //

    private MenuView menuView_m;
    private MeasurementUnits userUnits_m;

    /**
     * Each list holds one group's children in creation order, so the switch statements below can
     * check a box by position (Stone is index 2). The press handler also uses list membership to
     * tell the three groups apart.
     */
    private LinkedList<MenuViewButton> massButtons_m = new LinkedList<MenuViewButton>();
    private LinkedList<MenuViewButton> lengthButtons_m = new LinkedList<MenuViewButton>();
    private LinkedList<MenuViewButton> pressureButtons_m = new LinkedList<MenuViewButton>();

    // Inherited
    //

    @Override
    protected void onLayout(ViewGroup parentView) {
        titleBarShowButton(TitleBarButtonType.SalterCornerSmall);
        titleBarShowButton(TitleBarButtonType.Settings);
        titleBarShowTitle(getString(R.string.units), false);

        addDeviceMenuItem();
        addCommonMenuItems();

        // Create the menu view (which we rely on the parent scroll view to clip and scroll)
        menuView_m = new MenuView(this);
        // Every button event is forwarded, headers included; headers sit in none of the three
        // lists, so the handler ignores them.
        menuView_m.setMenuButtonPressedListener(new MenuView.OnEventListener() {
            @Override
            public void onMenuButtonEvent(final MenuView menuView, final MenuViewButton sender) {
                onUnitsMenuButtonPressed(sender);
            }
        });
        RelativeLayout.LayoutParams menuViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        menuViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // The menu view fills the scroll view while the scroll view wraps its content, so
        // scrolling and clipping come from the scroll view.
        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        scrollViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        scrollView.addView(menuView_m, menuViewParams);

        parentView.addView(scrollView, scrollViewParams);

        // Logic
        //

        userUnits_m = UserProfileInterface.getLocalUserData().UserMeasurementUnits;

        // Each header is added before its children, because children are attached to it through
        // `addChildButton`.
        MenuViewButton parent = addUnitsMenuButton(getString(R.string.weight));
        MenuViewButton button = addSubUnitsMenuButton(getString(R.string.kilograms), parent, massButtons_m);
        button.setTag(Units.Mass.Kilograms);
        button = addSubUnitsMenuButton(getString(R.string.pounds), parent, massButtons_m);
        button.setTag(Units.Mass.Pounds);
        button = addSubUnitsMenuButton(getString(R.string.stone), parent, massButtons_m);
        button.setTag(Units.Mass.Stone);
        // Checks the box for the stored unit; a value with no case here leaves the whole group
        // unchecked.
        switch (userUnits_m.UnitsMass) {
            case Kilograms: massButtons_m.get(0).setCheckBoxChecked(true); break;
            case Pounds: massButtons_m.get(1).setCheckBoxChecked(true); break;
            case Stone: massButtons_m.get(2).setCheckBoxChecked(true); break;
        }

        parent = addUnitsMenuButton(getString(R.string.height) + " / " + getString(R.string.circumference));
        button = addSubUnitsMenuButton(getString(R.string.feet) + " / " + getString(R.string.inches), parent, lengthButtons_m);
        button.setTag(Units.Length.FeetInches);
        button = addSubUnitsMenuButton(getString(R.string.centimeters), parent, lengthButtons_m);
        button.setTag(Units.Length.Centimeters);
        switch (userUnits_m.UnitsLength) {
            // Feet/inches was added first, so Centimeters is index 1 even though its case comes
            // first here.
            case Centimeters: lengthButtons_m.get(1).setCheckBoxChecked(true); break;
            case FeetInches: lengthButtons_m.get(0).setCheckBoxChecked(true); break;
        }

        parent = addUnitsMenuButton(getString(R.string.blood_pressure));
        parent.setShowDividingLine(true);
        // These two labels are literal strings, not string resources.
        button = addSubUnitsMenuButton("mmHg", parent, pressureButtons_m);
        button.setTag(Units.Pressure.mmHg);
        button = addSubUnitsMenuButton("kPa", parent, pressureButtons_m);
        button.setTag(Units.Pressure.kPa);
        switch (userUnits_m.UnitsPressure) {
            case kPa: pressureButtons_m.get(1).setCheckBoxChecked(true); break;
            case mmHg: pressureButtons_m.get(0).setCheckBoxChecked(true); break;
        }

        // Called only after all three groups exist.
        menuView_m.setAutoContract(false);
        menuView_m.expandAllChildren(false);
    }

    @Override
    protected void onDismissed() {
        // The units are handed back before the save is started, so the async save includes the
        // choice made here.
        UserProfileInterface.setMeasurementUnits(userUnits_m);
        UserProfileInterface.saveAllToGaeAsync(false);
        super.onDismissed();
    }

    // Implementation
    //

    private MenuViewButton addUnitsMenuButton(String title) {
        // Headers get dark grey text; child buttons keep the default colour.
        MenuViewButton button = new MenuViewButton(this, 3);
        button.setLabelText(title);
        button.setTextColour(Colours.miBodyDarkGrey);
        menuView_m.addButton(button);
        return button;
    }

    /**
     * Appends the new child to the group list so its index matches its position under the header.
     */
    private MenuViewButton addSubUnitsMenuButton(String title, MenuViewButton parent, LinkedList<MenuViewButton> parentNode) {
        MenuViewButton button = new MenuViewButton(this, 3, true);
        button.setLabelText(title);
        menuView_m.addChildButton(button, parent);
        parentNode.add(button);
        return button;
    }

    /**
     * The list that contains the button decides which enum type its tag is cast to. For example,
     * pressing Pounds sets `UnitsMass` to Pounds and unchecks Kilograms and Stone. Pressing an
     * already checked box keeps it checked, so each group acts like a radio group.
     */
    private void onUnitsMenuButtonPressed(MenuViewButton button) {
        LinkedList<MenuViewButton> parentNode = null;

        if (massButtons_m.contains(button)) {
            parentNode = massButtons_m;
            userUnits_m.UnitsMass = (Units.Mass)button.getTag();
        } else
        if (lengthButtons_m.contains(button)) {
            parentNode = lengthButtons_m;
            userUnits_m.UnitsLength = (Units.Length)button.getTag();
        } else
        if (pressureButtons_m.contains(button)) {
            parentNode = pressureButtons_m;
            userUnits_m.UnitsPressure = (Units.Pressure)button.getTag();
        }

        if (parentNode != null) {
            for (MenuViewButton sibling : parentNode) {
                // Identity comparison, so only the pressed button stays checked.
                sibling.setCheckBoxChecked(sibling == button);
            }
        }
    }
}
