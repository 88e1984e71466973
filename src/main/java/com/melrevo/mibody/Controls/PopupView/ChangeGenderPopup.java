/*
 * Presents a two-entry menu, male and female, that behaves like a pair of radio buttons inside a
 * popup with Ok and Cancel. setGender seeds the ticks, and taps go through onMenuButtonEvent,
 * which ticks only the tapped entry. getGender then reads the result back.
 */
package com.melrevo.mibody.Controls.PopupView;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.melrevo.mibody.Controls.MenuView.MenuView;
import com.melrevo.mibody.Controls.MenuView.MenuViewButton;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.Gender;

public class ChangeGenderPopup extends PopupView implements MenuView.OnEventListener
{
    private MenuView menu_m;
    private MenuViewButton maleButton_m;
    private MenuViewButton femaleButton_m;


    /***********************************************************************************************
     * ChangeGenderPopup constructor
     *
     * @param context the Context
     **********************************************************************************************/
    public ChangeGenderPopup(final Context context)
    {
        super(context, context.getString(R.string.change_gender), context.getString(R.string.what_is_your_gender), 60, 43);

        addButton(ButtonType.Ok);
        addButton(ButtonType.Cancel);

        menu_m = new MenuView(context);

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        getClientView().addView(menu_m, param);
        // The popup itself is the listener, so onMenuButtonEvent receives every tap on either
        // entry.
        menu_m.setMenuButtonPressedListener(this);

        //====================================================================================
        // Male
        //====================================================================================
        maleButton_m = new MenuViewButton(context, 3, true);
        maleButton_m.setLabelText(context.getString(R.string.male));
        maleButton_m.setTextColour(Color.WHITE);
        menu_m.addButton(maleButton_m);
        //====================================================================================

        //====================================================================================
        // Female
        //====================================================================================
        femaleButton_m = new MenuViewButton(context, 3, true);
        femaleButton_m.setLabelText(context.getString(R.string.female));
        femaleButton_m.setTextColour(Color.WHITE);
        menu_m.addButton(femaleButton_m);
        //====================================================================================
    }

    public void setGender(Gender gender)
    {
        // A value that is neither Male nor Female, such as null, leaves both entries unticked.
        maleButton_m.setCheckBoxChecked(gender == Gender.Male);
        femaleButton_m.setCheckBoxChecked(gender == Gender.Female);
    }

    public Gender getGender()
    {
        // Female is returned whenever the male entry is unticked, including when neither entry is
        // ticked.
        return (maleButton_m.getCheckBoxChecked() ? Gender.Male : Gender.Female );
    }

    @Override
    public void onMenuButtonEvent(MenuView menuView, MenuViewButton menuViewButton)
    {
        // Ticks the tapped entry and unticks the other, so after a tap only the tapped entry is
        // ticked; tapping an already ticked entry keeps it ticked.
        maleButton_m.setCheckBoxChecked(menuViewButton == maleButton_m);
        femaleButton_m.setCheckBoxChecked(menuViewButton == femaleButton_m);
    }
}
