/*
 * Lets the user set a number through one or two spinners: a whole-number part and, when a
 * decimal-place count is given, a fraction part holding that many digits. setValue splits a number
 * into the two spinner positions with rounding and carry, and getValue recombines them.
 */
package com.melrevo.mibody.Controls.PopupView;

import android.content.Context;

import com.melrevo.mibody.R;

public class ChangeFloatPopup extends MultiSpinnerPopup
{
    /**
     * Number of decimal places; 0 means a single spinner with no fraction part.
     */
    private final int dp_m;


    public ChangeFloatPopup(final Context context, String buttonLabel, double value, int dp)
    {
        super(context);

        //========================================================================================
        // Set Title and Message
        //========================================================================================
        setMessage(context.getString(R.string.set_value));
        dp_m = dp;
        //========================================================================================

        //========================================================================================
        // create spinners
        //========================================================================================
        int max = (int) Math.round(value);
        addSpinner( dp_m == 0 ? buttonLabel : ".",0, max, 1.0f, 0.0f);

        if (dp_m != 0)
        {
            // add a second spinner
            max = (int) (Math.pow(10.0,dp_m) - 1.0);
            addSpinner( buttonLabel,0, max, 1.0f, 0.0f);
        }
        //========================================================================================
    }


    /***********************************************************************************************
     * setValue
     * @param value - value to show in the spinners
     **********************************************************************************************/
    @Override
    public void setValue(double value)
    {
        int i = (int) value;
        setSpinnerPosition(0, i);
        if (dp_m != 0)
        {
            double d = (value - (double)i);
            d *= Math.pow(10.0, dp_m);
            int f = (int) (d + 0.5);
            // Example with dp 2: 3.996 gives i = 3 and d = 99.6, so f rounds to 100, which is
            // carried to give 4 and 00.
            if (f >= Math.pow(10.0, dp_m))
            {
                // the fraction rounded up to a whole unit, so carry it into the whole part
                setSpinnerPosition(0, i + 1);
                f = 0;
            }
            setSpinnerPosition(1, f);
        }
    }


    /***********************************************************************************************
     * getValue
     * @return the value selected in the spinners
     **********************************************************************************************/
    @Override
    public double getValue()
    {
        int i = getSpinnerPosition(0);
        double d = 0.0;

        if (dp_m != 0)
        {
            int d2 = getSpinnerPosition(1);
            d = (double) d2;
            // Position 7 with dp 2 adds 0.07.
            d /= Math.pow(10.0, dp_m);
        }
        return (double) i + d;
    }
}
