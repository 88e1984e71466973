package com.melrevo.mibody.Activities.SetupUserActivity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melrevo.mibody.Activities.AddDeviceActivity.AddDeviceActivity;
import com.melrevo.mibody.Activities.BaseActivity;
import com.melrevo.mibody.Activities.MainMenuActivity.MainMenuActivity;
import com.melrevo.mibody.Controls.PopupView.PermissionDataStorePopup;
import com.melrevo.mibody.Controls.PopupView.PopupView;
import com.melrevo.mibody.Controls.ProgressBlobView.ProgressBlobView;
import com.melrevo.mibody.DataStore.LSDataRetrieval.LSDataInterface;
import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;
import com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface;
import com.melrevo.mibody.DataStore.UserDataInterface.UserProfileInterface;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.UIScale;
import com.melrevo.mibody.Utils.ImagePicker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Hosts the profile setup flow as a row of pages in one container, with a progress blob above it.
 * Forward order: login, profile, gender, height, picture, summary. Login can also branch to a
 * reset-password page.
 */
public class SetupUserActivity extends BaseActivity
{
    /**
     * Constants
     */
    private static final int pageTransitionDuration_sc      = 300;                                  // Duration of animations between pages

    @Override
    public void onNewUserKey(String newUserKey) {
    }
    @Override
    public void onNewUserData(final ProfileSetupData newUserData)
    {
        // Captured here because inside the Runnable, "this" is the Runnable and not the activity.
        final Context context = this;
        // The data may arrive on a background thread, so we have to get on the ui thread to handle
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if( newUserData == null || !"password err".equals(newUserData.UniqueKey))
                {
                    // Set our profile data to be the given data.
                    if(newUserData != null && newUserData.UniqueKey != null && !newUserData.UniqueKey.equals("")){
                        UserProfileInterface.loadAllFromGaeAsync();
                        // sync all of the user data.
                        final DataInterface dataInterface = DataInterface.initialiseInterface(newUserData.getUserPrefix(), newUserData.UniqueKey, getApplicationContext());
                        dataInterface.runBackEndSync();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                while(dataInterface.isSyncInProgress()){
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Assigned only after the back-end sync loop above ends.
                                        profile_m = newUserData;
                                        // Remembers this email so the login page can offer it next time.
                                        checkAndAddEmailtoRecentEmailList(newUserData.Email);
                                    }
                                });
                            }
                        }).start();
                    }else{
                        // the user information could not be retrieved, display a popup informing the user of this
                       PopupView popup = new PopupView(context, getString(R.string.error), getString(R.string.error_retrieving_user_information));
                       popup.addButton(PopupView.ButtonType.Ok);
                       popup.showPopup();
                    }

                } else {
                    // we got the wrong password, provide feedback to the user along with an option to reset the password
                    final float scale = UIScale.getScale();
                    PopupView popup = new PopupView(context, getString(R.string.incorrect_password), getString(R.string.password_reset));
                    // Popup size scales with the device, e.g. a scale of 10 gives 600 x 550.
                    popup.setSize(new Point((int) (60 * scale), (int) (55 * scale)));
                    popup.addButton( PopupView.ButtonType.Cancel );
                    popup.addButton( PopupView.ButtonType.ResetPassword );
                    popup.showPopup();
                    popup.setPopupListener( new PopupView.PopupListener() {
                        @Override
                        public void onClose(PopupView popup, PopupView.ButtonType closedButton) {

                            if( closedButton == PopupView.ButtonType.Cancel )
                            {
                                // do nothing
                            } else if( closedButton == PopupView.ButtonType.ResetPassword )
                            {
                                // go to the reset password page
                                ProfileSetupData profile = new ProfileSetupData();
                                profile.Email = newUserData.Email;

                                // increment the progress blob
                                if( progressBlobView_m.getBlobPosition() < blobMax_m ) progressBlobView_m.setBlobPosition( progressBlobView_m.getBlobPosition() + 1 );
                                // and transition
                                ResetPasswordPage page = new ResetPasswordPage( getBaseContext(), profile );
                                transitionToPage( page, true );
                                // Called after the transition, so the reset page becomes the new
                                // starting point of the history.
                                clearNavigationHistory();
                            }
                        }
                    } );
                }

                    //dismiss the progress dialog box we displayed when we start getting the data from GAE
                    if (syncPopup_m != null && syncPopup_m.isShown()) syncPopup_m.hidePopup(PopupView.ButtonType.Cancel);
                }

        });
    }

    @Override
    public void onProfileSyncComplete()
    {
        // This happens on a background thread, so we have to get on the ui thread to handle
        super.onProfileSyncComplete();
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Reloaded from local storage rather than trusting any earlier profile_m; null
                // means no user is stored locally.
                profile_m = UserProfileInterface.getLocalUserData();

                if(syncPopup_m != null) syncPopup_m.hidePopup(PopupView.ButtonType.Ok);

                if(profile_m != null){
                    // Passes false as the second argument; see LSDataInterface for its meaning.
                    new LSDataInterface(profile_m.getUserPrefix(), getApplicationContext()).uploadAnyDataIfNotDone(profile_m.Email, false);

                    {
                        // Jumps to one below the maximum (5 when blobMax_m is 6), whatever step
                        // the user came from. The summary page needs no further increment, because
                        // its Next leaves the activity.
                        if( progressBlobView_m.getBlobPosition() < blobMax_m ) progressBlobView_m.setBlobPosition(blobMax_m - 1);

                        // at the end of the setup user create the summary page by passing the profile data
                        transitionToPage(new SummarySetupPage(getApplicationContext(), profile_m), true);
                    }
                }else{
                    logout();
                    profile_m = new ProfileSetupData();
                    // no local profile is available, so go back to the login page
                    ProfileLoginPage page = new ProfileLoginPage(getApplicationContext(), profile_m);
                    page.setRecentLoginUserEmailList(recentLoginUserEmail_m);
                    transitionToPage(page, false);
                }

            }
        });
    }
    @Override
    public void onSyncFail(String profile, final UserProfileInterface.SyncFailEvents reason)
    {
        // This happens on a background thread, so we have to get on the ui thread to handle
        super.onProfileSyncComplete();
        runOnUiThread(new Runnable() {
            public void run() {
                if (syncPopup_m != null) syncPopup_m.hidePopup(PopupView.ButtonType.Ok);

                // Any reason not listed in the switch leaves errorMessage null.
                String errorMessage = null;
                switch (reason) {
                    case UserAlreadyRegistered:
                        errorMessage = getString(R.string.error_user_already_registered);
                        break;
                    case ErrorCreatingUser:
                        errorMessage = getString(R.string.error_creating_user);
                        break;
                    case ServerError:
                        errorMessage = getString(R.string.error_server);
                        break;
                    case InvalidPassword:
                        errorMessage = getString(R.string.error_invalid_password);
                        break;
                    default:
                        break;
                }

                // Kept in a field, unlike most popups here, so the failure popup stays reachable
                // after this method returns.
                syncFailPopup_m = new PopupView(getApplicationContext(), getString(R.string.error), errorMessage);
                syncFailPopup_m.addButton(PopupView.ButtonType.Ok);
                syncFailPopup_m.showPopup();
            }
        });
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Flag the pause so that we can return to the start of the flow when we come back (the user would
        // otherwise have partially completed a page that might get skipped on)
        viewDidPause_m = true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Check for onPause/onResume scenario and set us back to the first step of the profile flow
        // if required by loading up the login page
        if( viewDidPause_m && currentPage_m.getClass() != ProfileLoginPage.class )
        {
            ProfileLoginPage page = new ProfileLoginPage( getApplicationContext(), profile_m );
            page.setRecentLoginUserEmailList( recentLoginUserEmail_m );
            transitionToPage( page, false );
        }
        // Cleared on every resume, so only a pause since the last resume triggers the reset.
        viewDidPause_m = false;
    }

    @Override
    protected void onLayout(ViewGroup parent)
    {
        // We set what we want the title bar to look like
        titleBarShowButton( TitleBarButtonType.SalterCorner );
        titleBarShowTitle(getString(R.string.setup), false);

        // Initialise image picker
        imagePicker_m = new ImagePicker( this );

        // Create progress blob view
        progressBlobView_m = new ProgressBlobView( this, blobMax_m );
        final float scale = UIScale.getScale();
        // The progress strip is 10*scale high, pinned to the top, with 8*scale side margins.
        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, (int)(10*scale) );
        p1.addRule( RelativeLayout.ALIGN_PARENT_TOP );
        p1.setMargins((int)(8*scale), (int)(2*scale), (int)(8*scale), 0);
        parent.addView( progressBlobView_m, p1 );
        // Needs an id so the page container can be laid out BELOW it.
        progressBlobView_m.setId( View.generateViewId() );

        // Create page container view
        pageContainer_m = new RelativeLayout( this );
        RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
          // The page container fills everything between the progress strip and the bottom.
          p2.addRule( RelativeLayout.BELOW, progressBlobView_m.getId() );
        p2.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
        pageContainer_m.setPadding((int)(2*scale), 0, (int)(2*scale), 0);
        parent.addView( pageContainer_m, p2 );

        // Load in any recent email addresses used
        loadRecentLoginUserEmails();

        // Start with profile login page
        // Create the profile data object to hold details.
        profile_m = new ProfileSetupData();

        // Update UI
        ProfileLoginPage page = new ProfileLoginPage( getApplicationContext(), profile_m );
        page.setRecentLoginUserEmailList( recentLoginUserEmail_m );
        transitionToPage(page, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent pictureData )
    {
        super.onActivityResult( requestCode, resultCode, pictureData );
        // The image picker gets every activity result, so PictureSetupPage can receive the chosen
        // or captured picture.
        imagePicker_m.onActivityResult( requestCode, resultCode, pictureData );
    }

    /**
     * @fn      checkAndAddEmailtoRecentEmailList(String email)
     * @brief   check if the email is already present in the recentLoginUserEmail_m if not add it.
     * @param email
     */
    protected void checkAndAddEmailtoRecentEmailList( String email )
    {
        boolean emailPresent = false;
        // Set to true only when a new email was inserted, so the file is rewritten only when the
        // list changed.
        boolean index = true;
        if( recentLoginUserEmail_m != null ) {
         for (String recentlyLoggedInUser : recentLoginUserEmail_m) {
             // Exact, case-sensitive match; the same address typed in another case counts as new.
             if(recentlyLoggedInUser.equals(email)){
                 emailPresent = true;
                 break;
             }
         }
        }
        if ( ! emailPresent)
            recentLoginUserEmail_m.add(0,email);
        else
            index = false;

        if(index)
            saveRecentLoginUserEmails();
    }

    /**
     * @fn  loadRecentLoginUserEmails()
     * @brief loads a list of recently logedin user email and stores in recentLoginUserEmail_m
     */
    protected void loadRecentLoginUserEmails() {

        try
        {
            // Cleared first so that loading again does not duplicate entries.
            recentLoginUserEmail_m.clear();
            BufferedReader bufferedReader = new BufferedReader(new FileReader(new File(this.getApplicationContext().getFilesDir(), "recentLoginUserEmail.txt")));
            String r;
            // One email per line, in the order saved, i.e. most recent first.
            while ((r = bufferedReader.readLine()) != null) {
                recentLoginUserEmail_m.add(r);
            }
            bufferedReader.close();

        } catch (IOException e) {
            Log.d("", e.toString());
        }catch(NoSuchFieldError e){
            Log.d("",e.toString());
        }
    }
    /**
     * @fn    saveRecentLoginUserEmails()
     * @brief saves the list of recently logdin user e-mail
     */
    protected void saveRecentLoginUserEmails(){

        try
        {
            // Overwrites the whole file with the current list each time, one email per line.
            FileWriter fileWriter = new FileWriter(new File(this.getApplicationContext().getFilesDir(), "recentLoginUserEmail.txt"));
             for(String s : recentLoginUserEmail_m)
                fileWriter.write(s + "\n");

            fileWriter.close();
        }
        catch (IOException e)
        {
            Log.d("", e.toString());
        }
    }
    /**
     * Animates the current page out and the given page in, sliding forwards or backwards.
     */
    private void transitionToPage( final SetupPage newPage, boolean transitionForward )
    {
        // Animate old page out
        int parentWidth = pageContainer_m.getWidth();
        if( currentPage_m != null )
        {
            // Forward moves the old page off to the left and backward to the right. With a 1080 px
            // container, forward animates the old page 0 to -1080 over 300 ms.
            Animator animOut = ObjectAnimator.ofFloat(currentPage_m, "translationX", transitionForward ? -parentWidth : parentWidth);
            // Captures the outgoing page, because currentPage_m is replaced before this animation
            // ends.
            final SetupPage page = currentPage_m;
            animOut.addListener( new Animator.AnimatorListener()
            {
                @Override public void onAnimationStart( Animator animation ){}

                @Override
                public void onAnimationEnd( Animator animation )
                {
                    // The old page is only removed once it has slid out, so both pages share the
                    // container for the length of the animation.
                    pageContainer_m.removeView( page );
                }

                @Override public void onAnimationCancel( Animator animation ){}
                @Override public void onAnimationRepeat(Animator animation ){}
            } );
            animOut.setDuration( pageTransitionDuration_sc );
            animOut.start();
        }

        // Configure new page
        boolean oldPagePresent = (currentPage_m != null);
        currentPage_m = newPage;
        if( currentPage_m != null )
        {
            // Add to container
            RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
            pageContainer_m.addView( currentPage_m, p2 );

            //  Position and animate the new page (if there was an old page to animate)
            if( oldPagePresent )
            {
                // Starts the new page on the side opposite to where the old one leaves, e.g. +1080
                // for forward, then slides it to 0.
                currentPage_m.setTranslationX(transitionForward ? parentWidth : -parentWidth);
                Animator animIn = ObjectAnimator.ofFloat(currentPage_m, "translationX", 0);
                animIn.setDuration(pageTransitionDuration_sc);
                animIn.start();
            }

            // Connect up to events
            currentPage_m.setPageListener(
                    new SetupPage.PageListener()
                    {
                        @Override
                        public void onPrev( SetupPage page )
                        {
                            onPrevPage( page );
                        }

                        @Override
                        public void onNext( SetupPage page )
                        {
                            onNextPage(page);
                        }
                    } );
        }
    }

    /**
     * Handles transition backwards through the page flow
     * @param page
     */
    private void onPrevPage( SetupPage page )
    {
        // Determine which is the next page for the incoming target
        SetupPage nextPage = null;
        // Backward map; pages not listed, such as the login page, have no previous page and
        // nothing happens.
        if( page.getClass() == ProfileSetupPage.class || page.getClass() == ResetPasswordPage.class )
        {
            nextPage = new ProfileLoginPage( this, profile_m );
        }
        else if( page.getClass() == GenderSetupPage.class )
        {
            nextPage = new ProfileSetupPage( this, profile_m );
        }
        else if( page.getClass() == HeightSetupPage.class )
        {
            nextPage = new GenderSetupPage( this, profile_m );
        }
        else if( page.getClass() == PictureSetupPage.class )
        {
            nextPage = new HeightSetupPage( this, profile_m );
        }
        else if( page.getClass() == SummarySetupPage.class )
        {
            nextPage = new PictureSetupPage( this, profile_m, imagePicker_m );
        }

        // Transition to page
        if( nextPage != null )
        {
            transitionToPage( nextPage, false );

            // Reduce progress blob by 1 as we're moving back in the flow
            if( progressBlobView_m.getBlobPosition() > 0 ) progressBlobView_m.setBlobPosition( progressBlobView_m.getBlobPosition() - 1 );
        }
    }

    /**
     * Handles transition forwards through the page flow
     * @param page
     */
    private void onNextPage( SetupPage page )
    {
        // Determine the next page based on the current profile data and incoming previous page
        SetupPage nextPage = null;
        if( page.getClass() == ProfileLoginPage.class )
        {
            final ProfileLoginPage loginPage = (ProfileLoginPage)page;

            // If we need to reset the password, send the email entered to the reset password page
            if( loginPage.isResetPasswordRequested() )
            {
                ProfileSetupData profile = new ProfileSetupData();
                profile.Email = loginPage.getEmail();
                nextPage = new ResetPasswordPage( this, profile );
            }
            else if( loginPage.isExistingUserLogin() )
            {
                // nextPage stays null on this path. The flow continues from onNewUserData or
                // onSyncFail once registration answers.
                final PermissionDataStorePopup popup = new PermissionDataStorePopup( this, false, false );
                popup.setPopupListener(new PopupView.PopupListener() {
                    @Override
                    public void onClose(PopupView popup, PopupView.ButtonType closedButton) {
                        if( closedButton == PopupView.ButtonType.Confirm) {
                            // Register the existing user with the entered credentials
                            final ProfileSetupData profile = new ProfileSetupData();
                            profile.Email = loginPage.getEmail();
                            profile.Password = loginPage.getPassword();
                            syncPopup_m = new PopupView(SetupUserActivity.this, getString(R.string.please_wait), getString(R.string.connecting) + "...");
                            syncPopup_m.showPopup();
                            // Subscribed before the async call, so the result event has a listener
                            // when it is raised.
                            UserProfileInterface.subscribeToUserProfileEvents(SetupUserActivity.this);
                            UserProfileInterface.existingUserRegistrationAsync(profile);
                        }
                    }
                });
                popup.showPopup();
            }
            else
            {
                nextPage = new ProfileSetupPage( this, profile_m );
            }
        }
        else if( page.getClass() == ProfileSetupPage.class )
        {
            /**
             * popup is needed in order to get marketing emails preferences from user
             */
            final Context context = this;
            // nextPage stays null here, so the page change and blob increment happen inside the
            // popup's Confirm handler instead of at the end of this method.
            final PermissionDataStorePopup popup = new PermissionDataStorePopup( this, false, true );
            popup.setPopupListener( new PopupView.PopupListener()
            {
                @Override
                public void onClose( PopupView closedPopup, PopupView.ButtonType closedButton )
                {
                    if( closedButton == PopupView.ButtonType.Confirm )
                    {
                        // We got the data, so store what we need and go to the next page
                        profile_m.SendMarketingEmail = popup.isReceiveMarketingEmails();
                        GenderSetupPage page = new GenderSetupPage(context, profile_m);
                        transitionToPage(page, true);

                        // increment the progress blob
                        if( progressBlobView_m.getBlobPosition() < blobMax_m ) progressBlobView_m.setBlobPosition(progressBlobView_m.getBlobPosition() + 1);
                    }
                    else if( closedButton == PopupView.ButtonType.Cancel )
                    {
                        // Cancel keeps the user on the profile page.
                        clearNavigationHistory();
                    }
                }
                } );
            popup.showPopup();
        }
        else if( page.getClass() == GenderSetupPage.class )
        {
            nextPage = new HeightSetupPage( this, profile_m );
        }
        else if( page.getClass() == HeightSetupPage.class )
        {
            nextPage = new PictureSetupPage( this, profile_m, imagePicker_m );
        }
        else if( page.getClass() == PictureSetupPage.class )
        {
            // Change UI
            syncPopup_m = new PopupView( this, getString( R.string.please_wait ), getString( R.string.connecting ) + "..." );
            // Hidden again in onProfileSyncComplete or onSyncFail, which report the outcome of the
            // create call below.
            syncPopup_m.showPopup();

            // Create user and log them in
            UserProfileInterface.createUserAsync( profile_m, true );
        }
        else if( page.getClass() == SummarySetupPage.class )
        {
            // If there is no paired device, ask the user whether to go to the add device screen
            initialiseBleManager();
            // The add-device prompt appears only when no device is paired; otherwise the user goes
            // straight to the main menu.
            if( getBleSystem().getPairedDevices().size() == 0 )
            {
                PopupView addDevicePopup = new PopupView( this, getString( R.string.add_device ), getString( R.string.go_to_add_device_question ));
                final float scale = UIScale.getScale();
                addDevicePopup.setSize( new Point( (int)(60 * scale), (int)(45 * scale) ) );
                // add a pair device button
                addDevicePopup.addButton(PopupView.ButtonType.Yes );
                // add a skip button
                addDevicePopup.addButton(PopupView.ButtonType.No );
                addDevicePopup.setPopupListener( new PopupView.PopupListener()
                {
                    public void onClose( PopupView popup, PopupView.ButtonType closedButton )
                    {
                        // Go To MainMenu activity if user clicks on SKIP
                        if( closedButton == PopupView.ButtonType.No )
                        {
                            transitionToActivity( MainMenuActivity.class );
                        }
                        // if on 'Pair Device' then move on to the Add deviceActivity
                        else if( closedButton == PopupView.ButtonType.Yes )
                        {
                            transitionToActivity( AddDeviceActivity.class );
                            clearNavigationHistory();
                        }

                    }
                } );
                addDevicePopup.showPopup();
            }
            else
            {
                transitionToActivity( MainMenuActivity.class );
            }
        }

        // Shared tail for the branches that picked a page directly. The popup and async branches
        // leave nextPage null and handle their own progress.
        if( nextPage != null )
        {
            // Transition to next page
            transitionToPage( nextPage, true );

            // Advance progress blob as we're moving forward in the flow
            if( progressBlobView_m.getBlobPosition() < blobMax_m ) progressBlobView_m.setBlobPosition( progressBlobView_m.getBlobPosition() + 1 );
        }

    }

    /**
     * Private data
     */
    ArrayList<String>       recentLoginUserEmail_m = new ArrayList<String>();
    /**
     * ProgressBlobView is built with this count, and every increment is capped at this value.
     */
    private int             blobMax_m           = 6;                        // Maximum position of the top progress blob

    private RelativeLayout pageContainer_m;                                 // Container for all page transitions. Children added and removed as we transition pages
    private ProgressBlobView progressBlobView_m;                            // Top top progress blob view.

    private ProfileSetupData profile_m;                                     // Profile holding all of the relevant details currently gathered
    private SetupPage currentPage_m;                                        // Currently active page transition
    private PopupView syncPopup_m;                                          // Popup shown when performing back end sync
    private PopupView syncFailPopup_m;                                      // Popup to indicate the Sync related errors.
    private ImagePicker imagePicker_m;                                      // Image picker helper for taking a picture or selecting one from the library
    /**
     * Set in onPause and read in onResume to send the flow back to the login page.
     */
    private  boolean viewDidPause_m = false;
}
