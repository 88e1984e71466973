/*
 * Shows a profile-picture step with three tappable images: a default picture at the top centre, a
 * camera at the bottom left and a photo library at the bottom right. Tapping the default image
 * sets the profile picture at once. Camera and library first ask the hosting BaseActivity for the
 * permission they need, and only when it is granted ask the ImagePicker for an image, which comes
 * back through onImageCaptured. Either way the picture is stored in the shared ProfileSetupData
 * and the page advances with moveToNext.
 */
package com.melrevo.mibody.Activities.SetupUserActivity;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melrevo.mibody.Activities.BaseActivity;
import com.melrevo.mibody.Controls.RoundedBoxView.RoundedBoxView;
import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.UIScale;
import com.melrevo.mibody.System.UserImageProcessing;
import com.melrevo.mibody.Utils.IHandler;
import com.melrevo.mibody.Utils.ImagePicker;

//
//  PictureSetupPage
//
public class PictureSetupPage extends SetupPage implements ImagePicker.ImagePickerClient
{
	//-----------------------------------------------------------------------------------------------------------------
	// Constructor
	//
	public PictureSetupPage(final BaseActivity context, final ProfileSetupData profileSetupData, ImagePicker imagePicker)
	{
		super(context, profileSetupData);
		// The activity is kept as a BaseActivity, not a plain Context, because the camera and
		// library handlers need its checkPermissions.
		context_m = context;
		imagePicker_m = imagePicker;

		final float scale = UIScale.getScale();

		// Setup box view
		RoundedBoxView boxView = new RoundedBoxView(context);
		boxView.setTitleText(context.getString(R.string.profile_picture));
		boxView.setBoxColour(Colours.miBodyDarkGrey);
		RelativeLayout.LayoutParams boxViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
		boxViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		boxViewLayoutParams.addRule(RelativeLayout.ABOVE, getNavButtonId());
		boxViewLayoutParams.bottomMargin = (int) (3.0f * scale);
		addView(boxView, boxViewLayoutParams);

		RelativeLayout clientView = boxView.getClientView();

		// Setup default image button
		ImageView defaultImage = new ImageView(context);
		defaultImage.setImageResource(R.drawable.user_default_image);
		defaultImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				defaultImageClickHandler();
			}
		});
		// All three images share one square size of 20 scale units, with margins of 4 and 5 scale
		// units from the box edges.
		int imageSize = (int)(scale * 20);
		RelativeLayout.LayoutParams defaultImageLayoutParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
		defaultImageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		defaultImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		defaultImageLayoutParams.topMargin = (int)(scale * 4);
		clientView.addView(defaultImage, defaultImageLayoutParams);

		// Camera button
		ImageView cameraImage = new ImageView(context);
		cameraImage.setImageResource(R.drawable.camera);
		cameraImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cameraClickHandler();
			}
		});
		RelativeLayout.LayoutParams cameraLayoutParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
		cameraLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		cameraLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		cameraLayoutParams.bottomMargin = (int) (scale * 4);
		cameraLayoutParams.leftMargin = (int)(scale * 5);
		clientView.addView(cameraImage, cameraLayoutParams);

		// Library button
		ImageView libraryImage = new ImageView(context);
		libraryImage.setImageResource(R.drawable.picture_library);
		libraryImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				libraryClickHandler();
			}
		});
		RelativeLayout.LayoutParams libraryLayoutParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
		libraryLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		libraryLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		libraryLayoutParams.bottomMargin = (int)(scale * 4);
		libraryLayoutParams.rightMargin = (int)(scale * 5);
		clientView.addView(libraryImage, libraryLayoutParams);

		// Disable next button until a picture has been chosen
		if (profileSetupData.ProfilePicture == null) {
			showNextButton(false, false);
		}
	}

	//-----------------------------------------------------------------------------------------------------------------
	// Overrides for ImagePickerClient
	//
	@Override
	public void onImageCaptured(Bitmap photo, int orientation)
	{
		// Process the captured image for use as the profile picture
		photo = UserImageProcessing.processUserImage(photo, orientation);

		getProfile().ProfilePicture = photo;

		// Choosing a picture advances straight away, so this path does not depend on the Next
		// button the constructor may have hidden.
		moveToNext();
	}

	//-----------------------------------------------------------------------------------------------------------------
	// Handlers
	//
	private void defaultImageClickHandler()
	{
		// The same drawable shown on the button is decoded from resources and used as the profile
		// picture.
		getProfile().ProfilePicture = BitmapFactory.decodeResource(getResources(), R.drawable.user_default_image);

		moveToNext();
	}

	//-----------------------------------------------------------------------------------------------------------------
	private void cameraClickHandler()
	{
		// The picker is asked only inside the callback and only when permission is granted; a
		// refusal leaves the page unchanged.
		context_m.checkPermissions(Manifest.permission.CAMERA, R.string.permission_request_reason_camera, new IHandler<Boolean>() {
			@Override
			public void handle(Boolean permissionGranted) {
				if (permissionGranted) {
					// This page is passed as the picker's client, so the chosen image arrives at
					// onImageCaptured.
					imagePicker_m.requestCameraImage(PictureSetupPage.this);
				}
			}
		});
	}

	//-----------------------------------------------------------------------------------------------------------------
	private void libraryClickHandler()
	{
		// Library access uses READ_EXTERNAL_STORAGE, passed along with its own reason string, and
		// follows the same grant-only rule as the camera.
		context_m.checkPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, R.string.permission_request_reason_files, new IHandler<Boolean>() {
			@Override
			public void handle(Boolean permissionGranted) {
				if (permissionGranted) {
					imagePicker_m.requestLibraryImage(PictureSetupPage.this);
				}
			}
		});
	}

	//-----------------------------------------------------------------------------------------------------------------
	// Member data
	//
	private final BaseActivity context_m;
	private ImagePicker imagePicker_m;
}
