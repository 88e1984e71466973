/*
 * Holds the string keys that requests and replies exchanged with the backend share: JSON field
 * names for measurements of each major type, user profile fields, the goal and icon arrays, and
 * the response status fields, plus the success code.
 */
package com.melrevo.mibody.DataStore.GoogleAppEngine;

public class AppEngineConstants {
    /**
     * Key for the user's server-assigned id, put into the JSON request bodies for goals, icons and
     * the profile picture.
     */
    public final static String JsonKeyUniqueId = "uniqueId";

    /**
     * Read from each entry of the monitor, body and scales measurement arrays; date and time
     * arrive as two separate strings.
     */
    public final static String JsonMeasurementId = "MeasurementId";
    public final static String JsonMeasurementComment = "Comment";
    public final static String JsonMeasurementDate = "MeasurementDate";
    public final static String JsonMeasurementTime = "MeasurementTime";

    public final static String JsonMeasurementHeartSystolic = "MeasurementSystolic";
    public final static String JsonMeasurementHeartDiastolic = "MeasurementDiastolic";
    public final static String JsonMeasurementHeartBpm = "MeasurementBpm";

    public final static String JsonMeasurementBodyNeck = "MeasurementNeck";
    public final static String JsonMeasurementBodyUpperArm = "MeasurementUpperArm";
    public final static String JsonMeasurementBodyThigh = "MeasurementThigh";
    public final static String JsonMeasurementBodyWaist = "MeasurementWaist";
    public final static String JsonMeasurementBodyHips = "MeasurementHips";
    public final static String JsonMeasurementBodyChest = "MeasurementChest";
    public final static String JsonMeasurementBodyCalf = "MeasurementCalf";

    public final static String JsonMeasurementScalesWeight = "MeasurementWeight";
    public final static String JsonMeasurementScalesBodyWater = "MeasurementBodyWater";
    public final static String JsonMeasurementScalesBmi = "MeasurementBmi";
    public final static String JsonMeasurementScalesBmr = "MeasurementBmr";
    public final static String JsonMeasurementScalesMuscleMass = "MeasurementMuscleMass";
    public final static String JsonMeasurementScalesBone = "MeasurementBoneMass";
    public final static String JsonMeasurementScalesBodyFat = "MeasurementBodyFat";

    public final static String JsonUserGoalsKey = "userGoals";
    public final static String JsonIconsKey = "icons";

    public final static String JsonKeyUserId = "userId";
    public final static String JsonKeyHeight = "height";
    public final static String JsonKeyTimestamp = "timestamp";
    public final static String JsonKeyUserProfilePicture = "userProfilePicture";

    /**
     * Response codes are compared as strings, so only the exact string "0" counts as success.
     */
    public final static String ResponseCodeOK = "0";

    /**
     * Some replies carry responseCode and responseMessage at the top level, while others nest the
     * code inside an object under responseStatus, and each reader looks in the place its endpoint
     * uses.
     */
    public final static String JsonKeyResponseMessage = "responseMessage";
    public final static String JsonKeyResponseCode = "responseCode";
    public final static String JsonKeyResponseStatus = "responseStatus";
}
