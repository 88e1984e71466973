package com.melrevo.mibody.Controls.MenuView;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.melrevo.mibody.System.UIScale;

import java.util.LinkedList;
import java.util.List;

/**
 * Menu view framework which allows menu items to be placed into a drop down view list
 */
public class MenuView extends RelativeLayout {

    /** Event interface for menu button presses */
    public interface OnEventListener
    {
        /**
         * Called when a menu button is pressed
         * @param menuView The calling view
         * @param menuButton The button that was pressed
         */
        void onMenuButtonEvent(MenuView menuView,MenuViewButton menuButton);
    }

    private static final float buttonHeight_sc = 8.0f; // Button height (scaled)

    private static final float leftMarginParentButtonDefault_sc = 3.0f; // Default left margin for parent buttons

    private static final float leftMarginChildButtonDefault_sc = 3.0f; // Default left margin for child buttons
    private static final float  rightMarginButtonDefault_sc = 3.0f; // Default right margin for buttons
    private static final float padding_sc = 4.0f; // Padding (scaled)

    private LinkedList<MenuViewButton> buttons_m = new LinkedList<>(); // Menu buttons that make up the menu

    private boolean autoContract_m = true; // True if only one menu item parent can be expanded at any one time

    private float menuWidth_m = 0.0f; // Required menu width

    private float marginLeft_m = leftMarginParentButtonDefault_sc * UIScale.getScale();
    private float marginRight_m = rightMarginButtonDefault_sc * UIScale.getScale();
    private float marginChildLeft_m = leftMarginChildButtonDefault_sc * UIScale.getScale();

    private float lastLayoutHeight_m;

    /** Reference to the menu button pressed listener */
    private OnEventListener menuButtonPressedListener_m;

    /**
     * Constructor
     * @param context The calling context
     */
    public MenuView(Context context) {
        super(context);
        // The layout transition animates children as their visibility changes between VISIBLE and
        // GONE.
        setLayoutTransition(new LayoutTransition());
    }

    public float getButtonHeight()
    {
        return buttonHeight_sc * UIScale.getScale();
    }

    public void updateLayout()
    {
        layoutButtons(false);
    }

    /***
     * Add a parent button to the menu
     * @param button The button to add
     */
    public void addButton(MenuViewButton button)
    {
        float scale = UIScale.getScale();
        LayoutParams parms = new LayoutParams(LayoutParams.MATCH_PARENT,(int)(buttonHeight_sc * scale));
        // Rows are placed with translationY rather than layout rules; the parent at index n sits
        // at n * 8 * scale, e.g. index 2 at scale 3 is 48 px down.
        button.setTranslationY((int)(buttons_m.size() * buttonHeight_sc * scale));
        parms.leftMargin = (int)marginLeft_m;
        parms.rightMargin = (int)marginRight_m;
        // menuWidth_m only ever grows; removing buttons does not shrink it.
        menuWidth_m = Math.max(button.getMinWidth() + marginLeft_m + marginRight_m, menuWidth_m);
        addView(button,parms);

        // Set line if we already have a button
        MenuViewButton lastButton = (buttons_m.size() == 0) ? null : buttons_m.getLast();
        if(lastButton != null)
        {
            lastButton.setShowDividingLine(true);
        }

        // Set the listener for button events
        button.setOnButtonPressedListener(new MenuViewButton.OnEventListener() {
            @Override
            public void onEvent(MenuViewButton button) {
                MenuView.this.buttonPressed(button);
            }
        });

        buttons_m.add(button);
        updateBounds();

        button.invalidate();
    }

    /**
     * Add a child button which is attached to a parent
     * @param button The child menu button
     * @param parent The parent menu button
     */
    public void addChildButton(MenuViewButton button,MenuViewButton parent)
    {
        // Child buttons are kept only in the parent's list, never in buttons_m.
        parent.getChildButtons().add(button);
        float scale = UIScale.getScale();
        LayoutParams parms = new LayoutParams(LayoutParams.MATCH_PARENT,(int)(buttonHeight_sc * scale));
        parms.leftMargin = (int)(marginLeft_m + marginChildLeft_m);
        parms.rightMargin = (int)marginRight_m;
        button.setAlpha(0.0f);
        // Children start hidden and stacked on their parent's row, so expanding slides them out
        // from under it.
        button.setVisibility(View.GONE);
        // Child width includes the extra child indent.
        menuWidth_m = Math.max(button.getMinWidth() + marginLeft_m + marginChildLeft_m + marginRight_m, menuWidth_m);
        button.setTranslationY(parent.getTranslationY());
        addView(button,parms);

        button.setOnButtonPressedListener(new MenuViewButton.OnEventListener() {
            @Override
            public void onEvent(MenuViewButton button) {
                MenuView.this.buttonPressed(button);
            }
        });
    }

