/*
 * Provides a common Activity base that builds a root layout of a title bar, a client area that
 * subclasses fill, and side-bar and optional drop-down menus drawn over that area, and wires in
 * navigation, Bluetooth measurement intake and runtime permission requests. onCreate sets up UI
 * scaling and the views, attaches shared singletons, calls initialiseBleManager and
 * initialiseDataInterface, and then passes the client view to onLayout before setContentView.
 * Navigation goes through transitionToActivity, which edits the shared ActivityHistory list,
 * starts the target, picks a slide direction and finishes the current activity. The static
 * transitioning_m flag carries across that handoff so onPause and onResume skip suspending and
 * resuming BLE scanning. Readings from the BLE system are stored through DataInterface and
 * announced with a toast.
 */
package com.melrevo.mibody.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melrevo.mibody.Activities.AddDataActivity.AddDataActivity;
import com.melrevo.mibody.Activities.AddDeviceActivity.AddDeviceActivity;
import com.melrevo.mibody.Activities.ExportActivity.ExportActivity;
import com.melrevo.mibody.Activities.ImportActivity.ImportActivity;
import com.melrevo.mibody.Activities.MainMenuActivity.MainMenuActivity;
import com.melrevo.mibody.Activities.ModifySettingsActivity.ModifySettingsActivity;
import com.melrevo.mibody.Activities.SetupUserActivity.SetupUserActivity;
import com.melrevo.mibody.Activities.UnitsActivity.UnitsActivity;
import com.melrevo.mibody.AppSettings.AppSettings;
import com.melrevo.mibody.Controls.MenuView.DropDownMenuView;
import com.melrevo.mibody.Controls.MenuView.MenuView;
import com.melrevo.mibody.Controls.MenuView.MenuViewButton;
import com.melrevo.mibody.Controls.MenuView.SideBarMenuView;
import com.melrevo.mibody.Controls.PopupView.PopupView;
import com.melrevo.mibody.Controls.TitleBar.TitleBar;
import com.melrevo.mibody.Controls.TitleBar.TitleBarButton;
import com.melrevo.mibody.DataSource.BleMiBody;
import com.melrevo.mibody.DataSource.IScaleDataHandler;
import com.melrevo.mibody.DataSource.ISphygmomanometerDataHandler;
import com.melrevo.mibody.DataSource.ScaleData;
import com.melrevo.mibody.DataSource.SphygmomanometerData;
import com.melrevo.mibody.DataStore.LSDataRetrieval.LSDataInterface;
import com.melrevo.mibody.DataStore.UserData.BloodPressureData;
import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;
import com.melrevo.mibody.DataStore.UserData.WeightMeasurementData;
import com.melrevo.mibody.DataStore.UserDataInterface.DataSyncManager;
import com.melrevo.mibody.DataStore.UserDataInterface.IUserProfileEvents;
import com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface;
import com.melrevo.mibody.DataStore.UserDataInterface.UserProfileInterface;
import com.melrevo.mibody.Interop;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.System.SystemFont;
import com.melrevo.mibody.System.UIScale;
import com.melrevo.mibody.Utils.AppRunningStateDetector;
import com.melrevo.mibody.Utils.FileLog;
import com.melrevo.mibody.Utils.GaeLogger;
import com.melrevo.mibody.Utils.IHandler;
import com.melrevo.mibody.Utils.ImageManager;

import java.util.ArrayList;
import java.util.LinkedList;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Encapsulates the view hiearchy available in all activities
 */
public class BaseActivity extends Activity implements IUserProfileEvents
{


    /**
     * Selects which icon titleBarShowButton loads; SalterCorner and SalterCornerSmall are placed
     * at the left of the title bar, every other type at the right, and SalterCorner also turns off
     * back navigation.
     */
    public enum TitleBarButtonType

    {
        Settings,
        Graph,
        Graph2D,
        Table,
        Add,
        Refresh,
        BodyMeasure,
        SalterCorner,
        SalterCornerSmall,
    }

    /**
     * Static so one BLE system outlives activity transitions; initialiseBleManager creates it only
     * while it is null, and in this class only logout disposes of it and sets it back to null.
     */
    private static BleMiBody bleMiBody_m = null;
    private DataSyncManager dataSyncManager_m = null;
    private AppRunningStateDetector stateDetector_m = null;
    private PopupView newDataPopupView_m = null;

    /**
     * Checked by navigateBack; it is cleared by enableNavitageBack(false) or by showing a
     * SalterCorner button, after which the back key does nothing.
     */
    private boolean navigateBackEnabled_m = true;

