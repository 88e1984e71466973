/*
 * Builds the home screen: a paged icon dock with the user's metric icons around a centre profile
 * picture, title-bar and side-menu actions, and reactions to data sync and Bluetooth events.
 * onLayout sends users without a stored key to setup. Otherwise it subscribes to sync events,
 * creates numPages_sc dock pages and fills them through setupIcons. setupIcons rebuilds icons from
 * the locally stored icon settings or, when none exist, places and saves six defaults. Pressing an
 * icon stores the chosen metric in AppSettings and opens the matching screen, and deleting one
 * clears its stored settings. The active dock page is saved on pause and on dismissal, and
 * onDismissed removes the sync and Bluetooth subscriptions made in onLayout.
 */
package com.melrevo.mibody.Activities.MainMenuActivity;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melrevo.mibody.Activities.AddIconsActivity.AddIconsActivity;
import com.melrevo.mibody.Activities.AnalyseAllActivity.AnalyseAllActivity;
import com.melrevo.mibody.Activities.BaseActivity;
import com.melrevo.mibody.Activities.BodyActivities.BodyGraphActivity;
import com.melrevo.mibody.Activities.GoalsActivity.GoalsActivity;
import com.melrevo.mibody.Activities.HeartActivities.HeartGraphActivity;
import com.melrevo.mibody.Activities.ModifySettingsActivity.ModifySettingsActivity;
import com.melrevo.mibody.Activities.ScalesActivities.ScalesGraphActivity;
import com.melrevo.mibody.Activities.SetupUserActivity.SetupUserActivity;
import com.melrevo.mibody.AppSettings.AppSettings;
import com.melrevo.mibody.AppSettings.IconSettings;
import com.melrevo.mibody.Controls.IconDockView.DockPage;
import com.melrevo.mibody.Controls.IconDockView.DockSite;
import com.melrevo.mibody.Controls.IconDockView.IconDockView;
import com.melrevo.mibody.Controls.IconView.IconView;
import com.melrevo.mibody.Controls.IconView.MetricIconView;
import com.melrevo.mibody.Controls.MenuView.MenuViewButton;
import com.melrevo.mibody.Controls.PopupView.PermissionDataStorePopup;
import com.melrevo.mibody.Controls.PopupView.PopupView;
import com.melrevo.mibody.Controls.TitleBar.TitleBarButton;
import com.melrevo.mibody.DataSource.IBleManagerObserver;
import com.melrevo.mibody.DataSource.ScaleData;
import com.melrevo.mibody.DataSource.SphygmomanometerData;
import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;
import com.melrevo.mibody.DataStore.UserDataInterface.DataSyncManager;
import com.melrevo.mibody.DataStore.UserDataInterface.IDataSyncEvents;
import com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface;
import com.melrevo.mibody.DataStore.UserDataInterface.UserProfileInterface;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.Gender;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.System.UserImageProcessing;
import com.melrevo.mibody.Utils.DateTimeUtils;
import com.melrevo.mibody.Utils.IHandler;
import com.melrevo.mibody.Utils.ImageManager;

import java.util.ArrayList;
import java.util.List;

public class MainMenuActivity extends BaseActivity implements IDataSyncEvents, IBleManagerObserver
{
    private DataSyncManager dataSyncManager_m;
    private IconDockView dockView_m;
    private MenuViewButton addIconButton_m;
    /**
     * Set while setupIcons runs, so a second rebuild returns at once; also polled by
     * OnNewDataFromGae before it rebuilds.
     */
    private boolean iconSetupInProgress_m = false;
    /**
     * Static, so shared by all instances: true once the location permission has been requested and
     * not yet reset by onPause.
     */
    private static boolean _requestedCoarseLocationPermission;
    private static final int numPages_sc = 2;
    /**
     * Refresh title-bar button, hidden at start and shown spinning only while a Bluetooth device
     * is connecting.
     */
    private TitleBarButton _refreshButton;