    /**
     * Remove all the buttons in the menu
     */
    public void removeAllButtons()
    {
        // Removes child views from the layout, but the parents' child lists are left as they are.
        for(MenuViewButton button : buttons_m)
        {
            for(MenuViewButton childButton : button.getChildButtons())
            {
                removeView(childButton);
            }
            removeView(button);
        }
        buttons_m.clear();
        updateLayout();
    }

    public void expandChildrenOfParent(MenuViewButton button)
    {
        // This always expands the parent and animates, whatever autoContract_m is set to.
        button.setExpanded(true);
        layoutButtons(true);
    }

    /**
     * Expand the children of the specified menu item
     * @param button The menu button parent
     */
    public void expandChildren(MenuViewButton button,boolean animate)
    {
        // Only applies when auto contract is off; with it on, expansion happens through button
        // presses.
        if(!autoContract_m)
        {
            button.setExpanded(true);
            layoutButtons(animate);
        }
    }

    /**
     * Get the height required to render all parents and children
     * @return The total height of the content (in px)
     */
    public float getContentHeight()
    {
        int heightInButtons = 0;

        for(MenuViewButton button : buttons_m)
        {
            heightInButtons++;
            if(button.getExpanded())
            {
                heightInButtons += button.getChildCount();
            }
        }

        return heightInButtons * buttonHeight_sc * UIScale.getScale();
    }

    /**
     * Get the width required to render the content
     * @return The width required to render the content
     */
    public float getContentWidth()
    {
        return menuWidth_m;
    }



    /**
     * Set the auto contract property - when set only one parent menu item can be expanded at any one time
     * @param autoContract True if only one expanded at any one tone
     */
    public void setAutoContract(boolean autoContract)
    {
        if(autoContract)
        {
            contractAllChildren();
        }

        autoContract_m = autoContract;
    }

    /**
     * Contract the children of the specified parent menu button
     * @param button The parent
     */
    public void contractChildren(MenuViewButton button,boolean animate)
    {
        if(!autoContract_m)
        {
            button.setExpanded(false);
            layoutButtons(animate);
        }
    }

    /**
     * Get the height required to display all the menu items (including child items)
     * @return The maximum height required to display the menu
     */
    public float getMaxHeight()
    {
        // Counts every child whether or not its parent is expanded.
        float height = buttonHeight_sc * UIScale.getScale();
        float heightInPx = 0.0f;

        for(MenuViewButton button : buttons_m)
        {
            heightInPx += height; // Parent height
            heightInPx += button.getChildButtons().size() * height; // Children
        }

        return heightInPx;
    }

    /**
     * Get the current height required to display the menu at its current state
     * @return The current height required to display the menu
     */
    public float getCurrentHeight()
    {
        int numItems = buttons_m.size();

        // Count child items
        for(MenuViewButton button : buttons_m)
        {
            if(button.getExpanded()) {
                numItems += button.getChildButtons().size();
            }
        }

        // e.g. 4 parents, one expanded with 3 children, at scale 2 give 7 * 16 = 112 px.
        return numItems * buttonHeight_sc * UIScale.getScale();
    }

    public List<MenuViewButton> getButtons()
    {
        return buttons_m;
    }


    /**
     * Expand all children (only really used when autoContract_m is false)
     */
    public void expandAllChildren(boolean animate)
    {
        if(!autoContract_m)
        {
            for(MenuViewButton button : buttons_m)
            {
                button.setExpanded(true);
            }

            layoutButtons(animate);
        }
    }

    /**
     * Contract all the children of all the items
     */
    public void contractAllChildren()
    {
        if(!autoContract_m)
        {
            for(MenuViewButton button : buttons_m)
            {
                button.setExpanded(false);
            }

            layoutButtons(true);
        }
    }