    /**
     * Height of the title bar in UIScale units; onCreate multiplies it by UIScale.getScale() to
     * get pixels.
     */
    private static final float titleBarHeight_sc = 10.0f;
    private RelativeLayout topView_m;
    /**
     * Static, so getCurrentTopView returns the root view built by whichever activity ran onCreate
     * most recently.
     */
    private static RelativeLayout currentTopView_m;

    private RelativeLayout clientView_m; // activities add their view hierarchy by adding views to this top level view
    /**
     * Set just before startActivity in transitionToActivity so the outgoing activity's onPause and
     * the incoming one's onResume leave BLE scanning alone; onResume clears it afterwards. It is
     * static so the new activity instance can see it.
     */
    private static boolean transitioning_m;

    private TitleBar titleBar_m;
    private TitleBarButton titleButton_m;

    private SideBarMenuView sideBarMenu_m;
    private DropDownMenuView dropDownMenuView_m;

    private MenuViewButton menuButtonAddDevice_m;
    private MenuViewButton menuButtonAddData_m;
    private MenuViewButton menuButtonUnits_m;
    private MenuViewButton menuButtonExport_m;
    private MenuViewButton menuButtonSettings_m;
    private MenuViewButton menuButtonImport_m;
    private MenuViewButton menuButtonCompatibleDevices_m;
    private MenuViewButton menuButtonHelp_m;
    private MenuViewButton menuButtonLogout_m;

    private PopupView logoutPopup_m;
    /**
     * Static guard so only one incorrect-password popup is shown at a time; it is set when the
     * popup opens and reset when its button is pressed.
     */
    private static boolean userKeyChanged_m;

    /**
     * Permission state machine: _requestingPermission and _permissionHandler are set when a
     * request is issued, onRequestPermissionsResult fills the response fields, and onResume hands
     * the result to the handler and clears the flags.
     */
    private boolean _requestingPermission;
    private boolean _permissionResponseReceived;
    private boolean _permissionResponse;
    private IHandler<Boolean> _permissionHandler;

    public static ViewGroup getCurrentTopView() {
        return currentTopView_m;
    }

    /**
     * The back key goes through navigateBack so the custom history and slide animations apply
     * instead of the default finish.
     */
    @Override
    public void onBackPressed() {
        navigateBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        // requestFeature must come before any content is added to the window, which is why it runs
        // ahead of super.onCreate and setContentView.
        Window window = this.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // Set the soft input mode (leave the layout unchanged when the soft keyboard appears)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        super.onCreate(savedInstanceState);

        // Settings are created before anything below that may read them; onPause, onDismissed and
        // logout save them again later.
        AppSettings.createInstance(getApplicationContext());

        // Initialise the system font handlers
        SystemFont.initialiseFonts(this);

        // Get the size of the window
        Point windowSize = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(windowSize);

        // Calculate the UI scaling factor (The rest of the UI is be created relative to the available display size)
        int actualDisplayShorterWandH = Math.min(windowSize.x,windowSize.y);
        // The scale is 1.4% of the shorter window side; for example a 1080 by 1920 window gives
        // 1080 * 0.014 = 15.12, which makes the 10-unit title bar 151 pixels tall.
        UIScale.init((float)((double)actualDisplayShorterWandH * 0.014));

        ImageManager.setImageResources(getResources());

        // Build the root view
        topView_m = new RelativeLayout(this);
        // Opaque white root; the client view above it is transparent, so this is the background
        // that subclasses draw on.
        topView_m.setBackgroundColor(0xffffffff);
        currentTopView_m = topView_m;

        // Create the top most container
        titleBar_m = new TitleBar(this);
        // A generated ID is required so the client view and both menus can be laid out BELOW the
        // title bar.
        titleBar_m.setId(View.generateViewId());
        RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(titleBarHeight_sc * UIScale.getScale()));
        titleLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topView_m.addView(titleBar_m, titleLayout);


        // Add the client view (the view that shall be populated by subclasses of this activity).
        clientView_m = new RelativeLayout(this);
        clientView_m.setId(View.generateViewId());
        clientView_m.setBackgroundColor(0x00000000);

        RelativeLayout.LayoutParams clientViewLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Fills the space between the title bar and the bottom of the root view.
        clientViewLayout.addRule(RelativeLayout.BELOW, titleBar_m.getId());
        clientViewLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        topView_m.addView(clientView_m, clientViewLayout);

        // The side bar menu is inserted into the top level view.
        sideBarMenu_m = new SideBarMenuView(this, clientView_m);
        sideBarMenu_m.setId(View.generateViewId());
        RelativeLayout.LayoutParams menuLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        menuLayout.addRule(RelativeLayout.BELOW, titleBar_m.getId());
        menuLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        topView_m.addView(sideBarMenu_m, menuLayout);

