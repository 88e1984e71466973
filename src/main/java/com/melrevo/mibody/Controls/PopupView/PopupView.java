/*
 * Shows a modal panel anchored to the bottom of the current top view, with a title, an optional
 * message, a client area for subclass content and stacked button rows, and slides it up over a
 * dimming shade. commonInit builds the children as RelativeLayout siblings chained by BELOW and
 * ABOVE rules, and setMessage rewires those rules when the message view comes or goes. showPopup
 * attaches the shade and the popup to BaseActivity.getCurrentTopView() and animates them in; a
 * button click passes through popupCanClose to hidePopup, which reverses both animations and
 * reports the button to the PopupListener once the shade has faded. Set the size before showPopup,
 * because the layout params and both animations read it.
 */
package com.melrevo.mibody.Controls.PopupView;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melrevo.mibody.Activities.BaseActivity;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.SystemFont;
import com.melrevo.mibody.System.UIScale;
import com.melrevo.mibody.Utils.GraphicsUtils;

import java.util.LinkedList;

public class PopupView extends RelativeLayout
{
    public enum ButtonType
    {
        Ok,
        Confirm,
        Cancel,
        Yes,
        No,
        ResetPassword
    }

    public interface PopupListener
    {
        public void onClose(PopupView view, ButtonType button);
    }

