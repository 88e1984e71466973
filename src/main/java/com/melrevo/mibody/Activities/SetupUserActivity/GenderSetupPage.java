package com.melrevo.mibody.Activities.SetupUserActivity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.melrevo.mibody.Controls.RoundedBoxView.RoundedBoxView;
import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.Gender;
import com.melrevo.mibody.System.UIScale;
import com.melrevo.mibody.Utils.GraphicsUtils;
import com.melrevo.mibody.Utils.ImageManager;

//
//  GenderSetupPage
//

public class GenderSetupPage extends SetupPage implements RoundedBoxView.CustomDrawEvent, ViewTreeObserver.OnGlobalLayoutListener
{
	//-----------------------------------------------------------------------------------------------------------------
	// Constructor
	//
	public GenderSetupPage(final Context context, final ProfileSetupData profileSetupData) {
		super(context, profileSetupData);

		// Margins and sizes below are multiples of this scale factor.
		final float scale = UIScale.getScale();

		// Create box view
		boxView_m = new RoundedBoxView(context);
		boxView_m.setTitleText(context.getString(R.string.gender));
		boxView_m.setBoxColour(Colours.miBodyDarkGrey);
		boxView_m.setCustomDraw(this);
		// Returning true keeps the rest of the gesture coming here, and every down, move and up
		// event resets the gender, so the choice follows the finger until it lifts.
		boxView_m.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boxTouchHandler(event);
				return true;
			}
		});
		// A height of 0 with ALIGN_PARENT_TOP and ABOVE stretches the box from the top down to the
		// nav buttons, leaving a gap of 3 * scale.
		RelativeLayout.LayoutParams boxViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
		boxViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		boxViewLayoutParams.addRule(RelativeLayout.ABOVE, getNavButtonId());
		boxViewLayoutParams.bottomMargin = (int) (3.0f * scale);
		addView(boxView_m, boxViewLayoutParams);

		// Setup select paint
		selectPaint_m.setColor(Colours.miBodyMidGrey);
		selectPaint_m.setStyle(Paint.Style.FILL);

		// We rely on client size being correct in order to load and scale the male/female images correctly. However the
		// client size is zero until the GUI has finished loading, so wait for the GUI to load before loading the images
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	//-----------------------------------------------------------------------------------------------------------------
	// ViewTreeObserver.OnGlobalLayoutListener
	//
	@Override
	public void onGlobalLayout()
	{
		// The GUI has finished loading so we can now obtain real size
		// information about the client area into which images must be fitted
		// (Don't listen any more)
		getViewTreeObserver().removeOnGlobalLayoutListener(this);

		// Determine correct size of images
		Resources resources = getResources();

		// These full-size decodes are used only to read native sizes; the drawn bitmaps come from
		// ImageManager below.
		Bitmap maleSelectImage = BitmapFactory.decodeResource(resources, R.drawable.male_select);
		Bitmap femaleSelectImage = BitmapFactory.decodeResource(resources, R.drawable.female_select);

		Point clientSize = boxView_m.getClientSize();

		// Choose scale factor so that the images fill the box width (with small margin) or are limited by box height (also with small margin)
		float scale = UIScale.getScale();
		// Two images sit side by side, so each gets half the client width minus 2 * scale. With a
		// 400 x 300 client and scale 2, this gives 196 wide and 284 high. Integer halving drops
		// the odd pixel.
		float maxImageWidth = (clientSize.x / 2) - (2 * scale);
		float maxImageHeight = clientSize.y - (8 * scale);

		// Work out scale factor to fill client area
		float maleSelectWidthScaleFactor = maxImageWidth / (float)maleSelectImage.getWidth();
		float maleSelectHeightScaleFactor = maxImageHeight / (float)maleSelectImage.getHeight();
		float femaleSelectWidthScaleFactor = maxImageWidth / (float)femaleSelectImage.getWidth();
		float femaleSelectHeightScaleFactor = maxImageHeight / (float)femaleSelectImage.getHeight();
		// The smallest of the four factors makes both images fit both limits. For example, a 100 x
		// 200 image against 196 x 284 gives 1.96 and 1.42, so 1.42 is used.
		float scaleFactor = Math.min(maleSelectWidthScaleFactor, maleSelectHeightScaleFactor);
		scaleFactor = Math.min(scaleFactor, femaleSelectWidthScaleFactor);
		scaleFactor = Math.min(scaleFactor, femaleSelectHeightScaleFactor);

		// Always load all images at the same size
		int targetHeight = (int)(maleSelectImage.getHeight() * scaleFactor);

		// Load the images
		maleSelectImage_m = ImageManager.getImageAtHeight(R.drawable.male_select, targetHeight);
		// All four bitmaps share the height taken from the male select image.
		maleDeselectImage_m = ImageManager.getImageAtHeight(R.drawable.male_deselect, targetHeight);
		femaleSelectImage_m = ImageManager.getImageAtHeight(R.drawable.female_select, targetHeight);
		femaleDeselectImage_m = ImageManager.getImageAtHeight(R.drawable.female_deselect, targetHeight);
	}

	//-----------------------------------------------------------------------------------------------------------------
	// RoundedBoxView custom draw event handler
	//
	@Override
	public void onCustomDraw(Canvas canvas, RectF allocatedClientRect)
	{
		// Define male/female rectangles
		RectF maleRect = GraphicsUtils.rectFromLocationAndSize(allocatedClientRect.left,
															   allocatedClientRect.top,
															   allocatedClientRect.width() / 2.0f,
															   allocatedClientRect.height());

		// The right half starts where the left half ends. The touch handler splits at half the
		// whole box width, not at this client rect.
		RectF femaleRect = GraphicsUtils.rectFromLocationAndSize(allocatedClientRect.left + allocatedClientRect.width() / 2.0f,
																 allocatedClientRect.top,
																 allocatedClientRect.width() / 2.0f,
																 allocatedClientRect.height());

		// Based on currently selected gender select appropriate images
		Bitmap maleImage;
		Bitmap femaleImage;
		ProfileSetupData profile = getProfile();

		switch (profile.UserGender) {
			// Any value other than Female falls through and draws as Male.
			default:
			case Male:
				maleImage = maleSelectImage_m;
				femaleImage = femaleDeselectImage_m;
				// The highlight is filled before the bitmaps, so the image is drawn over it.
				canvas.drawRect(maleRect, selectPaint_m);
				break;

			case Female:
				maleImage = maleDeselectImage_m;
				femaleImage = femaleSelectImage_m;
				canvas.drawRect(femaleRect, selectPaint_m);
				break;
		}

		// Draw the image centered in drawable client areas
		canvas.drawBitmap(maleImage, maleRect.left + (maleRect.width() - (float)maleImage.getWidth()) / 2.0f,
				maleRect.top + (maleRect.height() - (float)maleImage.getHeight()) / 2.0f, null);

		// Centred in its half. A 200-wide half with a 150-wide image starts 25 in from
		// femaleRect.left. A larger image gives a negative offset and overhangs.
		canvas.drawBitmap(femaleImage,femaleRect.left + (femaleRect.width() - (float)femaleImage.getWidth()) / 2.0f,
				femaleRect.top + (femaleRect.height() - (float)femaleImage.getHeight()) / 2.0f, null);
	}

	//-----------------------------------------------------------------------------------------------------------------
	private void boxTouchHandler(MotionEvent event) {
		// Truncated to whole pixels. A touch exactly at boxWidth / 2 selects Female.
		int touchX = (int)event.getX();
		int boxWidth = boxView_m.getWidth();
		ProfileSetupData profile = getProfile();

		if (touchX < boxWidth / 2) {
			profile.UserGender = Gender.Male;
		}
		else {
			profile.UserGender = Gender.Female;
		}
		// Repaint so onCustomDraw shows the new selection.
		boxView_m.invalidate();
	}

	// -----------------------------------------------------------------------------------------------------------------
	// Member data
	//
	private RoundedBoxView boxView_m;

	/**
	 * Null until onGlobalLayout has run.
	 */
	private Bitmap maleSelectImage_m;
	private Bitmap maleDeselectImage_m;
	private Bitmap femaleSelectImage_m;
	private Bitmap femaleDeselectImage_m;

	private Paint selectPaint_m = new Paint();
}
