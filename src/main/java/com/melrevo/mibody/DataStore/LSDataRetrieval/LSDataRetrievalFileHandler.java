/*
 * Keeps a per-user flag in a private app file that records whether a data transfer has been done.
 * setUploadStatus writes "1" or "0" over the whole file. getUploadStatus reads it back and is true
 * only when the file's text equals "1". The constructor writes "0" when the file is absent, so a
 * new user starts as not uploaded. Read and write I/O errors are logged and swallowed, and a
 * failed read counts as false.
 */
package com.melrevo.mibody.DataStore.LSDataRetrieval;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * LSDataRetrievalFileHandler:
 *   - Class that handles reading and writing of a LSDataRetrieval file to
 *     the Android local storage system. This file only stores "1" or "0",
 *     which reports whether or not LifeSense data has been migrated to MIBody
 *     for this user.
 */
public class LSDataRetrievalFileHandler {

    private Context context_m;
    private String fileName_m;

    public LSDataRetrievalFileHandler(String userPrefix, Context context) {
        context_m = context;
        // The prefix gives each user their own status file in the app's internal files directory;
        // for a prefix "abc" the name is "LSDataRetrievalUploadStatus_abc.txt".
        fileName_m = "LSDataRetrievalUploadStatus_" + userPrefix + ".txt";

        // If file doesn't exist, create it
        File file = new File(context_m.getFilesDir(), fileName_m);
        // The file is seeded only when it is missing, so building a handler again keeps an earlier
        // "1" instead of resetting the flag.
        if(!file.exists())
            setUploadStatus(false);
    }

    public void setUploadStatus(boolean hasUploaded) {

        if(hasUploaded)
            writeStringToFile("1");
        else
            writeStringToFile("0");
    }

    public boolean getUploadStatus() {

        String content = getFileContents();

        // Null means the file could not be opened or read, and that case is treated as not
        // uploaded.
        if(content == null)
            return false;

        // Lines are joined without separators, so "1" followed by a newline still counts as true,
        // while "10" or " 1" do not.
        return content.equals("1");
    }

    /**
     * Returns the literal text "NULL" when the file cannot be read. Otherwise it reads the file a
     * second time and returns that content.
     */
    public String getFileData() {
        if(getFileContents() == null)
            return "NULL";
        else
            return getFileContents();
    }

    /**
     * After deletion getUploadStatus returns false until the flag is written again, and the next
     * handler built for this prefix recreates the file with "0".
     */
    public void deleteFile() {

        File file = new File(context_m.getFilesDir(), fileName_m);
        if(file.exists())
            file.delete();
    }

    /***********************************************
            Private class helper functions
     ***********************************************/

    private void writeStringToFile(String timestamp){

        try {

            // MODE_PRIVATE truncates any earlier content, so each write replaces the flag rather
            // than appending to it.
            FileOutputStream fOutput = context_m.openFileOutput(fileName_m, Context.MODE_PRIVATE);
            fOutput.write(timestamp.getBytes());
            fOutput.close();
        }
        catch (FileNotFoundException e) {
            Log.e("RetrievalFileHandler", "Retrieval file not found: " + fileName_m);
        } catch (IOException e) {
            Log.e("RetrievalFileHandler", "Error writing to file: " + fileName_m);
        }
    }

    private String getFileContents() {

        String contents = null;

        try {

            InputStream inputStream = context_m.openFileInput(fileName_m);

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                // readLine strips line terminators, so the builder holds the concatenated text of
                // all lines.
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                contents = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            Log.e("TimestampFile", "Error reading profile picture timestamp");
        }
        catch (IOException e) {
            Log.e("TimestampFile", "Error reading profile picture timestamp");
        }

        return contents;
    }
}
