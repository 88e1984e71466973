/*
 * Base for one Bluetooth LE device. It keeps the device's identity and user settings, holds the
 * GATT handed over after service discovery, and gives subclasses helpers that enable notifications
 * and write characteristic values with bounded retries. An operation starts with beginPairing or
 * beginDataRead, which record the workflow handler and kick the watchdog. It ends through
 * notifyOperationComplete or notifyOperationFailed, which halt the watchdog, clear the in-progress
 * flag and tell the handler, and a watchdog timeout runs the onWatchDogTimeOut hook and then the
 * failure path. setWatchDog must be called before any of these, since they use watchdog_m without
 * a null check.
 */
package com.melrevo.mibody.DataSource;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.util.Log;

import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;
import com.melrevo.mibody.Utils.TextUtils;

import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

public abstract class BleDevice
{
    /**
     * Set through setHandler for subclasses to use, and null until then.
     */
    protected Handler handler_m;

    /**
     * Hook run by the watchdog observer just before the operation is reported failed; empty by
     * default, so a subclass overrides it to reset its own state.
     */
    protected void onWatchDogTimeOut()
    {
    }

    /**
     * Pause in milliseconds around descriptor writes and between write retries; the calling thread
     * blocks for it.
     */
    private static final int SLEEP_DELAY = 100;

    private final String debugName_m;

    public BleDevice(
            BluetoothDevice device,
            DeviceType deviceType,
            String friendlyName,
            String deviceName,
            ProfileSetupData userInfo,
            int userNumber,
            String password)
    {
        // getClass gives the runtime subclass, so each device type logs under its own tag.
        debugName_m = BleDevice.this.getClass().getName();
        deviceType_m = deviceType;
        friendlyName_m = friendlyName;
        deviceName_m = deviceName;
        // Only the address is kept from the BluetoothDevice; the object itself is not stored.
        address_m = device.getAddress();
        // Starts empty; subclasses fill it in through setBroadcastId.
        broadcastId_m = "";
        userInfo_m = userInfo;
        userNumber_m = userNumber;
        password_m = password;
    }

    /**
     * Detaches the watchdog observer so a later timeout no longer reaches this device; the
     * disposed flag makes repeated calls do nothing.
     */
    public void dispose()
    {
        if (!disposed_m)
        {
            disposed_m = true;
            watchdog_m.deleteObserver(watchdogObserver_m);
        }
    }

    /**
     * Each call creates and registers a fresh observer but remembers only the latest one, so
     * dispose removes just that one.
     */
    public void setWatchDog(Watchdog watchdog)
    {
        watchdog_m = watchdog;

        watchdogObserver_m = new Observer()
        {
            @Override
            public void update(Observable observable, Object data)
            {
                logMessage("Watch Dog timed out", true);
                onWatchDogTimeOut();
                // Runs after the hook; it halts the watchdog, clears the in-progress flag and
                // reports failure to the handler.
                notifyOperationFailed();
            }
        };

        watchdog_m.addObserver(watchdogObserver_m);
    }

    /**
     * True once onServicesDiscovered has stored a GATT; until then the notification and write
     * helpers only log.
     */
    public boolean hasDiscoveredServices()
    {
        return (gatt_m != null);
    }

    public abstract void keepAwake();

    /**
     * Keeps only the first GATT handed in: the first call stores it and returns true, and any
     * later call leaves the stored one in place and returns false.
     */
    public boolean onServicesDiscovered(BluetoothGatt discoverdGatt)
    {
        boolean result = false;
        if (!hasDiscoveredServices())
        {
            gatt_m = discoverdGatt;
            result = true;
        }

        return result;
    }

    public abstract void onCharacteristicChanged(
            BluetoothGatt gatt,
            BluetoothGattCharacteristic characteristic);

