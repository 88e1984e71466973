/*
 * Edits a length held in metres through spinners that depend on the unit. Short imperial lengths
 * use one half-inch spinner, long ones use feet plus half-inch spinners, and metric uses one
 * whole-centimetre spinner. The unit and short flag given at construction fix which spinners
 * exist. setValue and getValue switch on the same two fields to convert between metres and spinner
 * positions, so all three must agree.
 */
package com.melrevo.mibody.Controls.PopupView;

import android.content.Context;

import com.melrevo.mibody.R;
import com.melrevo.mibody.System.Units;

public class ChangeLengthPopup extends MultiSpinnerPopup
{
    private final Units.Length units_m;
    /**
     * For imperial units, selects a single inches spinner instead of feet and inches.
     */
    private final boolean shortUnits_m;


    public ChangeLengthPopup (final Context context, Units.Length units, boolean shortUnits)
    {
        super(context);

        //========================================================================================
        // Set Title and Message
        //========================================================================================
        setMessage(context.getString(R.string.set_value));
        units_m = units;
        shortUnits_m = shortUnits;
        //========================================================================================

        //========================================================================================
        // create spinners
        //========================================================================================
        switch (units_m)
        {
        case FeetInches:
            // Inch spinner positions count half inches, matching the 0.5 step: setValue doubles
            // inches and getValue halves the position.
            if (shortUnits_m == true)
            {
                // inches to 1 dp
                addSpinner("in", 0, 200, 0.5f, 0.0f).setNumDP(1);
            }
            else
            {
                // feet + inches to 1 dp
                addSpinner("ft",0,9,1.0f,0.0f);
                // Positions 0 to 23 cover 0 to 11.5 inches, so a full foot has to carry into the
                // feet spinner.
                addSpinner("in",0,23,0.5f,0.0f).setNumDP(1);
            }
            break;

        case Centimeters:
            addSpinner("cm",0,255,1.0f,0.0f);
            break;
        }
        //========================================================================================
    }


    /***********************************************************************************************
     * setValue
     * @param value - length in metres
     **********************************************************************************************/
    @Override
    public void setValue(double value)
    {
        switch (units_m)
        {
        case FeetInches:
            // Metres -> feet, inches
            if (shortUnits_m == true)
            {
                // Total inches become half-inch steps. For example, 1.00 m is about 39.37 in,
                // which gives position 79.
                setSpinnerPosition(0, (int) Math.round(Units.lengthToImperial(value).getTotalInches() * 2.0));
            }
            else
            {
                Units.ImperialLength length = Units.lengthToImperial(value);
                int feet = (int) length.feet;
                int halfInches = (int) Math.round(length.inches * 2.0);
                // Rounding can reach 24 half inches, which is a whole foot. For example, 5 ft 11.8
                // in becomes 6 ft 0 in.
                if (halfInches > 23)
                {
                    feet += 1;
                    halfInches -= 24;
                }
                setSpinnerPosition(0, feet);
                setSpinnerPosition(1, halfInches);
            }
            break;

        case Centimeters:
            // This rounds to the nearest centimetre, so 1.759 m shows 176 cm.
            setSpinnerPosition(0, (int) Math.round(value * 100.0));
            break;
        }
    }


    /***********************************************************************************************
     * getValue
     * @return length in metres
     **********************************************************************************************/
    @Override
    public double getValue()
    {
        double result = 0;

        switch (units_m)
        {
        case FeetInches:
            // feet + inches to metric
            float feet = (shortUnits_m ? 0.f : (float) getSpinnerPosition(0));
            // Half-inch positions are halved back to inches; for example, position 23 is 11.5 in.
            float inches = (shortUnits_m ? (float) getSpinnerPosition(0) : (float) getSpinnerPosition(1)) / 2.f;
            result = Units.lengthToMetric(feet, inches);
            break;

        case Centimeters:
            // Float division, so position 176 gives roughly 1.76 m.
            result = (float) getSpinnerPosition(0) / 100.f;
            break;
        }

        return result;
    }
}
