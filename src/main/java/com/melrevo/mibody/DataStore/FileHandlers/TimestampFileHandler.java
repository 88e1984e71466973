/*
 * Keeps a timestamp and a boolean flag for one user and data type in a private file named userID,
 * underscore, timestampType, stored as the formatted time, a comma, then TRUE or FALSE. The
 * constructor loads the file. Each change through UpdateTimestamp or setIsModified rewrites both
 * values together, so the flag and time are never saved separately. When nothing valid can be
 * read, the timestamp falls back to a fixed default, so GetTimestampAsStr has a value to format.
 */
package com.melrevo.mibody.DataStore.FileHandlers;

import android.content.Context;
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

/**
 * This class is used to serialise timestamp data together with a modified flag.
 */
public class TimestampFileHandler {

    private Context context_m;

    private DateTime timeStamp_m;
    private DateTimeFormatter dateTimeFormatter_m;
    /**
     * Backs isModified and setIsModified; it stays false unless the file holds TRUE as its second
     * token.
     */
    private boolean complete_m;
    private String timestampFileName_m;

    public TimestampFileHandler(Context context, String userID, String timestampType) {
        context_m = context;
        complete_m = false;
        // For example userID "u1" with type "unitsTimestamp.txt" gives the file name
        // "u1_unitsTimestamp.txt".
        timestampFileName_m = userID + "_" + timestampType;
        dateTimeFormatter_m = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss");
        deserialise();
    }

    public void UpdateTimestamp(DateTime timestamp) {
        timeStamp_m = timestamp;
        serialise();
    }

    /**
     * timeStamp_m is set by deserialise in the constructor, either from the file or from the
     * default, so it is not null here.
     */
    public String GetTimestampAsStr() {
        return timeStamp_m.toString(dateTimeFormatter_m);
    }

    public void setIsModified(boolean isModified) {
        complete_m = isModified;
        // serialise writes the current timestamp as well, so changing the flag keeps the stored
        // time.
        serialise();
    }

    public boolean isModified() {
        return complete_m;
    }

    /**
     * Leaves an empty file; a later constructor reading it falls back to the default timestamp
     * with the flag false.
     */
    public void ClearTimestampFile() {
        writeStringToFile("");
    }

    public void DeleteTimestampFile() {
        File f = new File(context_m.getFilesDir(), timestampFileName_m);
        f.delete();
    }

    private void writeStringToFile(String data) {
        try {
            FileOutputStream outputStream = context_m.openFileOutput(timestampFileName_m, Context.MODE_PRIVATE);
            String timestampStr = data;
            outputStream.write(timestampStr.getBytes());
            outputStream.close();
        } catch (FileNotFoundException e) {
            Log.e("TimestampHandler", "Timestamp file not found: " + timestampFileName_m);
        } catch (IOException ex) {
            Log.e("TimestampHandler", "Error updating timestamp: " + timestampFileName_m);
        }
    }

    private void serialise() {
        String timestampStr = "";

        timestampStr = timeStamp_m.toString(dateTimeFormatter_m);
        // The comma separates the two values; the date pattern contains no comma, so the split in
        // deserialise yields exactly the time and the flag.
        timestampStr = timestampStr + ",";
        timestampStr += (complete_m ? "TRUE" : "FALSE");

        writeStringToFile(timestampStr);
    }

    private void deserialise() {
        try {
            timeStamp_m = null;
            InputStream inputStream = context_m.openFileInput(timestampFileName_m);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String receiveString = "";
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }
                inputStream.close();

                String saveString = stringBuilder.toString();

                // An empty file splits into one empty token, so parseDateTime throws, the generic
                // Exception catch logs it, and timeStamp_m stays null for the fallback below.
                String[] tokens = saveString.split(",");
                if (tokens.length >= 1) {
                    String saveTime = tokens[0];
                    timeStamp_m = dateTimeFormatter_m.parseDateTime(saveTime);
                }
                if (tokens.length >= 2) {
                    // Any second token other than exactly "TRUE" reads as false.
                    complete_m = tokens[1].equals("TRUE");
                }
                else {
                    complete_m = false;
                }
            }
            else {
                complete_m = false;
            }
        }
        catch (FileNotFoundException e) {
            Log.e("TimestampFile", "Unable to open timestamp file " + timestampFileName_m);
        }
        catch (IOException ex) {
            Log.e("TimestampFile", "Error reading timestamp in file " + timestampFileName_m);
        }
        catch (Exception ex) {
            Log.e("TimestampFile", "Error reading timestamp file " + timestampFileName_m);
        }

        // Reached for a missing file, an empty file or an unparsable time string.
        if (timeStamp_m == null) {
            timeStamp_m = dateTimeFormatter_m.parseDateTime("01-01-1900 0:00:01");
        }
    }
}
