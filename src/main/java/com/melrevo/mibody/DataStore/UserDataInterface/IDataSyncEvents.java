package com.melrevo.mibody.DataStore.UserDataInterface;

/**
 * Interface used for classes wishing to listen to events of data syncing.
 */
public interface IDataSyncEvents {
    /**
     * Called once for each subscriber every time a profile sync from gae completes.
     */
    public void OnNewDataFromGae();

}
