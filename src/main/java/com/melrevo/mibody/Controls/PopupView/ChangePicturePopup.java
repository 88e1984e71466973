/*
 * Shows a popup that offers three ways to set the user picture: a default image, the camera, or
 * the photo library. Tapping the default image loads it into picture_m and closes the popup with
 * Ok. The camera and library icons first ask the hosting activity for a permission, and only if it
 * is granted do they hand this popup to the ImagePicker as its client. The picker later calls
 * onImageCaptured, which processes the bitmap into picture_m and also closes with Ok, so
 * getPicture returns null until one of these paths has run.
 */
package com.melrevo.mibody.Controls.PopupView;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melrevo.mibody.Activities.BaseActivity;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.UIScale;
import com.melrevo.mibody.System.UserImageProcessing;
import com.melrevo.mibody.Utils.IHandler;
import com.melrevo.mibody.Utils.ImageManager;
import com.melrevo.mibody.Utils.ImagePicker;

public class ChangePicturePopup extends PopupView implements ImagePicker.ImagePickerClient {
	/**
	 * Written only by the default-image click handler or by onImageCaptured; null before either
	 * runs.
	 */
	private Bitmap picture_m;

	private final ImagePicker imagePicker_m;

	public ChangePicturePopup(final BaseActivity a,ImagePicker p) {
		super(a);

		// save instances
		imagePicker_m = p;

		// set up common text items
        setTitle(a.getString(R.string.change_picture));
        setMessage(null);

        float scale = UIScale.getScale();

        // Sizes are in UIScale units, so a scale of 10 gives a 660 by 670 pixel popup.
        setSize(new Point((int)(66*scale),(int)(67*scale)));
        addButton(PopupView.ButtonType.Cancel);

		// set up content
        RelativeLayout clientView = getClientView();

        {
            ImageView defaultImageView = new ImageView(a);
            defaultImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Loads the full default drawable at height 400, not the light grey variant
                    // that is shown as the icon.
                    picture_m = ImageManager.getImageAtHeight(R.drawable.user_default_image, 400);
                    hidePopup(ButtonType.Ok);
                }
            });
            defaultImageView.setImageResource(R.drawable.user_default_image_light_grey);

            int imageSize = (int)(20*scale);
            RelativeLayout.LayoutParams llL = new RelativeLayout.LayoutParams(imageSize,imageSize);
            llL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            llL.addRule(RelativeLayout.CENTER_HORIZONTAL);
            llL.topMargin = (int)(scale*3);
            clientView.addView(defaultImageView, llL);
        }

        // Captured because inside the anonymous IHandler below, `this` refers to the handler,
        // while the picker needs the popup as its client.
        final ChangePicturePopup changePicturePopup = this;
        int bottomMargin;
        int leftMargin;

        {
            ImageView cameraView = new ImageView(a);
            cameraView.setImageResource(R.drawable.camera);
            cameraView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    a.checkPermissions(Manifest.permission.CAMERA, R.string.permission_request_reason_camera, new IHandler<Boolean>() {
                        public void handle(Boolean granted) {
                            // A denied permission does nothing, and the popup stays open.
                            if (granted)
                                ChangePicturePopup.this.imagePicker_m.requestCameraImage(changePicturePopup);
                        }
                    });
                }
            });

            // On devices without any camera feature the icon is disabled, so its click listener
            // cannot start the permission request.
            cameraView.setEnabled(a.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY));

            int imageSize = (int)(20*scale);
            RelativeLayout.LayoutParams llL = new RelativeLayout.LayoutParams(imageSize,imageSize);
            llL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            llL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Kept so the library icon below gets the same bottom inset and mirrors this left
            // inset on the right.
            bottomMargin = llL.bottomMargin = (int)(scale*2);
            leftMargin = llL.leftMargin = (int)(scale*5);
            clientView.addView(cameraView, llL);
        }

        {
            ImageView libraryView = new ImageView(a);
            libraryView.setImageResource(R.drawable.picture_library);
            libraryView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    a.checkPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, R.string.permission_request_reason_files, new IHandler<Boolean>() {
                        public void handle(Boolean granted) {
                            if (granted)
                                ChangePicturePopup.this.imagePicker_m.requestLibraryImage(changePicturePopup);
                        }
                    });
                }
            });

            int imageSize = (int)(20*scale);
            RelativeLayout.LayoutParams llL = new RelativeLayout.LayoutParams(imageSize,imageSize);
            llL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            llL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            llL.bottomMargin = bottomMargin;
            llL.rightMargin = leftMargin;
            clientView.addView(libraryView, llL);
        }
    }

	/**
	 * Returns null unless a picture was chosen by one of the three paths.
	 */
	public Bitmap getPicture() {
		return picture_m;
	}

    // ImagePickerClient
    @Override
    public void onImageCaptured(Bitmap bm,int rotation) {
        // The rotation passed by the picker is handed to the processing step along with the bitmap
        // before the result is stored.
        picture_m = UserImageProcessing.processUserImage(bm,rotation);
        hidePopup(ButtonType.Ok);
    }
}
