/*
 * Lets the user enter a height with two side-by-side spinners, one for the value and one for the
 * unit, centimetres or feet and inches. The profile stores height in metres. The constructor turns
 * that into a spinner position, either whole centimetres or half-inch steps. spinnerGetItemString
 * labels each position by the profile's current length unit, unitsSpinHandler rescales the value
 * spinner when the unit changes, and onClose writes the position back as metres. The profile's
 * UnitsLength is shared by all of these, so it must change before the value spinner is
 * repositioned.
 */
package com.melrevo.mibody.Activities.SetupUserActivity;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melrevo.mibody.Controls.RoundedBoxView.RoundedBoxView;
import com.melrevo.mibody.Controls.SpinnerView.NumberSpinner;
import com.melrevo.mibody.Controls.SpinnerView.SpinnerView;
import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.UIScale;
import com.melrevo.mibody.System.Units;

//
//  HeightSetupPage
//

public class HeightSetupPage extends SetupPage implements NumberSpinner.GetItemHandler
{
	//-----------------------------------------------------------------------------------------------------------------
	// Constructor
	//
	public HeightSetupPage(final Context context, final ProfileSetupData profileSetupData) {
		super(context, profileSetupData);

		final float scale = UIScale.getScale();

		// Setup box view
		boxView_m = new RoundedBoxView(context);
		boxView_m.setTitleText(context.getString(R.string.height));
		boxView_m.setBoxColour(Colours.miBodyDarkGrey);
		RelativeLayout.LayoutParams boxViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
		boxViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		boxViewLayoutParams.addRule(RelativeLayout.ABOVE, getNavButtonId());
		boxViewLayoutParams.bottomMargin = (int) (3.0f * scale);
		addView(boxView_m, boxViewLayoutParams);

		// Create number spinner container
		LinearLayout spinnerContainer = new LinearLayout(context);
		spinnerContainer.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams spinnerContainerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		boxView_m.getClientView().addView(spinnerContainer, spinnerContainerLayoutParams);

		// Create height spinner
		heightSpinner_m = new NumberSpinner(context, 1, 2);
		heightSpinner_m.setGetItemHandler(this);
		heightSpinner_m.setBackgroundColor(Color.WHITE);
		heightSpinner_m.setTextColour(Colours.miBodyMidGrey);

		// Initial value dependent on units
		int heightSpinValue;
		// Metric positions are whole centimetres, so 1.75 m becomes position 175; adding 0.5
		// before the int cast rounds instead of truncating.
		if (profileSetupData.UserMeasurementUnits.UnitsLength == Units.Length.Centimeters) {
			heightSpinner_m.setRange(1, 300);
			heightSpinValue = (int)((profileSetupData.Height * 100.0) + 0.5);
			// unitsSpinValue_m records which scale the value spinner currently uses: 0 for
			// centimetres and 1 for feet and inches, matching the even and odd labels of the units
			// spinner.
			unitsSpinValue_m = 0;
		}
		else {
			// Imperial positions count half inches. For example, 1.75 m is about 68.9 in, which
			// doubles to 137.8 and rounds to position 138.
			heightSpinner_m.setRange(1, 96 * 2); // Range must go up in 1/2" steps
			Units.ImperialLength imperialLength = Units.lengthToImperial(profileSetupData.Height);
			heightSpinValue = (int)((imperialLength.getTotalInches() * 2.0) + 0.5);
			unitsSpinValue_m = 1;
		}
		heightSpinner_m.setPosition(heightSpinValue, false);

		LinearLayout.LayoutParams heightSpinnerLayoutParams = new LinearLayout.LayoutParams(0, (int)(30 * scale));
		// A width of 0 lets the weights share the row 3.2 to 2.8 between the value spinner and the
		// unit spinner.
		heightSpinnerLayoutParams.weight = 3.2f;
		heightSpinnerLayoutParams.leftMargin = (int)scale;
		heightSpinnerLayoutParams.rightMargin = (int)scale;
		heightSpinnerLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		spinnerContainer.addView(heightSpinner_m, heightSpinnerLayoutParams);

		// Create units spinner
		unitsSpinner_m = new NumberSpinner(context, 0, 1);
		unitsSpinner_m.setGetItemHandler(this);
		unitsSpinner_m.setBackgroundColor(Color.WHITE);
		unitsSpinner_m.setTextColour(Colours.miBodyMidGrey);
		// Every change of the units spinner goes through unitsSpinHandler, which converts the
		// current value to the new scale.
		unitsSpinner_m.setSpinnerListener(new SpinnerView.SpinnerListener() {
			@Override
			public void onSpinnerPositionChanged() {
				unitsSpinHandler();
			}
		});

		// Initial value dependent on units
		int unitsSpinValue;
		if (profileSetupData.UserMeasurementUnits.UnitsLength == Units.Length.Centimeters) {
			unitsSpinValue = 0;
		}
		else {
			unitsSpinValue = 1;
		}
		unitsSpinner_m.setPosition(unitsSpinValue, false);

		LinearLayout.LayoutParams unitsLayoutParams = new LinearLayout.LayoutParams(0, (int)(30 * scale));
		unitsLayoutParams.weight = 2.8f;
		unitsLayoutParams.leftMargin = (int)scale;
		unitsLayoutParams.rightMargin = (int)scale;
		unitsLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		spinnerContainer.addView(unitsSpinner_m, unitsLayoutParams);
	}

