/*
 * Builds one menu row as a RelativeLayout holding a single-line label, an optional value field,
 * and an optional circular check mark drawn on the canvas. Every constructor funnels into
 * commonInit, which sets up the layout, click wiring and paints once. Later setters only change
 * text, colours, the checked state and the dividing line. Taps reach onButtonPressedListener_m,
 * and each text change in an editable value reaches onValueEditChangedListener_m; both pass this
 * button. The expanded flag and the child button list are only stored here for callers to read.
 */
package com.melrevo.mibody.Controls.MenuView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.SystemFont;
import com.melrevo.mibody.System.UIScale;
import com.melrevo.mibody.Utils.GraphicsUtils;
import com.melrevo.mibody.Utils.TextUtils;

import java.util.LinkedList;

public class MenuViewButton extends RelativeLayout {
    /**
     * Callback shared by press and value-change events; the argument is the row that raised it, so
     * one listener can serve many rows.
     */
    public interface OnEventListener {
        void onEvent(MenuViewButton button);
    }

    /**
     * Sizes here are multiplied before use: the circle by UIScale.getScale(), the text by the
     * control font scale. At a scale of 10 the check circle is 40 pixels wide.
     */
    private final float textSize_sc = 5f;
    private final float checkBoxDiameter_sc = 4f;

    private Paint checkBoxOutlinePaint_m;
    private Paint checkBoxFillPaint_m;
    private Paint dividingLinePaint_m;
    private TextView textLabel_m;
    private TextView valueField_m;
    private String text_m;
    /**
     * Only Gravity.LEFT is tested for directly when drawing and placing the value, so any other
     * value puts the circle at the left edge and the value field on the label's left.
     */
    private int alignment_m;           // gravity flags, either Gravity.LEFT, Gravity.RIGHT
    private boolean checkBoxVisible_m;
    private boolean checkBoxChecked_m = false;
    private boolean showDividingLine_m = false;
    private boolean valueEditVisible_m;
    private boolean valueEditReadonly_m;
    private boolean valueEditSecure_m = false;
    private boolean expanded_m = false;
    /**
     * This class never adds to or reads from the list itself; it only hands it out through
     * getChildButtons.
     */
    private LinkedList<MenuViewButton> childButtons_m = new LinkedList<>();
    private OnEventListener onButtonPressedListener_m;
    private OnEventListener onValueEditChangedListener_m;

    /**
     * The shorter constructors default to left alignment, with no check circle and no value field.
     */
    public MenuViewButton(Context context) {
        super(context);
        commonInit(context, Gravity.LEFT, false, false, false, false);
    }

    public MenuViewButton(Context context, int alignment) {
        super(context);
        commonInit(context, alignment, false, false, false, false);
    }

    public MenuViewButton(Context context, int alignment, boolean checkBoxVisible) {
        super(context);
        commonInit(context, alignment, checkBoxVisible, false, false, false);
    }

    public MenuViewButton(Context context, int alignment, boolean checkBoxVisible, boolean valueEditVisible, boolean valueEditReadonly, boolean valueEditSecure) {
        super(context);
        commonInit(context, alignment, checkBoxVisible, valueEditVisible, valueEditReadonly, valueEditSecure);
    }

    public String getLabelText() { return text_m; }
    /**
     * The circle outline follows the text colour, while the fill keeps checkBoxGreen.
     */
    public void setTextColour(int colour) {
        textLabel_m.setTextColor(colour);
        if (valueField_m != null) {
            valueField_m.setTextColor(colour);
        }
        if (checkBoxOutlinePaint_m != null) {
            checkBoxOutlinePaint_m.setColor(colour);
        }
    }

    public void setLabelText(String text) {
        text_m = text;
        textLabel_m.setText(text);
    }

    public void setHint(String hint) {
        if (valueField_m != null) {
            valueField_m.setHint(hint);
        }
    }

    /**
     * Returns an empty string rather than null when the row was built without a value field.
     */
    public String getValueText() {
        return (valueField_m != null) ? valueField_m.getText().toString() : "";
    }
    public void setValueText(String value) {
        if (valueField_m != null) {
            valueField_m.setText(value);
        }
    }

    public void setValueInputType(int inputType) {
        if (valueField_m != null) {
            valueField_m.setInputType(inputType);
        }
    }

    public int getAlignment() { return alignment_m; }
    public boolean getCheckBoxVisible() { return checkBoxVisible_m; }
    public boolean getCheckBoxChecked() { return checkBoxChecked_m; }
    /**
     * The label switches to the font SystemFont gives for the checked state, and invalidate()
     * makes onDraw repaint the circle filled or empty.
     */
    public void setCheckBoxChecked(boolean checked) {
        checkBoxChecked_m = checked;
        textLabel_m.setTypeface(SystemFont.getFont(checkBoxChecked_m));
        invalidate();
    }