    /**
     * Column of button rows, aligned to the popup's bottom; each new row gets a BELOW rule on the
     * container's current last child, so rows stack in the order they are added.
     */
    protected RelativeLayout buttonTableLayout_m;
    /**
     * Single horizontal row shared by every addButton call; it is created on first use and stays
     * in place after removeAllButtons, so later calls append to it.
     */
    private LinearLayout buttonLinearLayout_m;
    /**
     * Subclass content area, anchored below the message (or the title once the message is removed)
     * and above the button column.
     */
    private RelativeLayout clientView_m;
    /**
     * Popup size in pixels; y is also the downward translation that hides the popup just below the
     * bottom edge.
     */
    private Point size_m;
    protected TextView titleView_m;
    protected TextView messageView_m;
    private PopupListener listener_m;
    /**
     * Stops repeat show and hide calls, and is checked again when the slide-out ends so that a
     * popup shown again mid-animation is not detached.
     */
    private boolean visible_m;
    /**
     * Outline width in scale units; it is multiplied by UIScale.getScale() to get the drawn
     * stroke, and rounded up in getOutlineThickness for margins.
     */
    private final float outlineThickness_sc = 0.5f;
    /**
     * Dimming layer behind the popup; a new one is created on every showPopup.
     */
    private View shadeView_m;
    private View keyboardView_m;
    /**
     * Created once so showKeyboard can post and cancel the same instance.
     */
    private Runnable showImeRunnable_m;
//---------------------------------------------------------------------------------------
    public PopupView(Context context)
    {
        super(context);

        // Single-line message view, and the 60x40 scale-unit default size set in commonInit.
        commonInit(context, false);
    }
//---------------------------------------------------------------------------------------
    public PopupView(Context context, String title, String message)
    {
        super(context);

        // multiLine true gives a message view up to 7 lines at full height; setMessage below then
        // only sets its text because the view already exists.
        commonInit(context, true);

        setTitle(title);

        setMessage(message);

        float scale = UIScale.getScale();

        // For example, a scale of 10 gives 600 by 360 pixels.
        setSize(new Point((int)(60 * scale), (int)(scale * 36)));
    }
//------------------------------------------------------------------------------------------------------------------------
    public PopupView(Context context, String title, String message, int widthScaleControlB, int heightScaleControlB)
    {
        super(context);

        commonInit(context, false);

        setTitle(title);

        setMessage(message, false);

        float scale = UIScale.getScale();

        // Caller size in scale units; SelectUserPopup passes a width of 60 and a height of 9 per
        // user plus 28.
        setSize(new Point((int)(widthScaleControlB * scale), (int)(heightScaleControlB * scale)));
    }
//---------------------------------------------------------------------------------------
    public void setTitle(String title)
    {
        titleView_m.setText(title);
    }
//---------------------------------------------------------------------------------------
    public void setMessage(String message)
    {
        setMessage(message, false);
    }
//---------------------------------------------------------------------------------------
    public void setMessage(String message, boolean multiLine)
    {
        // A null message removes the message view and re-anchors the client area under the title;
        // a non-null message creates the view only when none exists, so multiLine matters only
        // then.
        if(message == null)
        {
            if(messageView_m != null)
            {
                removeView(messageView_m);
                LayoutParams layoutParams = (LayoutParams)clientView_m.getLayoutParams();
                layoutParams.removeRule(BELOW);
                layoutParams.addRule(BELOW, titleView_m.getId());
                clientView_m.requestLayout();
                messageView_m = null;
            }
        }
        else
        {
            if(messageView_m == null)
            {
                buildMessageView(getContext(), multiLine);

                if(multiLine)
                {
                    // In the multi-line case the client area leaves the popup entirely, and the
                    // message view, at full height, takes its place.
                    removeView(clientView_m);
                }
                else
                {
                    LayoutParams layoutParams = (LayoutParams) clientView_m.getLayoutParams();
                    layoutParams.removeRule(BELOW);
                    layoutParams.addRule(BELOW, messageView_m.getId());
                    clientView_m.requestLayout();
                }
            }

            messageView_m.setText(message);
        }
    }
//---------------------------------------------------------------------------------------
    public void removeAllButtons()
    {
        // Only the shared horizontal row is emptied; rows from addRowButton stay, and buttons_m
        // keeps its entries.
        if(buttonLinearLayout_m != null)
        {
            buttonLinearLayout_m.removeAllViews();
        }
    }
//---------------------------------------------------------------------------------------
    private LinkedList<PopupViewButton> buttons_m = new LinkedList<PopupViewButton>();
//---------------------------------------------------------------------------------------
    public void addButton(ButtonType type)
    {
        if(buttonLinearLayout_m == null)
        {
            buttonLinearLayout_m = new LinearLayout(getContext());
            buttonLinearLayout_m.setId(View.generateViewId());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The row goes below whatever the column already holds, such as rows from earlier
            // addRowButton calls.
            if(buttonTableLayout_m.getChildCount() > 0)
            {
                layoutParams.addRule(BELOW, buttonTableLayout_m.getChildAt(buttonTableLayout_m.getChildCount() - 1).getId());
            }
            buttonLinearLayout_m.setOrientation(LinearLayout.HORIZONTAL);
            buttonTableLayout_m.addView(buttonLinearLayout_m, layoutParams);
        }

        PopupViewButton button = new PopupViewButton(getContext());

        switch(type)
        {
            case Ok: button.setText(getContext().getString(R.string.ok)); break;
            case Cancel: button.setText(getContext().getString(R.string.cancel)); break;
            case Confirm: button.setText(getContext().getString(R.string.confirm)); break;
            case Yes: button.setText(getContext().getString(R.string.yes)); break;
            case No: button.setText(getContext().getString(R.string.no)); break;
            case ResetPassword: button.setText(getContext().getString(R.string.reset)); break;
        }

        // The tag holds the type; buttonClicked and enableButton read it back.
        button.setTag(type);

        buttons_m.add(button);

        button.setOnClickListener(new View.OnClickListener() {
//---------------------------------------------------------------------------------------
            @Override
            public void onClick(View v) {
                PopupViewButton button = (PopupViewButton) v;
                PopupView.this.buttonClicked(button);
            }
//---------------------------------------------------------------------------------------
        });

        float scale =  UIScale.getScale();

        // Weight 1 with MATCH_PARENT width gives every button an equal share of the row, so OK and
        // Cancel each take half.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        // A one-unit margin on all sides leaves gaps where the popup's dark background shows
        // between buttons.
        int margin = (int)(1 * scale);

        layoutParams.setMargins(margin, margin, margin, margin);

        buttonLinearLayout_m.addView(button, layoutParams);
    }
    //---------------------------------------------------------------------------------------
    public void addRowButton(ButtonType type)
    {
        // Unlike addButton, each call builds its own full-width row holding one button.
        PopupViewButton button = new PopupViewButton(getContext());

        switch(type)
        {
            case Ok: button.setText(getContext().getString(R.string.ok)); break;
            case Cancel: button.setText(getContext().getString(R.string.cancel)); break;
            case Confirm: button.setText(getContext().getString(R.string.confirm)); break;
            case Yes: button.setText(getContext().getString(R.string.yes)); break;
            case No: button.setText(getContext().getString(R.string.no)); break;
            case ResetPassword: button.setText(getContext().getString(R.string.reset)); break;
        }

        button.setTag(type);

        buttons_m.add(button);

        button.setOnClickListener(new View.OnClickListener() {
            //---------------------------------------------------------------------------------------
            @Override
            public void onClick(View v) {
                PopupViewButton button = (PopupViewButton) v;
                PopupView.this.buttonClicked(button);
            }
            //---------------------------------------------------------------------------------------
        });

        float scale =  UIScale.getScale();

        TableRow tableRow = new TableRow(getContext());
        // The id is 100 plus the button count after adding; for example, the first button in a new
        // popup gives 101. The next row's BELOW rule refers to this id, and buttons_m also counts
        // buttons from addButton.
        tableRow.setId(100+buttons_m.size());
        // The mid-grey background shows through the one-unit margins as a frame around the button.
        tableRow.setBackgroundColor(Colours.miBodyMidGrey);

        LayoutParams tableLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if(buttonTableLayout_m.getChildCount() > 0)
        {
            tableLayout.addRule(BELOW, buttonTableLayout_m.getChildAt(buttonTableLayout_m.getChildCount() - 1).getId());
        }
        tableRow.setLayoutParams(tableLayout);

        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1);