	// -----------------------------------------------------------------------------------------------------------------
	// Overrides for SetupPage
	//
	@Override
	protected void onClose()
	{
		ProfileSetupData profileSetupData = getProfile();

		if (profileSetupData.UserMeasurementUnits.UnitsLength == Units.Length.Centimeters) {
			// The position is read back in the scale the profile currently uses. In centimetres,
			// 175 becomes 1.75 m. In imperial, 138 half inches becomes 69 inches, passed with zero
			// feet to lengthToMetric.
			profileSetupData.Height = (double)heightSpinner_m.getPosition() / 100.0;
		}
		else {
			profileSetupData.Height = Units.lengthToMetric(0, (float)heightSpinner_m.getPosition() / 2.0f);
		}
	}

	// -----------------------------------------------------------------------------------------------------------------
	// Overrides for GetItemHandler
	//
	@Override
	public String spinnerGetItemString(NumberSpinner spinner, int itemIndex)
	{
		if (spinner == unitsSpinner_m) {
			// Unit labels alternate by index parity, so even positions read as centimetres and odd
			// ones as feet and inches; unitsSpinHandler applies the same % 2 rule.
			Units.Length itemLengthUnit = (itemIndex % 2 == 0) ? Units.Length.Centimeters : Units.Length.FeetInches;
			return Units.lengthUnitToString(itemLengthUnit, false);
		}
		else if (getProfile().UserMeasurementUnits.UnitsLength == Units.Length.Centimeters) {
			return String.format("%d", itemIndex);
		}
		else {
			// Half-inch steps give 24 positions per foot. Position 138 gives 5 feet and (138 % 24)
			// / 2 = 9.0 inches, shown as "5:9.0".
			int feet = itemIndex / 24;
			double inches = (float)(itemIndex % 24) / 2.0f;
			return String.format("%d:%.1f", feet, inches);
		}
	}

	//-----------------------------------------------------------------------------------------------------------------
	// Handlers
	//
	private void unitsSpinHandler()
	{
		// Get spin value
		int unitsSpinValue = unitsSpinner_m.getPosition() % 2;
		// If the spinner settled on the scale already shown, there is nothing to do, and the value
		// is not converted a second time.
		if (unitsSpinValue == unitsSpinValue_m) {
			return;
		}

		ProfileSetupData profileSetupData = getProfile();
		int heightValue = heightSpinner_m.getPosition();

		if (unitsSpinValue == 0) {
			// The profile unit is set first so that the labels spinnerGetItemString produces for
			// the value spinner use the new scale.
			profileSetupData.UserMeasurementUnits.UnitsLength = Units.Length.Centimeters;
			heightSpinner_m.setNumPositions(300);
			// The old position is in half inches: 138 becomes 69 in, about 1.75 m, and then
			// position 175.
			double doubleValue =  Units.lengthToMetric(0, (float)heightValue / 2.0f);
			heightSpinner_m.setPosition((int)((doubleValue * 100.0) + 0.5), false);
		}
		else {
			profileSetupData.UserMeasurementUnits.UnitsLength = Units.Length.FeetInches;
			heightSpinner_m.setNumPositions(96 * 2);  // Range must go up in 1/2" steps
			// The old position is in centimetres: 175 becomes 1.75 m, about 68.9 in, and then
			// position 138 in half inches.
			Units.ImperialLength imperialLength = Units.lengthToImperial((float)heightValue / 100.0f);
			heightSpinner_m.setPosition((int)((imperialLength.getTotalInches() * 2.0) + 0.5), false);
		}

		// The new scale is remembered so the next unit change converts from it and the early
		// return compares against it.
		unitsSpinValue_m = unitsSpinValue;
	}

	//-----------------------------------------------------------------------------------------------------------------
	// Member data
	//

	// Containers
	private RoundedBoxView boxView_m;

	// Controls
	private NumberSpinner heightSpinner_m;
	private NumberSpinner unitsSpinner_m;

	// State
	private int unitsSpinValue_m;
}
