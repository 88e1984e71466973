package com.melrevo.mibody.DataStore.FileHandlers;

import android.content.Context;
import android.util.Log;

import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;
import com.melrevo.mibody.Utils.GenderSetting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CredentialFileHandler {

    private Context context_m;
    private String credentialFileName_m;

    /**
     * Date of birth keeps day, month and year only, while the last-touch value also keeps the time
     * of day; each field must be parsed with the same pattern that wrote it, or parsing fails.
     */
    private DateTimeFormatter dateFormatter_m;
    private DateTimeFormatter dateTimeFormatter_m;

    public CredentialFileHandler(Context context) {
        context_m = context;
        credentialFileName_m = "userCredentials.txt";

        // Set the formats for the DateTime values for this class.
        dateFormatter_m = DateTimeFormat.forPattern("dd-MM-yyyy");
        dateTimeFormatter_m = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss");
    }

    public void SaveUserDataToFile(ProfileSetupData data) {
        try {
            // MODE_PRIVATE replaces rather than appends, so each save leaves exactly one record in
            // the file.
            FileOutputStream outputStream = context_m.openFileOutput(credentialFileName_m, Context.MODE_PRIVATE);

            // Convert the DateTime values to strings.
            String timeStr = data.LastTouchTimestamp.toString(dateTimeFormatter_m);

            String dataStr = data.Email + "\u03BC";
            dataStr += data.Password + "\u03BC";
            dataStr += data.Name + "\u03BC";
            dataStr += data.Dob.toString(dateFormatter_m) + "\u03BC";
            dataStr += String.valueOf(data.Height) + "\u03BC";
            dataStr += GenderSetting.GetGenderAsStr(data.UserGender) + "\u03BC";
            dataStr += data.UniqueKey + "\u03BC";
            dataStr += timeStr;

            outputStream.write(dataStr.getBytes());
            outputStream.close();

            // Need to test the user credential data to ensure that it is correct.
            ProfileSetupData testData = GetUserProfileDataFromFile();
            if (testData == null) {
                Log.e("Error", "Error saving user data to file");
            }

        } catch (Exception ex) {
            Log.e("Error", "Error saving user data to file");
        }
    }

    public ProfileSetupData GetUserProfileDataFromFile() {
        try {
            File file = new File(context_m.getFilesDir(), credentialFileName_m);
            if (file.exists()) {

                BufferedReader reader = new BufferedReader(new FileReader(file));
                StringBuilder sb = new StringBuilder();
                String line = null;

                // readLine strips line breaks, so the lines are joined with nothing between them;
                // the writer never adds any.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                String result = sb.toString();
                /* No results returned - i.e. file empty, new user. */
                if (result == null || result.equals("")) {
                    return null;
                }

                // A full record gives indices 0 to 7; a shorter one makes the lookups below throw
                // IndexOutOfBoundsException, which is caught and turned into null.
                String[] data = result.split("\u03BC");

                ProfileSetupData profileData = new ProfileSetupData();
                profileData.Email = data[UserProfileDataFileKeys.IndexEmail];
                profileData.Password = data[UserProfileDataFileKeys.IndexPassword];
                profileData.Name = data[UserProfileDataFileKeys.IndexName];
                profileData.Dob = dateFormatter_m.parseDateTime(data[UserProfileDataFileKeys.IndexDob]);
                // Height was written with String.valueOf, so for example 175.5 is stored as
                // "175.5" and parses back to the same double.
                profileData.Height = Double.parseDouble(data[UserProfileDataFileKeys.IndexHeight]);
                profileData.UserGender = GenderSetting.GetGenderFromStr(data[UserProfileDataFileKeys.IndexGender]);
                profileData.UniqueKey = data[UserProfileDataFileKeys.IndexUniqueKey];
                profileData.LastTouchTimestamp = dateTimeFormatter_m.parseDateTime(data[UserProfileDataFileKeys.IndexLastTouch]);

                return profileData;

            } else {
                return null;
            }
        }
        catch (IndexOutOfBoundsException ex) {
            Log.e("UserDataFileHandler", "Credential file data error: " + ex.toString());
            return null;
        } catch (FileNotFoundException ex) {
            Log.e("UserDataFileHandler", "File not found: " + ex.toString());
            return null;
        } catch (IOException ex) {
            Log.e("UserDataFileHandler", "Can not read file: " + ex.toString());
            return null;
        }
    }

    /**
     * Method that clears the credential file.
     */
    public void ClearUserDataFile() {
        try {
            FileOutputStream outputStream = context_m.openFileOutput(credentialFileName_m, Context.MODE_PRIVATE);
            outputStream.write("".getBytes());
            outputStream.close();

        } catch (Exception ex) {
            Log.e("Error", "Error saving user data to file");
        }
    }


    /**
     * Method that deletes the credential file, removing it from the filesystem.
     * @return bool indicating the success of the operation.
     */
    public boolean DeleteUserDataFile() {
        File f = new File(context_m.getFilesDir(), credentialFileName_m);
        if (f.exists()) {
            f.delete();
        }
        // Also returns true when the file never existed, since only its absence afterwards is
        // checked.
        return !f.exists();
    }

    /**
     * User profile data keys.
     */
    private class UserProfileDataFileKeys {
        public static final int IndexEmail = 0;
        public static final int IndexPassword = 1;
        public static final int IndexName = 2;
        public static final int IndexDob = 3;
        public static final int IndexHeight = 4;
        public static final int IndexGender = 5;
        public static final int IndexUniqueKey = 6;
        public static final int IndexLastTouch = 7;
    }
}
