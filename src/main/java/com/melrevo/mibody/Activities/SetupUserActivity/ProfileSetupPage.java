/*
 * Builds the profile step of the user setup flow, where the user edits name, date of birth, email
 * and password through popups. Each value sits on a row of one menu inside a titled box. A press
 * on a row opens its popup. Only an Ok close writes the popup's value into the shared profile, and
 * then updateLabels runs. updateLabels refreshes every row's value text and then decides whether
 * the inherited Next arrow is shown, so the rows and the arrow follow the profile after each edit.
 */
package com.melrevo.mibody.Activities.SetupUserActivity;

import android.content.Context;
import android.widget.RelativeLayout;

import com.melrevo.mibody.Controls.MenuView.MenuView;
import com.melrevo.mibody.Controls.MenuView.MenuViewButton;
import com.melrevo.mibody.Controls.PopupView.ChangeDatePopup;
import com.melrevo.mibody.Controls.PopupView.ChangeEmailPopup;
import com.melrevo.mibody.Controls.PopupView.ChangeNamePopup;
import com.melrevo.mibody.Controls.PopupView.ChangePasswordPopup;
import com.melrevo.mibody.Controls.PopupView.PopupView;
import com.melrevo.mibody.Controls.RoundedBoxView.RoundedBoxView;
import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.UIScale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class ProfileSetupPage extends SetupPage
{
	private RoundedBoxView boxView_m;
	private MenuView profileDetailsMenu_m;
    private MenuViewButton nameButton_m;
    private MenuViewButton dateOfBirthButton_m;
    private MenuViewButton emailButton_m;
    private MenuViewButton passwordButton_m;

    public ProfileSetupPage(final Context context, final ProfileSetupData profile)
    {
        super(context, profile);

        float scale = UIScale.getScale();

        // The date of birth defaults to the current moment, so the date row always has a value to
        // format and the date popup has a starting date. A date already in the profile is kept.
        if (profile.Dob == null)
        {
            profile.Dob = DateTime.now();
        }

        boxView_m = new RoundedBoxView(context);
        boxView_m.setTitleText(context.getString(R.string.profile_setup));
        boxView_m.setBoxColour(Colours.miBodyDarkGrey);

        // The box is pinned to the top of the page with a height of 42 * scale pixels; for
        // example, a scale of 10 gives 420 pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(42 * scale));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(boxView_m, params);

        profileDetailsMenu_m = new MenuView(context);

        RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // The menu fills the box's client area, and rows appear in the order they are added: name,
        // date of birth, email, password.
        boxView_m.getClientView().addView(profileDetailsMenu_m, menuParams);

        // The four rows are built with the same arguments, except that the password row passes
        // true as its last flag.
        nameButton_m = new MenuViewButton(context, 3, false, true, true, false);
        nameButton_m.setLabelText(context.getString(R.string.name));
        profileDetailsMenu_m.addButton(nameButton_m);
        nameButton_m.setOnButtonPressedListener(new MenuViewButton.OnEventListener()
        {
            @Override
            public void onEvent(MenuViewButton button)
            {
                // A new popup is made on each press and seeded with the current name. Any close
                // other than Ok leaves the profile unchanged.
                final ChangeNamePopup namePopup = new ChangeNamePopup(context);

                namePopup.setName(getProfile().Name);

                namePopup.setPopupListener(new PopupView.PopupListener()
                {
                    @Override
                    public void onClose(PopupView changeNamePopup, PopupView.ButtonType buttonType)
                    {
                        if (buttonType == PopupView.ButtonType.Ok)
                        {
                            // updateLabels follows the write so that the row text and the Next
                            // arrow reflect the edit.
                            profile.Name = namePopup.getName();
                            updateLabels();
                        }
                    }
                });

                namePopup.showPopup(0.2f);
            }
        });

        dateOfBirthButton_m = new MenuViewButton(context, 3, false, true, true, false);
        dateOfBirthButton_m.setLabelText(context.getString(R.string.date_of_birth_abbreviated));
        profileDetailsMenu_m.addButton(dateOfBirthButton_m);
        dateOfBirthButton_m.setOnButtonPressedListener(new MenuViewButton.OnEventListener()
        {
            @Override
            public void onEvent(MenuViewButton button)
            {
                // The popup is seeded with Dob, which the constructor has already made non-null.
                final ChangeDatePopup datePopup = new ChangeDatePopup(context, false);

                datePopup.setTitle(context.getString(R.string.set_date_of_birth));
                datePopup.setMessage(context.getString(R.string.what_is_your_date_of_birth));
                datePopup.setDate(getProfile().Dob);

                datePopup.setPopupListener(new PopupView.PopupListener()
                {
                    @Override
                    public void onClose(PopupView dateOfBirth, PopupView.ButtonType buttonType)
                    {
                        if (buttonType == PopupView.ButtonType.Ok)
                        {
                            profile.Dob = datePopup.getDate();
                            updateLabels();
                        }
                    }
                });

                datePopup.showPopup(0.5f);
            }
        });

        emailButton_m = new MenuViewButton(context, 3, false, true, true, false);
        emailButton_m.setLabelText(context.getString(R.string.email));
        profileDetailsMenu_m.addButton(emailButton_m);
        emailButton_m.setOnButtonPressedListener(new MenuViewButton.OnEventListener()
        {
            @Override
            public void onEvent(MenuViewButton button)
            {
                final ChangeEmailPopup emailPopup = new ChangeEmailPopup(context);
                // The email popup reads profile.Email directly; this is the same object getProfile
                // returns, because the base class stores the instance passed in.
                emailPopup.setEmail(profile.Email);

                emailPopup.setPopupListener(new PopupView.PopupListener()
                {
                    @Override
                    public void onClose(PopupView newEmailPopup, PopupView.ButtonType buttonType)
                    {
                        if (buttonType == PopupView.ButtonType.Ok)
                        {
                            profile.Email = emailPopup.getEmail();
                            updateLabels();
                        }
                    }
                });

                emailPopup.showPopup(0.2f);
            }
        });

        passwordButton_m = new MenuViewButton(context, 3, false, true, true, true);
        passwordButton_m.setLabelText(context.getString(R.string.password));
        profileDetailsMenu_m.addButton(passwordButton_m);
        passwordButton_m.setOnButtonPressedListener(new MenuViewButton.OnEventListener() {
            @Override
            public void onEvent(MenuViewButton button) {
                // Unlike the other rows, the password popup is not seeded with the stored value.
                final ChangePasswordPopup passwordPopup = new ChangePasswordPopup(context, null, true);

                passwordPopup.setPopupListener(new PopupView.PopupListener() {
                    @Override
                    public void onClose(PopupView newPasswordPopup, PopupView.ButtonType buttonType) {
                        if (buttonType == PopupView.ButtonType.Ok) {
                            profile.Password = passwordPopup.getPassword();
                            updateLabels();
                        }
                    }
                });

                passwordPopup.showPopup(0.2f);
            }
        });

        // The first refresh shows any values the profile already carries and sets the initial
        // state of the Next arrow.
        updateLabels();

    }

    /**
     * Next is shown only when the name, email and password rows all have non-empty text; date of
     * birth is not checked because it always has a default. For example, a name and password with
     * an empty email give false, so the arrow fades out.
     */
    private void updateNavButtons()
    {
        boolean requiredFieldsFilled = true;

        requiredFieldsFilled &= nameButton_m.getValueText().length() != 0;
        requiredFieldsFilled &= emailButton_m.getValueText().length() != 0;
        requiredFieldsFilled &= passwordButton_m.getValueText().length() != 0;

        showNextButton(requiredFieldsFilled, true);
    }

    private void updateLabels()
    {
        ProfileSetupData profile = getProfile();

        // Joda's shortDate style prints the date in the locale's short numeric pattern.
        dateOfBirthButton_m.setValueText(DateTimeFormat.shortDate().print(profile.Dob));
        nameButton_m.setValueText(profile.Name);
        emailButton_m.setValueText(profile.Email);
        passwordButton_m.setValueText(profile.Password);

        updateNavButtons();
    }
}
