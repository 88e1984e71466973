/*
 * Wraps a TimeSpinner that fills the popup's client area, with Ok and Cancel buttons. setTime and
 * getTime pass DateTime values straight to the spinner, so a caller seeds the time before showing
 * the popup and reads it back afterwards.
 */
package com.melrevo.mibody.Controls.PopupView;

import android.content.Context;
import android.graphics.Point;
import android.widget.RelativeLayout;

import com.melrevo.mibody.Controls.SpinnerView.TimeSpinner;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.UIScale;

import org.joda.time.DateTime;

public class ChangeTimePopup extends PopupView {
	private TimeSpinner timeSpinner_m;
	
	public ChangeTimePopup(Context ctx) {
		super(ctx);
		timeSpinner_m = new TimeSpinner(ctx);

        setTitle(ctx.getString(R.string.change_time));
        setMessage(ctx.getString(R.string.set_time));

		float scale = UIScale.getScale();
        {
            int h;
            // Width and height are both 60 scale units, so the popup is square.
            int d = h = (int)(scale * 60);
            setSize(new Point(d,h));
        }

        addButton(PopupView.ButtonType.Ok);
        addButton(PopupView.ButtonType.Cancel);

        RelativeLayout cv = getClientView();
        // The spinner is sized to fill the whole client view.
        RelativeLayout.LayoutParams llL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        llL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        cv.addView(timeSpinner_m,llL);

	}
	public void setTime(DateTime dt) {
		timeSpinner_m.setTime(dt);
	}
	public DateTime getTime() {
		return timeSpinner_m.getTime();
	}
}
