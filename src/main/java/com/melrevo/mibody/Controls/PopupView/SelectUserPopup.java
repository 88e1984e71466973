/*
 * Asks which numbered user slot to use on a detected device. A MenuView with one checkable row per
 * user fills the client area; choosing a row unchecks the others, and getUserIndex returns the
 * checked row's position. The popup grows 9 scale units taller for each user.
 */
package com.melrevo.mibody.Controls.PopupView;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.melrevo.mibody.Controls.MenuView.MenuView;
import com.melrevo.mibody.Controls.MenuView.MenuViewButton;
import com.melrevo.mibody.R;

import java.util.LinkedList;

public class SelectUserPopup extends PopupView
{
    private LinkedList<MenuViewButton> userButtons_m = new LinkedList<MenuViewButton>();
//---------------------------------------------------------------------------------------
    public SelectUserPopup(Context context, String deviceName, int userCount)
    {
        // For example, 4 users give a 60 by 64 scale-unit popup, titled with the device name.
        super(context,
                deviceName + " " + context.getString(R.string.device_detected),
                context.getString(R.string.please_select_user_number),
                    60, (9 * userCount) + 28);

        MenuView menuView = new MenuView(context);

        menuView.setMenuButtonPressedListener(new MenuView.OnEventListener() {
//---------------------------------------------------------------------------------------
            @Override
            public void onMenuButtonEvent(MenuView view, MenuViewButton button) {
                // Only the tapped row stays checked, so the rows behave like radio buttons.
                for(MenuViewButton tempButton : userButtons_m)
                {
                    tempButton.setCheckBoxChecked(tempButton == button);
                }

                // Rebuilds OK and Cancel on each selection; removeAllButtons empties the shared
                // row, so the result is still one row of two.
                SelectUserPopup.this.removeAllButtons();

                SelectUserPopup.this.addButton(ButtonType.Ok);
                SelectUserPopup.this.addButton(ButtonType.Cancel);
            }
//---------------------------------------------------------------------------------------
        });

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        getClientView().addView(menuView, layoutParams);

        for(int userIndex = 0; userIndex < userCount; userIndex++)
        {
            MenuViewButton button = new MenuViewButton(context, 3, true);

            button.setLabelText(context.getString(R.string.user) + String.format(" %d", userIndex + 1));

            button.setTextColour(Color.WHITE);

            // The first user is preselected, so getUserIndex returns 0 even without a tap.
            if(userIndex ==0)
            {
                button.setCheckBoxChecked(true);
            }

            menuView.addButton(button);

            userButtons_m.add(button);
        }

        // Both buttons share the single row that addButton creates.
        addButton(ButtonType.Ok);
        addButton(ButtonType.Cancel);
    }
//---------------------------------------------------------------------------------------
    public int getUserIndex()
    {
        // Returns the first checked position, or -1 when no row is checked, as with a userCount of
        // 0.
        for(int userIndex = 0; userIndex < userButtons_m.size(); userIndex++)
        {
            if(userButtons_m.get(userIndex).getCheckBoxChecked())
            {
                return userIndex;
            }
        }

        return -1;
    }

}
