/*
 * Keeps a shared list of Class objects, created lazily by a synchronized accessor on first use;
 * callers get the live list itself and read or change its entries directly.
 */
package com.melrevo.mibody.Activities;

import java.util.LinkedList;

public class ActivityHistory {

    private LinkedList<Class<?>> history_m;
    private static ActivityHistory activityHistory_m = null;

    public ActivityHistory() {
        history_m = new LinkedList<Class<?>>();
    }

    public static synchronized ActivityHistory getInstance() {
        if (activityHistory_m == null) {
            activityHistory_m = new ActivityHistory();
        }

        return activityHistory_m;
    }

    public final LinkedList<Class<?>> getHistory() {
        return history_m;
    }

}
