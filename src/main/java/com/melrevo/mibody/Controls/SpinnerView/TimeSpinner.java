/*
 * Lets the user pick an hour and a minute with two side-by-side spinners under a header label that
 * shows the selection as HH:MM. The spinners are built with ranges 0 to 23 and 0 to 59. They
 * report changes through onSpinnerPositionChanged, which rebuilds the label from both positions.
 * setTime and getTime convert between the spinner positions and a Joda DateTime, passing hour and
 * minute straight through as positions.
 */
package com.melrevo.mibody.Controls.SpinnerView;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.SystemFont;
import com.melrevo.mibody.System.UIScale;

import org.joda.time.DateTime;

public class TimeSpinner extends RelativeLayout
        implements SpinnerView.SpinnerListener
{
    private TextView timeLabel_m;
    private NumberSpinner hourSpinner_m;
    private NumberSpinner minuteSpinner_m;

    private final float timeBarHeight_sc = 8;


    public TimeSpinner(Context context)
    {
        super(context);

        float scale = UIScale.getScale();
        timeLabel_m = new TextView(context);
        timeLabel_m.setTypeface(SystemFont.getFont(false));
        timeLabel_m.setTextSize(5 * UIScale.getControlFontScale(context));
        timeLabel_m.setTextColor(Color.BLACK);
        timeLabel_m.setBackgroundColor(Colours.miBodyLightGrey);
        timeLabel_m.setId(View.generateViewId());

        // The label bar is 8 scaled units tall and runs along the top.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (timeBarHeight_sc * scale));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        timeLabel_m.setPadding((int) (2 * scale), (int) (0.5 * scale), 0, 0);
        addView(timeLabel_m, params);

        LinearLayout spinnersPanel = new LinearLayout(context);
        spinnersPanel.setOrientation(LinearLayout.HORIZONTAL);
        // A height of 0 combined with BELOW the label and ALIGN_PARENT_BOTTOM makes the panel
        // stretch over the rest of the height.
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        params.leftMargin = params.rightMargin = (int)(10 * scale);
        params.addRule(BELOW, timeLabel_m.getId());
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(spinnersPanel, params);

        hourSpinner_m = new NumberSpinner(context, 0, 23);
        hourSpinner_m.setPosition(0, false);
        hourSpinner_m.setSpinnerListener(this);
        // Zero width with weight 1 on both spinners splits the row evenly between them.
        LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        spinnerParams.weight = 1;
        spinnersPanel.addView(hourSpinner_m, spinnerParams);

        minuteSpinner_m = new NumberSpinner(context, 0, 59);
        minuteSpinner_m.setPosition(0, false);
        minuteSpinner_m.setSpinnerListener(this);
        spinnerParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        spinnerParams.weight = 1;
        spinnersPanel.addView(minuteSpinner_m, spinnerParams);
    }

    public void setTime(DateTime time)
    {
        // Positions are set without animation, and the hour and minute go in unchanged as
        // positions.
        hourSpinner_m.setPosition(time.getHourOfDay(), false);
        minuteSpinner_m.setPosition(time.getMinuteOfHour(), false);
    }

    public DateTime getTime()
    {
        // Only hour and minute carry meaning: the date is fixed at 1 January 1900 and the seconds
        // at 0, in Joda's default time zone.
        return new DateTime(1900, 1, 1,
                hourSpinner_m.getPosition(), minuteSpinner_m.getPosition(), 0);
    }

    @Override
    public void onSpinnerPositionChanged()
    {
        updateTimeLabel();
    }

    private void updateTimeLabel()
    {
        int hours = hourSpinner_m.getPosition();
        int minutes = minuteSpinner_m.getPosition();
        // Both parts are zero-padded to two digits, e.g. 7 and 5 give 07:05.
        timeLabel_m.setText(String.format("%02d:%02d", hours, minutes));
    }
}
