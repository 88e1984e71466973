/*
 * One-shot timeout built on an Android Handler and reported through java.util.Observable. kick
 * cancels any pending timeout and schedules a new one timeout_m milliseconds later, so the timeout
 * fires only after that long with no kick. halt cancels it without rescheduling. When it fires,
 * registered observers are notified on the Handler's thread, with this Watchdog as the argument.
 */
package com.melrevo.mibody.DataSource;

import android.os.Handler;
import android.util.Log;

import java.util.Observable;

/**
 * Basic class that implements a watchdog timer
 */
public class Watchdog extends Observable
{
    //================================================================================================
    // Member variables
    //================================================================================================

    // Timeout period in milliseconds
    private final int timeout_m;

    //Runnable component to signal the timeout
    private Runnable watchdogTimeoutRunnable_m;

    // Handler to run the watchdog
    private Handler handler_m;

    //================================================================================================
    // Construction
    //================================================================================================

    public Watchdog(Handler handler, int timeout)
    {
        timeout_m = timeout;
        handler_m = handler;

        // Inside the anonymous Runnable, this refers to the Runnable, so the outer instance is
        // captured here for notifyObservers.
        final Watchdog watchdog = this;

        watchdogTimeoutRunnable_m = new Runnable()
        {
            @Override
            public void run()
            {
                Log.d(this.getClass().getName(), "Watchdog timeout");
                // Observable.notifyObservers does nothing unless setChanged has been called first.
                setChanged();
                notifyObservers(watchdog);
            }
        };
    }

    //================================================================================================
    // Public methods
    //================================================================================================

    /**
     * Kick the watchdog timer
     */
    public void kick()
    {
        try
        {
            // Removing before posting keeps at most one timeout pending at a time.
            handler_m.removeCallbacks(watchdogTimeoutRunnable_m);
            handler_m.postDelayed(watchdogTimeoutRunnable_m, timeout_m);
        }
        catch (Exception e)
        {
            Log.e(this.getClass().getName(), "Error resenting watchdog");
        }
    }

    /**
     * Halt the timeout
     */
    public void halt()
    {
        try
        {
            handler_m.removeCallbacks(watchdogTimeoutRunnable_m);
        }
        catch (Exception e)
        {
            Log.e(this.getClass().getName(), "Error halting watchdog");
        }
    }
}