    public boolean getShowDividingLine() { return showDividingLine_m; }
    /**
     * The stroke paint is created on the first true and kept afterwards, so turning the line off
     * and on again reuses it. Its colour and its width of 0.6 × scale are fixed here.
     */
    public void setShowDividingLine(boolean showDividingLine) {
        showDividingLine_m = showDividingLine;
        if (showDividingLine_m && (dividingLinePaint_m == null)) {
            dividingLinePaint_m = new Paint();
            dividingLinePaint_m.setStyle(Paint.Style.STROKE);
            dividingLinePaint_m.setColor(Colours.miBodyLightGrey);
            dividingLinePaint_m.setStrokeWidth(UIScale.getScale() * 0.6f);
        }
    }

    public boolean getValueEditVisible() { return valueEditVisible_m; }
    public boolean getValueEditReadonly() { return valueEditReadonly_m; }
    public boolean getValueEditSecure() { return valueEditSecure_m; }
    public void setValueEditSecure(boolean secure) { valueEditSecure_m = secure; }

    public boolean getExpanded() { return expanded_m; }
    public void setExpanded(boolean expanded) { expanded_m = expanded; }
    public LinkedList<MenuViewButton> getChildButtons() { return childButtons_m; }

    /**
     * Returns null when the row has no value field. Otherwise it is a TextView when read-only and
     * an EditText when editable.
     */
    public View getValueEdit() {
        return valueField_m;
    }

    /**
     * Sums the measured text widths of label and value, plus the circle diameter when shown. For
     * example, a 120-pixel label, an 80-pixel value and a 40-pixel circle at scale 10 give 240.
     */
    public int getMinWidth() {
        int width = (textLabel_m != null) ? (int)TextUtils.getTextSize(textLabel_m.getText().toString(), textLabel_m.getPaint()).width() : 0;
        width += (valueField_m != null) ? (int)TextUtils.getTextSize(valueField_m.getText().toString(), valueField_m.getPaint()).width() : 0;
        width += checkBoxVisible_m ? (int)(checkBoxDiameter_sc * UIScale.getScale()) : 0;
        return width;
    }

    public void setOnButtonPressedListener(OnEventListener listener) {
        onButtonPressedListener_m = listener;
    }

    public void setOnValueEditChangedListener(OnEventListener listener) {
        onValueEditChangedListener_m = listener;
    }