        int margin = (int)(1 * scale);

        layoutParams.setMargins(margin, margin, margin, margin);

        tableRow.addView(button, layoutParams);

        buttonTableLayout_m.addView(tableRow);

        buttonTableLayout_m.requestLayout();

        requestLayout();
    }
//---------------------------------------------------------------------------------------
    public void enableButton(ButtonType type, boolean enable)
    {
        for(PopupViewButton button : buttons_m)
        {
            // Compared by identity, which works because each enum constant is a single instance;
            // every button of that type is changed.
            if(button.getTag() == type)
            {
                button.setEnabled(enable);
            }
        }
    }
//---------------------------------------------------------------------------------------
    public void setSize(Point size)
    {
        this.size_m = size;
    }
//---------------------------------------------------------------------------------------
    public void setPopupListener(PopupListener listener)
    {
        this.listener_m = listener;
    }
//---------------------------------------------------------------------------------------
    public void showPopup(float slidePosition)
    {
        // Does nothing while already showing, so repeated calls do not stack shades.
        if(!visible_m)
        {
            visible_m = true;

            Context context = getContext();

            shadeView_m = new View(context);

            shadeView_m.setBackgroundColor(Color.BLACK);
            shadeView_m.setAlpha(0.0f);

            // Swallows touches so the views behind the popup stay inactive
            shadeView_m.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            LayoutParams shadelayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            // The shade is added before the popup so the popup draws above it.
            final ViewGroup topView = BaseActivity.getCurrentTopView();

            topView.addView(shadeView_m, shadelayoutParams);

            // Centred and bottom-aligned; a translation equal to its height starts it just off the
            // bottom edge.
            LayoutParams layoutParams = new LayoutParams(size_m.x, size_m.y);

            layoutParams.addRule(CENTER_HORIZONTAL);
            layoutParams.addRule(ALIGN_PARENT_BOTTOM);

            setTranslationY(size_m.y);

            // A view can have only one parent, so it is detached from any earlier parent before
            // being added again.
            if(getParent() != null)
            {
                ((ViewGroup)getParent()).removeView(this);
            }

            topView.addView(this, layoutParams);

            final float finalSlidePosition = slidePosition;

            // The slide target depends on the top view's height, and a height of 0 means it has
            // not been laid out yet.
            int height = topView.getHeight();
            if(height == 0)
            {
                // Wait until the top view has been laid out before sliding in
                topView.addOnLayoutChangeListener(new View.OnLayoutChangeListener(){
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
                    {
                        int height = topView.getHeight();
                        if(height != 0)
                        {
                            slideIntoView(height, finalSlidePosition);

                            // The listener removes itself after the first slide, so later layouts
                            // do not animate again.
                            topView.removeOnLayoutChangeListener(this);
                        }
                    }
                });
            }
            else
            {

                slideIntoView(height, finalSlidePosition);
            }
        }
    }
//---------------------------------------------------------------------------------------
    private void slideIntoView(int topViewHeight, float slidePosition)
    {
        // Bottom-aligned popup of height h in a top view of height H. The upward shift is (H - h)
        // times (1 - slidePosition): 1 leaves it at the bottom, and 0 puts its top at the top.
        // With H = 1000, h = 360 and 0.5, destY is -320, leaving 320 pixels above and below.
        float destY = ((topViewHeight - size_m.y) * (1.0f - slidePosition));

        destY = -destY;

        ObjectAnimator translateY = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, destY);

        translateY.start();

        // The shade fades to 60 percent black while the popup slides.
        ObjectAnimator.ofFloat(shadeView_m, View.ALPHA, 0.6f).start();
    }
