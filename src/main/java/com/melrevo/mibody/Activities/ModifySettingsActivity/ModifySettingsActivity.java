/*
 * Screen where the user edits their locally stored profile: name, date of birth, gender, height,
 * password and profile picture, with email listed but given no press listener. onLayout loads the
 * profile once, then builds a menu whose buttons open popups; closing a popup with Ok writes its
 * value into that shared profile object and calls updateLabels, which refreshes every displayed
 * value. onActivityResult forwards results to the ImagePicker that the picture popup uses. On
 * dismissal the profile is saved only if updateLabels saw an edit, and its picture is cleared
 * first unless a new one was chosen.
 */
package com.melrevo.mibody.Activities.ModifySettingsActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melrevo.mibody.Activities.BaseActivity;
import com.melrevo.mibody.Controls.IconView.IconView;
import com.melrevo.mibody.Controls.MenuView.MenuView;
import com.melrevo.mibody.Controls.MenuView.MenuViewButton;
import com.melrevo.mibody.Controls.PopupView.ChangeDatePopup;
import com.melrevo.mibody.Controls.PopupView.ChangeGenderPopup;
import com.melrevo.mibody.Controls.PopupView.ChangeLengthPopup;
import com.melrevo.mibody.Controls.PopupView.ChangeNamePopup;
import com.melrevo.mibody.Controls.PopupView.ChangePasswordPopup;
import com.melrevo.mibody.Controls.PopupView.ChangePicturePopup;
import com.melrevo.mibody.Controls.PopupView.PopupView;
import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;
import com.melrevo.mibody.DataStore.UserDataInterface.UserProfileInterface;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.Gender;
import com.melrevo.mibody.System.UIScale;
import com.melrevo.mibody.System.UserImageProcessing;
import com.melrevo.mibody.System.ValueFormatters;
import com.melrevo.mibody.Utils.ImagePicker;

import org.joda.time.format.DateTimeFormat;

public class ModifySettingsActivity extends BaseActivity {

	// Member Variables.
	private MenuViewButton nameButton_m;
	private MenuViewButton dateOfBirthButton_m;
	private MenuViewButton emailButton_m;
	private MenuViewButton genderButton_m;
	private MenuViewButton heightButton_m;
	private MenuViewButton passwordButton_m;

	private MenuViewButton profilePictureButton_m;
	private IconView profilePicture_m;

	/**
	 * The single profile instance loaded in onLayout; every popup listener mutates it in place,
	 * and onDismissed writes it back.
	 */
	private ProfileSetupData profile_m;

	/**
	 * Set by any updateLabels call after the first, so it marks that at least one popup was closed
	 * with Ok.
	 */
	private boolean dataChanged_m = false;
	/**
	 * Set only after a picture popup closes with Ok; otherwise onDismissed drops the picture from
	 * the profile before saving.
	 */
	private boolean profilePictureChanged_m = false;

	private ImagePicker imagePicker_m;

	/**
	 * Lets the first updateLabels call, made at the end of onLayout to fill in the labels, pass
	 * without marking the profile as changed.
	 */
	private boolean initialUpdate_m = true;

