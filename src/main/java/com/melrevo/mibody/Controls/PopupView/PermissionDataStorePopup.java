/*
 * Shows the data-usage terms in a scrolling text area, optionally followed by a special-offers
 * checkbox, and records acceptance in shared preferences. Confirm starts disabled and is enabled
 * only once the text has been scrolled to its exact bottom. Pressing Confirm opens an alert whose
 * accept button stores PRIVACY_AGREEMENT_VERSION under SHOWN_PRIVACY_VERSION_KEY and closes the
 * popup. hasPrivacyPolicyBeenAccepted compares that stored number with the current constant, so
 * raising the constant makes any earlier acceptance count as not accepted. When
 * promptToLogoutOnCancel is set, Cancel needs a second alert's confirmation before closing.
 */
package com.melrevo.mibody.Controls.PopupView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melrevo.mibody.R;
import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.SystemFont;
import com.melrevo.mibody.System.UIScale;
import com.melrevo.mibody.Utils.Preferences;

public class PermissionDataStorePopup extends PopupView {
    public static final String SHOWN_PRIVACY_VERSION_KEY = "ShownPrivacyVersionKey";

    // the current version of the privacy agreement
    // increase this if a new alert is to be displayed
    public static final int PRIVACY_AGREEMENT_VERSION = 2;

    // check if the current privacy agreement has been accepted by the user
    // returns true if it has been accepted
    public static boolean hasPrivacyPolicyBeenAccepted(Context context)
    {
        // A missing key reads as 0, so a user who never accepted gets false. The test is equality,
        // so a stored value above the current version also gives false.
        return Preferences.sharedPreferences(context).getInt(SHOWN_PRIVACY_VERSION_KEY, 0) == PRIVACY_AGREEMENT_VERSION;

    }


	/**
	 * Checkbox side in scale units; at scale 10 it is 80 pixels.
	 */
	private final float checkBoxSize_sc = 8f;
    private PopupViewCheckBox checkBoxTick_m;
	private LinearLayout scrollViewLinearLayout_m;
    private final boolean promptToLogoutOnCancel_m;
    private boolean receiveMarketingEmails_m;
	
	public PermissionDataStorePopup(Context a, boolean promptToLogoutOnCancel, boolean showSpecialOffersMessage) {
		super(a);

		// set up common text items
        setTitle(a.getString(R.string.data_usage_permission_title));

        receiveMarketingEmails_m = false;

        // confirm button
        addButton(ButtonType.Confirm);

        // cancel button
        addButton(ButtonType.Cancel);

        // initially disabled until they read the alert
        enableButton(ButtonType.Confirm, false);

		float scale = UIScale.getScale();

        {
            int w = (int)(60 * scale);
            int h = (int)(100 * scale);
            setSize(new Point(w,h));
        }

        scrollViewInit(a.getString(R.string.data_usage_permission_body), a.getString(R.string.special_offers_confirmation), showSpecialOffersMessage);

        promptToLogoutOnCancel_m = promptToLogoutOnCancel;
	}

    public boolean isReceiveMarketingEmails()
    {
        // Call this only on a popup built with showSpecialOffersMessage true, because only that
        // path creates checkBoxTick_m.
        return checkBoxTick_m.isChecked();
    }

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		View child = getChildAt(getChildCount()-1);

		// Zero when the last child's bottom edge lines up exactly with the bottom of the visible
		// area.
		int diff = (child.getBottom() - (getHeight() + getScrollY()));