    /**
     * Check the presence of a button in the menu (including its children)
     * @param button The button to check
     * @return true if present, false otherwise
     */
    public boolean containsButton(MenuViewButton button)
    {
        for(MenuViewButton doneButton : buttons_m)
        {
            if(button == doneButton || doneButton.getChildButtons().contains(button))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Set the left margin for parent menu items
     * @param marginLeft_p The margin in pixels
     */
    public void setLeftMargin(int marginLeft_p)
    {
        marginLeft_m = marginLeft_p;
    }

    /**
     * Set the right margin of the menu items
     * @param marginRight_p The margin in pixels
     */
    public void setRightMargin(int marginRight_p)
    {
        marginRight_m = marginRight_p;
    }

    /**
     * Set the left margin for child menu items
     * @param marginChildLeft_p The margin in pixels
     */
    public void setChildLeftMargin(int marginChildLeft_p)
    {
        marginChildLeft_m = marginChildLeft_p;
    }

    /**
     * Set the event listener for touch events
     * @param listener_p Listener function
     */
    public void setMenuButtonPressedListener(OnEventListener listener_p)
    {
        menuButtonPressedListener_m = listener_p;
    }

    private void layoutButtons(boolean animate)
    {
        float buttonHeight = buttonHeight_sc * UIScale.getScale();
        int itemCount = 0;

        LinkedList<MenuViewButton> visibleButtons = new LinkedList<>();
        LinkedList<MenuViewButton> invisibleButtons = new LinkedList<>();

        // Parent buttons are always shown.
        visibleButtons.addAll(buttons_m);

        // Position each item
        for(MenuViewButton button : buttons_m)
        {
            float yPos = buttonHeight * itemCount++;

            if(animate)
            {
                ObjectAnimator anim = ObjectAnimator.ofFloat(button,"translationY",yPos);
                anim.start();
            }
            else
            {
                button.setTranslationY((int)yPos);
            }

            // Positions of child items
            if(button.getExpanded())
            {
                // Make sure we show the children
                visibleButtons.addAll(button.getChildButtons());

                // Position all the children
                for(MenuViewButton child : button.getChildButtons())
                {
                    yPos = buttonHeight * itemCount++;
                    if(animate)
                    {
                        ObjectAnimator anim = ObjectAnimator.ofFloat(child,"translationY",yPos);
                        anim.start();
                    }
                    else
                    {
                        child.setTranslationY((int)yPos);
                    }
                }
            }
            else
            {
                // Position all the children
                invisibleButtons.addAll(button.getChildButtons());

                for(MenuViewButton child : button.getChildButtons())
                {
                    // itemCount - 1 is the parent's row, so collapsed children slide back under
                    // their parent.
                    yPos = buttonHeight * (itemCount -1);
                    if(animate)
                    {
                        ObjectAnimator anim = ObjectAnimator.ofFloat(child,"translationY",yPos);
                        anim.start();
                    }
                    else
                    {
                        child.setTranslationY((int)yPos);
                    }
                }
            }
        }


        if(animate) {

            // lastLayoutHeight_m holds the height from the previous layout, which tells an expand
            // from a contract.
            float currentHeight = getCurrentHeight();

            boolean contracting = currentHeight < lastLayoutHeight_m;

            lastLayoutHeight_m = currentHeight;

            if(!contracting)
            {
                updateBounds();
            }

            // Hide or display the children depending upon their state
            for(MenuViewButton button : visibleButtons)
            {
                button.setVisibility(View.VISIBLE);
                updateBounds();
            }

            for(MenuViewButton button : invisibleButtons)
            {
                // With the layout transition, these fade out before going GONE.
                button.setVisibility(View.GONE);
            }
        }
        else
        {
            for(MenuViewButton button : visibleButtons)
            {
                // Without animation, alpha is set directly so the buttons show or hide at once.
                button.setAlpha(1.0f);
                button.setVisibility(View.VISIBLE);
            }

            for(MenuViewButton button : invisibleButtons)
            {
                button.setAlpha(0.0f);
                button.setVisibility(View.GONE);
            }

            lastLayoutHeight_m = getCurrentHeight();
            updateBounds();
        }
    }

    private void buttonPressed(MenuViewButton button)
    {
        // Check to see if we need to hide or show
        if(button.getChildButtons().size() != 0) {

            // Toggle the expanded state
            button.setExpanded(!button.getExpanded());

            if(autoContract_m)
            {
                // Clear all other menu items
                for (MenuViewButton other : buttons_m) {
                    // Collapse every other parent so at most one stays expanded.
                    if (other != button) {
                        other.setExpanded(false);
                    }
                }

                layoutButtons(true);
            }
        }

        // Fire the menu button pressed listener
        if(menuButtonPressedListener_m != null)
        {
            menuButtonPressedListener_m.onMenuButtonEvent(this,button);
        }
    }

    private void updateBounds()
    {
        int numItems = buttons_m.size();
        // Check visible items
        for(MenuViewButton button : buttons_m)
        {
            if(button.getExpanded()) {
                numItems += button.getChildButtons().size();
            }
        }

        // translationY does not affect measurement, so the height is set explicitly; this only
        // happens when the parent is a ScrollView, which needs FrameLayout params.
        if(getParent() instanceof ScrollView) {
            FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (numItems * buttonHeight_sc * UIScale.getScale()));
            setLayoutParams(parms);
        }
    }
}
