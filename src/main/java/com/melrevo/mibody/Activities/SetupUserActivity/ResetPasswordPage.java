/*
 * Builds the password reset step of the setup flow. The page shows the profile's email on a
 * read-only row and turns the inherited Next arrow into a confirm tick. Confirming sends a reset
 * request for that email. A background thread then polls the reset status until it is set and
 * hands the result back to the main thread, which swaps a wait popup for a result popup. The wait
 * popup and the result popup are built once and reused on every attempt.
 */
package com.melrevo.mibody.Activities.SetupUserActivity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.melrevo.mibody.Controls.MenuView.MenuView;
import com.melrevo.mibody.Controls.MenuView.MenuViewButton;
import com.melrevo.mibody.Controls.PopupView.PopupView;
import com.melrevo.mibody.Controls.RoundedBoxView.RoundedBoxView;
import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;
import com.melrevo.mibody.DataStore.UserDataInterface.UserProfileInterface;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.UIScale;

public class ResetPasswordPage extends SetupPage
{
    private RoundedBoxView boxView_m;
    private MenuView profileDetailsMenu_m;
    private MenuViewButton emailButton_m;
    private PopupView waitPopupView_m;
    /**
     * Holds either the success text or the error text, depending on the latest reset status.
     */
    private PopupView completePopupView_m;


	public ResetPasswordPage(final Context context, final ProfileSetupData profile)
    {
        super(context, profile);

        waitPopupView_m = new PopupView(context, context.getString(R.string.connecting), context.getString(R.string.please_wait));

        completePopupView_m = new PopupView(context, context.getString(R.string.password_reset), context.getString(R.string.please_check_your_email_to_set_new_password));
        // The result popup has a single Ok button, so it only acknowledges the outcome.
        completePopupView_m.addButton(PopupView.ButtonType.Ok);

        float scale = UIScale.getScale();

        boxView_m = new RoundedBoxView(context);
        boxView_m.setTitleText(context.getString(R.string.password_reset));
        boxView_m.setBoxColour(Colours.miBodyDarkGrey);

        // The box is 15 * scale pixels tall, shorter than on the profile page because it holds a
        // single row.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(15 * scale));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(boxView_m, params);

        profileDetailsMenu_m = new MenuView(context);

        RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        boxView_m.getClientView().addView(profileDetailsMenu_m, menuParams);

        // The email row gets no press listener, so the address can't be edited on this page.
        emailButton_m = new MenuViewButton(context, 3, false, true, true, false);
        emailButton_m.setLabelText(context.getString(R.string.email));
        emailButton_m.setValueText(profile.Email);
        profileDetailsMenu_m.addButton(emailButton_m);

        // The Next arrow's icon is replaced with a tick, and pressing it runs the override below.
        setNextButtonImage(R.drawable.confirm_tick);

        updateLabels();
    }

    /**
     * This override replaces the base behaviour, so pressing Next here never calls onClose or the
     * page listener's onNext. It asks for confirmation instead.
     */
    @Override
    protected void moveToNext()
    {
        PopupView resetPasswordPopup = new PopupView(getContext(), getContext().getString(R.string.password_reset), getContext().getString(R.string.requesting_password_reset_continue));
        resetPasswordPopup.addButton(PopupView.ButtonType.Yes);
        resetPasswordPopup.addButton(PopupView.ButtonType.No);

        resetPasswordPopup.setPopupListener(new PopupView.PopupListener()
        {
            @Override
            public void onClose(PopupView changeSurnamePopup, PopupView.ButtonType buttonType)
            {
                if (buttonType == PopupView.ButtonType.Yes)
                {
                    // Only Yes sends the request; No closes the popup without doing anything.
                    UserProfileInterface.ResetPassword(getProfile().Email);

                    // Showing the wait popup is posted to the main looper so that the view work
                    // runs on the UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            waitPopupView_m.showPopup();
                        }
                    });

                    // Polls the reset status every 500 ms on a separate thread so the UI thread is
                    // never blocked. An interrupt is printed and the polling carries on.
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            while (UserProfileInterface.getPasswordResetStatus() == null)
                            {
                                try
                                {
                                    Thread.sleep(500);
                                }
                                catch (InterruptedException e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            // Popups are views, so the result handling is posted back to the main
                            // thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    waitPopupView_m.hidePopup(PopupView.ButtonType.Ok);
                                    // A status of exactly "Error" counts as a failure; any other
                                    // non-null status is shown as success.
                                    if (UserProfileInterface.getPasswordResetStatus().equals("Error"))
                                    {
                                        // Both branches set the title and message because the
                                        // popup is reused, and text left over from an earlier
                                        // error would otherwise remain.
                                        completePopupView_m.setTitle(getContext().getString(R.string.error));
                                        completePopupView_m.setMessage(getContext().getString(R.string.error_retrieving_user_information));
                                    }
                                    else
                                    {
                                        completePopupView_m.setTitle(getContext().getString(R.string.password_reset));
                                        completePopupView_m.setMessage(getContext().getString(R.string.please_check_your_email_to_set_new_password));
                                    }
                                    completePopupView_m.showPopup();
                                }
                            });
                        }
                    }).start();
                }
            }
        });

        resetPasswordPopup.showPopup(0.5f);
    }

    /**
     * requiredFieldsFilled is always true, so both arrows are shown at once without animation.
     */
    private void updateNavButtons()
    {
        boolean requiredFieldsFilled = true;

        showPrevButton(requiredFieldsFilled, false);

        showNextButton(requiredFieldsFilled, false);
    }

    private void updateLabels()
    {
        ProfileSetupData profile = getProfile();

        emailButton_m.setValueText(profile.Email);

        updateNavButtons();
    }
}
