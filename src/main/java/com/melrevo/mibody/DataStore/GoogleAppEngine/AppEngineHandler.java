/*
 * Talks to the app's remote backend: each public method builds a URL with UrlBuilder, sends a GET
 * or POST through HttpRequestExecutor, and turns the JSON reply into app data objects, numeric
 * codes or status strings. It covers user registration and lookup, profile picture upload and
 * download as Base64 JPEG, measurements of three major types, measurement units, goals, icon
 * layouts and password reset. Depending on the endpoint, the response code sits at the top level
 * of the reply or inside a responseStatus object. Failures come back as return values (null,
 * sentinel codes or fixed strings), and JSON parsing exceptions are caught and logged rather than
 * thrown.
 */
package com.melrevo.mibody.DataStore.GoogleAppEngine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.melrevo.mibody.AppSettings.IconSettings;
import com.melrevo.mibody.DataStore.UserData.BloodPressureData;
import com.melrevo.mibody.DataStore.UserData.BodyMeasurementData;
import com.melrevo.mibody.DataStore.UserData.GaeProfilePictureData;
import com.melrevo.mibody.DataStore.UserData.GoalData;
import com.melrevo.mibody.DataStore.UserData.IconsResponseWrapper;
import com.melrevo.mibody.DataStore.UserData.MeasurementData;
import com.melrevo.mibody.DataStore.UserData.MeasurementUnits;
import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;
import com.melrevo.mibody.DataStore.UserData.ProfileSetupResponseWrapper;
import com.melrevo.mibody.DataStore.UserData.WeightMeasurementData;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.Utils.FileLog;
import com.melrevo.mibody.Utils.GenderSetting;
import com.melrevo.mibody.Utils.HttpRequestExecutor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-user state: every call takes the unique id and the timestamp it needs as arguments,
 * and the fields are only helpers and formatters.
 */
public class AppEngineHandler {
    /**
     * Three %s slots: code, message and unique key; passing null for the key prints the text
     * "null" in the last slot.
     */
    private String templateResponseMessage = "Code:\t%s\nMessage:\t%s\nUniqueKey:\t%s";
    private UrlBuilder urlBuilder = new UrlBuilder();
    /**
     * Used for measurement date-times, last-touch timestamps and goal set and expiry dates, both
     * when parsing and when formatting.
     */
    private DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss");
    /**
     * Date-only pattern, used only for the date of birth in the user data reply.
     */
    private DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("dd-MM-yyyy");
    private HttpRequestExecutor httpExecutor = new HttpRequestExecutor();

    public AppEngineHandler() {
    }