    /**
     * Empty by default; subclasses override it to react to completed writes.
     */
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

    }

    public String getDeviceName()
    {
        return deviceName_m;
    }

    public String getDeviceFriendlyName()
    {
        return friendlyName_m;
    }

    public String getAddress()
    {
        return address_m;
    }

    public String getBroadcastId() {
        return broadcastId_m;
    }

    protected void setBroadcastId(String broadcastId) {
        this.broadcastId_m = broadcastId;
    }

    public String getPassword() {
        return password_m;
    }

    public int getUserNumber() {
        return userNumber_m;
    }

    public abstract int getNumSupportedUsers();

    public DeviceType getDeviceType() {
        return deviceType_m;
    }

    /**
     * Stores the user slot before starting the watchdog, so getUserNumber returns the slot being
     * paired from here on; the new handler replaces any earlier one.
     */
    public void beginPairing(IWorkflowHandler workflowHandler, int userNumber)
    {
        userNumber_m = userNumber;
        watchdog_m.kick();
        operationInProgress_m = true;
        workflowHandler_m = workflowHandler;
    }

    /**
     * Same start sequence as beginPairing, but the user number is left unchanged.
     */
    public void beginDataRead(IWorkflowHandler workflowHandler)
    {
        watchdog_m.kick();
        operationInProgress_m = true;
        workflowHandler_m = workflowHandler;
    }

    public void endDataRead(boolean success)
    {
    }

    public void setLogHandler(ILogHandler logHandler)
    {
        logHandler_m = logHandler;
    }

    public void setHandler(Handler handler)
    {
        handler_m = handler;
    }

    /**
     * Enables notifications in two steps: turn them on locally in the GATT, then write enableValue
     * into the characteristic's descriptor with the UUID held below. Returns true only when a
     * descriptor write is accepted; every earlier failure is logged and returns false.
     */
    protected boolean enableNotificationsForCharacterisic(
            BluetoothGattCharacteristic statusCharacteristic,
            byte[] enableValue)
    {
        boolean result = false;
        int numWriteAttemptsMade = 0;
        if (gatt_m != null)
        {
            boolean success = gatt_m.setCharacteristicNotification(statusCharacteristic, true);

            if (success)
            {
                BluetoothGattDescriptor updateNotificationDescriptor =
                    statusCharacteristic.getDescriptor(updateNofiticationDescriptorUUID_m);

                if (updateNotificationDescriptor != null)
                {
                    success = updateNotificationDescriptor.setValue(enableValue);

                    if (success)
                    {
                        try
                        {
                            // Pause before the first descriptor write attempt.
                            Thread.sleep(SLEEP_DELAY);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }

                        // Allows up to six write attempts. Each failure increments the counter:
                        // failures one to five sleep and retry, and the sixth logs an error and
                        // leaves the loop. For example, three failures and then a success give
                        // three 100 ms sleeps, plus one more after the success.
                        while (!result)
                        {
                            result = gatt_m.writeDescriptor(updateNotificationDescriptor);
                            if (result)
                            {
                                logMessage("Enabled notifications for " +
                                    statusCharacteristic.getUuid().toString(), false);
                                try
                                {
                                    // Pauses after a successful write before returning, so
                                    // consecutive enables are spaced at least 100 ms apart.
                                    Thread.sleep(SLEEP_DELAY);
                                }
                                catch (InterruptedException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            else
                            {
                                numWriteAttemptsMade++;
                                if (numWriteAttemptsMade <= 5)
                                {
                                    logMessage("Failed to enable notifications for " +
                                        statusCharacteristic.getUuid().toString() +
                                        " - sleeping and retrying", false);
                                    try
                                    {
                                        Thread.sleep(SLEEP_DELAY);
                                    }
                                    catch (InterruptedException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                else
                                {
                                    logMessage("Failed to enable notifications for " +
                                        statusCharacteristic.getUuid().toString(), true);
                                    break;
                                }
                            }
                        }
                    }
                    else
                    {
                        logMessage("Failed to set notification flags for characteristic " +
                            statusCharacteristic.getUuid().toString(), true);
                    }
                }
                else
                {
                    // A missing descriptor is logged at debug level rather than as an error, and
                    // the method returns false.
                    logMessage("Failed to get descriptor for characteristic " +
                        statusCharacteristic.getUuid().toString(), false);
                }
            }
            else
            {
                logMessage("Failed to set characteristic notifications to enabled for " +
                    statusCharacteristic.getUuid().toString(), true);
            }
        }
        else
        {
            logMessage("enableNotificationForCharacteristic called without a valid GATT", true);
        }

        return result;
    }

    /**
     * Sets the value on the characteristic, then asks the GATT to write it, using the same
     * six-attempt retry as the descriptor helper but with no sleep after success. Nothing is
     * returned, so failures show only in the log, and the method does nothing when no GATT is
     * stored.
     */
    protected void writeData(byte[] data, BluetoothGattCharacteristic characteristic)
    {
        if (gatt_m != null)
        {
            boolean success = characteristic.setValue(data);
            if (success)
            {
                boolean result = false;
                int numWriteAttemptsMade = 0;

                while (!result)
                {
                    result = gatt_m.writeCharacteristic(characteristic);
                    if (result)
                    {
                        // True from writeCharacteristic means the write was started, not that the
                        // device has confirmed it.
                        logMessage(
                            "Writing " + TextUtils.bytesToStringNoSpace(data, 0, data.length) +
                                " to " + characteristic.getUuid().toString(),
                            false);
                    }
                    else
                    {
                        numWriteAttemptsMade++;
                        if (numWriteAttemptsMade <= 5)
                        {
                            logMessage("Failed to write " +
                                TextUtils.bytesToStringNoSpace(data, 0, data.length) +
                                " to characteristic " + characteristic.getUuid().toString() +
                                " - retrying", false);
                            try
                            {
                                Thread.sleep(SLEEP_DELAY);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            logMessage("Failed to write " +
                                TextUtils.bytesToStringNoSpace(data, 0, data.length) +
                                " to characteristic " + characteristic.getUuid().toString(), true);
                            break;
                        }
                    }
                }
            }
            else
            {
                logMessage("Failed to set value of characteristic " +
                    characteristic.getUuid().toString() + " to " +
                    TextUtils.bytesToStringNoSpace(data, 0, data.length), true);
            }
        }
    }

    protected boolean isOperationInProgress()
    {
        return operationInProgress_m;
    }

    /**
     * Passes results unchanged to the current handler; they are dropped if no handler is set.
     */
    protected void notifyRecordsReceived(Object results)
    {
        if (workflowHandler_m != null)
        {
            workflowHandler_m.recordsReceived(results);
        }
    }

    /**
     * Halts the watchdog and clears the flag before calling the handler; the handler stays set, so
     * later notifyRecordsReceived calls still reach it.
     */
    protected void notifyOperationComplete()
    {
        watchdog_m.halt();
        operationInProgress_m = false;
        if (workflowHandler_m != null)
        {
            workflowHandler_m.operationComplete();
        }
    }

    /**
     * Same steps as notifyOperationComplete but reports failure; the watchdog timeout also ends
     * here.
     */
    protected void notifyOperationFailed()
    {
        watchdog_m.halt();
        operationInProgress_m = false;
        if (workflowHandler_m != null)
        {
            workflowHandler_m.operationFailed();
        }
    }

    protected void setPassword(String password) {this.password_m = password;}

    /**
     * Guards dispose so the observer is removed only once.
     */
    private boolean disposed_m;
    private Observer watchdogObserver_m;
    protected Watchdog watchdog_m;
    /**
     * Null until onServicesDiscovered stores one; nothing in this class resets it.
     */
    private BluetoothGatt gatt_m;
    private IWorkflowHandler workflowHandler_m;
    private ILogHandler logHandler_m;
    private final String deviceName_m;
    private final String friendlyName_m;
    private final String address_m;
    private boolean operationInProgress_m;
    private String broadcastId_m;
    protected final ProfileSetupData userInfo_m;
    /**
     * Descriptor that enableNotificationsForCharacterisic writes enableValue into.
     */
    private final UUID updateNofiticationDescriptorUUID_m =
        UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Set by the constructor, replaced by beginPairing, and read through getUserNumber.
     */
    private int userNumber_m;
    private String password_m;
    private final DeviceType deviceType_m;

    /**
     * Always writes to the Android log under the subclass name, as an error or a debug line, and
     * also forwards the same text and level to the log handler when one is set.
     */
    protected void logMessage(String logMessage, boolean isError)
    {
        if (isError)
        {
            Log.e(debugName_m, logMessage);
        }
        else
        {
            Log.d(debugName_m, logMessage);
        }

        if (logHandler_m != null)
        {
            logHandler_m.onLog(
                isError ? ILogHandler.Level.Error : ILogHandler.Level.Debug,
                BleDevice.this.getClass(),
                logMessage);
        }
    }

}