    @Override
    public void OnNewDataFromGae()
    {
        // Rebuilding views must run on the UI thread; before rebuilding, it polls every 500 ms
        // until no icon rebuild is marked in progress.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                while (iconSetupInProgress_m) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                setupIcons();
                setupCentreIcon();
            }
        });
    }

    @Override
    protected void onNewScalesData(ArrayList<ScaleData> newData)
    {
        super.onNewScalesData(newData);
        // After the base class handles the new readings, the existing icons refresh their values
        // without being rebuilt.
        this.updateIcons();
    }

    @Override
    protected void onNewSphygmomanometerData(ArrayList<SphygmomanometerData> newData)
    {
        super.onNewSphygmomanometerData(newData);
        this.updateIcons();
    }

    @Override
    protected void onLayout(ViewGroup rootView)
    {
        this.titleBarShowButton(TitleBarButtonType.SalterCorner);
        this.titleBarShowButton(TitleBarButtonType.Settings);
        this.titleBarShowTitle(this.getString(R.string.salter), false);
        this.titleBarShowButton(TitleBarButtonType.Add);
        _refreshButton = this.titleBarShowButton(TitleBarButtonType.Refresh);
        _refreshButton.setVisibility(View.GONE);

        addIconButton_m = this.addMenuButton(this.getString(R.string.add_icon));
        this.addDeviceMenuItem();
        this.addCommonMenuItems();

        String key = UserProfileInterface.getUserKey();

        // No user key means no account yet, so the user is sent to setup and nothing else here is
        // built.
        if (key == null) {
            this.transitionToActivity(SetupUserActivity.class);
        } else {
            // Kept in a field so onDismissed can unsubscribe.
            dataSyncManager_m = this.getDataSyncManager();
            dataSyncManager_m.subscribeToNewDataEvents(this);

            ProfileSetupData profileData = UserProfileInterface.getLocalUserData();

            if (profileData != null)
            {
                // The measurement interface is initialised only when the profile has both an email
                // and a unique key.
                if ((profileData.Email != null) && (profileData.UniqueKey != null))
                {
                    DataInterface.initialiseInterface(profileData.getUserPrefix(), profileData.UniqueKey, this.getApplicationContext());
                }
            }

            dockView_m = new IconDockView(this);
            AppSettings appSettings = AppSettings.getInstance();
            // Restores the page index saved by onPause or onDismissed.
            dockView_m.setInitialPage(appSettings.getActivePageIndex());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rootView.addView(dockView_m, layoutParams);

            dockView_m.setIconDockViewListener(new IconDockView.IconDockViewListener() {
                @Override
                public void onIconPressed(IconView icon)
                {
                    iconPressed(icon);
                }

                @Override
                public void onIconDeleted(IconView icon, DockSite dockSite)
                {
                    iconDeleted(icon);
                }

                @Override
                public void onActivePageChanged(int pageIndex)
                {
                }

                @Override
                public void onIconMoved(IconView icon, DockSite dockSiteFrom, DockSite dockSiteTo)
                {
                }

            });

            boolean isPortrait = this.isOrientationPortrait();

            for (int i = 0; i < numPages_sc; i++)
            {
                // Each page is built for the current orientation and given its index, 0 or 1.
                dockView_m.addPage(new DockPage(this, isPortrait, dockView_m, i));
            }

            this.setupIcons();
            this.setupCentreIcon();

            // If the sync manager already has new data ready, icons are rebuilt a second time so
            // they reflect it.
            if (dataSyncManager_m.isNewDataReady())
            {
                this.setupIcons();
            }

            if (!PermissionDataStorePopup.hasPrivacyPolicyBeenAccepted(this))
            {
                PermissionDataStorePopup popup = new PermissionDataStorePopup(this, true, false);
                popup.setPopupListener(new PopupView.PopupListener()
                {
                    @Override
                    public void onClose(PopupView popupView, PopupView.ButtonType button)
                    {
                        // Declining the privacy policy logs the user out; any other button just
                        // closes the popup.
                        if (button == PopupView.ButtonType.Cancel)
                        {
                            MainMenuActivity.this.logout();
                        }
                    }

                });

                popup.showPopup();
            }

            // Registers for the connect and disconnect callbacks that drive the refresh button;
            // removed again in onDismissed.
            getBleSystem().getBleManager().addObserver(this);
        }
    }

    @Override
    protected void onResume()
    {
        // Read before super.onResume() so the decision uses the state at entry to this method.
        boolean isRequestingPermission = this.isRequestingPermission();

        super.onResume();

        // The location permission is requested once, until onPause clears the flag; the result
        // handler ignores the answer.
        if (!isRequestingPermission && !_requestedCoarseLocationPermission)
        {
            _requestedCoarseLocationPermission = true;
            this.checkPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, R.string.permission_request_reason_location,
                                  new IHandler<Boolean>() {
                                      @Override
                                      public void handle(Boolean c)
                                      {
                                      }
                                  });
        }
    }

    @Override
    protected void onPause()
    {
        if(dockView_m!= null){
            AppSettings.getInstance().setActivePageIndex( dockView_m.getActivePage().getPageIndex());
        }
        super.onPause();
        // The flag is cleared only when leaving for reasons other than a permission dialog or a
        // screen transition, so neither of those repeats the request on the next resume.
        if (!this.isRequestingPermission() && !this.isTransitioning()){
            _requestedCoarseLocationPermission = false;
        }
    }

    @Override
    protected void onTitleBarButtonPressed(TitleBarButtonType button, TitleBarButton titleBarButton)
    {
        super.onTitleBarButtonPressed(button, titleBarButton);

        if (button == TitleBarButtonType.Add)
        {
            this.transitionToActivity(AddIconsActivity.class);
        }
    }

    @Override
    protected void onSideBarButtonPressed(MenuViewButton button)
    {
        super.onSideBarButtonPressed(button);

        if (button == addIconButton_m)
        {
            this.transitionToActivity(AddIconsActivity.class);
        }
    }

    @Override
    protected void onDismissed()
    {
        if (dataSyncManager_m != null)
        {
            dataSyncManager_m.unsubscribeToNewDataEvents(this);
        }
        
        if(dockView_m != null) {
            AppSettings.getInstance().setActivePageIndex(dockView_m.getActivePage().getPageIndex());
        }

        if (this.getBleSystem() != null)
        {
            this.getBleSystem().getBleManager().removeObserver(this);
        }

        UserProfileInterface.saveAllToGaeAsync(false);

        super.onDismissed();
    }

    private void setupCentreIcon()
    {
        IconView centreIcon = new IconView(this);

        ProfileSetupData profileData = UserProfileInterface.getLocalUserData();

        // A profile without a picture gets the default image at height 400 and is saved back, so
        // later calls find it set; with no profile, the default is used only for this icon.
        if (profileData != null && profileData.ProfilePicture == null) {
            profileData.ProfilePicture = ImageManager.getImageAtHeight(R.drawable.user_default_image, 400);
            UserProfileInterface.setLocalUserData(profileData);
        }

        centreIcon.setImage(UserImageProcessing.processUserImage(profileData != null ? profileData.ProfilePicture : ImageManager.getImageAtHeight(R.drawable.user_default_image, 400), 1));

        centreIcon.setTopColour(0);
        centreIcon.setBottomColour(0);
        // A new centre view is created on every call and replaces the previous one here; clicking
        // it opens the settings screen.
        dockView_m.setCentreView(centreIcon);

        centreIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                MainMenuActivity.this.transitionToActivity(ModifySettingsActivity.class);
            }

        });
    }

    private void setupIcons()
    {
        // Re-entry guard: a call made while a rebuild is in progress returns without doing
        // anything.
        if (iconSetupInProgress_m) {
            return;
        }

        iconSetupInProgress_m = true;
        // All icons are removed first, so the dock ends up holding exactly the stored or default
        // set.
        dockView_m.deleteAllIcons();
        List<IconSettings> iconSettingsList = UserProfileInterface.getAllIconsFromLocalDb();

        // Fallback age and gender for the icons when there is no local profile.
        int age = 36;
        Gender gender = Gender.Male;

        ProfileSetupData profileData = UserProfileInterface.getLocalUserData();

        if (profileData != null)
        {
            age = DateTimeUtils.getCurrentAge(profileData.Dob);
            gender = profileData.UserGender;
        }

        // A null or empty list means no layout has been saved yet, so defaults are placed and
        // persisted, and later calls then find them.
        if (iconSettingsList != null && iconSettingsList.size() != 0)
        {
            for (IconSettings iconSettings : iconSettingsList)
            {
                addIcon(iconSettings, gender, age);
            }
        }
        else
        {
            // Defaults fill central-ring sites 0 to 5 of page 0, one per metric.
            this.addDefaultIcon(new MetricIconView(this, Metrics.MajorType.HeartGroup, Metrics.getMinorIndex(Metrics.MinorHeartGroupType.Rate), gender, age), 0);
            this.addDefaultIcon(new MetricIconView(this, Metrics.MajorType.Global, Metrics.getMinorIndex(Metrics.MinorGlobalType.AnalyseAll), gender, age), 1);
            this.addDefaultIcon(new MetricIconView(this, Metrics.MajorType.Body, Metrics.getMinorIndex(Metrics.MinorBodyMeasureType.Waist), gender, age), 2);
            this.addDefaultIcon(new MetricIconView(this, Metrics.MajorType.Scales, Metrics.getMinorIndex(Metrics.MinorScalesType.Weight), gender, age), 3);
            this.addDefaultIcon(new MetricIconView(this, Metrics.MajorType.Global, Metrics.getMinorIndex(Metrics.MinorGlobalType.Goal), gender, age), 4);
            this.addDefaultIcon(new MetricIconView(this, Metrics.MajorType.Scales, Metrics.getMinorIndex(Metrics.MinorScalesType.BodyFat), gender, age), 5);
        }

        iconSetupInProgress_m = false;
    }

    private void addIcon(IconSettings settings, Gender gender, int age)
    {
        // Page and site indices come straight from storage and must fall within the dock's pages
        // and that page's sites, or the list lookups throw.
        int siteIndex = settings.getDockSiteIndex();
        int pageIndex = settings.getPageIndex();
        DockPage page = dockView_m.getPages().get(pageIndex);
        DockSite site = page.getDockSites().get(siteIndex);
        MetricIconView icon = new MetricIconView(this, settings.getMajorType(), settings.getMinorType(), gender, age);
        dockView_m.setIconToSite(icon, site, false);
    }

    private void addDefaultIcon(MetricIconView icon, int index)
    {
        // index picks a site within page 0's central ring, but the saved site index is that site's
        // position in the page's full site list, which is what addIcon reads back, so the two
        // numbers can differ.
        DockPage page = dockView_m.getPages().get(0);
        DockSite site = page.getCentralRingDockSites().get(index);
        dockView_m.setIconToSite(icon, site, false);

        int siteIndex = page.getDockSites().indexOf(site);
        this.addIconToSettings(icon, 0, siteIndex);
    }

    private void addIconToSettings(MetricIconView icon, int pageIndex, int siteIndex)
    {
        IconSettings iconSettings = new IconSettings();
        iconSettings.setDockSiteIndex(siteIndex);
        iconSettings.setPageIndex(pageIndex);
        iconSettings.setMinorType(icon.getMinor());
        // Persists page, site and both types, the fields that addIcon and iconDeleted read back.
        iconSettings.setMajorType(icon.getMajor());
        UserProfileInterface.setIcon(iconSettings);
    }

    private void updateIcons()
    {
        dockView_m.updateIcons();
    }

    private void iconPressed(IconView icon)
    {
        // Every icon this class places is a MetricIconView, so the cast holds for icons added
        // through setupIcons.
        MetricIconView metricIcon = (MetricIconView)icon;

        switch (metricIcon.getMajor())
        {
            case Global:
                Metrics.MinorGlobalType minorGlobalType = Metrics.getMinorGlobalFromIndex(metricIcon.getMinor());

                // Only Goal and AnalyseAll navigate; any other global type does nothing.
                switch (minorGlobalType)
                {
                    case Goal:
                        this.transitionToActivity(GoalsActivity.class);
                        break;

                    case AnalyseAll:
                        this.transitionToActivity(AnalyseAllActivity.class);
                        break;
                }

                break;

            case Scales:
                // The selected scales metric is stored in AppSettings before the graph screen
                // opens; the heart and body cases below do the same.
                AppSettings.getInstance().setScalesMetric(Metrics.getMinorScalesFromIndex(metricIcon.getMinor()));
                this.transitionToActivity(ScalesGraphActivity.class);
                break;

            case HeartGroup:
                AppSettings.getInstance().setHeartGroupMetric(Metrics.getMinorHeartGroupFromIndex(metricIcon.getMinor()));
                this.transitionToActivity(HeartGraphActivity.class);
                break;

            case Body:
                AppSettings.getInstance().setBodyMetric(Metrics.getMinorBodyMeasureFromIndex(metricIcon.getMinor()));
                this.transitionToActivity(BodyGraphActivity.class);
                break;
        }
    }

    private void iconDeleted(IconView icon)
    {
        MetricIconView metricIcon = (MetricIconView)icon;
        Metrics.MajorType major = metricIcon.getMajor();
        int minor = metricIcon.getMinor();

        List<IconSettings> iconSettingsList = UserProfileInterface.getAllIconsFromLocalDb();

        // Only the first setting with matching major and minor types is cleared, and page and site
        // are not compared, so with duplicate icons the first stored match is removed.
        for (IconSettings settings : iconSettingsList)
        {
            if (settings.getMajorType() == major && settings.getMinorType() == minor)
            {
                UserProfileInterface.clearIcon(settings);
                break;
            }
        }
    }

    /**
     * Number of dock pages, fixed at 2.
     */
    public static int getNumPages()
    {
        return numPages_sc;
    }

    @Override
    public void deviceConnecting() {
        // The button is touched only through the UI thread, since this callback comes from the
        // Bluetooth manager.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _refreshButton.setVisibility(View.VISIBLE);
                _refreshButton.spin(true);
            }
        });


    }

    @Override
    public void deviceConnected() {
    }

    @Override
    public void deviceDisconnected() {
        this.runOnUiThread(new Runnable() {
            // Hides the refresh button and stops the spinner started by deviceConnecting.
            @Override
            public void run() {
                _refreshButton.setVisibility(View.GONE);
                _refreshButton.spin(false);
            }
        });
    }

    @Override
    public void scanStarted() {

    }

    @Override
    public void scanStopped() {

    }
}
