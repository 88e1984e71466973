/*
 * Collects log entries in an in-memory list for the ILogHandler interface instead of writing them
 * to a file. onLog turns each call into a single tab-separated line and appends it under _lock,
 * and it also records whether any Error-level entry has arrived. clear empties the list, resets
 * that flag, and seeds the list again with package, version, OS and device lines at Debug level.
 * The constructor calls clear, so a new logger always starts with that header. The nested
 * UploadTask POSTs the string it is given as plain text.
 */
package com.melrevo.mibody.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.melrevo.mibody.DataSource.ILogHandler;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.joda.time.DateTime;

public class GaeLogger implements ILogHandler{
    final Object _lock = new Object();
    final ArrayList<String> _entries = new ArrayList<>();
    /**
     * Becomes true once any Error-level entry is logged, and is reset only by clear.
     */
    boolean _errorLogged;
    final Context _context;

    public GaeLogger(Context context) {
        _context = context;

        clear(false, true);
    }

    @Override
    public void clear(boolean savePrevious, boolean forImmediateReuse) {
        // onLog synchronizes on the same lock from inside this block; Java monitors are reentrant,
        // so the nested calls do not deadlock.
        synchronized (_lock) {
            _entries.clear();
            _errorLogged = false;

            String packageName = _context.getPackageName();
            onLog(Level.Debug, this.getClass(), "Package Name: " + packageName);
            try {
                // A failed version lookup is swallowed, and the header then has no version line.
                PackageInfo packageInfo = _context.getPackageManager().getPackageInfo(packageName, 0);
                onLog(Level.Debug, this.getClass(), "Version Name: " + packageInfo.versionName);
            }catch (Exception ex) {}
            onLog(Level.Debug, this.getClass(), "OS Version: " + System.getProperty("os.version") + "(" + android.os.Build.VERSION.INCREMENTAL + ")");
            onLog(Level.Debug, this.getClass(), "OS API Level: " + Build.VERSION.SDK_INT);
            onLog(Level.Debug, this.getClass(), "Device: " + android.os.Build.DEVICE);
            onLog(Level.Debug, this.getClass(), "Model (and Product): " + android.os.Build.MODEL + " (" + android.os.Build.PRODUCT + ")");

            onLog(Level.Debug, this.getClass(), "-------------------------------------------------------------------------");
        }
    }

    @Override
    public void onLog(Level level, Class source, String str) {
        synchronized (_lock) {
            if (level == Level.Error)
                _errorLogged = true;

            // Line format: timestamp, tab, first character of the level's string form, "/", the
            // source class's full name, tab, message.
            _entries.add(DateTime.now().toString() + "\t" + level.toString().charAt(0) + "/" + source.getName() + "\t" + str);
        }
    }

    private static class UploadTask extends AsyncTask<String, Void, Void>
    {
        @Override
        protected Void doInBackground(String... params) {
            // The text to send is the first argument; any further arguments are ignored.
            String text = params[0];

            try {
                URL url = new URL("https://logging.example/logging?command=log");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.addRequestProperty("mibody-api-key", "YOUR_API_KEY");
                urlConnection.setRequestMethod("POST");
                urlConnection.addRequestProperty("content-type", "text/plain");
                urlConnection.setDoOutput(true);
                BufferedWriter out = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream()));
                out.write(text);
                out.close();

                // Only status 200 is logged as success; any other code is logged as an error with
                // that code.
                int code = urlConnection.getResponseCode();
                if (code == 200) {
                    Log.d(this.getClass().getName(), "Successfully uplaoded log data");
                }
                else {
                    Log.e(this.getClass().getName(), "Failed to upload log data: error " + code);
                }

                // For an error status getInputStream throws an IOException, which the catch below
                // prints; otherwise the stream is closed and the connection released.
                urlConnection.getInputStream().close();
                urlConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