//---------------------------------------------------------------------------------------
    public void showPopup()
    {
        // 0.5 centres the popup vertically.
        showPopup(0.5f);
    }
//---------------------------------------------------------------------------------------
    public void hidePopup(ButtonType buttonType)
    {
        if(visible_m)
        {
            visible_m = false;

            final PopupView popup = this;

            // The popup slides down by its own height, which puts its top at the bottom edge.
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, size_m.y);

            animator.addListener(new Animator.AnimatorListener() {
//---------------------------------------------------------------------------------------
                @Override
                public void onAnimationEnd(Animator animation) {
                    ViewGroup topView = BaseActivity.getCurrentTopView();

                    // Checked again here because showPopup may have run during the animation, and
                    // removing the popup then would hide the one just shown.
                    if(!visible_m)
                    {
                        topView.removeView(popup);
                    }
                }
//---------------------------------------------------------------------------------------
                @Override
                public void onAnimationCancel(Animator animation) {

                }
//---------------------------------------------------------------------------------------
                @Override
                public void onAnimationRepeat(Animator animation) {

                }
//---------------------------------------------------------------------------------------
                @Override
                public void onAnimationStart(Animator animation) {

                }
            });

            animator.start();

            // The shade is held in a final local, since a new showPopup replaces shadeView_m
            // before this fade can end.
            Animator fadeAnimator = ObjectAnimator.ofFloat(shadeView_m, View.ALPHA, 0.0f);

            final ButtonType finalButtonType = buttonType;

            final View finalShadeView = shadeView_m;

            fadeAnimator.addListener(new Animator.AnimatorListener() {
//---------------------------------------------------------------------------------------
                @Override
                public void onAnimationEnd(Animator animation) {

                    ViewGroup topView = BaseActivity.getCurrentTopView();

                    topView.removeView(finalShadeView);

                    // The listener fires only after the fade, once the shade has been removed, and
                    // receives the button type passed to hidePopup.
                    if(PopupView.this.listener_m != null)
                    {
                        PopupView.this.listener_m.onClose(popup, finalButtonType);
                    }
                }
//---------------------------------------------------------------------------------------
                @Override
                public void onAnimationCancel(Animator animation) {

                }
//---------------------------------------------------------------------------------------
                @Override
                public void onAnimationRepeat(Animator animation) {

                }
//---------------------------------------------------------------------------------------
                @Override
                public void onAnimationStart(Animator animation) {

                }
            });

            fadeAnimator.start();

            hideKeyboard();
        }
    }
//---------------------------------------------------------------------------------------
    protected RelativeLayout getClientView()
    {
        // Subclasses put their content here; SelectUserPopup places its user menu in it.
        return clientView_m;
    }
//---------------------------------------------------------------------------------------
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        RectF rect = GraphicsUtils.rectFromLocationAndSize(0, 0, getWidth(), getHeight());

        float scale = UIScale.getScale();

        float thickness = outlineThickness_sc * scale;

        // The stroke is centred on the rect edge, so insetting by half keeps it inside the view; a
        // scale of 4 gives a 2-pixel stroke inset by 1.
        float inset = (thickness / 2);

        rect.inset(inset, inset);

        Paint borderPaint = new Paint();

        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(thickness);

        canvas.drawRect(rect, borderPaint);
    }
