/*
 * Lets the user choose between setting up a new user and logging in as an existing one, and for
 * the latter collects an email and password. The two option buttons act as a pair where exactly
 * one is checked. Choosing the existing-user option fades in a box of email and password buttons;
 * each opens a popup, and only an Ok result writes the value back onto the button.
 * updateNavButtons decides from this state whether Next is enabled. The public accessors let the
 * caller read the chosen option, the credentials and whether a password reset was requested.
 */
package com.melrevo.mibody.Activities.SetupUserActivity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.melrevo.mibody.Controls.MenuView.MenuView;
import com.melrevo.mibody.Controls.MenuView.MenuViewButton;
import com.melrevo.mibody.Controls.PopupView.ChangeEmailPopup;
import com.melrevo.mibody.Controls.PopupView.ChangePasswordPopup;
import com.melrevo.mibody.Controls.PopupView.PopupView;
import com.melrevo.mibody.Controls.RoundedBoxView.RoundedBoxView;
import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.UIScale;

import java.util.ArrayList;

//
//  ProfileLoginPage
//

public class ProfileLoginPage extends SetupPage
{
	//-----------------------------------------------------------------------------------------------------------------
	// Constructor
	//
	public ProfileLoginPage(final Context context, final ProfileSetupData profileSetupData)
	{
		super(context, profileSetupData);

		float scale = UIScale.getScale();

		// Create login option select container
		loginOptionMenu_m = new MenuView(context);
		// A generated id is needed because the login box is laid out BELOW this menu by id.
		loginOptionMenu_m.setId(View.generateViewId());
		RelativeLayout.LayoutParams loginOptionMenuLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(scale * 20));
		loginOptionMenuLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(loginOptionMenu_m, loginOptionMenuLayoutParams);
		loginOptionMenu_m.setMenuButtonPressedListener(new MenuView.OnEventListener() {
			@Override
			public void onMenuButtonEvent(MenuView menu, MenuViewButton button) {
				onLoginOptionButtonPressed(button);
			}
		});

		// Setup a new user
		setupNewUserButton_m = new MenuViewButton(context, 3, true);
		setupNewUserButton_m.setLabelText(context.getString(R.string.setup_a_new_user));
		// New-user setup starts as the checked option, which matches the login box starting
		// hidden.
		setupNewUserButton_m.setCheckBoxChecked(true);
		loginOptionMenu_m.addButton(setupNewUserButton_m);

		// Login as existing user
		loginAsExistingUserButton_m = new MenuViewButton(context, 3, true);
		loginAsExistingUserButton_m.setLabelText(context.getString(R.string.login_as_registered_user));
		loginOptionMenu_m.addButton(loginAsExistingUserButton_m);