        // Side-bar clicks are routed to onSideBarButtonPressed, which subclasses may override.
        sideBarMenu_m.setMenuButtonPressedListener(new MenuView.OnEventListener()
        {
            public void onMenuButtonEvent(MenuView sender, MenuViewButton button)
            {
                onSideBarButtonPressed(button);
            }
        });

        Context context = getApplicationContext();

        // Subscribes to profile events here; onDismissed removes the subscription when this
        // activity navigates away.
        UserProfileInterface.subscribeToUserProfileEvents(this);
        stateDetector_m = AppRunningStateDetector.getStateDetectorInstance(this);
        dataSyncManager_m = DataSyncManager.getManagerInstance(stateDetector_m, context);
        // Both the BLE system and the data interface depend on the local profile, and both are set
        // up before onLayout so subclasses can use getBleSystem and DataInterface while they build
        // their views.
        initialiseBleManager();

        // Initialise the data interface
        initialiseDataInterface();

        // Allow for sub-classes to populate any layout information
        onLayout(clientView_m);

        RelativeLayout.LayoutParams topViewLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The content view is set last, after subclasses have populated the client view.
        setContentView(topView_m, topViewLayout);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // While a permission request is pending, the resume was caused by the system permission
        // dialog: the handler runs exactly once, only after a result has arrived, and the flags
        // are cleared first so a later resume cannot run it again.
        if(_requestingPermission) {
            if(_permissionResponseReceived) {
                _requestingPermission = false;
                _permissionResponseReceived = false;
                if(_permissionHandler != null) {
                    _permissionHandler.handle(_permissionResponse);
                    _permissionHandler = null;
                }
            }
        } else {
            // On a normal resume scanning restarts only if this activity was not reached through
            // transitionToActivity, since in that case the previous activity never suspended it;
            // the flag is then cleared for the next pause.
            stateDetector_m.resetRunState();
            if (!transitioning_m) {
                if (bleMiBody_m != null) {
                    bleMiBody_m.resumeScanning();
                }
            }
            transitioning_m = false;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // A pause caused by the permission dialog skips both suspending the scan and saving
        // settings.
        if(!_requestingPermission) {
            if (!transitioning_m) {
                if (bleMiBody_m != null) {
                    bleMiBody_m.suspendScanning();
                }
            }
            AppSettings.saveInstance();
        }
    }

    protected void enableNavitageBack(boolean enable)
    {
        navigateBackEnabled_m = enable;
    }

    /**
     * Buttons are appended to the side bar in call order; the returned button is kept so
     * onSideBarButtonPressed can identify it by reference.
     */
    protected MenuViewButton addMenuButton(String text)
    {
        MenuViewButton menuButton =  new MenuViewButton(this, 5);
        menuButton.setLabelText(text);
        menuButton.setTextColour(0xffffffff);
        sideBarMenu_m.addButton(menuButton);
        return menuButton;
    }

    protected MenuViewButton addDropDownMenuButton(String text, boolean useTick)
    {
        // The drop-down menu is created and added to the root view on the first call only; later
        // calls just append buttons to it.
        if(dropDownMenuView_m == null)
        {
            dropDownMenuView_m = new DropDownMenuView(this, clientView_m);

            // Set the menu button listener.
            dropDownMenuView_m.setMenuButtonPressedListener(new MenuView.OnEventListener() {
                public void onMenuButtonEvent(MenuView sender, MenuViewButton button) {
                    onDropDownButtonPressed(button);
                }
            });

            // Add the menu to the view hierarchy
            RelativeLayout.LayoutParams menuLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            menuLayout.addRule(RelativeLayout.BELOW, titleBar_m.getId());
            menuLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Added after the side bar, so it is drawn above both the side bar and the client
            // view.
            topView_m.addView(dropDownMenuView_m, menuLayout);
        }

        // The useTick flag is passed to the button so subclasses can mark the selected entry.
        final MenuViewButton menuButton =  new MenuViewButton(this, 3, useTick);
        menuButton.setTextColour(0xffffffff);
        menuButton.setLabelText(text);
        dropDownMenuView_m.addButton(menuButton);
        return menuButton;
    }

    protected void addDeviceMenuItem()
    {
        menuButtonAddDevice_m = addMenuButton(getString(R.string.add_device));
    }

