/*
 * Appends timestamped lines to a log file and starts a fresh file when it grows too large, keeping
 * one older "-prev" file beside it. initialise opens the file in append mode, rolls it over if
 * needed and writes a device header; log then appends one line at a time, flushes, and checks the
 * size again. All static state is shared and guarded by _lock, and log writes nothing until
 * initialise has opened a writer or after close has cleared it. The nested UploadTask waits, reads
 * the previous and current files under the same lock and POSTs them, oldest first, as plain text.
 */
package com.melrevo.mibody.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.joda.time.DateTime;

/**
 * Writes log entries to a file on the device. Once the file grows beyond MAX_LOG_FILE_SIZE
 * it is moved aside to a "-prev" file and a new log file is started.
 */
public class FileLog {
    /**
     * 100 * 1024 / 2 = 51200 bytes; with one "-prev" file kept, the two files together stay near
     * 100 KB on disk.
     */
    private static final long MAX_LOG_FILE_SIZE = 100 * 1024 / 2;
    /**
     * Background wait of 10 seconds before the upload task reads the log files.
     */
    private static final long UPLOAD_DELAY_TIME_MS = 10000;

    private static BufferedWriter _fileWriter;
    /**
     * Every read or write of the fields below happens while holding this lock; rolloverLogFile
     * takes no lock itself, so its callers must hold it.
     */
    private static Object _lock = new Object();
    private static String _filenamePrefix;
    private static File _file;
    private static File _prevFile;
    private static File _logdir;

    private static UploadTask _uploadTask;

    public static void initialise(File logDir, String filenamePrefix, Context context) {
        synchronized (_lock) {
            try {
                // Re-initialising closes the earlier writer first, so a later call can switch to
                // another directory or prefix without leaving the old file open.
                if (_fileWriter != null) {
                    _fileWriter.flush();
                    _fileWriter.close();
                }

                _logdir = logDir;
                _filenamePrefix = filenamePrefix;

                // For prefix "app" the files are "app.log" and "app-prev.log" in logDir.
                _prevFile = new File(_logdir, _filenamePrefix + "-prev.log");

                _file = new File(_logdir, filenamePrefix + ".log");

                // Append mode keeps entries written by earlier runs in the same file.
                _fileWriter = new BufferedWriter(new FileWriter(_file, true));

                // A file left oversized by an earlier run is moved aside here, before the new
                // header is written, so the header starts the fresh file.
                rolloverLogFile();

                _fileWriter.append("-------------------------------------------------------------------------\n");
                _fileWriter.append("Log started at " + DateTime.now().toString() + "\n");
                String packageName = context.getPackageName();
                _fileWriter.append("Package Name: " + packageName + "\n");
                // If the version lookup fails the exception is swallowed and the header simply has
                // no version line.
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                    _fileWriter.append("Version Name: " + packageInfo.versionName + "\n");
                }catch (Exception ex) {}
                _fileWriter.append("OS Version: " + System.getProperty("os.version") + "(" + android.os.Build.VERSION.INCREMENTAL + ")\n");
                _fileWriter.append("OS API Level: " + android.os.Build.VERSION.SDK_INT + "\n");
                _fileWriter.append("Device: " + android.os.Build.DEVICE + "\n");
                _fileWriter.append("Model (and Product): " + android.os.Build.MODEL + " (" + android.os.Build.PRODUCT + ")\n");

                _fileWriter.append("-------------------------------------------------------------------------\n");

                // Flushing puts the header on disk at once rather than leaving it in the buffer.
                _fileWriter.flush();
            }
            catch (Exception ex) {}
        }
    }

    public static void close() {
        synchronized (_lock) {
            if (_fileWriter != null) {
                try {
                    _fileWriter.flush();
                    _fileWriter.close();
                }
                catch (Exception ex) { }
            }
            // With the writer null, later log calls write nothing until initialise runs again.
            _fileWriter = null;
        }
    }

    /**
     * dateTime is optional; with it a line reads "<now> - (level:tag): message (at <dateTime>)",
     * without it the bracketed suffix is omitted.
     */
    public static void log(String level, String tag, String message, DateTime dateTime) {
        synchronized (_lock) {
            if (_fileWriter != null) {
                try {
                    _fileWriter.append(DateTime.now().toString() + " - (" + level + ":" + tag + "): " + message + (dateTime != null ? " (at " + dateTime.toString() + ")" : "") + "\n");
                    // The flush must come before rolloverLogFile, because File.length only counts
                    // bytes already on disk and buffered text would be missed.
                    _fileWriter.flush();

                    rolloverLogFile();
                }
                catch (Exception ex) { }
            }
        }
    }

    /**
     * Only called with _lock held and after initialise has set _file. The rollover happens only
     * when the size is strictly above the limit, so a file of exactly 51200 bytes is kept.
     */
    static void rolloverLogFile() {
        if (_file.length() > MAX_LOG_FILE_SIZE) {
            if (_fileWriter != null) {
                try {
                    _fileWriter.flush();
                    _fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Clearing the writer means that if reopening below fails, log writes nothing
                // instead of writing to a closed stream.
                _fileWriter = null;
            }
            // Removing the older copy keeps only one generation of earlier entries.
            if (_prevFile.exists()) {
                _prevFile.delete();
            }
            _file.renameTo(_prevFile);

            try {
                // Opened without append, so the new log file starts empty.
                _fileWriter = new BufferedWriter(new FileWriter(_file));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the whole file decoded with the platform default charset, or an empty string when
     * the file does not exist or reading fails.
     */
    private static String readContentsOfFile(File file) {
        String ret = "";

        if (file.exists()) {
            //Read text from file
            FileInputStream is = null;
            try {
                // The buffer is sized from the file length cast to int.
                byte[] buffer = new byte[(int) file.length()];
                is = new FileInputStream(file);
                is.read(buffer, 0, buffer.length);

                ret = new String(buffer);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                if (is != null) {
                    try {
                        is.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return ret;
    }

    private static class UploadTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // An interrupted sleep is only printed; the upload still goes ahead.
                Thread.sleep(UPLOAD_DELAY_TIME_MS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            String prevContents;
            String fileContents;
            // Both reads happen under the lock so a rollover cannot move the current file into
            // "-prev" between them, which would duplicate or drop entries.
            synchronized (_lock) {
                prevContents = readContentsOfFile(_prevFile);
                fileContents = readContentsOfFile(_file);

                _uploadTask = null;
            }

            // Previous file first, so the uploaded text runs from oldest to newest.
            String allContents = prevContents + fileContents;
            try {
                int length = allContents.length();

                URL url = new URL("https://logging.example/logging?command=log");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.addRequestProperty("mibody-api-key", "YOUR_API_KEY");
                urlConnection.setRequestMethod("POST");
                urlConnection.addRequestProperty("content-type", "text/plain");
                urlConnection.setDoOutput(true);
                BufferedWriter out = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream()));
                out.write(allContents);
                out.close();

                // Only status 200 counts as success; any other code is logged with its number, and
                // exceptions are printed.
                int code = urlConnection.getResponseCode();
                if (code == 200) {
                    Log.d(this.getClass().getName(), "Successfully uplaoded log data");
                }
                else {
                    Log.e(this.getClass().getName(), "Failed to upload log data: error " + code);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
