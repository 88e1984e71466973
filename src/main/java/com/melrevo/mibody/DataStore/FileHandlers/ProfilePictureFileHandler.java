/*
 * Stores the user's profile picture as a PNG file and, in a separate text file, a timestamp string
 * for it, both in app-private storage. The picture and its timestamp are written by separate
 * calls, so updating one leaves the other untouched. Reads return null for a missing picture and
 * an empty string for a missing timestamp instead of throwing. ClearProfilePicture truncates both
 * files to zero bytes rather than deleting them.
 */
package com.melrevo.mibody.DataStore.FileHandlers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ProfilePictureFileHandler {

    private Context context_m;

    private String picFileName_m;

    private String profilePictureTimestampFileName_m;

    public ProfilePictureFileHandler(Context context) {
        context_m = context;

        picFileName_m = "profilePicture.png";
        profilePictureTimestampFileName_m = "profilePictureTimestamp.txt";
    }

    public void UpdateProfilePicture(Bitmap bitmap) {
        /*
            Update the profile picture in the picture file.
         */
        FileOutputStream fos = null;
        try {
            File dest = new File(context_m.getFilesDir(), picFileName_m);
            // Opening a FileOutputStream on an existing file replaces its contents, so the old
            // picture is overwritten, not appended to.
            fos = new FileOutputStream(dest);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            Log.e("ProfilePictureFile", "Error writing profile picture to file");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void UpdateProfilePictureTimestamp(DateTime timestamp) {
        /*
            Given the timestamp object, convert it to a string before updating the file.
         */
        try {
            FileOutputStream outputStream = context_m.openFileOutput(profilePictureTimestampFileName_m,
                    context_m.MODE_PRIVATE);

            // This is the same "dd-MM-yyyy HH:mm:ss" pattern the credential and timestamp files
            // use, so callers can parse the stored text with it.
            DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss");

            // Convert the DateTime values to strings.
            String timeStr = timestamp.toString(dateTimeFormatter);
            outputStream.write(timeStr.getBytes());
            outputStream.close();
        }
        catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the stored text as is, without parsing it; the result is "" when the file is missing
     * or unreadable, and also after ClearProfilePicture.
     */
    public String GetProfilePictureTimestampAsStr() {
        /*
            Return the timestamp of the profile picture as a string.
         */

        String timestampStr = "";
        try {
            InputStream inputStream = context_m.openFileInput(profilePictureTimestampFileName_m);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String receiveString = "";
                // Lines are appended without separators, so a single-line timestamp comes back
                // unchanged.
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }
                inputStream.close();

                timestampStr = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            Log.e("ProfilePictureFile", "Error reading profile picture timestamp");
        }
        catch (IOException ex) {
            Log.e("ProfilePictureFile", "Error reading profile picture timestamp");
        }
        return timestampStr;
    }

    public Bitmap GetProfilePictureFromFile() {
        File pictureFile = new File(context_m.getFilesDir(), picFileName_m);
        // After ClearProfilePicture the file still exists but is empty; BitmapFactory.decodeFile
        // returns null when it cannot decode, so callers get null in that case too.
        if (!pictureFile.exists()) {
            return null;
        }
        Bitmap bp = BitmapFactory.decodeFile(pictureFile.getAbsolutePath());
        return bp;
    }

    public void ClearProfilePicture() {
        /*
            Clear the data in the profile picture files.
         */
        try {
            FileOutputStream outputStream = context_m.openFileOutput(profilePictureTimestampFileName_m,
                    context_m.MODE_PRIVATE);
            // Writing an empty byte array through a non-appending stream leaves a zero-length
            // file.
            outputStream.write("".getBytes());
            outputStream.close();

            FileOutputStream dataOutputStream = context_m.openFileOutput(picFileName_m,
                    context_m.MODE_PRIVATE);
            dataOutputStream.write("".getBytes());
            dataOutputStream.close();
        } catch (FileNotFoundException e) {
            Log.e("ProfilePictureFile", "Error clearing profile picture data");
        } catch (IOException ex) {
            Log.e("ProfilePictureFile", "Error clearing profile picture data");
        }
    }
}