    /**
     * Returns the server code as an int, -10 when no reply arrives, and -100 when the server
     * reports an unknown user.
     */
    public int checkUserData(String uniqueId, String userDataTimestamp, String profilePictureTimestamp) {
        String url = urlBuilder.userCheckUrl(uniqueId, userDataTimestamp, profilePictureTimestamp);

        JSONObject response = httpExecutor.executeGetRequest(url);
        if (response == null)
            return -10;

        int responseCode = 0;
        try {
            // toString lets the code arrive as either a JSON number or a string before it is
            // parsed.
            String responseCodeStr = response.get(AppEngineConstants.JsonKeyResponseCode).toString();
            responseCode = Integer.parseInt(responseCodeStr);
            // Only a -1 whose message is exactly "User not found" becomes -100; a -1 with any
            // other message is returned as -1.
            if (responseCode == -1) {
                String responseMessage = (String) response.get(AppEngineConstants.JsonKeyResponseMessage);
                if (responseMessage.equals("User not found"))
                    responseCode = -100;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            Log.e("GAE", "Error parsing response code");
        }

        return responseCode;
    }

    /**
     * Returns true only when the server answers with response code 0; a null id or null bitmap
     * fails at once, before anything is encoded or sent.
     */
    public Boolean setUserProfilePicture(String uniqueId, Bitmap profilePicture, String lastTouchTimestamp) {
        Boolean isUploadSuccess = false;

        if (uniqueId == null || profilePicture == null) {
            Log.e("AppEngineHandler", "Input error - setUserProfilePicture");
            return isUploadSuccess;
        }

        // Convert to byte array
        String encodedPictureBytes = null;
        try {
            // The raw bitmap byte count is only an initial capacity; the compressed JPEG at
            // quality 95 is normally far smaller.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(profilePicture.getByteCount());
            profilePicture.compress(Bitmap.CompressFormat.JPEG, 95, bytes);
            // Base64.DEFAULT inserts line breaks into the output, so the server side must accept
            // wrapped Base64.
            encodedPictureBytes = new String(Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
            bytes.close();
        } catch (OutOfMemoryError e) {
            Log.e("Upload profilePic", "Out of memory error: " + e.getMessage());
            return isUploadSuccess;
        } catch (IOException e) {
            Log.e("Upload profilePic", "IO exception");
            return isUploadSuccess;
        }

        String url = urlBuilder.profilePictureSetUrl();
        try {
            JSONObject json = new JSONObject();
            json.put(AppEngineConstants.JsonKeyTimestamp, lastTouchTimestamp);
            json.put(AppEngineConstants.JsonKeyUniqueId, uniqueId);
            json.put(AppEngineConstants.JsonKeyUserProfilePicture, encodedPictureBytes);

            // Unlike most calls here, the data goes in a JSON request body rather than in the URL.
            JSONObject responseJson = httpExecutor.executePostRequest(url, json);
            if (responseJson != null) {
                Object responseCodeObj = responseJson.get(AppEngineConstants.JsonKeyResponseCode);
                int responseCode = Integer.parseInt(responseCodeObj.toString());
                // The bitmap is left untouched once a response code has been read
                return responseCode == 0;
            }
        } catch (JSONException e) {
            Log.e("AppEngineHandler", "Error parsing http response - profile picture set");
        } catch (NumberFormatException e) {
            Log.e("GAE", "Error parsing response code");
        }

        // Release bitmap - Cannot touch bitmap after this point
        profilePicture.recycle();

        return isUploadSuccess;
    }

    /**
     * Returns null when no reply arrives, the status code is not 0, the JSON is malformed or
     * decoding runs out of memory.
     */
    public GaeProfilePictureData getUserProfilePicture(String uniqueId) {
        String url = urlBuilder.profilePictureGetUrl(uniqueId);

        Bitmap profilePicture = null;

        JSONObject response = httpExecutor.executeGetRequest(url);
        if (response == null)
            return null;
        try {
            // The code here is nested under responseStatus and read as an int, and the timestamp
            // is read before the code check, so a reply without a timestamp yields null even if
            // the code is 0.
            int responseCode = response.getJSONObject(AppEngineConstants.JsonKeyResponseStatus).getInt(AppEngineConstants.JsonKeyResponseCode);
            String timestamp = response.getString(AppEngineConstants.JsonKeyTimestamp);
            if (responseCode == 0) {
                String encodedImage = response.getString(AppEngineConstants.JsonKeyUserProfilePicture);

                byte[] decodedBytes = Base64.decode(encodedImage, Base64.DEFAULT);

                // A byte array that is not a decodable image gives a null bitmap, which is still
                // wrapped and returned with the timestamp, so callers must check the bitmap
                // itself.
                profilePicture = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                if (profilePicture == null)
                    Log.e("AppEngineHandler", "Failed to parse profile picture from byte array");

                return new GaeProfilePictureData(profilePicture, timestamp);
            }
        } catch (JSONException e) {
            Log.e("AppEngineHandler", "Error parsing http response - profile picture get");
        } catch (OutOfMemoryError e){
            Log.e("AppEngineHandler", "out of memory - profile picture get " + e.getMessage());
        }

        return null;
    }

    /**
     * Sends a POST with all registration data in the URL and returns a formatted summary of the
     * reply, or null on no reply or malformed JSON.
     */
    public String registerUser(ProfileSetupData userData, String lastTouchTimestamp) {
        String url = urlBuilder.newUserRegistrationUrl(userData, lastTouchTimestamp);

        JSONObject response = httpExecutor.executePostRequest(url);
        if (response == null)
            return null;

        String responseMessage = "";
        try {
            String responseCode = response.getString("responseCode");
            responseMessage = response.getString("responseMessage");
            // The id is copied into the caller's userData whenever the reply contains it, even
            // when the code is not "0".
            if (response.has("uniqueId")) {
                String uniqueId = response.getString("uniqueId");
                userData.UniqueKey = uniqueId;
            }
            // For example, code "0", message "OK" and id "abc" give
            // "Code:\t0\nMessage:\tOK\nUniqueKey:\tabc"; any other code prints "null" as the key.
            if (responseCode.equals("0"))
                responseMessage = String.format(templateResponseMessage, responseCode, responseMessage, userData.UniqueKey);
            else
                responseMessage = String.format(templateResponseMessage, responseCode, responseMessage, null);
        } catch (JSONException e) {
            Log.e("AppEngineHandler", "Error parsing http response - register user");
            return null;
        }

        return responseMessage;
    }

    /**
     * Looks up an existing account with the given credentials and parses the profile through
     * getUserDataFromJson.
     */
    public ProfileSetupResponseWrapper existingUserRegister(ProfileSetupData userData) {
        String url = urlBuilder.existingUserRegistrationUrl(userData);

        JSONObject response = httpExecutor.executeGetRequest(url);
        if (response == null)
            return null;

        ProfileSetupResponseWrapper profileSetupResponse = getUserDataFromJson(response);
        // getUserDataFromJson never fills email or password, so they are copied from the request
        // data to keep the returned profile complete.
        profileSetupResponse.UserData.Email = userData.Email;
        profileSetupResponse.UserData.Password = userData.Password;
        return profileSetupResponse;
    }

    public ProfileSetupResponseWrapper getUserInfoFromGAE(String uniqueId) {
        String url = urlBuilder.userIdentificationUrl(uniqueId);
        JSONObject response = httpExecutor.executeGetRequest(url);
        if (response == null)
            return null;

        return getUserDataFromJson(response);
    }

    /**
     * Returns the formatted summary on a reply, null when no reply arrives, and an empty string
     * when the reply JSON cannot be parsed.
     */
    public String updateUserInformation(ProfileSetupData userData, String lastTouchTimestamp) {
        String url = urlBuilder.userUpdateUrl(userData, lastTouchTimestamp);
        JSONObject response = httpExecutor.executePostRequest(url);
        if (response == null)
            return null;

        String responseMessage = "";
        try {
            String responseCode = response.getString("responseCode");
            responseMessage = response.getString("responseMessage");
            // On success the reply must also carry uniqueId; its absence throws and leads to the
            // empty-string result.
            if (responseCode.equals("0")) {
                String uniqueId = response.getString("uniqueId");
                userData.UniqueKey = uniqueId;
                responseMessage = String.format(templateResponseMessage, responseCode, responseMessage, userData.UniqueKey);
            } else
                responseMessage = String.format(templateResponseMessage, responseCode, responseMessage, null);
        } catch (JSONException e) {
            Log.e("AppEngineHandler", "Error parsing http response - updating user");
            responseMessage = "";
        }
        return responseMessage;
    }

    /**
     * The server returns all three measurement arrays in one reply; only the array for majorType
     * is converted into typed objects.
     */
    public List<MeasurementData> getMeasurementsAsArray(int numOfMeasurements, String lastTouchTimestamp, String uniqueId, Metrics.MajorType majorType) {
        // Retrieve all data
        JSONObject response = getAllMeasurementsAsArray(numOfMeasurements, lastTouchTimestamp, uniqueId);

        // Retrieve current measurement type
        String measurementType = getMeasurementTypeStrFromMeasurementType(majorType);

        List<MeasurementData> measurements = new ArrayList<MeasurementData>();
        // Failure to fetch yields an empty list rather than null, so callers cannot tell a failed
        // request from a user with no data.
        if (response == null)
            return measurements;

        try {
            JSONArray measurementArray = response.getJSONArray(measurementType);
            for (int index = 0; index < measurementArray.length(); index++) {
                JSONObject current = measurementArray.getJSONObject(index);

                String measurementId = current.getString(AppEngineConstants.JsonMeasurementId);
                String measurementComment = current.getString(AppEngineConstants.JsonMeasurementComment);
                String dateStr = current.getString(AppEngineConstants.JsonMeasurementDate);
                String timeStr = current.getString(AppEngineConstants.JsonMeasurementTime);

                // Date and time are joined with one space so the result matches the dd-MM-yyyy
                // HH:mm:ss pattern of dateTimeFormatter.
                String dateTimeStr = dateStr + " " + timeStr;
                DateTime measurementTime = dateTimeFormatter.parseDateTime(dateTimeStr);

                switch (majorType) {
                    case Heart:
                        double systolic = current.getDouble(AppEngineConstants.JsonMeasurementHeartSystolic);
                        double diastolic = current.getDouble(AppEngineConstants.JsonMeasurementHeartDiastolic);
                        int bpm = current.getInt(AppEngineConstants.JsonMeasurementHeartBpm);

                        BloodPressureData bloodPressureData = new BloodPressureData(
                                measurementId, measurementComment, measurementTime, 0,
                                systolic, diastolic, bpm);
                        measurements.add(bloodPressureData);
                        break;
                    case Body:
                        double neck = current.getDouble(AppEngineConstants.JsonMeasurementBodyNeck);
                        double upperArm = current.getDouble(AppEngineConstants.JsonMeasurementBodyUpperArm);
                        double thigh = current.getDouble(AppEngineConstants.JsonMeasurementBodyThigh);
                        double waist = current.getDouble(AppEngineConstants.JsonMeasurementBodyWaist);
                        double hips = current.getDouble(AppEngineConstants.JsonMeasurementBodyHips);
                        double chest = current.getDouble(AppEngineConstants.JsonMeasurementBodyChest);
                        double calf = current.getDouble(AppEngineConstants.JsonMeasurementBodyCalf);

                        // The constructor order (neck, upperArm, chest, waist, hips, thigh, calf)
                        // differs from the order the values are read above.
                        BodyMeasurementData bodyMeasurementData = new BodyMeasurementData(
                                measurementId, measurementComment, measurementTime, 0,
                                neck, upperArm, chest, waist, hips, thigh, calf);
                        measurements.add(bodyMeasurementData);
                        break;
                    case Scales:
                        double weight = current.getDouble(AppEngineConstants.JsonMeasurementScalesWeight);
                        double bodyWater = current.getDouble(AppEngineConstants.JsonMeasurementScalesBodyWater);
                        double bodyFat = current.getDouble(AppEngineConstants.JsonMeasurementScalesBodyFat);
                        double muscleMass = current.getDouble(AppEngineConstants.JsonMeasurementScalesMuscleMass);
                        double bmi = current.getDouble(AppEngineConstants.JsonMeasurementScalesBmi);
                        double bone = current.getDouble(AppEngineConstants.JsonMeasurementScalesBone);
                        double bmr = current.getDouble(AppEngineConstants.JsonMeasurementScalesBmr);

                        // Constructor order is weight, bodyWater, bmi, bodyFat, muscleMass, bone,
                        // bmr, which is not the read order above.
                        WeightMeasurementData weightMeasurementData = new WeightMeasurementData(
                                measurementId, measurementComment, measurementTime, 0, weight,
                                bodyWater, bmi, bodyFat, muscleMass, bone, bmr);
                        measurements.add(weightMeasurementData);
                        break;
                    default:
                        return null;
                }
            }
        } catch (JSONException e) {
            // Entries parsed before the failing one stay in the list, so a malformed entry returns
            // a partial result.
            Log.e("AppEngineHandler", "Error parsing json - getMeasurementsAsArray");
        }

        return measurements;
    }

    /**
     * Returns the whole reply only when responseStatus holds code "0"; a missing reply, another
     * code or malformed status all give null.
     */
    public JSONObject getAllMeasurementsAsArray(int numOfMeasurements, String lastTouchTimestamp, String uniqueId) {
        String url = urlBuilder.allMeasurementsRetrieveUrl(uniqueId, numOfMeasurements, lastTouchTimestamp);

        JSONObject response = httpExecutor.executeGetRequest(url);
        if (response != null) {
            try {
                JSONObject responseStatus = response.getJSONObject(AppEngineConstants.JsonKeyResponseStatus);
                String responseCode = responseStatus.getString(AppEngineConstants.JsonKeyResponseCode);
                if (responseCode.equals(AppEngineConstants.ResponseCodeOK))
                    return response;
            } catch (JSONException e) {
                Log.e("AppEngineHandler", "Error parsing measurement array - GetAllMeasurements");
            }
        }

        return null;
    }

    /**
     * The measurementData object must be the subclass that matches majorType (for example
     * BloodPressureData for Heart), or the cast throws ClassCastException.
     */
    public String addNewMeasurement(Metrics.MajorType majorType, MeasurementData measurementData, String lastTouchTimestamp, String uniqueId, boolean updateUserUnits) {
        FileLog.log("AppEngineHandler", "addNewMeasurement", measurementData.toString(), measurementData.MeasurementDateTime);

        String url = null;
        switch (majorType) {
            case Heart:
                BloodPressureData bloodPressureData = (BloodPressureData) measurementData;
                url = urlBuilder.addMonitorMeasurementUrl(bloodPressureData, lastTouchTimestamp, uniqueId);
                break;
            case Body:
                BodyMeasurementData bodyMeasurementData = (BodyMeasurementData) measurementData;
                url = urlBuilder.addBodyMeasurementUrl(bodyMeasurementData, lastTouchTimestamp, uniqueId);
                break;
            case Scales:
                WeightMeasurementData weightMeasurementData = (WeightMeasurementData) measurementData;
                url = urlBuilder.addScalesMeasurementUrl(weightMeasurementData, lastTouchTimestamp, uniqueId);
                break;
            default:
                return null;
        }

        JSONObject response = httpExecutor.executePostRequest(url);
        // The boolean selects the result form: true returns only the code string, such as "0";
        // false returns the full formatted summary.
        return handleResponseCode(response, updateUserUnits);
    }

    public String updateMeasurementOfType(Metrics.MajorType majorType, MeasurementData measurementData, String lastTouchTimestamp, String uniqueId, boolean updateUserUnits) {
        String url = null;
        switch (majorType) {
            case Heart:
                BloodPressureData bloodPressureData = (BloodPressureData) measurementData;
                url = urlBuilder.updateMonitorMeasurementUrl(bloodPressureData, lastTouchTimestamp, uniqueId);
                break;
            case Body:
                BodyMeasurementData bodyMeasurementData = (BodyMeasurementData) measurementData;
                url = urlBuilder.updateBodyMeasurementUrl(bodyMeasurementData, lastTouchTimestamp, uniqueId);
                break;
            case Scales:
                WeightMeasurementData weightMeasurementData = (WeightMeasurementData) measurementData;
                url = urlBuilder.updateScalesMeasurementUrl(weightMeasurementData, lastTouchTimestamp, uniqueId);
                break;
            default:
                return null;
        }

        JSONObject response = httpExecutor.executePostRequest(url);
        return handleResponseCode(response, updateUserUnits);
    }

    /**
     * Unlike add and update, the URL is built from the id alone, so no measurement object or cast
     * is involved.
     */
    public String deleteMeasurement(String uniqueId, Metrics.MajorType majorType, String lastTouchTimestamp, String measurementId, boolean updateAllUserUnits) {
        // Retrieve url
        String url = urlBuilder.removeMeasurementUrl(majorType, uniqueId, lastTouchTimestamp, measurementId);
        // Execute request
        JSONObject response = httpExecutor.executePostRequest(url);
        // Return response
        return handleResponseCode(response, updateAllUserUnits);
    }

    /**
     * Returns null on no reply, a non-"0" code, missing keys or unit values that are not integers.
     */
    public MeasurementUnits getAllUserMeasurementUnits(String uniqueId) {
        // Retrieve url
        String url = urlBuilder.measurementUnitsGetUrl(uniqueId);
        // Execute request
        JSONObject response = httpExecutor.executeGetRequest(url);
        if (response == null)
            return null;

        // Check response code
        try {
            String responseCode = response.getJSONObject(AppEngineConstants.JsonKeyResponseStatus)
                    .getString(AppEngineConstants.JsonKeyResponseCode);
            if (responseCode.equals(AppEngineConstants.ResponseCodeOK)) {
                // Parse units
                int lengthMeasurementUnits = Integer.parseInt(response.getString("lengthUnit"));
                int massMeasurementUnits = Integer.parseInt(response.getString("weightUnit"));
                int pressureMeasurementUnits = Integer.parseInt(response.getString("pressureUnit"));
                String timestampStr = response.getString(AppEngineConstants.JsonKeyTimestamp);
                DateTime timestamp = dateTimeFormatter.parseDateTime(timestampStr);

                MeasurementUnits measurementUnits = new MeasurementUnits();
                measurementUnits.UnitsPressure = Metrics.getPressureFromToken(pressureMeasurementUnits);
                measurementUnits.UnitsMass = Metrics.getMassFromToken(massMeasurementUnits);
                measurementUnits.UnitsLength = Metrics.getLengthFromToken(lengthMeasurementUnits);
                measurementUnits.Timestamp = timestamp;
                return measurementUnits;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            Log.e("GAE", "Error parsing unit data");
        }

        return null;
    }

    public String setAllUserMeasurementUnits(MeasurementUnits measurementUnits, String lastTouchTimestamp, String uniqueId) {
        // Retrieve url
        String url = urlBuilder.measurementUnitsSetUrl(measurementUnits, lastTouchTimestamp, uniqueId);
        // Execute request
        JSONObject response = httpExecutor.executePostRequest(url);

        return handleResponseCode(response, false);
    }

    /**
     * Sends every goal in one JSON body under userGoals, and each goal is stamped with the same
     * lastTouchTimestamp.
     */
    public String setAllUserGoals(List<GoalData> allGoals, String lastTouchTimestamp, String uniqueId) {
        String url = urlBuilder.goalsSetAllUrl();

        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put(AppEngineConstants.JsonKeyUniqueId, uniqueId);

            JSONArray goalData = new JSONArray();
            for (int index = 0; index < allGoals.size(); index++) {
                GoalData goal = allGoals.get(index);
                String setDateStr = goal.SetDate.toString(dateTimeFormatter);
                String expiryDateStr = goal.ExpiryDate.toString(dateTimeFormatter);
                // The key joins the major index and the minor type with an underscore, for example
                // major index 2 and minor 5 give "2_5"; getAllGoalsSinceTimestamp splits it back.
                String goalKey = String.format("%d_%d",
                        Metrics.getMajorIndex(goal.GoalMajorType), goal.GoalMinorType);

                JSONObject currentGoal = new JSONObject();
                currentGoal.put("comment", goal.GoalComment);
                currentGoal.put("expiryDate", expiryDateStr);
                currentGoal.put("goalKey", goalKey);
                currentGoal.put("setDate", setDateStr);
                currentGoal.put("goalValue", goal.GoalValue);
                currentGoal.put(AppEngineConstants.JsonKeyTimestamp, lastTouchTimestamp);

                goalData.put(currentGoal);
            }

            jsonBody.put(AppEngineConstants.JsonUserGoalsKey, goalData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject response = httpExecutor.executePostRequest(url, jsonBody);
        return handleResponseCode(response, false);
    }

    /**
     * Returns null on no reply, a non-"0" code, or when the reply lacks the userGoals array, so an
     * empty goal set is not returned as an empty list.
     */
    public List<GoalData> getAllGoalsSinceTimestamp(String timestamp, String uniqueId) {
        String url = urlBuilder.goalsGetAllUrl(uniqueId, timestamp);
        JSONObject response = httpExecutor.executeGetRequest(url);
        if (response == null)
            return null;

        try {
            String responseCode = response.getJSONObject(AppEngineConstants.JsonKeyResponseStatus)
                    .getString(AppEngineConstants.JsonKeyResponseCode);
            if (responseCode.equals(AppEngineConstants.ResponseCodeOK) && response.has(AppEngineConstants.JsonUserGoalsKey)) {
                JSONArray goalArray = response.getJSONArray(AppEngineConstants.JsonUserGoalsKey);
                List<GoalData> userGoals = new ArrayList<GoalData>();
                for (int index = 0; index < goalArray.length(); index++) {
                    JSONObject currentGoal = goalArray.getJSONObject(index);
                    String goalKey = currentGoal.getString("goalKey");
                    // Splitting "2_5" gives tokens "2" and "5", which become the major type
                    // through getMajorFromIndex and the minor type as an int.
                    String[] goalKeyTokens = goalKey.split("_");

                    double goalValue = currentGoal.getDouble("goalValue");
                    String goalComment = currentGoal.getString("comment");
                    DateTime setDate = this.dateTimeFormatter.parseDateTime(currentGoal.getString("setDate"));
                    DateTime expiryDate = this.dateTimeFormatter.parseDateTime(currentGoal.getString("expiryDate"));

                    Metrics.MajorType majorType = Metrics.getMajorFromIndex(Integer.parseInt(goalKeyTokens[0]));
                    int minorType = Integer.parseInt(goalKeyTokens[1]);
                    GoalData goal = new GoalData(majorType, minorType, setDate, expiryDate, goalValue, goalComment);
                    userGoals.add(goal);
                }

                return userGoals;
            }
        } catch (JSONException e) {
            Log.e("AppEngineHandler", "Error parsing json array - GetAllGoals");
        } catch (NumberFormatException e) {
            Log.e("GAE", "Error parsing response code");
        }

        return null;
    }

    /**
     * Sends the full icon layout in one JSON body under icons, with each entry marked active and
     * given the same timestamp.
     */
    public String setAllIcons(List<IconSettings> allIcons, String lastTouchTimestamp, String uniqueId) {
        String url = urlBuilder.iconsSetAllUrl();

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put(AppEngineConstants.JsonKeyUniqueId, uniqueId);

            JSONArray iconData = new JSONArray();
            for (int index = 0; index < allIcons.size(); index++) {
                IconSettings icon = allIcons.get(index);

                JSONObject currentIcon = new JSONObject();
                currentIcon.put("active", 1);
                currentIcon.put("dockIndex", icon.getDockSiteIndex());
                currentIcon.put("minorType", icon.getMinorType());
                currentIcon.put("pageIndex", icon.getPageIndex());
                currentIcon.put(AppEngineConstants.JsonKeyTimestamp, lastTouchTimestamp);
                // The major type is sent as its index; getAllIconsSinceTimestamp maps it back with
                // getMajorFromIndex.
                currentIcon.put("majorType", Metrics.getMajorIndex(icon.getMajorType()));

                iconData.put(currentIcon);
            }

            jsonBody.put(AppEngineConstants.JsonIconsKey, iconData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject response = httpExecutor.executePostRequest(url, jsonBody);
        return handleResponseCode(response, false);
    }

    /**
     * Returns "0" on success, "Error" for any other code or malformed JSON, and null when no reply
     * arrives.
     */
    public String resetPassword(String email) {
        String url = urlBuilder.resetPasswordUrl(email);
        JSONObject response = httpExecutor.executePostRequest(url);
        if (response == null)
            return null;

        String responseMessage = "Error";
        try {
            String responseCode = response.getString(AppEngineConstants.JsonKeyResponseCode);
            if (responseCode.equals(AppEngineConstants.ResponseCodeOK))
            {
                responseMessage = responseCode;
            }
        } catch (JSONException e) {
            Log.e("GAE", "Json parse error in password reset request");
        }
        return responseMessage;
    }

    /**
     * Returns null on no reply, a non-"0" code or malformed JSON; otherwise the icon list together
     * with the server's timestamp.
     */
    public IconsResponseWrapper getAllIconsSinceTimestamp(String lastTouchTimestamp, String uniqueId) {
        String url = urlBuilder.iconsGetAllUrl(uniqueId, lastTouchTimestamp);
        JSONObject response = httpExecutor.executeGetRequest(url);
        if (response == null)
            return null;

        try {
            String responseCode = response.getJSONObject(AppEngineConstants.JsonKeyResponseStatus).getString(AppEngineConstants.JsonKeyResponseCode);
            if (responseCode.equals(AppEngineConstants.ResponseCodeOK)) {
                DateTime lastTouchDate = null;
                // The timestamp is optional, and without it the wrapper carries a null date.
                if (response.has(AppEngineConstants.JsonKeyTimestamp)) {
                    String lastTouchDateStr = response.getString(AppEngineConstants.JsonKeyTimestamp);
                    lastTouchDate = dateTimeFormatter.parseDateTime(lastTouchDateStr);
                }

                JSONArray iconsArray = response.getJSONArray(AppEngineConstants.JsonIconsKey);
                List<IconSettings> allIcons = new ArrayList<IconSettings>();
                for (int index = 0; index < iconsArray.length(); index++) {
                    JSONObject current = iconsArray.getJSONObject(index);
                    int dockIndex = current.getInt("dockIndex");
                    int major = current.getInt("majorType");
                    int minor = current.getInt("minorType");
                    int pageIndex = current.getInt("pageIndex");

                    IconSettings icon = new IconSettings();
                    icon.setDockSiteIndex(dockIndex);
                    icon.setMajorType(Metrics.getMajorFromIndex(major));
                    icon.setMinorType(minor);
                    icon.setPageIndex(pageIndex);

                    allIcons.add(icon);
                }

                return new IconsResponseWrapper(allIcons, lastTouchDate);
            }
        } catch (JSONException e) {
            Log.e("AppEngineHandler", "Error parsing json array - GetAllIcons");
        }

        return null;
    }

    /**
     * Shared result builder for write calls: null for no reply, the bare code or the formatted
     * summary otherwise, and the fixed text "Error in communication" when either key is missing.
     */
    private String handleResponseCode(JSONObject responseObject, Boolean returnResponseCodeOnly) {
        if (responseObject == null)
            return null;

        String result = "";
        try {
            String responseCode = responseObject.getString(AppEngineConstants.JsonKeyResponseCode);
            String responseMessage = responseObject.getString(AppEngineConstants.JsonKeyResponseMessage);

            if (returnResponseCodeOnly)
                result = responseCode;
            else
                result = String.format(templateResponseMessage, responseCode, responseMessage, null);
        } catch (JSONException e) {
            Log.e("AppEngineHandler", "Error handling response - handleResponseCode");
            result = "Error in communication";
        }
        return result;
    }

    /**
     * Maps a major type to the name of its array in the all-measurements reply; any other type
     * gives null.
     */
    private String getMeasurementTypeStrFromMeasurementType(Metrics.MajorType majorType) {
        switch (majorType) {
            case Heart:
                return "monitorMeasurements";
            case Body:
                return "bodyMeasurements";
            case Scales:
                return "scalesMeasurements";
        }
        return null;
    }

    /**
     * Builds the profile from a user reply, nesting the code under responseStatus and the user
     * fields under userId.
     */
    private ProfileSetupResponseWrapper getUserDataFromJson(JSONObject response) {
        // Stays "-10" if the status cannot be read, so the wrapper's code falls back to -10.
        String humanReadableResponseCode = "-10";
        // Never reassigned, so the wrapper's message is always empty.
        String responseMessage = "";
        ProfileSetupData userData = new ProfileSetupData();
        try {
            humanReadableResponseCode = ((JSONObject) response.get(AppEngineConstants.JsonKeyResponseStatus)).getString(AppEngineConstants.JsonKeyResponseCode);
            if (humanReadableResponseCode.equals("0")) {
                JSONObject userDataResponse = (JSONObject) response.get(AppEngineConstants.JsonKeyUserId);
                String name = userDataResponse.getString("Name");
                String gender = userDataResponse.getString("Gender");
                String dob = userDataResponse.getString("DoB");
                String uniqueId = userDataResponse.getString("UniqueId");

                // Height arrives as a string at the top level of the reply, not inside the userId
                // object.
                double height = Double.parseDouble(response.getString(AppEngineConstants.JsonKeyHeight));
                String lastTouchTimestampStr = response.getString(AppEngineConstants.JsonKeyTimestamp);

                userData.Name = name;
                userData.UserGender = GenderSetting.GetGenderFromStr(gender);
                userData.Dob = dateFormatter.parseDateTime(dob);
                userData.Height = height;
                userData.UniqueKey = uniqueId;
                userData.LastTouchTimestamp = dateTimeFormatter.parseDateTime(lastTouchTimestampStr);
            } else {
                Log.e("GAE UserBuilder", "Error in http response - build user");
                // A non-zero code marks the data invalid, while the parsed code is still returned
                // in the wrapper.
                userData.InvalidateData();
            }
        } catch (JSONException e) {
            // A failure part way through leaves the fields set so far on userData, with the code
            // already read kept.
            Log.e("GAE UserBuilder", "Error creating user from json data");
        } catch (NumberFormatException e) {
            Log.e("GAE UserBuilder", "Error parsing height from json data");
        }

        int responseCode = -10;
        try {
            responseCode = Integer.parseInt(humanReadableResponseCode);
        } catch (NumberFormatException e) {
            Log.e("GAE", "Error parsing response code");
        }
        return new ProfileSetupResponseWrapper(userData, responseMessage, responseCode);
    }
}