    protected void addCommonMenuItems()
    {
        // Every entry for the current activity's own class is left out, so its field stays null
        // and can never match a pressed button.
        Class activity = getClass();
        if (activity != AddDataActivity.class)
        {
            menuButtonAddData_m = addMenuButton(getString(R.string.add_data));
        }


        if (activity != UnitsActivity.class)
        {
            menuButtonUnits_m = addMenuButton(getString(R.string.units));
        }

        if (activity != ExportActivity.class)
        {
            menuButtonExport_m = addMenuButton(getString(R.string.export_data));
        }

        if (activity != ModifySettingsActivity.class)
        {
            menuButtonSettings_m = addMenuButton(getString(R.string.settings));
        }
        else
        {
            // On the settings screen an Import entry is offered instead, but only when
            // LSDataInterface finds at least one existing user email for this user's prefix.
            ProfileSetupData profileData = UserProfileInterface.getLocalUserData();
            LSDataInterface lsData = new LSDataInterface(profileData.getUserPrefix(), this);
            if(lsData.getExistingUserEmails().size() != 0)
            {
                menuButtonImport_m = addMenuButton(getString(R.string.import_data));
            }
        }

        // These three entries are added on every screen that calls this method, after the
        // screen-specific ones.
        menuButtonCompatibleDevices_m = addMenuButton(getString(R.string.compatible_devices));
        menuButtonHelp_m = addMenuButton(getString(R.string.help));
        menuButtonLogout_m = addMenuButton(getString(R.string.logout));
    }

    public boolean isTransitioning()
    {
        return transitioning_m;
    }

    /**
     * Does nothing when the target is the current class. Navigating to MainMenuActivity empties
     * the history; going to a target already in the history pops back through it (a backward
     * move); any other target pushes the current class (a forward move). Example: history
     * [MainMenu, Units], current Export, target Units: Export is not in the history, Units is, so
     * the loop removes Units and the history becomes [MainMenu], with a backward slide.
     */
    protected void transitionToActivity(Class<?> activaty)
    {
        Class<?> thisActivity = this.getClass();
        if (activaty != thisActivity)
        {
            // Notify this activity that it is being dismissed
            onDismissed();

            boolean fwdTransition = false;
            LinkedList<Class<?>> navigationHis = ActivityHistory.getInstance().getHistory();

            if (activaty == MainMenuActivity.class)
            {
                // Don't navigate to the main menu activity if it is already on the navigation stack. This activity is always the bottom of the stack
                navigationHis.clear();
            }
            else
            {


                // The current page is taken out of the history so returning from the target never
                // lands back here; remove deletes the first matching entry.
                if (navigationHis.contains(thisActivity))
                {
                    navigationHis.remove(thisActivity); // remove this page as we don't wan't to go back to it
                }

                if (navigationHis.contains(activaty))
                {
                    // clear the history if the activity is in there
                    for (int iLString = navigationHis.size() - 1; iLString >= 0; iLString--)
                    {
                        Class<?> actString = navigationHis.get(iLString);


                        navigationHis.removeLast();

                        if (actString == activaty)
                        {
                            break;
                        }

                    }

                    // We are navigating towards the root activity
                    fwdTransition = false;
                }
                else
                {
                    // Add this activity to the navigation history
                    navigationHis.add(thisActivity);
                    fwdTransition = true;
                }
            }

            // Set before startActivity so this instance's onPause and the new instance's onResume
            // both see the transition.
            transitioning_m = true;
            Intent intent = new Intent(this, activaty);
            startActivity(intent);

            // Forward moves slide the new page in from the right; backward moves slide it in from
            // the left.
            if (fwdTransition)
            {
                overridePendingTransition(R.anim.custom_fade_slide_in_from_right, R.anim.custom_fade_slide_out_to_right);
            }
            else
            {
                overridePendingTransition(R.anim.custom_fade_slide_in_from_left, R.anim.custom_fade_slide_out_to_left);
            }

            // The current activity is finished, so ActivityHistory, not the platform back stack,
            // decides where back navigation goes.
            this.finish();
        }

    }

