package com.melrevo.mibody.DataSource;

/**
 * Interface for handling callbacks from BleManager object
 */
public interface IBleManagerObserver
{
    /**
     * Scan and connection state changes are reported without arguments.
     */
    void scanStarted();
    void scanStopped();
    void deviceConnected();
    void deviceConnecting();
    void deviceDisconnected();

}
