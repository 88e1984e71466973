/*
 * Collects a password in one, two or three masked text fields: an old password when one is given,
 * the new password, and a confirmation when asked for. The constructor sizes the popup and picks
 * the title, message and hints from those two choices. showPopup opens the keyboard on the first
 * field. When Ok is pressed, popupCanClose runs the old- and new-password checks, keeping the
 * popup open and showing an error popup on the first failure. getPassword then gives the new
 * password.
 */
package com.melrevo.mibody.Controls.PopupView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.InputType;
import android.widget.RelativeLayout;

import com.melrevo.mibody.Controls.MenuView.MenuView;
import com.melrevo.mibody.Controls.MenuView.MenuViewButton;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.UIScale;

public class ChangePasswordPopup extends PopupView
{
    /**
     * Expected old password; null means there is no old-password field and no old-password check.
     */
    private final String oldPassword_m;
    private MenuView menu_m;
    private MenuViewButton oldPasswordButton_m;
    private MenuViewButton newPasswordButton_m;
    /**
     * Null when confirmation is not asked for.
     */
    private MenuViewButton confirmPasswordButton_m;


    public ChangePasswordPopup(final Context context, String oldPassword, boolean allowConfirm)
    {
        super(context);

        oldPassword_m = oldPassword;

        addButton(ButtonType.Ok);
        addButton(ButtonType.Cancel);

        // Height grows by 7 units per extra field: 36 for the new password alone, 43 with the old
        // one, plus 7 with confirmation. For example, all three fields give 50, so with scale 8
        // the popup is 512 by 400 px.
        int h = (oldPassword_m != null) ? 43 : 36;
        if (allowConfirm)
        {
            h += 7;
        }
        float scale = UIScale.getScale();
        setSize(new Point((int) (64.f * scale), (int) (h * scale)));

        String title = context.getString(R.string.password);
        // The old password takes priority for the title; without it, confirmation means setting a
        // password, and otherwise the plain title stays.
        if (oldPassword_m != null)
        {
            title = context.getString(R.string.change_password);
        }
        else if (allowConfirm == true)
        {
            title = context.getString(R.string.set_password);
        }
        setTitle(title);

        String msg = context.getString(oldPassword_m != null ? R.string.enter_a_new_password: R.string.enter_a_password);
        setMessage(msg);

        menu_m = new MenuView(context);
        menu_m.setLeftMargin((int) scale);
        menu_m.setRightMargin((int) scale);

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        getClientView().addView(menu_m, param);

        //====================================================================================
        // Old password
        //====================================================================================
        if (oldPassword_m != null)
        {
            oldPasswordButton_m = new MenuViewButton(context, 3, false, true, false, true);
            oldPasswordButton_m.setHint(context.getString(R.string.old_password));
            oldPasswordButton_m.setTextColour(Color.WHITE);
            menu_m.addButton(oldPasswordButton_m);
            // The password input variation hides the typed characters.
            oldPasswordButton_m.setValueInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        //====================================================================================

        //====================================================================================
        // New password
        //====================================================================================
        newPasswordButton_m = new MenuViewButton(context, 3, false, true, false, true);
        newPasswordButton_m.setHint(oldPassword_m != null ? context.getString(R.string.new_password) : context.getString(R.string.password));
        newPasswordButton_m.setTextColour(Color.WHITE);
        menu_m.addButton(newPasswordButton_m);
        newPasswordButton_m.setValueInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        //====================================================================================

        //====================================================================================
        // Confirm
        //====================================================================================
        if (allowConfirm == true)
        {
            confirmPasswordButton_m = new MenuViewButton(context, 3, false, true, false, true);
            // The hint reads as the confirm word followed by the same wording as the new-password
            // hint.
            confirmPasswordButton_m.setHint(context.getString(R.string.confirm) + " " + (oldPassword_m != null ? context.getString(R.string.new_password) : context.getString(R.string.password)));
            confirmPasswordButton_m.setTextColour(Color.WHITE);
            menu_m.addButton(confirmPasswordButton_m);
            confirmPasswordButton_m.setValueInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        //====================================================================================
    }


    @Override
    public void showPopup(float size)
    {
        super.showPopup(size);
        // The keyboard opens on the first field: the old password when it is present, else the new
        // password.
        if (oldPasswordButton_m != null)
        {
            showKeyboard(true, oldPasswordButton_m.getValueEdit());
        }
        else
        {
            showKeyboard(true, newPasswordButton_m.getValueEdit());
        }
    }


    /***********************************************************************************************
     * @param type - ButtonType
     * @return true if the popup may close, false if a password check failed
     **********************************************************************************************/
    @Override
    public boolean popupCanClose(PopupView.ButtonType type)
    {
        boolean can_close = true;
        // Only Ok is checked; every other button lets the popup close.
        if (type == ButtonType.Ok)
        {
            Context context = getContext();

            // The old password is checked first, so if both checks would fail only the
            // old-password error is shown. Each error appears in its own small popup with Ok, and
            // this popup stays open.
            if (validateOldPassword() == false)
            {
                PopupView p = new PopupView(context, context.getString(R.string.old_password), context.getString(R.string.please_check_old_password));
                p.addButton(ButtonType.Ok);
                p.showPopup(0.3f);
                can_close = false;
            }
            else if (validateNewPassword() == false)
            {
                PopupView p = new PopupView(context, context.getString(R.string.confirm_password), context.getString(R.string.make_sure_that_passwords_match));
                p.addButton(ButtonType.Ok);
                p.showPopup(0.3f);
                can_close = false;
            }
        }
        return can_close;
    }


    /***********************************************************************************************
     * getPassword
     * @return the new password
     **********************************************************************************************/
    public String getPassword()
    {
        // The checks run in popupCanClose, not here, so this reads whatever the field currently
        // holds.
        return newPasswordButton_m.getValueText();
    }


    /***********************************************************************************************
     * validateOldPassword
     * @return true if there is no old password or it was entered correctly
     **********************************************************************************************/
    private boolean validateOldPassword()
    {
        boolean valid = true;

        if (oldPassword_m != null)
        {
            // equals is called on the stored string, so a null field text gives false rather than
            // an exception; the match is exact and case-sensitive.
            valid = oldPassword_m.equals(oldPasswordButton_m.getValueText());
        }

        return valid;
    }


    /***********************************************************************************************
     * validateNewPassword
     * @return true if the new password is not empty and matches the confirmation
     **********************************************************************************************/
    private boolean validateNewPassword()
    {
        boolean valid = true;
        String newPassword = newPasswordButton_m.getValueText();
        // Without a confirmation field the new password is compared with itself, so only the empty
        // check can fail.
        String confirmPassword = (confirmPasswordButton_m != null) ? confirmPasswordButton_m.getValueText() : newPassword;

        // A null or empty new password fails first, even when the confirmation is also empty.
        if ((newPassword == null) || (newPassword.equals("")))
        {
            valid = false;
        }
        else if (newPassword.equals(confirmPassword) == false)
        {
            valid = false;
        }

        return valid;
    }
}
