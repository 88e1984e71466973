/*
 * Shows a popup in which the user picks a date on a date spinner, optionally with one tickable
 * menu entry below it for starting from the first point. The constructor fixes the layout once. It
 * sizes the popup and adds Ok and Cancel. When the check box is requested, it stacks the menu at
 * the bottom, a thin white divider above it and the spinner above the divider; otherwise the
 * spinner fills the client area. Callers seed and read the state through setDate/getDate and
 * setShowFirstPointChecked/getShowFirstPointChecked, and tapping the menu entry toggles its tick.
 */
package com.melrevo.mibody.Controls.PopupView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.widget.RelativeLayout;

import com.melrevo.mibody.Controls.MenuView.MenuView;
import com.melrevo.mibody.Controls.MenuView.MenuViewButton;
import com.melrevo.mibody.Controls.SpinnerView.DateSpinner;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.UIScale;

import org.joda.time.DateTime;

public class ChangeDatePopup extends PopupView
{
    /**
     * Set from the constructor argument; the constructor reads it to decide the popup's height and
     * whether the menu and divider are built.
     */
    private boolean showFirstPointCheckBox_m;
    private DateSpinner dateSpinner_m;
    private MenuView menu_m;
    /**
     * Always created by the constructor, but placed in the menu only when the check box is shown,
     * so its tick can be set and read even when the user cannot see it.
     */
    private MenuViewButton firstPointButton_m;


    public ChangeDatePopup(final Context context, boolean showFirstPointCheckBox)
    {
        super(context);

        RelativeLayout clientView = getClientView();

        showFirstPointCheckBox_m = showFirstPointCheckBox;
        dateSpinner_m = new DateSpinner(context);
        firstPointButton_m = new MenuViewButton(context, 3, true);
        firstPointButton_m.setTextColour(Color.WHITE);
        firstPointButton_m.setLabelText(context.getString(R.string.start_from_first_point));

        //========================================================================================
        // Set Title and Message
        //========================================================================================
        setTitle(context.getString(R.string.change_date_value));
        setMessage(context.getString(R.string.set_date));
        //========================================================================================

        //========================================================================================
        // Set any special properties - we do this here as we will then create and display
        //========================================================================================
        final float scale = UIScale.getScale();
        // Extra height for the menu row: 10 scale units when the check box is shown, else 0. For
        // example, with scale 8 this is 80 px and the popup becomes 480 by 560 px.
        int menuHeight = (int) (scale * (showFirstPointCheckBox_m ? 10.f : 0.f));
        setSize(new Point((int) (60.f * scale),(int) (60.f * scale) + menuHeight));
        //========================================================================================

        //========================================================================================
        // Add Ok and Cancel buttons
        //========================================================================================
        addButton(ButtonType.Ok);
        addButton(ButtonType.Cancel);
        //========================================================================================

        View divider = null;


        //========================================================================================
        // Display the First Value Checkbox if requested
        //========================================================================================
        if (showFirstPointCheckBox_m == true)
        {
            menu_m = new MenuView(context);
            // A generated id is needed because the divider's ABOVE rule refers to the menu by id,
            // so the menu gets its id before the divider is laid out against it.
            menu_m.setId(View.generateViewId());
            menu_m.addButton(firstPointButton_m);
            // Routes taps on the single menu entry to menuButtonPressed, which flips its tick.
            menu_m.setMenuButtonPressedListener(new MenuView.OnEventListener()
            {
                @Override
                public void onMenuButtonEvent(MenuView menuView, MenuViewButton menuViewButton)
                {
                    menuButtonPressed(menuViewButton);
                }
            });

            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, menuHeight);
            param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // A negative bottom margin of one scale unit pulls the menu slightly past the client
            // view's bottom edge, and the half-unit top padding leaves a small gap under the
            // divider.
            param.bottomMargin = (int) -scale;
            menu_m.setPadding(0, (int) (scale / 2.f), 0, 0);
            clientView.addView(menu_m, param);

            // Draw a simple line above the menu
            divider = new View(context);
            divider.setBackgroundColor(Color.WHITE);
            // This id lets the date spinner's ABOVE rule stop the spinner at the divider.
            divider.setId(View.generateViewId());
            // Half a scale unit tall, sitting directly above the menu and inset two scale units
            // from each side.
            RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (scale / 2.f));
            param2.addRule(RelativeLayout.ABOVE, menu_m.getId());
            param2.rightMargin = param2.leftMargin = (int) (scale * 2.f);
            clientView.addView(divider, param2);
        }
        //========================================================================================

        //========================================================================================
        // Date Spinner
        //========================================================================================
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Without a divider the spinner spans the whole client view; with one it runs from the top
        // down to the divider, so the two never overlap.
        if (divider != null)
        {
            param.addRule(RelativeLayout.ABOVE, divider.getId());
        }
        clientView.addView(dateSpinner_m, param);
        //========================================================================================
    }




    /***********************************************************************************************
     * setDate
     *
     * @param date - date to show in the spinner
     **********************************************************************************************/
    public void setDate(DateTime date)
    {
        dateSpinner_m.setDate(date);
    }


    /***********************************************************************************************
     * getDate
     *
     * @return the date selected in the spinner
     **********************************************************************************************/
    public DateTime getDate()
    {
        return dateSpinner_m.getDate();
    }


    /***********************************************************************************************
     * setShowFirstPointCheckBox
     *
     * @param show - if true, we should show a menu item asking the user about "selecting the first point"
     **********************************************************************************************/
    public void setShowFirstPointCheckBox(boolean show)
    {
        // Only the stored flag changes; the layout and size were fixed in the constructor from the
        // value given there.
        showFirstPointCheckBox_m = show;
    }


    /***********************************************************************************************
     * setShowFirstPointChecked
     *
     * @param checked - true if the checkbox is ticked, false otherwise
     **********************************************************************************************/
    public void setShowFirstPointChecked(boolean checked)
    {
        if (firstPointButton_m != null)
        {
            firstPointButton_m.setCheckBoxChecked(checked);
        }
    }


    /***********************************************************************************************
     * getShowFirstPointChecked
     *
     * @return true if the "visible checkbox" is ticked, false otherwise
     **********************************************************************************************/
    public boolean getShowFirstPointChecked()
    {
        // Returns false when there is no button, so callers always get a definite answer.
        return firstPointButton_m != null ? firstPointButton_m.getCheckBoxChecked() : false;
    }


    /***********************************************************************************************
     * menuButtonPressed
     *
     * @param button - button pressed
     **********************************************************************************************/
    private void menuButtonPressed(MenuViewButton button)
    {
        // Flips the entry's current tick, so each tap alternates between checked and unchecked.
        button.setCheckBoxChecked(!button.getCheckBoxChecked());
    }

}