    /**
     * Draws only the check circle and the bottom divider; the label and value are child views that
     * the layout draws itself.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF drawRect = GraphicsUtils.rectFromLocationAndSize(0, 0, getWidth(), getHeight());
        float scale = UIScale.getScale();

        // draw checkbox circle if required
        if (checkBoxVisible_m) {
            // The stroke straddles the circle's edge, so half the pen width is kept clear of the
            // view edge to stop the outline being cut off.
            float penWidth = checkBoxOutlinePaint_m.getStrokeWidth();
            float circleDiameter = checkBoxDiameter_sc * scale;
            float y = drawRect.top + (drawRect.height() - circleDiameter) / 2f;
            RectF circleRect;
            // A left-aligned label puts the circle at the right edge. With width 300, diameter 40
            // and pen 4, the circle's left is 300 - 40 - 2 = 258; other alignments put it 2 pixels
            // from the left.
            if (alignment_m == Gravity.LEFT) {
                circleRect = GraphicsUtils.rectFromLocationAndSize(
                        drawRect.left + drawRect.width() - circleDiameter - penWidth / 2f, y,
                        circleDiameter, circleDiameter);
            } else {
                circleRect = GraphicsUtils.rectFromLocationAndSize(
                        drawRect.left + penWidth / 2f, y,
                        circleDiameter, circleDiameter);
            }
            PointF centre = new PointF(circleRect.centerX(), circleRect.centerY());
            canvas.drawCircle(centre.x, centre.y, circleRect.width() / 2f, checkBoxOutlinePaint_m);
            if (checkBoxChecked_m) {
                // The fill sits inside the outline by 0.6 × scale on each side. At scale 10 the
                // outline radius is 20 and the fill radius is (40 - 12) / 2 = 14.
                float fillCircleInset = scale * 0.6f;
                circleRect.inset(fillCircleInset, fillCircleInset);
                canvas.drawCircle(centre.x, centre.y, circleRect.width() / 2f, checkBoxFillPaint_m);
            }
        }

        // The stroke is centred on the bottom edge, at y = getHeight().
        if (showDividingLine_m) {
            Path path = new Path();
            path.moveTo(drawRect.left, drawRect.bottom);
            path.lineTo(drawRect.right, drawRect.bottom);
            canvas.drawPath(path, dividingLinePaint_m);
        }
    }

    /**
     * Runs once from every constructor. The views, click wiring and paints it creates depend on
     * the flags passed at that moment.
     */
    private void commonInit(Context context, int alignment, boolean checkboxVisible, boolean valueEddvisible, boolean valueEditReadonly, boolean valueEditSecure) {
        alignment_m = alignment;
        checkBoxVisible_m = checkboxVisible;
        valueEditVisible_m = valueEddvisible;
        valueEditReadonly_m = valueEditReadonly;
        valueEditSecure_m = valueEditSecure;
        float scale = UIScale.getScale();
        // Text size uses the control font scale from the context, not the layout scale used for
        // the circle and margins.
        float fontSize = textSize_sc * UIScale.getControlFontScale(context);

        textLabel_m = new TextView(context);
        textLabel_m.setTypeface(SystemFont.getFont(false));
        textLabel_m.setTextSize(fontSize);
        textLabel_m.setTextAlignment((alignment_m == Gravity.LEFT) ? TEXT_ALIGNMENT_TEXT_START : TEXT_ALIGNMENT_TEXT_END);
        textLabel_m.setTextColor(Colours.miBodyDarkGrey);
        // Gravity places the text inside the label, while the layout rule below places the label
        // itself.
        textLabel_m.setGravity(alignment_m | Gravity.CENTER_VERTICAL);
        // A generated id is needed so the value field's RIGHT_OF or LEFT_OF rule can refer to the
        // label.
        textLabel_m.setId(generateViewId());
        textLabel_m.setSingleLine();

        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        if (alignment_m == Gravity.RIGHT) {
            textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        // Reserves room for the circle: 4 × scale × 1.6, e.g. 64 pixels at scale 10 against a
        // 40-pixel circle.
        textLayoutParams.rightMargin = checkboxVisible ? (int)(checkBoxDiameter_sc * scale * 1.6) : 0;
        addView(textLabel_m, textLayoutParams);

        // A final reference to this, so the anonymous listeners can reach the listener fields.
        final MenuViewButton button = this;
        // With a value field and no circle, only the label takes the press, leaving the field to
        // handle its own taps (typing, or the read-only listener below). Otherwise the whole row
        // responds.
        View targetView = (!checkboxVisible && valueEddvisible) ? textLabel_m : this;
        targetView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (button.onButtonPressedListener_m != null) {
                    button.onButtonPressedListener_m.onEvent(button);
                }
            }
        });

        if (valueEddvisible) {
            // A read-only value is a plain TextView, so the EditText cast further down is reached
            // only for editable rows.
            valueField_m = valueEditReadonly ? new TextView(context) : new EditText(context);
            valueField_m.setBackground(null);
            valueField_m.setTypeface(SystemFont.getFont(false));
            valueField_m.setTextSize(fontSize);
            // The value text is aligned away from the label, toward the row's far edge.
            valueField_m.setTextAlignment(alignment_m == Gravity.LEFT ? TEXT_ALIGNMENT_TEXT_END : TEXT_ALIGNMENT_TEXT_START);
            valueField_m.setGravity((alignment_m == Gravity.LEFT ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
            valueField_m.setTextColor(Colours.miBodyDarkGrey);
            valueField_m.setHintTextColor(Colours.miBodyLightGrey);
            valueField_m.setSingleLine();
            valueField_m.setPadding((int)scale, 0, 0, 0);
            valueField_m.setId(generateViewId());
            if (valueEditSecure) {
                valueField_m.setTransformationMethod(new PasswordTransformationMethod());
            }

            // MATCH_PARENT width combined with RIGHT_OF or LEFT_OF the label makes the field fill
            // whatever space the label leaves on its side.
            RelativeLayout.LayoutParams valueLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            valueLayoutParams.addRule((alignment_m == Gravity.LEFT) ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
            valueLayoutParams.addRule((alignment_m == Gravity.LEFT) ? RelativeLayout.RIGHT_OF : RelativeLayout.LEFT_OF, textLabel_m.getId());
            addView(valueField_m, valueLayoutParams);
            // Read-only values forward taps as a button press, so tapping the value still counts
            // even when the row-wide listener sits only on the label.
            if (valueEditReadonly) {
                valueField_m.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (button.onButtonPressedListener_m != null) {
                            button.onButtonPressedListener_m.onEvent(button);
                        }
                    }
                });
            } else {
                ((EditText)valueField_m).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }
                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }
                    // Fires after each change, including text set through setValueText, and
                    // reports the button rather than the new text.
                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (button.onValueEditChangedListener_m != null) {
                            button.onValueEditChangedListener_m.onEvent(button);
                        }
                    }
                });
            }
        }

        // Paints exist only for rows with a circle; onDraw uses them only when checkBoxVisible_m
        // is true.
        if (checkBoxVisible_m) {
            checkBoxOutlinePaint_m = new Paint();
            checkBoxOutlinePaint_m.setAntiAlias(true);
            // The outline stroke is 0.4 × scale, e.g. 4 pixels at scale 10; this is the pen width
            // onDraw offsets the circle by.
            checkBoxOutlinePaint_m.setStrokeWidth(UIScale.getScale() * 0.4f);
            checkBoxOutlinePaint_m.setColor(Colours.miBodyDarkGrey);
            checkBoxOutlinePaint_m.setStyle(Paint.Style.STROKE);

            checkBoxFillPaint_m = new Paint();
            checkBoxFillPaint_m.setAntiAlias(true);
            checkBoxFillPaint_m.setColor(Colours.checkBoxGreen);
        }

        setWillNotDraw(false);  // required for onDraw to get called
    }
}
