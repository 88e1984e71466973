/*
 * Asks for a name in a single-line, right-aligned text field inside a popup with Ok and Cancel. A
 * text watcher re-runs updateButtons on every edit, so Ok is enabled only while the field holds
 * text. showPopup opens the keyboard on the field once the popup is shown.
 */
package com.melrevo.mibody.Controls.PopupView;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.melrevo.mibody.R;
import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.SystemFont;
import com.melrevo.mibody.System.UIScale;

public class ChangeNamePopup extends PopupView
{
    /**
     * Base text size, multiplied by the control font scale to give the field's size.
     */
    private final float textSize_sc = 5.f;
    private EditText nameEdit_m;


    public ChangeNamePopup(final Context context)
    {
        super(context, context.getString(R.string.name), context.getString(R.string.please_enter_your_name), 64, 38);

        addButton(ButtonType.Ok);
        addButton(ButtonType.Cancel);

        nameEdit_m = new EditText(context);
        float controlTextSize = UIScale.getControlFontScale(context);
        float s = textSize_sc * controlTextSize;

        nameEdit_m = new EditText(context);
        nameEdit_m.setTypeface(SystemFont.getFont(false));
        nameEdit_m.setTextSize(s);
        nameEdit_m.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
        nameEdit_m.setTextColor(Color.WHITE);
        nameEdit_m.setHintTextColor(Colours.miBodyLightGrey);
        // The Android gravity values 5 and 16 are RIGHT and CENTER_VERTICAL, which place the text
        // at the right and centre it vertically.
        nameEdit_m.setGravity(5 | 16);
        nameEdit_m.setSingleLine();
        nameEdit_m.setBackground(null);
        nameEdit_m.setHint(context.getString(R.string.name));

        nameEdit_m.addTextChangedListener(new TextWatcher()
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
                // Text set through setName also passes through here, so the Ok state follows
                // seeded names as well as typing.
                updateButtons();
            }
        });

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        param.leftMargin = (int) UIScale.getScale();
        getClientView().addView(nameEdit_m, param);

        // Runs once at construction so Ok starts disabled while the field is empty.
        updateButtons();
    }


    @Override
    public void showPopup(float size)
    {
        super.showPopup(size);
        // Called after the base class shows the popup, this opens the keyboard for the name field.
        showKeyboard(true, nameEdit_m);
    }


    /***********************************************************************************************
     * setName
     * @param name - name to show in the edit box
     **********************************************************************************************/
    public void setName(String name)
    {
        nameEdit_m.setText(name);
    }


    /***********************************************************************************************
     * getName
     * @return the name entered in the edit box
     **********************************************************************************************/
    public String getName()
    {
        // Returns the text as typed, including any leading or trailing spaces.
        return nameEdit_m.getText().toString();
    }


    /***********************************************************************************************
     * updateButtons - Ok is only enabled when a name has been entered
     **********************************************************************************************/
    private void updateButtons()
    {
        // Any non-empty text counts, so a name made only of spaces still enables Ok.
        enableButton(ButtonType.Ok, nameEdit_m.getText().length() != 0);
    }
}
