/*
 * A one-spinner popup for blood pressure that shows values in the unit passed in, but always
 * exchanges kPa with callers. setValue converts incoming kPa into the spinner's unit, and getValue
 * converts the spinner position back to kPa.
 */
package com.melrevo.mibody.Controls.PopupView;

import android.content.Context;

import com.melrevo.mibody.R;
import com.melrevo.mibody.System.MetricTypeFormatters;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.System.Units;

public class ChangePressurePopup extends MultiSpinnerPopup {
    private final Units.Pressure units_m;
	
	public ChangePressurePopup(Context ctx,Units.Pressure units) {
		super(ctx);

        setTitle(ctx.getString(R.string.pressure));
        setMessage(ctx.getString(R.string.set_value));

        units_m = units;

        String u = MetricTypeFormatters.getUnitsStringForMetric(ctx, Metrics.MinorHeartType.PressureSystolic);
        // The unit fixes the range: 0–300 for mmHg or 0–40 for kPa, both in steps of 1.
        switch(units_m) {
            case mmHg:
                addSpinner(u,0,300,1,0);
                break;

            case kPa:
                addSpinner(u,0,40,1,0);
                break;
        }
	}

    @Override
    public void setValue(double pressure_kPa) {
        switch(units_m) {
            case mmHg:
                // Rounded after conversion, so a value that lies between two mmHg steps snaps to
                // the nearest one.
                setSpinnerPosition(0,(int)Math.round(Units.pressureTommHg(pressure_kPa)));
                break;

            case kPa:
                // Truncated rather than rounded, so 13.7 kPa shows as 13, and getValue then
                // returns 13.0.
                setSpinnerPosition(0,(int)pressure_kPa);
                break;
        }
	}

    @Override
    public double getValue() {
        switch(units_m) {
            case mmHg:
                return Units.pressureTokPa(getSpinnerPosition(0));

            case kPa:
                return getSpinnerPosition(0);
        }
        // Reached only for a Units.Pressure constant that neither case handles.
        return 0;
    }
}
