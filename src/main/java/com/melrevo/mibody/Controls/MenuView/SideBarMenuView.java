/*
 * Hosts a slide-in menu panel on the right edge above a semi-transparent shade, and shifts a
 * separately owned client view left by the panel's width while open. The constructor places the
 * panel one panel-width to the right so it starts off screen. showMenu and hideMenu animate
 * client, panel and shade together; visible_m guards both, so repeated calls are ignored. Buttons
 * go in through addButton, which also widens the panel to the menu's content, and press events
 * pass straight to the inner MenuView.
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

public class SideBarMenuView extends RelativeLayout {
    /**
     * The minimum panel width before scaling; 400 pixels at scale 10.
     */
    private final float menuMinWidth_sc = 40f;

    private View clientView_m;      // view that is being pushed to the left and covered by the panel and shade when panel opens
    private View shadeView_m;
    private RelativeLayout menuPanel_m;
    private MenuView menuView_m;
    private TitleBarButton titleBarButton_m;
    /**
     * True from showMenu until hideMenu. The hide animations' end handlers also read it, so
     * reopening during a hide keeps the panel and shade visible.
     */
    private boolean visible_m;

    public SideBarMenuView(Context context, View clientView) {
        super(context);
        clientView_m = clientView;

        // add shade view, invisible until menu opened
        shadeView_m = new View(context);
        RelativeLayout.LayoutParams shadeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        shadeView_m.setAlpha(0f);
        shadeView_m.setVisibility(GONE);
        shadeView_m.setBackgroundColor(Color.BLACK);
        shadeView_m.setId(generateViewId());
        // Added before the panel, so the panel is drawn above the shade; a tap on the shade closes
        // the menu.
        addView(shadeView_m, shadeLayoutParams);
        shadeView_m.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMenu(true);
            }
        });

        // add menu panel, invisible and off screen until menu opened
        menuPanel_m = new RelativeLayout(context);
        menuPanel_m.setBackgroundColor(Colours.miBodyDarkGrey);
        menuPanel_m.setVisibility(GONE);
        int menuPanelWidth = (int)(menuMinWidth_sc * UIScale.getScale());
        RelativeLayout.LayoutParams menuPanelLayoutParams = new RelativeLayout.LayoutParams (menuPanelWidth, LayoutParams.MATCH_PARENT);
        menuPanelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Shifted right by its own width, so it sits just past the right edge until showMenu
        // animates it to 0.
        menuPanel_m.setTranslationX(menuPanelWidth);
        addView(menuPanel_m, menuPanelLayoutParams);
        ScrollView menuScrollView = new ScrollView(context);
        menuScrollView.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams scrollViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        scrollViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Leaves a gap of 1.5 × scale above the menu items.
        scrollViewLayoutParams.topMargin = (int)(1.5f * UIScale.getScale());
        menuPanel_m.addView(menuScrollView, scrollViewLayoutParams);
        menuView_m = new MenuView(context);

        RelativeLayout.LayoutParams menuLayoutParams = new RelativeLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        menuLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        menuScrollView.addView(menuView_m, menuLayoutParams);
    }

    public void addButton(MenuViewButton button) {
        menuView_m.addButton(button);

        // adjust menu panel x translation to match new min size
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)menuPanel_m.getLayoutParams();
        // The panel keeps at least the minimum width but grows to the widest content: at scale 10,
        // content of 520 gives 520 and content of 300 gives 400.
        layoutParams.width = Math.max((int)menuView_m.getContentWidth(), (int)(menuMinWidth_sc * UIScale.getScale()));
        // Resetting the translation to the new width keeps a closed panel fully off screen after
        // it is resized.
        menuPanel_m.setTranslationX(layoutParams.width);
        menuPanel_m.requestLayout();
    }

    /**
     * The title bar button is optional. When given, it shows checked while the menu is open and is
     * unchecked by hideMenu.
     */
    public void showMenu(TitleBarButton titleBarButton) {
        if (!visible_m) {
            visible_m = true;
            titleBarButton_m = titleBarButton;
            if (titleBarButton_m != null) {
                titleBarButton_m.setChecked(true);
            }
            menuPanel_m.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)menuPanel_m.getLayoutParams();
            // The client moves left by exactly the panel width, so client and panel slide together
            // and the panel ends up beside it.
            ObjectAnimator.ofFloat(clientView_m, "translationX", -layoutParams.width).start();
            ObjectAnimator.ofFloat(menuPanel_m, "translationX", 0f).start();
            shadeView_m.setVisibility(View.VISIBLE);
            // The shade fades to half opacity over the client, and its click listener closes the
            // menu.
            ObjectAnimator.ofFloat(shadeView_m, "alpha", 0.5f).start();
        }
    }

    /**
     * Reverses showMenu: the client returns to 0, the panel to its width, and the shade to alpha
     * 0. Panel and shade are set GONE only once their animations end.
     */
    public void hideMenu(boolean animated) {
        if (visible_m) {
            visible_m = false;
            if (titleBarButton_m != null) {
                titleBarButton_m.setChecked(false);
            }
            ObjectAnimator anim = ObjectAnimator.ofFloat(clientView_m, "translationX", 0f);
            anim.start();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)menuPanel_m.getLayoutParams();
            anim = ObjectAnimator.ofFloat(menuPanel_m, "translationX", layoutParams.width);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Leaves the panel shown if the menu was reopened before this animation
                    // finished.
                    if (!visible_m) {
                        menuPanel_m.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            anim.start();
            anim = ObjectAnimator.ofFloat(shadeView_m, "alpha", 0);
            final View shadeView = shadeView_m;
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Same reopen check as the panel, so the shade stays visible when showMenu
                    // runs mid-fade.
                    if (!visible_m) {
                        shadeView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            anim.start();
        }
    }

    public boolean getMenuVisible() { return visible_m; }

    /**
     * Forwards to the inner MenuView that holds the buttons.
     */
    public void setMenuButtonPressedListener(MenuView.OnEventListener listener) {
        menuView_m.setMenuButtonPressedListener(listener);
    }
}