    /**
     * Display a button within the title bar
     * @param buttonType the type of button to display
     * @return the button
     */
    protected TitleBarButton titleBarShowButton(final TitleBarButtonType buttonType)
    {
        Bitmap buttonImage = null;
        boolean leftJustified = false;
        // Icons are 7 scale units tall, and the SalterCorner icon 7.5, so they stay in proportion
        // to the 10-unit title bar.
        float scale = UIScale.getScale();


        switch (buttonType)
        {
            case Settings:
                buttonImage = ImageManager.getImageAtHeight(R.drawable.setting_icon, (int)(scale * 7.0f));
                break;
            case Graph:
                buttonImage = ImageManager.getImageAtHeight(R.drawable.graph_icon, (int)(scale * 7.0f));
                break;
            case Graph2D:
                buttonImage = ImageManager.getImageAtHeight(R.drawable.graph_2d_icon, (int)(scale * 7.0f));
                break;
            case Table:
                buttonImage = ImageManager.getImageAtHeight(R.drawable.table_icon, (int)(scale * 7.0f));
                break;
            case Add:
                buttonImage = ImageManager.getImageAtHeight(R.drawable.add_icon, (int)(scale * 7.0f));
                break;
            case Refresh:
                buttonImage = ImageManager.getImageAtHeight(R.drawable.refresh, (int)(scale * 7.0f));
                break;
            case BodyMeasure:
                buttonImage = ImageManager.getImageAtHeight(R.drawable.body_measure_icon, (int)(scale * 7.0f));
                break;
            case SalterCorner:
                buttonImage = ImageManager.getImageAtHeight(R.drawable.salter_s, (int)(scale * 7.5d));
                // Showing this button also turns off the back key for the screen.
                navigateBackEnabled_m = false;
                break;

            case SalterCornerSmall:
                buttonImage = ImageManager.getImageAtHeight(R.drawable.salter_s_with_back_arrow, (int)(scale * 7.0f));
                break;

        }

        // If no bitmap was obtained, nothing is added and null is returned.
        if (buttonImage != null)
        {
            final TitleBarButton button = new TitleBarButton(this);
            button.setImage(buttonImage, 1.0f);

            if ((buttonType == TitleBarButtonType.SalterCornerSmall) || (buttonType == TitleBarButtonType.SalterCorner))
            {
                leftJustified = true;
            }

            titleBar_m.addButton(button, leftJustified ? Gravity.LEFT : Gravity.RIGHT, false);

            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The type is passed so overrides can switch on it; the base handler acts only
                    // on SalterCornerSmall and Settings.
                    onTitleBarButtonPressed(buttonType, button);
                }
            });

            return button;
        }

        return null;
    }

    /**
     * Add the title text to the title bar. This becomes a button
     * @param title the title string
     */
    protected void titleBarShowTitle(String title, boolean showDropDownArrow)
    {

        // Each call creates a new title button and replaces titleButton_m, which setTitleText and
        // the click handler then use.
        titleButton_m = new TitleBarButton(this);

        // generate a unique id for the button that is displayed in the centre of the title bar
        titleButton_m.setId(View.generateViewId());

        boolean textTitle = true;
        // When this comparison holds, the title is shown as the name image, 4.5 scale units tall,
        // and textTitle is passed to addButton as false; otherwise the text is used.
        if(title == getString(R.string.salter))
        {
            titleButton_m.setImage(ImageManager.getImageAtHeight(R.drawable.salter_name, (int)(UIScale.getScale() * 4.5d)), 1.0f);
            textTitle = false;
        }
        else
        {
            titleButton_m.setText(title);
        }

        titleButton_m.setDropDownTick(showDropDownArrow);
        titleBar_m.addButton(titleButton_m, Gravity.LEFT, textTitle);

        titleButton_m.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onTitleBarTitlePressed(titleButton_m);
            }
        });

    }

    /**
     * Update the contents of the title bar
     * @param title the new title
     */
    protected void setTitleText(String title)
    {
        // Requires titleBarShowTitle to have been called first, because titleButton_m is only
        // created there.
        titleButton_m.setText(title);
        titleButton_m.invalidate();
    }

    /**
     * Retrieve the client view in to which sub classes shall display their view heirachy
     * @return the client view
     */
    protected RelativeLayout getClientView()
    {
        return clientView_m;
    }

    /**
     * Determine if the current display orientation is portrait
     * @return whether the current display is portait
     */
    protected boolean isOrientationPortrait()
    {
        Point windowSize = getWindowSize();
        // Only a strictly taller window counts as portrait, so a square window reports landscape.
        return (windowSize.y > windowSize.x);
    }

    /**
     * Retrieve the current display size
     * @return the display size
     */
    protected Point getWindowSize()
    {
        // The size is queried on every call so it reflects rotation, unlike the UI scale, which
        // onCreate computes once.
        Point windowSize = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(windowSize);
        return windowSize;
    }

    /**
     * Notify the activty that it shall be dismissed
     */
    protected void onDismissed()
    {
        // Called by transitionToActivity before leaving. It disconnects the BLE devices but keeps
        // the shared BLE object for the next activity, and saves settings. Overrides should call
        // this version so the profile subscription is removed.
        UserProfileInterface.unsubscribeFromUserProfileEvents(this);

        if(bleMiBody_m != null) {
            bleMiBody_m.disconnectAll();
        }

        AppSettings.saveInstance();
    }

    protected void onTitleBarButtonPressed(TitleBarButtonType buttonType, TitleBarButton button)
    {
        // SalterCornerSmall acts as a back button; Settings opens or closes the side bar, first
        // closing any open drop-down so the two menus are never shown together.
        if (buttonType == TitleBarButtonType.SalterCornerSmall)
        {
            navigateBack();
        }
        else if (buttonType == TitleBarButtonType.Settings)
        {
            if (dropDownMenuView_m != null)
            {
                if (dropDownMenuView_m.getMenuVisible())
                {
                    dropDownMenuView_m.hideMenu(false);
                }
            }
            if (sideBarMenu_m.getMenuVisible())
            {
                sideBarMenu_m.hideMenu(true);
            }
            else
            {
                sideBarMenu_m.showMenu(button);
            }
        }
    }


    protected void onTitleBarTitlePressed(TitleBarButton button)
    {

        // Pressing the title closes the side bar, then opens or closes the drop-down menu if one
        // was created by addDropDownMenuButton.
        if (sideBarMenu_m.getMenuVisible())
        {
            sideBarMenu_m.hideMenu(true);
        }
        if (dropDownMenuView_m != null)
        {
            if (dropDownMenuView_m.getMenuVisible())
            {

                dropDownMenuView_m.hideMenu(true);
            }
            else
            {
                dropDownMenuView_m.showMenu(button);
            }
        }
    }

    protected void onSideBarButtonPressed(MenuViewButton button)
    {
        // Buttons are matched by reference in this order, and the first match wins.
        if (button == menuButtonAddDevice_m)
        {
            transitionToActivity(AddDeviceActivity.class);
        }
        else if (button == menuButtonAddData_m)
        {
            transitionToActivity(AddDataActivity.class);
        }
        else if (button == menuButtonUnits_m)
        {
            transitionToActivity(UnitsActivity.class);
        }
        else if (button == menuButtonExport_m)
        {
            transitionToActivity(ExportActivity.class);
        }
        else if (button == menuButtonSettings_m)
        {
            transitionToActivity(ModifySettingsActivity.class);
        }
        else if (button == menuButtonImport_m)
        {
            transitionToActivity(ImportActivity.class);
        }
        else if (button == menuButtonCompatibleDevices_m)
        {
            // Opens the compatible-devices page in an external browser rather than navigating
            // inside the app.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.devices.example/compatible.html"));
            startActivity(browserIntent);
        }
        else if (button == menuButtonHelp_m)
        {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://support.example/help"));
            startActivity(browserIntent);
        }
        else if (button == menuButtonLogout_m)
        {

            float scale = UIScale.getScale();
            // The confirmation popup is 55 by 34 scale units. Yes logs out and No closes the side
            // bar; the field is cleared on close so onNewUserKey can tell whether a logout popup
            // is still open.
            logoutPopup_m = new PopupView(this, getString(R.string.logout), getString(R.string.confirm_logout));
            logoutPopup_m.setSize(new Point((int)(55.0f * scale), (int)(34.0f * scale)));
            logoutPopup_m.addButton(PopupView.ButtonType.Yes);
            logoutPopup_m.addButton(PopupView.ButtonType.No);
            logoutPopup_m.setPopupListener(new PopupView.PopupListener() {
                public void onClose(PopupView sender, PopupView.ButtonType button) {
                    if (button == PopupView.ButtonType.Yes)
                    {
                        BaseActivity.this.logout();
                    }
                    else
                    {
                        sideBarMenu_m.hideMenu(true);
                    }
                    logoutPopup_m = null;

                }
            });

            logoutPopup_m.showPopup(0.5f);

        }
    }

    protected void logout()
    {
        // The profile is queued for upload before the local interfaces are reset. The shared BLE
        // object is disposed and nulled so that initialiseBleManager builds a new one for the next
        // user, and transitionToActivity then goes to setup.
        UserProfileInterface.saveAllToGaeAsync(true);
        UserProfileInterface.ResetInterface();
        DataInterface.getInstance().resetInterface();
        if(bleMiBody_m != null)
        {
            bleMiBody_m.dispose();
            bleMiBody_m = null;
        }
        transitionToActivity(SetupUserActivity.class);
    }

    protected void onDropDownButtonPressed(MenuViewButton button)
    {
        // The base behaviour only closes the drop-down; subclasses override this to act on their
        // own entries.
        dropDownMenuView_m.hideMenu(true);
    }

    protected void clearNavigationHistory()
    {
        // Clears the shared list in place, so navigateBack will go to the main menu next.
        LinkedList<Class<?>> navigationHis = ActivityHistory.getInstance().getHistory();
        navigationHis.clear();
    }

    /**
     * Hook called once from onCreate, before setContentView, for subclasses to add their views to
     * the client view.
     */
    protected void onLayout(ViewGroup clientView) {

    }


    protected DataSyncManager getDataSyncManager() {
        return dataSyncManager_m;
    }

    protected BleMiBody getBleSystem()
    {
        return bleMiBody_m;
    }

    /**
     * Runs on the UI thread, posted by the handler set in initialiseBleManager. Each reading is
     * logged and stored under the Scales type; the profile is read again for every reading.
     */
    protected void onNewScalesData(ArrayList<ScaleData> data)
    {
        for (ScaleData scaleData : data)
        {
            // Log the received data
            FileLog.log("BaseActivity", "onNewScalesData", scaleData.toString(), scaleData.timeStamp);

            ProfileSetupData profileData = UserProfileInterface.getLocalUserData();
            double patientHeight = profileData.Height;
            // The scale's own BMI is used when it is positive; otherwise it is derived as weight
            // over height squared, for example weight 80 and height 1.8 give 80 / 3.24 = 24.69.
            double BMI = scaleData.bmi > 0 ? scaleData.bmi : scaleData.weight / (patientHeight * patientHeight);

            // Add the recieved data to the user data.
            WeightMeasurementData newMeasurement = new WeightMeasurementData(
                    null, "", scaleData.timeStamp, 0, scaleData.weight,scaleData.bodyWater,
                    BMI,scaleData.bodyFat,scaleData.muscleMass,
                    scaleData.boneMass,scaleData.bmr);

            DataInterface.getInstance().insertDataForType(Metrics.MajorType.Scales, newMeasurement);
        }

        //Notication of new data in the main activity
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onNewBleData(Metrics.MajorType.Scales);
            }
        });

    }

    /**
     * Same flow as onNewScalesData for blood-pressure readings: each one is logged and stored
     * under the Heart type, with the heart rate truncated to an int.
     */
    protected void onNewSphygmomanometerData(ArrayList<SphygmomanometerData> data)
    {
        for (SphygmomanometerData sphyData : data)
        {
            // Log the received data
            FileLog.log("BaseActivity", "onNewSphygmomanometerData", sphyData.toString(), sphyData.timeStamp);

            // Add the recieved data to the user data.
            BloodPressureData newMeasurement = new BloodPressureData(
                    null, "", sphyData.timeStamp, 0, sphyData.systolicPressure,
                    sphyData.diastolicPressure, (int)sphyData.heartRate);

            DataInterface.getInstance().insertDataForType(Metrics.MajorType.Heart, newMeasurement);
        }

        //Notication of new data in the main activity
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onNewBleData(Metrics.MajorType.Heart);
            }
        });
    }

    protected void initialiseBleManager()
    {
        // The BLE system is created at most once per process, and only when a local profile with a
        // UniqueKey exists.
        ProfileSetupData profileData = UserProfileInterface.getLocalUserData();

        // Instantiate the singleton ble mibody system
        if((bleMiBody_m == null) && (profileData != null) && (profileData.UniqueKey != null))
        {

            DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy");

            // The name is made from the four-digit birth year followed by the profile name; it is
            // used only in the check below.
            String name = profileData.Dob.toString(fmt) + profileData.Name;
            if(name != null)
            {
                Context context = getApplicationContext();
                bleMiBody_m = Interop.getInstance().createBleMiBody(context, profileData, new GaeLogger(this));
            }
        }

        // Register for new data updates
        if(bleMiBody_m != null)
        {
            bleMiBody_m.setNewScalesDataHandler(new IScaleDataHandler() {
                @Override
                public void onNewData(final ArrayList<ScaleData> data) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onNewScalesData(data);
                        }
                    });
                }
            });

            bleMiBody_m.setNewSphygmomanometerDataHandler(new ISphygmomanometerDataHandler() {
                @Override
                public void onNewData(final ArrayList<SphygmomanometerData> data) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onNewSphygmomanometerData(data);
                        }
                    });
                }
            });
        }
    }

    /**
     * Handle a change in a user profile key.
     */
    @Override
    public void onNewUserKey(String key) {
        // The event may arrive off the UI thread, so the popup work is posted there. An open
        // logout confirmation is closed first, then a single popup forces a logout when its button
        // is pressed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!userKeyChanged_m)
                {
                    // Only handle one invocation of this process
                    userKeyChanged_m = true;
                    if(logoutPopup_m != null)
                    {
                        logoutPopup_m.hidePopup(PopupView.ButtonType.No);
                    }

                    PopupView popup = new PopupView(BaseActivity.this, getString(R.string.logout), getString(R.string.incorrect_password));
                    float scale = UIScale.getScale();
                    popup.setSize(new Point((int)(55.0f * scale), (int)(34.0f * scale)));
                    popup.addButton(PopupView.ButtonType.Ok);
                    popup.setPopupListener(new PopupView.PopupListener() {
                        public void onClose(PopupView sender, PopupView.ButtonType button) {
                            logout();
                            userKeyChanged_m = false;
                        }
                    });

                    popup.showPopup(0.5f);
                }
            }
        });
    }

    public boolean isRequestingPermission() { return _requestingPermission; }
    /**
     * Check a permission, showing an alert before requesting it or before directing the user to the app settings
     * @param permission the permission to check
     * @param alertText the string resource of the alert message
     * @param handler receives whether the permission is granted
     */
    public void checkPermissions(final String permission, final int alertText, final IHandler<Boolean> handler) {
        // Below API 23 permissions are granted at install time, so the handler gets true at once.
        // A missing permission first shows an explanatory alert. With no rationale flag,
        // dismissing it issues the request and onResume delivers the result. With the rationale
        // flag, the user is offered the app settings page or Cancel, and Cancel reports false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                if(!shouldShowRequestPermissionRationale(permission)) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.app_name)
                            .setMessage(getString(alertText))
                            .setPositiveButton(android.R.string.ok, null)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // The state is set only when the alert is dismissed, just
                                    // before the request is issued, so the pause caused by the
                                    // system dialog is recognised by onPause and onResume.
                                    _requestingPermission = true;
                                    _permissionResponseReceived = false;
                                    _permissionHandler = handler;

                                    // Schedule the request...
                                    ActivityCompat.requestPermissions(BaseActivity.this, new String[]{permission}, 0);
                                }
                            })
                            .setIcon(R.mipmap.ic_launcher)
                            .show();
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.app_name)
                            .setMessage(getString(alertText))
                            .setPositiveButton(R.string.permission_request_settings_button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens this app's details page in system settings as a new
                                    // task; this path reports nothing to the handler.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    handler.handle(false);
                                }
                            })
                            .setIcon(R.mipmap.ic_launcher)
                            .show();
                }
            } else {
                // Already have permission so just fire the handler:
                handler.handle(true);
            }
        } else {
            // Runtime permissions are not required before API 23
            handler.handle(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Counts as granted only when at least one result exists and the first one is granted, so
        // an empty result array is treated as denied. The request code is not checked.
        _permissionResponse = grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        _permissionResponseReceived = true;
    }


    /**
     * Instantiate the static data handling interface
     */
    private void initialiseDataInterface()
    {
        // The data interface is initialised only when the profile, its prefix and its UniqueKey
        // are all present; otherwise it is left as it was.
        ProfileSetupData profileData = UserProfileInterface.getLocalUserData();

        if(profileData != null)
        {
            String dataPrefix = profileData.getUserPrefix();
            if((dataPrefix != null) && (profileData.UniqueKey != null))
            {
                DataInterface.initialiseInterface(dataPrefix, profileData.UniqueKey, getApplicationContext());
            }
        }
    }

    /**
    * Alert the user of new bluetooth data
    */
    private void onNewBleData(Metrics.MajorType type)
    {

        // Picks the toast text for the data type; any type other than Scales and Heart gets the
        // generic message.
        String message;
        switch (type)
        {
            case Scales :
                message = getString(R.string.new_scales_data_received);
                break;

            case Heart:
                message = getString(R.string.new_heart_data_received);
                break;

            default:
                message = getString(R.string.unknown_data_received);

        }



        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

    }

    private void navigateBack()
    {
        // Goes to the last entry in the history. When the history is empty it goes to the main
        // menu, unless this already is the main menu, in which case nothing happens.
        if(navigateBackEnabled_m)
        {
            LinkedList<Class<?>> navigationHis = ActivityHistory.getInstance().getHistory();
            if(navigationHis.size() != 0)
            {
                transitionToActivity(navigationHis.getLast());
            }
            else if(this.getClass() != MainMenuActivity.class)
            {
                transitionToActivity(MainMenuActivity.class);
            }
        }
    }

    /**
     * Empty defaults for the profile events, so subclasses override only the ones they need.
     */
    @Override
    public void onNewUserData(ProfileSetupData newData){}
    @Override
    public void onProfileSyncComplete(){}
    @Override
    public void onUpdatedUserData(ProfileSetupData profileData){}
    @Override
    public void onSyncFail(String head, UserProfileInterface.SyncFailEvents syncFail){}

    @Override
    public void onUpdatedProfilePicture(Bitmap thumbNailImage){}
    /**
     * Empty hook that subclasses may override.
     */
    protected void setupCustomGraphCallbacks(){}

}