//---------------------------------------------------------------------------------------
    protected void showKeyboard(boolean show, View view)
    {
        if(show)
        {
            view.requestFocus();

            keyboardView_m = view;

            // Posting runs showSoftInput on a later pass of the UI queue, after the focus request.
            post(showImeRunnable_m);
        }
        else
        {
            // Cancels a pending show so a queued runnable cannot reopen the keyboard after it is
            // hidden.
            removeCallbacks(showImeRunnable_m);

            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }
//---------------------------------------------------------------------------------------
    protected void commonInit(Context context, boolean multiLine)
    {
        // Order matters: the message view needs the title's id, and the client area needs the ids
        // of both the message view and the button column.
        LayoutParams layoutParams;

        float scale = UIScale.getScale();

        // For example, a scale of 5 gives 2.5, rounded up to 3 pixels.
        int outlineThickness = getOutlineThickness();

        // Default 60x40 scale units, which the constructors may replace.
        size_m = new Point((int)(60 * scale), (int)(40 * scale));

        setBackgroundColor(Colours.miBodyDarkGrey);

        titleView_m = new TextView(context);
        titleView_m.setTypeface(SystemFont.getFont(true));
        titleView_m.setTextSize(UIScale.getControlFontScale(context) * 7.0f);
        titleView_m.setTextColor(Color.WHITE);
        titleView_m.setBackgroundColor(Color.TRANSPARENT);
        titleView_m.setId(View.generateViewId());

        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(scale * 9));

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.leftMargin = 2 * outlineThickness;
        layoutParams.rightMargin = 2 * outlineThickness;

        addView(titleView_m, layoutParams);

        buildMessageView(context, multiLine);

        buttonTableLayout_m = new RelativeLayout(context);
        buttonTableLayout_m.setId(View.generateViewId());
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Side and bottom margins keep the buttons inside the drawn outline.
        layoutParams.setMargins((1 + outlineThickness), 0, (1 + outlineThickness), outlineThickness);

        addView(buttonTableLayout_m, layoutParams);

        clientView_m = new RelativeLayout(context);

        clientView_m.setBackgroundColor(Color.TRANSPARENT);

        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.BELOW, messageView_m.getId());
        layoutParams.addRule(RelativeLayout.ABOVE, buttonTableLayout_m.getId());
        layoutParams.setMargins(2 * outlineThickness, outlineThickness, 2 * outlineThickness, 0);

        addView(clientView_m, layoutParams);

        // ViewGroups skip onDraw by default, and the outline needs it to run.
        setWillNotDraw(false);

        // The runnable reads keyboardView_m when it runs, so the view passed most recently to
        // showKeyboard gets the keyboard.
        showImeRunnable_m = new Runnable()
        {
//-----------------------------------------------------------------------------------------------
            @Override
            public void run()
            {
                InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && keyboardView_m != null) {
                    imm.showSoftInput(keyboardView_m, 0);
                }
            }
//-----------------------------------------------------------------------------------------------
        };
    }
//---------------------------------------------------------------------------------------
    private void buildMessageView(Context context, boolean multiLine)
    {
        // Each call makes and adds a new view, and callers decide how the client area is anchored
        // to it.
        messageView_m = new TextView(context);
        messageView_m.setTypeface(SystemFont.getFont(false));
        messageView_m.setTextSize(UIScale.getControlFontScale(context) * 5.0f);
        messageView_m.setTextColor(Color.WHITE);
        messageView_m.setBackgroundColor(Color.TRANSPARENT);
        messageView_m.setId(View.generateViewId());

        if(multiLine)
        {
            messageView_m.setSingleLine(false);
            messageView_m.setMaxLines(7);
        }

        float scale = UIScale.getScale();

        // Multi-line takes the full height; single-line is a fixed 6 scale units.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, multiLine ? LayoutParams.MATCH_PARENT : (int) (scale * 6));

        layoutParams.addRule(RelativeLayout.BELOW, titleView_m.getId());
        layoutParams.leftMargin = 2 * getOutlineThickness();
        layoutParams.rightMargin = layoutParams.leftMargin;

        addView(messageView_m, layoutParams);
    }
//---------------------------------------------------------------------------------------
    private void buttonClicked(PopupViewButton button)
    {
        // The tag set in addButton or addRowButton holds the ButtonType.
        ButtonType buttonType = (ButtonType) button.getTag();

        // When popupCanClose returns false, the popup stays open and no listener is called.
        if(popupCanClose(buttonType))
        {
            hidePopup(buttonType);

            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(getWindowToken(),0);
        }
    }
//---------------------------------------------------------------------------------------
    private void hideKeyboard()
    {
        try
        {
            // Hides the keyboard for the activity's focused view; any exception, such as from a
            // non-Activity context or no focused view, is ignored.
            Activity activity = (Activity)getContext();

            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch(Exception ignored)
        {

        }
    }
//---------------------------------------------------------------------------------------
    private int getOutlineThickness()
    {
        // Outline in whole pixels, rounded up so it is at least 1 for any positive scale.
        return (int)(Math.ceil(UIScale.getScale() * outlineThickness_sc));
    }
//---------------------------------------------------------------------------------------
    protected boolean popupCanClose(ButtonType buttonType)
    {
        // Default allows every button to close the popup; subclasses override this to keep it
        // open.
        return true;
    }

}
