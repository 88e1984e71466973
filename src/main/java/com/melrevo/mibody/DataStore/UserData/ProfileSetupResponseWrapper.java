/*
 * Bundles profile data with a response message and an integer code, stored exactly as passed.
 */
package com.melrevo.mibody.DataStore.UserData;

public class ProfileSetupResponseWrapper {

    public ProfileSetupData UserData;
    public String ResponseMessage;
    public int ResponseCode;

    public ProfileSetupResponseWrapper(ProfileSetupData data, String message, int code) {
        UserData = data;
        ResponseMessage = message;
        ResponseCode = code;
    }
}