        // scrolled to bottom of ScrollView
		if(diff == 0)
		{
            // enable
			enableButton(ButtonType.Confirm, true);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	private void scrollViewInit(String body, String offersText, boolean withOffers) {

		float scale = UIScale.getScale();

        messageView_m.setEnabled(false);

        {
            RelativeLayout.LayoutParams cvlL = (RelativeLayout.LayoutParams)getClientView().getLayoutParams();
            // Places the client view below the title so the scrolling text starts under it.
            cvlL.addRule(RelativeLayout.BELOW,titleView_m.getId());
        }

		// TODO: make this generic in the PopupView class
		final ScrollView scrollView = new ScrollView(getContext());
		scrollView.setId(View.generateViewId());
		// Because both ALIGN_PARENT_TOP and ALIGN_PARENT_BOTTOM are set, RelativeLayout stretches
		// the scroll view between the client view's edges instead of using the 60-unit height.
		RelativeLayout.LayoutParams scrollViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (60.0f * scale));
		scrollViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		scrollViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				View child = scrollViewLinearLayout_m;

				// For example, content 900 tall in a 300-tall view reaches 0 only at scrollY 600;
				// Confirm is enabled only when the value is exactly 0.
				int diff = (child.getBottom() - (scrollView.getScrollY() + scrollView.getHeight()));

                // scrolled to bottom of ScrollView
				if(diff == 0)
				{
                    // enable
					enableButton(ButtonType.Confirm, true);
				}
			}
		});
        getClientView().addView(scrollView, scrollViewLayoutParams);

        // add linear layout inside scrollView
        if (scrollViewLinearLayout_m == null) {
            scrollViewLinearLayout_m = new LinearLayout(getContext());
            scrollViewLinearLayout_m.setId(View.generateViewId());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            scrollViewLinearLayout_m.setOrientation(LinearLayout.VERTICAL);
            scrollView.addView(scrollViewLinearLayout_m, layoutParams);
        }



		// TODO: make this generic for scolling Text
		TextView textView = new TextView(getContext());
		textView.setId(View.generateViewId());
        if (!withOffers)
        {
		    textView.setText(body);
        }
        else
        {
            // The offers text follows the body after one blank line, inside the same scrolling
            // text.
            textView.setText(body + "\n\n" + offersText);
        }
		float textSize = (4.0f * UIScale.getControlFontScale(getContext()));
		Boolean bold = false;
		textView.setTypeface(SystemFont.getFont(bold));
		textView.setTextSize(textSize);
		textView.setTextColor(Colours.miBodyLightGrey);
		RelativeLayout.LayoutParams caLL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		caLL.addRule(RelativeLayout.ALIGN_TOP);
		scrollViewLinearLayout_m.addView(textView,caLL);

        if (withOffers)
        {
            {
                checkBoxTick_m = new PopupViewCheckBox(getContext());

                int checkBoxSize = (int)(checkBoxSize_sc*scale);
                RelativeLayout.LayoutParams cbLL = new RelativeLayout.LayoutParams(checkBoxSize,checkBoxSize);
                // The scale is cast to int before multiplying, so a scale of 2.7 gives a left
                // margin of 4 rather than 5.
                cbLL.leftMargin = (int)UIScale.getScale() * 2;
                cbLL.topMargin = (int)UIScale.getScale() * 1;
                cbLL.addRule(RelativeLayout.BELOW,textView.getId());
                scrollViewLinearLayout_m.addView(checkBoxTick_m,cbLL);
            }
        }
	}
	
	@Override
	protected boolean popupCanClose(ButtonType btn) {
		// Confirm never closes the popup directly: it falls through to return false, and only the
		// alert's accept button closes the popup after saving the version.
		if (btn == ButtonType.Confirm)
        {
			// create and display the alert dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle(R.string.data_usage_permission_accept_title)
					.setMessage(R.string.data_usage_permission_accept_body)
					.setPositiveButton(R.string.accept,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface diag,int which) {
                            // mark that they have seen the latest alert and close the popup

                            SharedPreferences.Editor edit = Preferences.sharedPreferences(getContext()).edit();
                            // apply() writes the preference asynchronously, so the close in the
                            // next line does not wait for disk.
                            edit.putInt(SHOWN_PRIVACY_VERSION_KEY, PRIVACY_AGREEMENT_VERSION).apply();
                            hidePopup(ButtonType.Confirm);
						}
					})
					.setNegativeButton(R.string.cancel, null) // cancel will simply dismiss the dialog
			.show();
		}
		else
			if (promptToLogoutOnCancel_m) {
				// create and display the alert dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle(R.string.data_usage_permission_cancel_title)
						.setMessage(R.string.data_usage_permission_cancel_body)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface diag, int which) {
								hidePopup(ButtonType.Cancel);
							}
						})
						.setNegativeButton(R.string.cancel, null) // cancel will simply dismiss the dialog
				.show();
				// Returning false keeps the popup open; it closes with Cancel only through the
				// alert's OK button.
				return false;
			} else
				return true;

		return false;
	}

}
