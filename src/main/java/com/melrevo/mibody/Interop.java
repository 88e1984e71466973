package com.melrevo.mibody;

import android.content.Context;

import com.melrevo.mibody.DataSource.BleMiBody;
import com.melrevo.mibody.DataSource.ILogHandler;
import com.melrevo.mibody.DataStore.GoogleAppEngine.AppEngineHandler;
import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;
import com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface;

// interop class used to access other parts of project
public class Interop {

    /**
     * Stays null until setInstance is called, so getInstance returns null before then and
     * afterwards whatever instance was set last.
     */
    static Interop INSTANCE;

    public Interop()
    {
    }

    // get current instance
    static public Interop getInstance()
    {
        return INSTANCE;
    }

    // set instance
    static public void setInstance(Interop instance)
    {
        INSTANCE = instance;
    }

    // create BLE connection
    public BleMiBody createBleMiBody(Context context, ProfileSetupData profileSetupData, ILogHandler logHandler)
    {
        // Every call builds a new BleMiBody; nothing here caches or reuses a connection.
        return new BleMiBody(context, profileSetupData, logHandler);
    }

    // create interface to get to local data
    public DataInterface createDataInterface(String path, String filename, Context context)
    {
        // Returns a new DataInterface on every call; nothing is shared between calls.
        return new DataInterface(path, filename, context);
    }

    // create interface to app engine
    public AppEngineHandler createAppEngineHandler() { return new AppEngineHandler(); }
}
