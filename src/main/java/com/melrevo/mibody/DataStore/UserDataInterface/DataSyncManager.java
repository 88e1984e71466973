package com.melrevo.mibody.DataStore.UserDataInterface;

import android.content.Context;
import android.graphics.Bitmap;

import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;
import com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface;
import com.melrevo.mibody.Utils.AppRunningStateDetector;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to control syncing between local data and gae data.
 */
public class DataSyncManager implements IRunningStateChangedEvent, IUserProfileEvents {

    private static DataSyncManager dataSyncManagerInstance_m = null;
    private static Context context_m = null;
    /**
     * Static so the constructor's initial load from gae runs at most once for the process.
     */
    private static boolean initialLoadFlag_m = true;
    /**
     * Set by onProfileSyncComplete and cleared by the first isNewDataReady call, so only one
     * caller sees each completed sync.
     */
    private static boolean newDataReady_m = false;

    //-------------SYNC EVENT LISTENING------------------------------------
    private List<IDataSyncEvents> newDataSubscribers_m = new ArrayList<>();


    //--publishing of syncing events
    /**
     * Returns whether new data has arrived from the backend since the last call, and clears the flag.
     * @return true if new data was ready
     */
    public boolean isNewDataReady()
    {
        // Read and clear. A second call returns false until another profile sync completes.
        if(newDataReady_m == true)
        {
            newDataReady_m = false;
            return true;
        }
        return false;
    }

    /**
     * Interface for classes wishing to detect data syncing events
     * @param subscriber the listener to add
     */
    public void subscribeToNewDataEvents(IDataSyncEvents subscriber)
    {
        // The contains check stops a subscriber being added twice, so it gets one OnNewDataFromGae
        // per completed sync.
        if(!newDataSubscribers_m.contains(subscriber))
        {
            newDataSubscribers_m.add(subscriber);
        }
    }

    /**
     * Interface for classes wishing to detect data syncing events
     * @param subscriber the listener to remove
     */
    public void unsubscribeToNewDataEvents(IDataSyncEvents subscriber)
    {
        if(newDataSubscribers_m.contains(subscriber))
        {
            newDataSubscribers_m.remove(subscriber);
        }
    }

    /**
     * Returns the single data sync manager, creating it on first use.
     *
     * NOTE: on creation the data is loaded from gae.
     * @param appRunningStateDetector detector whose running state events the manager subscribes to
     * @param context context used for the data interfaces
     * @return the data sync manager
     */
    public static DataSyncManager getManagerInstance(AppRunningStateDetector appRunningStateDetector, Context context)
    {
        // The detector and context are used only on the first call. Later calls ignore both and
        // return the existing manager.
        if(dataSyncManagerInstance_m == null)
        {
            context_m = context;
            dataSyncManagerInstance_m = new DataSyncManager(appRunningStateDetector);
        }
        return dataSyncManagerInstance_m;
    }
    //---------IUserProfileEvents-----------------------------------
    @Override
    public void onNewUserData(ProfileSetupData newData) {

    }
    @Override
    public void onUpdatedUserData(ProfileSetupData newData) {

    }
    @Override
    public void onUpdatedProfilePicture(Bitmap profilePicture) {

    }

    @Override
    public void onNewUserKey(String userKey) {
    }

    @Override
    public void onProfileSyncComplete() {
        // The flag is set before notifying, so a subscriber calling isNewDataReady inside its
        // callback gets true.
        newDataReady_m = true;
        // Subscribers must not subscribe or unsubscribe from inside OnNewDataFromGae. Changing the
        // list during this loop throws ConcurrentModificationException.
        for(IDataSyncEvents itterator : newDataSubscribers_m)
        {
            itterator.OnNewDataFromGae();
        }

        //just unsubscribe from the event as the profile interface won't be doing anything else.
        UserProfileInterface.unsubscribeFromUserProfileEvents(this);
    }

    @Override
    public void onSyncFail(String errorMessage, UserProfileInterface.SyncFailEvents type) {
        //TODO This needs handling
    }

    //------------IRunningStateChangedEvent--------------------------


    //if state resumes we need to load the data.
    @Override
    public void OnStateResume() {
        //pull the profile data from gae
        loadDataFromGae();
        //sync the measurement data
        runMeasurementDataSync();
    }

    @Override
    public void OnStateMinimised() {
        // The profile save is started before the measurement sync, and both run on every minimise.
        UserProfileInterface.saveAllToGaeAsync(false);
        runMeasurementDataSync();
    }


    //---------------PRIVATE AND NON-PUBLIC
    private DataSyncManager(AppRunningStateDetector stateDetector)
    {
        // Subscribes before the initial load. Every later load comes from OnStateResume.
        stateDetector.subscribeToEvent(this);
        if(initialLoadFlag_m == true)
        {
            initialLoadFlag_m = false;
            loadDataFromGae();
        }
    }

    private void loadDataFromGae()
    {
        //This ensures that the data from gae is pulled to the device when the software resumes so that
        //the most up to date data from anywhere is pulled down.
        UserProfileInterface.Initialise(context_m);
        // Subscribes again on every load, because onProfileSyncComplete unsubscribes after each
        // completed sync.
        UserProfileInterface.subscribeToUserProfileEvents(this);
        UserProfileInterface.loadAllFromGaeAsync();
    }
    private void runMeasurementDataSync()
    {
        //the measurement sync only runs once there is local user data with an email and a unique key.
        ProfileSetupData userData = UserProfileInterface.getLocalUserData();
        if(userData != null && userData.Email != null && userData.UniqueKey != null) {
            // If the key differs from the current interface's key, this closes the old databases
            // and builds a new interface for this user.
            DataInterface.initialiseInterface(userData.getUserPrefix(), userData.UniqueKey, context_m);
            DataInterface.getInstance().runBackEndSync();
        }
    }
}
