/*
 * Lists the email addresses that the local measurement store reports for existing users as
 * checkable menu rows, and lets the user pick one. Pressing the import button passes the chosen
 * address to the store's uploadAnyDataIfNotDone on a worker thread while a wait popup is shown.
 * Afterwards, on the UI thread, the wait popup is replaced by a popup showing the returned record
 * count. The menu listener and the click listener share importAddress_m and
 * existingUserAddresses_m, so the import does nothing until a row has been pressed.
 */
package com.melrevo.mibody.Activities.ImportActivity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melrevo.mibody.Activities.BaseActivity;
import com.melrevo.mibody.AppSettings.AppSettings;
import com.melrevo.mibody.Controls.MenuView.MenuView;
import com.melrevo.mibody.Controls.MenuView.MenuViewButton;
import com.melrevo.mibody.Controls.PopupView.PopupView;
import com.melrevo.mibody.Controls.PopupView.PopupViewButton;
import com.melrevo.mibody.DataStore.LSDataRetrieval.LSDataInterface;
import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;
import com.melrevo.mibody.DataStore.UserDataInterface.UserProfileInterface;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.UIScale;

import java.util.List;

public class ImportActivity extends BaseActivity
{
    /**
     * Addresses in the order their buttons were added; each button's tag is its position in this
     * list.
     */
    private List<String> existingUserAddresses_m;
    /**
     * Null until a row is pressed; the import click is ignored while it stays null.
     */
    private String importAddress_m;
    /**
     * Created in onLayout with the local profile's user prefix, then used both to list addresses
     * and, from the worker thread, to run the import.
     */
    private LSDataInterface lsDatabase_m;

    @Override
    protected void onLayout(ViewGroup rootView)
    {
        this.titleBarShowButton(TitleBarButtonType.SalterCornerSmall);
        this.titleBarShowButton(TitleBarButtonType.Settings);
        this.titleBarShowTitle(this.getString(R.string.import_data), false);
        this.addCommonMenuItems();

        AppSettings.getInstance();

        final ImportActivity activity = this;

        MenuView menuView = new MenuView(this);
        rootView.addView(menuView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        menuView.setMenuButtonPressedListener(new MenuView.OnEventListener() {
            @Override
            public void onMenuButtonEvent(MenuView view, MenuViewButton pressedButton)
            {
                // Only the pressed button stays checked
                for (MenuViewButton button : view.getButtons())
                {
                    boolean isPressed = button == pressedButton;
                    button.setCheckBoxChecked(isPressed);
                }

                // The tag set when the button was created maps it back to its list entry, e.g. the
                // third row has tag 2 and selects existingUserAddresses_m.get(2).
                Integer index = (Integer)pressedButton.getTag();
                importAddress_m = existingUserAddresses_m.get(index);
            }
        });

        ProfileSetupData profileData = UserProfileInterface.getLocalUserData();
        lsDatabase_m = new LSDataInterface(profileData.getUserPrefix(), this);
        existingUserAddresses_m = lsDatabase_m.getExistingUserEmails();
        int index = 0;

        for (String existingUserAddress : existingUserAddresses_m)
        {
            MenuViewButton existingUserButton = new MenuViewButton(this, 3, true);
            existingUserButton.setLabelText(existingUserAddress);
            existingUserButton.setTextColour(Colours.miBodyDarkGrey);
            // Post-increment gives the first button tag 0, matching list positions.
            existingUserButton.setTag(index++);
            menuView.addButton(existingUserButton);
        }

        PopupViewButton importButton = new PopupViewButton(this);
        importButton.setText(this.getString(R.string.import_data));
        importButton.setBackgroundColor(Colours.miBodyLightGrey);
        float iconScale = UIScale.getScale();
        // Height, side margins and bottom margin all scale with UIScale: with a scale of 12 the
        // button is 120 px tall, inset 120 px on each side and 72 px above the bottom.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(iconScale * 10));
        int padding = (int)(iconScale * 10);
        layoutParams.leftMargin = padding;
        layoutParams.rightMargin = padding;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.bottomMargin = (int)(iconScale * 6);

        rootView.addView(importButton, layoutParams);

        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (importAddress_m != null)
                {
                    final PopupView popupView = new PopupView(activity, ImportActivity.this.getString(R.string.please_wait), "");
                    popupView.showPopup();

                    // Running the upload on a worker thread keeps the interface responsive while
                    // the wait popup is shown.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // Held in a final local so the UI-thread runnable below can show it.
                            final int count = lsDatabase_m.uploadAnyDataIfNotDone(importAddress_m, true);

                            // Popups are views, so hiding and showing them has to happen back on
                            // the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The wait popup is closed before the result popup opens, so
                                    // only one is on screen.
                                    popupView.hidePopup(PopupView.ButtonType.Cancel);

                                    PopupView popupView1 = new PopupView(activity, ImportActivity.this.getString(R.string.imported_records) + " " + String.valueOf(count), "");
                                    popupView1.addButton(PopupView.ButtonType.Ok);
                                    popupView1.showPopup();
                                }
                            });

                        }
                    }).start();
                }
            }
        });
    }
}
