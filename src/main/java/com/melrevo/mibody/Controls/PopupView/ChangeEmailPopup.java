/*
 * Builds a popup with Ok and Cancel buttons and a single-line email box that fills the popup's
 * client area. A text watcher re-checks the Ok button after every edit. Callers can prefill the
 * box with setEmail, supply suggestions with setAutoCompleteEmailList, and read the result back
 * with getEmail. Each showPopup call also brings up the soft keyboard for the box.
 */
package com.melrevo.mibody.Controls.PopupView;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;

import com.melrevo.mibody.R;
import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.SystemFont;
import com.melrevo.mibody.System.UIScale;

import java.util.ArrayList;

/**
 * Email entry popup whose Ok button is enabled only while the text box holds at least one
 * character. Recent login emails can be offered as suggestions.
 */
public class ChangeEmailPopup extends PopupView
{
    /**
     * Multiplier on the device's control font scale from UIScale; the box's text size is 5 times
     * that scale.
     */
    private final float textSize_sc = 5.f;
    private AutoCompleteTextView emailEdit_m;


    public ChangeEmailPopup(final Context context)
    {
        super(context, context.getString(R.string.email), "", 64, 38);

        addButton(ButtonType.Ok);
        addButton(ButtonType.Cancel);

        float controlTextSize = UIScale.getControlFontScale(context);
        float s = textSize_sc * controlTextSize;

        emailEdit_m = new AutoCompleteTextView(context);
        emailEdit_m.setTypeface(SystemFont.getFont(false));
        emailEdit_m.setTextSize(s);
        emailEdit_m.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
        emailEdit_m.setTextColor(Color.WHITE);
        emailEdit_m.setHintTextColor(Colours.miBodyLightGrey);
        emailEdit_m.setGravity(5 | 16);
        emailEdit_m.setSingleLine();
        emailEdit_m.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // A threshold of 1 makes the suggestion drop-down appear after a single typed character,
        // not the default two.
        emailEdit_m.setThreshold(1);
        // Removing the background drops the default edit-field underline, so only the text and
        // hint show on the popup.
        emailEdit_m.setBackground(null);
        emailEdit_m.setHint(context.getString(R.string.email));

        // Only onTextChanged does work. It also fires for programmatic setText calls, so setEmail
        // keeps the Ok state in step with the prefilled text.
        emailEdit_m.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable editable)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                updateButtons();
            }
        });

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The box spans the whole client view, inset on the left by one UIScale unit.
        param.leftMargin = (int) UIScale.getScale();
        getClientView().addView(emailEdit_m, param);

        // The watcher fires only on changes, so this initial call is what disables Ok while the
        // box starts empty.
        updateButtons();
    }


    @Override
    public void showPopup(float size)
    {
        super.showPopup(size);
        // The popup is shown through the base class first, then the keyboard is requested with the
        // email box as its target.
        showKeyboard(true, emailEdit_m);
    }


    /***********************************************************************************************
     * setEmail
     * @param email - email to show in the edit box
     **********************************************************************************************/
    public void setEmail(String email)
    {
        // Goes through the text watcher, so an empty string disables Ok and any non-empty value
        // enables it.
        emailEdit_m.setText(email);
    }


    /***********************************************************************************************
     * getEmail
     * @return the email entered in the edit box
     **********************************************************************************************/
    public String getEmail()
    {
        return emailEdit_m.getText().toString();
    }


    /***********************************************************************************************
     * setAutoCompleteEmailList
     * @param emails - emails offered as suggestions while typing, or null for none
     **********************************************************************************************/
    public void setAutoCompleteEmailList(ArrayList<String> emails)
    {
        // A null list leaves any adapter set earlier in place, so earlier suggestions are still
        // offered.
        if (emails != null)
            emailEdit_m.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, emails));
    }


    /***********************************************************************************************
     * updateButtons - Ok is only enabled when an email has been entered
     **********************************************************************************************/
    private void updateButtons()
    {
        // Only the length is tested, so any text counts, including a lone space or text that is
        // not an email address.
        enableButton(ButtonType.Ok, emailEdit_m.getText().length() != 0);
    }
}
