/*
 * Edits a mass held in kilograms through two spinners whose meaning depends on the unit: whole
 * kilograms and tenths, stone and fifths of a pound, or whole pounds and fifths. The unit fixed at
 * construction selects the spinners. setValue and getValue switch on it to convert between
 * kilograms and spinner positions with rounding and carry.
 */
package com.melrevo.mibody.Controls.PopupView;

import android.content.Context;

import com.melrevo.mibody.R;
import com.melrevo.mibody.System.Units;

public class ChangeMassPopup extends MultiSpinnerPopup
{
    private final Units.Mass units_m;


    public ChangeMassPopup(final Context context, Units.Mass units)
    {
        super(context);

        //========================================================================================
        // Set Title and Message
        //========================================================================================
        setTitle(context.getString(R.string.weight));
        setMessage(context.getString(R.string.set_weight_value));
        units_m = units;
        //========================================================================================

        //========================================================================================
        // create spinners
        //========================================================================================
        switch (units_m)
        {
        case Kilograms:
            // kg to 1 dp
            addSpinner(".",0,380,1.0f,0.0f);
            // The second spinner holds tenths of a kilogram, 0 to 9.
            addSpinner("kg",0,9,1.0f,0.0f);
            break;

        case Stone:
            // st, lb to 1 dp
            addSpinner("st",0,59,1.0f,0.0f);
            // Positions count fifths of a pound, matching the 0.2 step. The range 0 to 69 stays
            // below 70 fifths, which is 14 lb or one stone.
            addSpinner("lb",0,69,0.2f,0.0f).setNumDP(1);
            break;

        case Pounds:
            // lb to 1 dp
            addSpinner(".",0,840 - 1,1.0f,0.0f);
            // Positions 0 to 4 count fifths of a pound, the fraction part after the whole-pound
            // spinner.
            addSpinner("lb",0,4,2.0f,0.0f);
            break;
        }
        //========================================================================================
    }

    /***********************************************************************************************
     * setValue
     * @param value - mass in kilograms
     **********************************************************************************************/
    @Override
    public void setValue(double value)
    {
        switch (units_m)
        {
        case Kilograms:
            // Kilos to kilos + tenths
            value = (int) (value * 10.0 + 0.5) / 10.0;
            setSpinnerPosition(0, (int) value);
            // Leaves only the fraction, which is rounded again when converted to tenths so float
            // error cannot drop a tenth. For example, 72.3 minus 72 is just under 0.3 yet still
            // gives 3.
            value -= (double) ((int)value);
            // 72.46 kg is first rounded to 72.5, giving positions 72 and 5.
            setSpinnerPosition(1, (int) (value * 10.0 + 0.5));
            break;

        case Stone:
            Units.ImperialMass mass = Units.massToImperial(value);
            // Pounds and ounces become rounded fifths, and 70 fifths or more carry into stone. For
            // example, 13 lb 15 oz gives 70, so one more stone and position 0.
            int fifths = (int) ((mass.pounds + (mass.ounces / 16.0)) * 5.0 + 0.5);
            setSpinnerPosition(0, (int) mass.stone + fifths / 70);
            setSpinnerPosition(1, fifths % 70);
            break;

        case Pounds:
            value = Units.massToImperial(value).getTotalPounds();
            // Rounded to the nearest fifth; for example, 150.37 lb gives 150.4, which is positions
            // 150 and 2.
            value = (double)((int) (value * 5.0 + 0.5) / 5.0);
            setSpinnerPosition(0, (int) (value));
            setSpinnerPosition(1, (int) ((value - (double) ((int)(value)))*5.0 + 0.5));
            break;
        }
    }


    /***********************************************************************************************
     * getValue
     * @return mass in kilograms
     **********************************************************************************************/
    @Override
    public double getValue()
    {
        double result = 0;

        switch (units_m)
        {
        case Kilograms:
            result = (double) getSpinnerPosition(0) + (getSpinnerPosition(1) / 10.0f);
            break;


        case Stone:
            // st + lb to kilos
            result = Units.massToMetric(getSpinnerPosition(0), (getSpinnerPosition(1) / 5.f), 0.0);
            break;

        case Pounds:
            // lb to kilos
            result = Units.massToMetric(0.0, (double) getSpinnerPosition(0) + (getSpinnerPosition(1) / 5.0f), 0.0);
            break;
        }

        return result;
    }
}
