/*
 * Base layout for the setup pages. It holds the profile object the pages share and two navigation
 * arrows pinned to the bottom corners. Subclasses add their own views, toggle the arrows through
 * showNextButton and showPrevButton, and may override moveToNext or onClose. An arrow click calls
 * moveToNext or moveToPrevious. These run the onClose hook and then tell the page listener. No
 * click does anything until a listener has been set.
 */
package com.melrevo.mibody.Activities.SetupUserActivity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.melrevo.mibody.Controls.IconView.IconView;
import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.UIScale;

public class SetupPage extends RelativeLayout
{
	/**
	 * Final, and it is the same instance the caller passed in, so edits made by a page can be seen
	 * by whoever owns the profile.
	 */
	private final ProfileSetupData profile_m;
	private IconView nextButton_m;
	private IconView prevButton_m;
	/**
	 * Null until setPageListener is called; while it is null, navigation clicks are ignored.
	 */
	private SetupPage.PageListener listener_m;

    public interface PageListener
    {
        public abstract void onNext(SetupPage page);
        public abstract void onPrev(SetupPage page);
    }

    public void setPageListener(SetupPage.PageListener listener)
    {
        listener_m = listener;
    }

    protected void moveToNext()
    {
        // With no listener the method returns before onClose, so the hook runs only when
        // navigation really happens.
        if (listener_m == null)
        {
            return;
        }

        // onClose runs before the listener, so the page is closed out before the flow moves on.
        onClose();
        listener_m.onNext(this);
    }

    protected void moveToPrevious()
    {
        if (listener_m == null)
        {
            return;
        }

        onClose();

        listener_m.onPrev(this);
    }

    protected void showPrevButton(boolean show, boolean animation)
    {
        showButton(prevButton_m, show, animation);
    }

    protected void showNextButton(boolean show, boolean animation)
    {
        showButton(nextButton_m, show, animation);
    }

    protected void setNextButtonImage(int resID)
    {
        nextButton_m.setIcon(resID);
    }

    /**
     * An empty hook that subclasses may override to act just before navigation.
     */
    protected void onClose()
    {

    }

    protected ProfileSetupData getProfile()
    {
        return profile_m;
    }

    public SetupPage(Context context, ProfileSetupData profile)
    {
        super(context);
        profile_m = profile;

        float scale = UIScale.getScale();

        // Sizes scale with the UI; at scale 10 the icons are 160 pixels, with 20-pixel side
        // margins and 30-pixel bottom margins.
        int iconSize = (int)(16 * scale);
        int edgeMargin = (int)(2 * scale);
        int bottomMargin = (int)(3 * scale);

        nextButton_m = new IconView(context);
        nextButton_m.setIcon(R.drawable.setup_arrow_right);
        nextButton_m.setIconScaling(0.5f);
        nextButton_m.setTopColour(Colours.miBodyMidGrey);
        nextButton_m.setBottomColour(Colours.miBodyMidGrey);

        RelativeLayout.LayoutParams nextButtonParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        nextButtonParams.rightMargin = edgeMargin;
        nextButtonParams.bottomMargin = bottomMargin;
        nextButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        nextButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        addView(nextButton_m, nextButtonParams);

        nextButton_m.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                moveToNext();
            }
        });

        prevButton_m = new IconView(context);
        prevButton_m.setIcon(R.drawable.setup_arrow_left);
        prevButton_m.setIconScaling(0.5f);
        prevButton_m.setTopColour(Colours.miBodyMidGrey);
        prevButton_m.setBottomColour(Colours.miBodyMidGrey);
        // Only the previous arrow gets a generated id, and getNavButtonId returns it.
        prevButton_m.setId(View.generateViewId());

        RelativeLayout.LayoutParams prevButtonParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        prevButtonParams.leftMargin = edgeMargin;
        prevButtonParams.bottomMargin = bottomMargin;
        // No horizontal rule is set, so the arrow sits at RelativeLayout's default left edge,
        // offset by leftMargin.
        prevButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        addView(prevButton_m, prevButtonParams);

        prevButton_m.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                moveToPrevious();
            }
        });
    }
    
    protected int getNavButtonId()
    {
        return prevButton_m.getId();
    }
    
    /**
     * With animation, the method acts only when the requested state differs from "alpha is exactly
     * 1". For example, show=true on a button at alpha 0.5 starts a fade-in. show=false at alpha
     * 0.5 does nothing and leaves any running fade as it is.
     */
    private void showButton(final IconView button, boolean show, boolean animation)
    {
        if (animation)
        {
            if (show != (button.getAlpha() == 1.0f))
            {
                if (show)
                {
                    button.setVisibility(View.VISIBLE);
                    ObjectAnimator.ofFloat(button, "alpha", 1.0f).start();
                }
                else
                {
                    // When hiding, the view is set INVISIBLE only after the fade to 0 ends. It
                    // keeps its layout space but no longer takes clicks.
                    ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(button, "alpha", 0.0f);

                    alphaAnimation.addListener(new Animator.AnimatorListener()
                    {
                        @Override
                        public void onAnimationStart(Animator animator)
                        {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator)
                        {
                            button.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator)
                        {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator)
                        {

                        }
                    });

                    alphaAnimation.start();
                }
            }
        }
        else
        {
            // Without animation, visibility and alpha are set together, so a later animated call
            // sees a consistent alpha.
            button.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            button.setAlpha(show ? 1.0f : 0.0f);
        }
    }
}