	@Override
	protected void onLayout(ViewGroup content) {

		titleBarShowButton(TitleBarButtonType.SalterCornerSmall);

		titleBarShowButton(TitleBarButtonType.Settings);
		titleBarShowTitle(getString(R.string.settings), false);

		addDeviceMenuItem();
		addCommonMenuItems();

		// Created before the picture button and icon are wired, because selectProfilePicture hands
		// this instance to the popup and onActivityResult forwards results to it.
		imagePicker_m = new ImagePicker(this);

		// Loaded before any button is built, since the listeners and updateLabels all read from
		// this object.
		profile_m = UserProfileInterface.getLocalUserData();

		final Activity activity = this;

		// Setup the menu.
		MenuView menu = new MenuView(activity);

		content.addView(menu, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		// Add all the items to the menu.
		nameButton_m = new MenuViewButton(activity, 3, false, true, true, false);
		nameButton_m.setLabelText(getString(R.string.name));
		menu.addButton(nameButton_m);

		nameButton_m.setOnButtonPressedListener(new MenuViewButton.OnEventListener() {
			@Override
			public void onEvent(MenuViewButton button) {
				final ChangeNamePopup namePopup = new ChangeNamePopup(activity);
				namePopup.setName(profile_m.Name);
				namePopup.setPopupListener(new PopupView.PopupListener() {
					@Override
					public void onClose(PopupView popup, PopupView.ButtonType button) {
						if (button == PopupView.ButtonType.Ok) {
							profile_m.Name = namePopup.getName();
							updateLabels();
						}
					}
				});
				namePopup.showPopup(0.2f);
			}
		});

		dateOfBirthButton_m = new MenuViewButton(activity, 3, false, true, true, false);
		dateOfBirthButton_m.setLabelText(getString(R.string.date_of_birth));
		menu.addButton(dateOfBirthButton_m);

		dateOfBirthButton_m.setOnButtonPressedListener(new MenuViewButton.OnEventListener() {
			@Override
			public void onEvent(MenuViewButton button) {
				final ChangeDatePopup datePopup = new ChangeDatePopup(activity, false);
				datePopup.setDate(profile_m.Dob);
				datePopup.setPopupListener(new PopupView.PopupListener() {
					@Override
					public void onClose(PopupView popup, PopupView.ButtonType button) {
						if (button == PopupView.ButtonType.Ok) {
							profile_m.Dob = datePopup.getDate();
							updateLabels();
						}
					}
				});
				datePopup.showPopup(0.5f);
			}
		});

		emailButton_m = new MenuViewButton(activity, 3, false, true, true, false);
		emailButton_m.setLabelText(getString(R.string.email));
		menu.addButton(emailButton_m);

		genderButton_m = new MenuViewButton(activity, 3, false, true, true, false);
		genderButton_m.setLabelText(getString(R.string.gender));
		menu.addButton(genderButton_m);

		genderButton_m.setOnButtonPressedListener(new MenuViewButton.OnEventListener() {
			@Override
			public void onEvent(MenuViewButton button) {
				final ChangeGenderPopup genderPopup = new ChangeGenderPopup(activity);
				genderPopup.setGender(profile_m.UserGender);
				genderPopup.setPopupListener(new PopupView.PopupListener() {
					@Override
					public void onClose(PopupView popup, PopupView.ButtonType button) {
						if (button == PopupView.ButtonType.Ok) {
							profile_m.UserGender = genderPopup.getGender();
							updateLabels();
						}
					}
				});
				genderPopup.showPopup(0.5f);
			}
		});

		heightButton_m = new MenuViewButton(activity, 3, false, true, true, false);
		heightButton_m.setLabelText(getString(R.string.height));
		menu.addButton(heightButton_m);

		heightButton_m.setOnButtonPressedListener(new MenuViewButton.OnEventListener() {
			@Override
			public void onEvent(MenuViewButton button) {
				// The popup is built with the profile's own length units, so the height is entered
				// in the user's chosen units.
				final ChangeLengthPopup heightPopup = new ChangeLengthPopup(activity,
						profile_m.UserMeasurementUnits.UnitsLength, false);
				heightPopup.setTitle(getString(R.string.height));
				heightPopup.setValue(profile_m.Height);
				heightPopup.setPopupListener(new PopupView.PopupListener() {
					@Override
					public void onClose(PopupView popup, PopupView.ButtonType button) {
						if (button == PopupView.ButtonType.Ok) {
							profile_m.Height = heightPopup.getValue();
							updateLabels();
						}
					}
				});
				heightPopup.showPopup(0.5f);
			}
		});

		passwordButton_m = new MenuViewButton(activity, 3, false, true, true, true);
		passwordButton_m.setLabelText(getString(R.string.password));
		menu.addButton(passwordButton_m);

		passwordButton_m.setOnButtonPressedListener(new MenuViewButton.OnEventListener() {
			@Override
			public void onEvent(MenuViewButton button) {
				// The current password is handed to the popup at construction rather than through
				// a setter as the other popups do.
				final ChangePasswordPopup passwordPopup = new ChangePasswordPopup(activity, profile_m.Password, true);
				passwordPopup.setPopupListener(new PopupView.PopupListener() {
					@Override
					public void onClose(PopupView popup, PopupView.ButtonType button) {
						if (button == PopupView.ButtonType.Ok) {
							profile_m.Password = passwordPopup.getPassword();
							updateLabels();
						}
					}
				});
				passwordPopup.showPopup(0.2f);
			}
		});

		profilePictureButton_m = new MenuViewButton(activity);
		profilePictureButton_m.setLabelText("Profile Picture");
		menu.addButton(profilePictureButton_m);

		profilePictureButton_m.setOnButtonPressedListener(new MenuViewButton.OnEventListener() {
			@Override
			public void onEvent(MenuViewButton button) {
				selectProfilePicture();
			}
		});

		profilePicture_m = new IconView(activity);
		profilePicture_m.setTopColour(Color.TRANSPARENT);
		profilePicture_m.setBottomColour(Color.TRANSPARENT);
		profilePicture_m.setImage(UserImageProcessing.processUserImage(profile_m.ProfilePicture, 1));
		// Tapping the picture itself opens the same popup as the menu button.
		profilePicture_m.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				selectProfilePicture();
			}
		});
		// Side of the square icon is 30 scaled by the UI scale, so a scale of 2.0 gives a 60 by 60
		// icon.
		int dimension = (int)(UIScale.getScale() * 30.0f);
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(dimension, dimension);
		layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Places the icon one button height below the picture button's translation, which puts it
		// under that button in the menu.
		layout.topMargin = (int)(profilePictureButton_m.getTranslationY() + menu.getButtonHeight());
		content.addView(profilePicture_m, layout);

		// This first call consumes initialUpdate_m, so showing the loaded values does not count as
		// a change.
		updateLabels();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// An OutOfMemoryError while the picker processes an image is logged and swallowed, so the
		// screen stays open without a new picture.
		try {
			imagePicker_m.onActivityResult(requestCode, resultCode, data);
		} catch (OutOfMemoryError e) {
			Log.e("Error", "Out of memory error " + e.getMessage());
		}

	}

	@Override
	protected void onDismissed() {

		// Get rid of the profile picture if it hasn't been changed.
		if (profilePictureChanged_m == false) {
			profile_m.ProfilePicture = null;
		}

		// check if user data has changed and if so update userdatainterface
		if (dataChanged_m)
		{
			UserProfileInterface.setLocalUserData(profile_m, true);
		}

		// The base dismissal runs only after the profile has been saved.
		super.onDismissed();
	}

	/**
	 * Rewrites every button's value text from profile_m; each call after the first also sets
	 * dataChanged_m, which is why every Ok handler calls it even when only one value changed.
	 */
	private void updateLabels() {
		if (initialUpdate_m)
		{
			initialUpdate_m = false;
		}
		else
		{
			dataChanged_m = true;
		}

		nameButton_m.setValueText(profile_m.Name);
		// Joda's short date style uses the default locale's pattern, so the displayed format
		// varies by device settings.
		dateOfBirthButton_m.setValueText(DateTimeFormat.shortDate().print(profile_m.Dob));
		emailButton_m.setValueText(profile_m.Email);
		// Any gender value other than Male is shown as female.
		genderButton_m.setValueText(getString(profile_m.UserGender == Gender.Male ? R.string.male : R.string.female));
		heightButton_m.setValueText(ValueFormatters.getStringForLength(profile_m.Height, true, false));
		// The real password is never displayed; the button always shows this fixed text.
		passwordButton_m.setValueText("ppppp");
	}

	/**
	 * Opens the picture popup with the shared ImagePicker; on Ok the chosen image becomes the
	 * profile picture and the on-screen icon.
	 */
	private void selectProfilePicture() {
		final ChangePicturePopup changePicturePopup = new ChangePicturePopup(this, imagePicker_m);
		changePicturePopup.setPopupListener(new PopupView.PopupListener() {
			@Override
			public void onClose(PopupView popup, PopupView.ButtonType button) {
				if (button == PopupView.ButtonType.Ok) {
					profile_m.ProfilePicture = changePicturePopup.getPicture();
					profilePicture_m.setImage(profile_m.ProfilePicture);
					// Forces the icon to redraw with the new image straight away.
					profilePicture_m.invalidate();
					// Called so that dataChanged_m becomes true and a picture-only change still
					// gets saved in onDismissed.
					updateLabels();

					profilePictureChanged_m = true;
				}
			}
		});
		changePicturePopup.showPopup(0.5f);
	}

}
