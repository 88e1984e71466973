package com.melrevo.mibody.DataStore.UserDataInterface;

/**
 * This class is used to represent the response from the sync attempt of the current stored user and the user stored in the backend.
 */
public class UserCheckResponse {
    /**
     * Negative values mean upload, zero means in sync and positive values mean download. Magnitude
     * 1 is user data, 2 is the picture and 3 is both.
     */
    public final static int UserCheckUploadBoth = -3;
    public final static int UserCheckUploadProfilePicture = -2;
    public final static int UserCheckUploadUserData = -1;
    public final static int UserCheckOK = 0;
    public final static int UserCheckDownloadUserData = 1;
    public final static int UserCheckDownloadProfilePicture = 2;
    public final static int UserCheckDownloadBoth = 3;
}
