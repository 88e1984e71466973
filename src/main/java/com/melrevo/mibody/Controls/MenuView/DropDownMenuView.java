/*
 * Shows a drop-down menu as an overlay: a full-size black shade view plus a panel holding a
 * scrolling MenuView. showMenu sizes and places the panel from the given title bar button's width
 * and left edge, caps its height at the client view's height, then fades the panel to opaque and
 * the shade to half alpha. hideMenu runs the fades in reverse and hides both views only when those
 * animations end. The visible_m flag guards both methods, so a second show or hide call in a row
 * does nothing.
 */
package com.melrevo.mibody.Controls.MenuView;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.melrevo.mibody.Controls.TitleBar.TitleBarButton;
import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.UIScale;

public class DropDownMenuView extends RelativeLayout {

    private TitleBarButton titleBarButton_m;

    private final float topMargin_sc = 1.5f; // Top margin of the menu list (scaled)
    private final float bottomMargin_sc = 1.0f; // Bottom margin (scaled)
    private View clientView_m;
    private View shadeView_m;
    private RelativeLayout menuPanel_m;
    private MenuView menuView_m;

    private boolean visible_m;

    public DropDownMenuView(Context context, View clientView) {
        super(context);

        clientView_m = clientView;

        shadeView_m = new View(context);
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        shadeView_m.setAlpha(0.0f);
        shadeView_m.setVisibility(View.INVISIBLE);
        shadeView_m.setBackgroundColor(Color.BLACK);
        shadeView_m.setId(View.generateViewId());
        addView(shadeView_m,parms);

        // Add event
        shadeView_m.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the dimmed area around the panel closes the menu with a fade.
                hideMenu(true);
            }
        });

        // Create the menu panels
        menuPanel_m = new RelativeLayout(context);
        menuPanel_m.setBackgroundColor(Colours.miBodyDarkGrey);
        menuPanel_m.setVisibility(View.INVISIBLE);
        menuPanel_m.setAlpha(0.0f);
        // The panel starts at zero width; showMenu sets its real width and left margin each time
        // it opens.
        parms = new RelativeLayout.LayoutParams(0,LayoutParams.MATCH_PARENT);
        parms.addRule(ALIGN_PARENT_TOP);
        addView(menuPanel_m,parms);

        // Create scrollview
        ScrollView scroll = new ScrollView(context);
        scroll.setBackgroundColor(Color.TRANSPARENT);
        parms = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        parms.addRule(ALIGN_PARENT_TOP);
        // Leaves a gap of 1.5 scale units above the menu list inside the panel.
        parms.topMargin = (int)(topMargin_sc * UIScale.getScale());
        menuPanel_m.addView(scroll,parms);

        //  Create the menu view
        menuView_m = new MenuView(context);
        parms = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        parms.addRule(ALIGN_PARENT_TOP);
        scroll.addView(menuView_m,parms);
    }


    public void addButton(MenuViewButton button)
    {
        menuView_m.addButton(button);
    }


    public void showMenu(TitleBarButton button)
    {
        if(!visible_m) {

            visible_m = true;

            titleBarButton_m = button;

            if(titleBarButton_m != null)
            {
                // Marks the button as checked while the menu is open; hideMenu unchecks it.
                titleBarButton_m.setChecked(true);
            }

            RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) menuPanel_m.getLayoutParams();
            parms.width = button.getWidth();
            // Content height plus 2.5 scale units, capped by the client view; for example, a scale
            // of 10 with 320 px of content gives 345 px, which becomes 300 px if the client view
            // is only 300 px tall.
            parms.height = (int) Math.min(menuView_m.getContentHeight() + UIScale.getScale() * 2.5f, clientView_m.getHeight());
            parms.leftMargin = button.getLeft();

            menuPanel_m.requestLayout();
            menuPanel_m.setVisibility(View.VISIBLE);

            // With only an end value given, the animator starts from the current alpha, so
            // reopening during a fade-out continues from the partly faded state.
            ObjectAnimator showPanel = ObjectAnimator.ofFloat(menuPanel_m, "alpha", 1.0f);
            showPanel.start();

            shadeView_m.setVisibility(View.VISIBLE);

            ObjectAnimator showShade = ObjectAnimator.ofFloat(shadeView_m, "alpha", 0.5f);
            showShade.start();
        }

    }

    public void hideMenu(boolean animate)
    {
        if(visible_m) {

            visible_m = false;
            if(titleBarButton_m != null)
            {
                titleBarButton_m.setChecked(false);
            }

            ObjectAnimator anim = ObjectAnimator.ofFloat(menuPanel_m,"alpha",0.0f);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Re-checks the flag because showMenu may have reopened the menu before this
                    // fade finished; hiding the panel then would blank a menu that is showing.
                    if(!visible_m) {
                        menuPanel_m.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.start();
            // When no animation is wanted, end() jumps straight to alpha 0 and runs onAnimationEnd
            // at once, so the panel is hidden before this method returns.
            if(!animate) {
                anim.end();
            }

            final View shadeView = shadeView_m;
            anim =  ObjectAnimator.ofFloat(shadeView_m,"alpha",0.0f);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if(!visible_m) {
                        // The shade becomes GONE while the panel only becomes INVISIBLE; showMenu
                        // sets both back to VISIBLE.
                        shadeView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.start();
            if(!animate) {
                anim.end();
            }
        }
    }

    /**
     * True from a successful showMenu call until the next hideMenu call.
     */
    public boolean getMenuVisible()
    {
        return  visible_m;
    }

    /**
     * Set the event listener for touch events
     * @param listener_p Listener function
     */
    public void setMenuButtonPressedListener(MenuView.OnEventListener listener_p)
    {
        // Hands the listener straight to the inner MenuView; a button press does not close the
        // menu here.
        menuView_m.setMenuButtonPressedListener(listener_p);
    }
}