		// Create box view
		boxView_m = new RoundedBoxView(context);
		boxView_m.setTitleText(context.getString(R.string.profile_login));
		boxView_m.setBoxColour(Colours.miBodyDarkGrey);
		// Hidden by alpha and visibility. onLoginOptionButtonPressed fades it in for existing-user login.
		boxView_m.setAlpha(0.0f);
		boxView_m.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams boxViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(scale * 27));
		boxViewLayoutParams.addRule(RelativeLayout.BELOW, loginOptionMenu_m.getId());
		boxViewLayoutParams.topMargin = (int)(scale * 1);
		addView(boxView_m, boxViewLayoutParams);

		// Create login details menu
		loginDetailsMenu_m = new MenuView(context);
		RelativeLayout.LayoutParams loginDetailsMenuLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		boxView_m.getClientView().addView(loginDetailsMenu_m, loginDetailsMenuLayoutParams);

		// Email (always present)
		emailButton_m = new MenuViewButton(context, 3, false, true, true, false);
		emailButton_m.setLabelText(context.getString(R.string.email));
		loginDetailsMenu_m.addButton(emailButton_m);
		emailButton_m.setOnButtonPressedListener(new MenuViewButton.OnEventListener() {
			@Override
			public void onEvent(MenuViewButton button) {
				// A new popup is built on each press and seeded with the current email and the
				// recent-login list, which is whatever setRecentLoginUserEmailList stored before
				// the press.
				final ChangeEmailPopup emailPopup = new ChangeEmailPopup(context);
				emailPopup.setEmail(emailButton_m.getValueText());
				emailPopup.setAutoCompleteEmailList(recentLoginUserEmail_m);
				emailPopup.setPopupListener(new PopupView.PopupListener() {
					@Override
					public void onClose(PopupView popup, PopupView.ButtonType closeButton) {
						// Update the displayed email
						if (closeButton == PopupView.ButtonType.Ok) {
							// Only an Ok close copies the popup's email back and rechecks Next;
							// any other close leaves the button's value unchanged.
							emailButton_m.setValueText(emailPopup.getEmail());
							updateNavButtons();
						}
					}
				});
				emailPopup.showPopup(0.2f);
			}
		});

		// Password (always present)
		passwordButton_m = new MenuViewButton(context, 3, false, true, true, true);
		passwordButton_m.setLabelText(context.getString(R.string.password));
		loginDetailsMenu_m.addButton(passwordButton_m);
		passwordButton_m.setOnButtonPressedListener(new MenuViewButton.OnEventListener() {
			@Override
			public void onEvent(MenuViewButton button) {
				// Unlike the email popup, the password popup is not seeded with the current value.
				final ChangePasswordPopup passwordPopup = new ChangePasswordPopup(context, null, false);
				passwordPopup.setPopupListener(new PopupView.PopupListener() {
					@Override
					public void onClose(PopupView popup, PopupView.ButtonType closeButton) {
						// Update the stored password or move on to password reset
						if (closeButton == PopupView.ButtonType.Ok) {
							passwordButton_m.setValueText(passwordPopup.getPassword());
							updateNavButtons();
						}
						else if (closeButton == PopupView.ButtonType.ResetPassword) {
							// The flag is set before moveToNext so the caller can read it through
							// isResetPasswordRequested, and updateNavButtons then enables Next
							// whatever the fields hold.
							resetPassword_m = true;
							moveToNext();
							updateNavButtons();
						}
					}
				});
				passwordPopup.showPopup(0.2f);
			}
		});

		// Hide the previous button
		showPrevButton(false, false);
	}

	// -----------------------------------------------------------------------------------------------------------------
	// Accessors
	//

	public boolean isResetPasswordRequested()
	{
		return resetPassword_m;
	}

	//-----------------------------------------------------------------------------------------------------------------
	public boolean isExistingUserLogin()
	{
		// Existing-user login is read straight from the option's check box, so it reflects the
		// last option pressed.
		return loginAsExistingUserButton_m.getCheckBoxChecked();
	}

	//-----------------------------------------------------------------------------------------------------------------
	public String getEmail()
	{
		return emailButton_m.getValueText();
	}

	//-----------------------------------------------------------------------------------------------------------------
	public String getPassword()
	{
		return passwordButton_m.getValueText();
	}

	//-----------------------------------------------------------------------------------------------------------------
	// Handlers
	//
	private void onLoginOptionButtonPressed(MenuViewButton button)
	{
		// Checking the pressed button and clearing the other keeps exactly one option checked, as
		// with radio buttons.
		setupNewUserButton_m.setCheckBoxChecked(button == setupNewUserButton_m);
		loginAsExistingUserButton_m.setCheckBoxChecked(button == loginAsExistingUserButton_m);

		// Fade box in or out depending on whether we are existing user login or not
		if (button == loginAsExistingUserButton_m) {
			// Visibility is restored before the fade-in so the alpha animation, from the current
			// value up to 1, can be seen.
			boxView_m.setVisibility(View.VISIBLE);
			ObjectAnimator animator = ObjectAnimator.ofFloat(boxView_m, "alpha", 1.0f);
			animator.start();
		}
		else {
			ObjectAnimator animator = ObjectAnimator.ofFloat(boxView_m, "alpha", 0.0f);
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// The option may have switched back to existing user while this fade-out ran.
					// The check keeps a late end callback from hiding a box that should now be
					// shown.
					if (!loginAsExistingUserButton_m.getCheckBoxChecked()) {
						boxView_m.setVisibility(View.INVISIBLE);
					}
				}
			});
			animator.start();
		}

		// Update the nav buttons based on new option
		updateNavButtons();
	}

	//-----------------------------------------------------------------------------------------------------------------
	private void updateNavButtons()
	{
		boolean enableNext;

		// If reset password or setup new user then always enable next button
		// otherwise enable the next button if login details available
		if (resetPassword_m || setupNewUserButton_m.getCheckBoxChecked()) {
			enableNext = true;
		}
		else {
			// Existing-user login needs both fields filled. For example, an email with an empty
			// password gives false, so Next stays disabled.
			enableNext = emailButton_m.getValueText().length() != 0 && passwordButton_m.getValueText().length() != 0;
		}

		showNextButton(enableNext, true);
	}

	//-----------------------------------------------------------------------------------------------------------------
	void setRecentLoginUserEmailList(ArrayList<String> emailList)
	{
		// Only the list reference is kept. It is handed to each email popup when that popup opens,
		// so it should be set before the email button is pressed.
		recentLoginUserEmail_m = emailList;
	}

	// -----------------------------------------------------------------------------------------------------------------
	// Member data
	//

	private boolean resetPassword_m;

	// Containers
	private MenuView loginOptionMenu_m;
	/**
	 * The box holding the email and password buttons; it is visible only while existing-user login
	 * is chosen or fading out.
	 */
	private RoundedBoxView boxView_m;
	private MenuView loginDetailsMenu_m;

	// Data
	private ArrayList<String> recentLoginUserEmail_m;

	// Controls
	private MenuViewButton setupNewUserButton_m;
	private MenuViewButton loginAsExistingUserButton_m;
	private MenuViewButton emailButton_m;
	private MenuViewButton passwordButton_m;
}
