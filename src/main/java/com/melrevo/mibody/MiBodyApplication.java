/*
 * At application start, a new Interop is registered as the shared instance and file logging is set
 * up in the cache directory, before any activity runs.
 */
package com.melrevo.mibody;

import android.app.Application;

import com.melrevo.mibody.Utils.FileLog;

// base application
public class MiBodyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // setup base interop
        Interop.setInstance(new Interop());
        // setup logging
        FileLog.initialise(getCacheDir(), "MiBody", this);
    }
}
