package com.melrevo.mibody.DataStore.UserDataInterface;

import android.graphics.Bitmap;

import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;

/**
 * Interface used for classes wishing to listen to events of the user data storage interface.
 */
public interface IUserProfileEvents {

    //user data has been loaded or changed
    public void onNewUserData(ProfileSetupData newData);

    public void onUpdatedUserData(ProfileSetupData newData);

    //user picture changed
    public void onUpdatedProfilePicture(Bitmap profilePicture);

    public void onNewUserKey(String userName);

    /**
     * DataSyncManager sets its new-data flag, notifies its subscribers and unsubscribes itself
     * here.
     */
    public void onProfileSyncComplete();

    /**
     * DataSyncManager ignores this, so a failed load leaves its new-data flag unset.
     */
    public void onSyncFail(String errorMessage, UserProfileInterface.SyncFailEvents type);
}
