/*
 * Runs a Bluetooth LE state machine that repeatedly scans for advertising devices, connects over
 * GATT to those already paired to read their records, and on request scans for unknown devices and
 * pairs one under a user number. State-changing public calls and watchdog timeouts become
 * FSMMessage values posted to a Handler on the main looper. Scan results and GATT callbacks are
 * also reposted to that looper, so handleMessage, the per-state handlers and transitionTo all run
 * on one thread. Each transition runs stateExit for the old state, then stateEntry for the new
 * one, then replays messages that earlier states had deferred. Device-specific protocol work goes
 * to a BleDevice built by the first registered BleDeviceFactory whose name matches. Results leave
 * through INewDataHandler, INewBleDeviceHandler and IBleManagerObserver callbacks.
 */
package com.melrevo.mibody.DataSource;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;
import com.melrevo.mibody.Utils.INotifierDelegate;
import com.melrevo.mibody.Utils.Notifier;
import com.melrevo.mibody.Utils.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.joda.time.DateTime;

public class BleManager {

    /**
     * handleMessage routes each message to the handler for state_m. A message that handler does
     * not list is dropped, unless the handler explicitly defers it with delayMessage.
     */
    private enum FSMState {
        IDLE,
        SUSPENDED,
        SCANNING_FOR_DATA,
        SCANNING_FOR_NEW_DEVICES,
        CONNECTING,
        READING_DATA,
        PAIRING
    }

    /**
     * Messages travel as their ordinal through handleMessage and the deferral list, and each state
     * handler maps the int back with FSMMessage.values()[message].
     */
    private enum FSMMessage{
        START_DATA_SCANNING,
        STOP_DATA_SCANNING,
        START_NEW_DEVICE_SCAN,
        PAUSE_NEW_DEVICE_SCAN,
        RESUME_NEW_DEVICE_SCAN,
        STOP_NEW_DEVICE_SCAN,
        SET_USER_NUMBER_FOR_PAIRING,
        DEVICE_CONNECTING,
        DEVICE_CONNECTED,
        DEVICE_DISCONNECTED,
        OPERATION_SUCCESS,
        OPERATION_FAILED,
        WATCHDOG_TIMEOUT,
        DEVICE_DETECTED,
        ABORT_ATTACHING,
        DEVICE_KEEP_AWAKE,
        SUSPEND_SCANNING,
        RESUME_SCANNING
    }

    /**
     * Receives each batch of records a device reports during a data read, together with the device
     * that produced it. Setting it is optional: when it is unset, records are skipped.
     */
    public interface INewDataHandler{
        void onNewData(BleDevice device, Object data);
    }
    /**
     * Used as milliseconds by postDelayed. The CONNECTING entry arms a timeout with this delay, so
     * a device that has not both connected and discovered its service within 8000 ms is treated as
     * disconnected.
     */
    private final int ConnectionTimeout_sc = 8000;
    /**
     * Handed to the Watchdog along with the main-looper Handler. When the watchdog fires, its
     * observer posts WATCHDOG_TIMEOUT, and only the PAIRING state acts on that message.
     */
    private final int watchDogTimeout_sc = 5000;

    private final int dataScanPollInterval_sc = 2000;
    private final int dataScanPollDuration_sc = 10000;
    /**
     * These two values set the new-device scan duty cycle. PAUSE_NEW_DEVICE_SCAN stops the radio
     * scan and resumes it 2000 ms later, and RESUME_NEW_DEVICE_SCAN scans again for 10000 ms. That
     * gives a 12 s period, repeated until the state is left.
     */
    private final int newDeviceScanPollInterval_sc = 2000;
    private final int newDeviceScanPollDuration_sc = 10000;
    /**
     * Period in milliseconds between keepAwake calls while PAIRING waits for the user number.
     */
    private final int keepAwakePeriod_sc = 2000;

    private final ProfileSetupData userInfo_m;
    private final Context context_m;
    private final ILogHandler logHandler_m;
    private BluetoothAdapter bluetoothAdapter_m;
    private BluetoothGatt bluetoothGatt_m;
    private Watchdog watchdog_m;
    /**
     * Changed only through transitionTo after construction. Scan callbacks also read it to drop
     * results that arrive after the matching scan state has ended.
     */
    private FSMState state_m;
    /**
     * Set by the data scan callback just before it enters CONNECTING, and read on DEVICE_CONNECTED
     * to choose READING_DATA. While it is set, further data scan results return early.
     * disconnectFromDevice clears it, and so does START_DATA_SCANNING.
     */
    private boolean dataReadInProgress_m;
    /**
     * Set by the new-device scan callback before it enters CONNECTING, and read there to choose
     * PAIRING or a pairing retry. While it is set, further new-device results are ignored.
     * disconnectFromDevice clears it, and so does START_NEW_DEVICE_SCAN from IDLE.
     */
    private boolean pairingInProgress_m;
    /**
     * Holds whichever PAUSE or RESUME runnable of the new-device duty cycle is pending, so leaving
     * SCANNING_FOR_NEW_DEVICES can cancel it.
     */
    private Runnable queuedNewDeviceScanMessage_m;
    /**
     * Holds the pending 10 s STOP_DATA_SCANNING runnable. It is nulled once the runnable has
     * fired, and removed from the Handler if the state is left earlier.
     */
    private Runnable queuedStopScanMessage_m;
    private INewDataHandler newDataHandler_m;
    private INewBleDeviceHandler newBleDeviceHandler_m;
    /**
     * The device currently being connected, read or paired. This class owns it and disposes it in
     * disconnectFromDevice. GATT callbacks read it at run time and skip their work when it is
     * null.
     */
    private BleDevice activeDevice_m;
    /**
     * Runtime class name, used as the Android log tag.
     */
    private final String debugName_m = BleManager.this.getClass().getName();
    /**
     * Only guards dispose against running twice.
     */
    private boolean disposed_m = false;
    /**
     * Ordinals of deferred messages, replayed in arrival order on the next actual state change.
     */
    private ArrayList<Integer> delayedMessages_m = new ArrayList<>();
    private Handler messageHandler_m = null;
    /**
     * getFactoryForDevice searches these in registration order, so the first matching factory
     * claims a device.
     */
    private List<BleDeviceFactory> deviceFactories_m = new LinkedList<>();
    /**
     * Paired devices keyed by Bluetooth address. Every access in this class synchronizes on the
     * map itself, including the lookups made from scan callbacks.
     */
    private HashMap<String, BlePairedDeviceInfo> pairedDevices_m = new HashMap<>();
    private final Notifier<IBleManagerObserver> notifier_m = new Notifier<>();

    /**
     * The context's main looper runs all state machine work. getAdapter may return null when the
     * platform has no Bluetooth, and the enabled checks below and in the public methods cover that
     * case.
     */
    public BleManager(ProfileSetupData userInfo, Context context, ILogHandler logHandler) {
        userInfo_m = userInfo;
        logHandler_m = logHandler;
        context_m = context;
        messageHandler_m = new Handler(context.getMainLooper()); // all state machine work runs on the main looper

        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter_m = bluetoothManager.getAdapter();
        // The watchdog's timeout is not handled directly here; it is turned into a
        // WATCHDOG_TIMEOUT message posted to the looper, so it is processed like any other message
        // in the current state.
        watchdog_m = new Watchdog(messageHandler_m, watchDogTimeout_sc);
        watchdog_m.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                sendMessage(FSMMessage.WATCHDOG_TIMEOUT);
            }
        });
        // state_m is set to IDLE inside the argument, so transitionTo sees no change and runs no
        // entry actions. The START_DATA_SCANNING posted below takes the place of the IDLE entry's
        // delayed start, without its 2 s wait.
        transitionTo(state_m = FSMState.IDLE);
        // With Bluetooth off, nothing is posted and the machine sits in IDLE with no timer
        // running.
        if (bluetoothAdapter_m != null && bluetoothAdapter_m.isEnabled()) {
            sendMessage(FSMMessage.START_DATA_SCANNING);
        } else {
            logMessage("Bluetooth not enabled - the blue manager will be idle", true);
        }
    }

    public void addObserver(IBleManagerObserver observer) {
        notifier_m.addObserver(observer);
    }

    public void removeObserver(IBleManagerObserver observer) {
        notifier_m.removeObserver(observer);
    }

    /**
     * Appends without a duplicate check. When several factories match one name, registration order
     * decides which one wins.
     */
    public void registerDeviceType(BleDeviceFactory factory) {
        deviceFactories_m.add(factory);
    }

    /**
     * An existing entry for the same address is updated in place, so its object, and any fields
     * other than these three, are kept. Callers already holding that object see the new values.
     */
    public void registerPairedDevice(BlePairedDeviceInfo device) {
        synchronized (pairedDevices_m) {
            BlePairedDeviceInfo match = pairedDevices_m.get(device.getAddress());
            if (match != null) {
                match.setUserNumber(device.getUserNumber());
                match.setBroadcastId(device.getBroadcastId());
                match.setPassword(device.getPassword());
            } else {
                pairedDevices_m.put(device.getAddress(), device);
            }
        }
    }

    public void unregisterPairedDevice(BlePairedDeviceInfo device) {
        synchronized (pairedDevices_m) {
            pairedDevices_m.remove(device.getAddress());
        }
    }

    /**
     * Returns a new list on every call, so callers can iterate it while entries are added or
     * removed. The info objects inside are the same ones the map holds.
     */
    public ArrayList<BlePairedDeviceInfo> getPairedDevices() {
        synchronized (pairedDevices_m) {
            return new ArrayList<BlePairedDeviceInfo>(pairedDevices_m.values());
        }
    }

    public void deletePairedDevices() {
        synchronized (pairedDevices_m) {
            pairedDevices_m.clear();
        }
    }

    /**
     * Returns null for an address that was never registered or has been removed.
     */
    public BlePairedDeviceInfo getPairedDevice(String address) {
        synchronized (pairedDevices_m) {
            return pairedDevices_m.get(address);
        }
    }

    /**
     * The field is read each time records arrive, so a replacement handler takes effect on the
     * next batch.
     */
    public void setNewDataHandler(INewDataHandler handler){
        newDataHandler_m = handler;
    }

    /**
     * The handler is stored before the message is posted, so it is already set when
     * SCANNING_FOR_NEW_DEVICES first uses it. Returns false with no state change when Bluetooth is
     * off. The scan starts only from IDLE or SCANNING_FOR_DATA. CONNECTING and READING_DATA defer
     * the request, and other states drop it.
     */
    public boolean startPairing(INewBleDeviceHandler deviceHandler){
        if(bluetoothAdapter_m == null || !bluetoothAdapter_m.isEnabled()){
            logMessage("Bluetooth not enabled - can't start pairing", true);
            return false;
        } else {
            newBleDeviceHandler_m = deviceHandler;
            sendMessage(FSMMessage.START_NEW_DEVICE_SCAN);
            return true;
        }
    }

    /**
     * SCANNING_FOR_NEW_DEVICES and PAIRING act on this message and CONNECTING defers it. Every
     * other state ignores it.
     */
    public void stopPairing(){
        sendMessage(FSMMessage.STOP_NEW_DEVICE_SCAN);
    }

    /**
     * The number travels as the boxed message object. Only PAIRING acts on it, so a call made in
     * any other state is lost rather than deferred.
     */
    public void setUserNumberForPairing(int userNumber){
        sendMessage(FSMMessage.SET_USER_NUMBER_FOR_PAIRING, 0, userNumber);
    }

    /**
     * IDLE, both scanning states and PAIRING honour this at once. CONNECTING and READING_DATA
     * defer it, and READING_DATA also asks the device to end its read.
     */
    public void suspendScanning(){
        sendMessage(FSMMessage.SUSPEND_SCANNING);
    }

    /**
     * Only SUSPENDED acts on this, by returning to IDLE, whose entry starts a data scan 2 s later.
     * CONNECTING, READING_DATA and PAIRING defer it until their next transition.
     */
    public void resumeScanning(){
        sendMessage(FSMMessage.RESUME_SCANNING);
    }

    /**
     * Suspension is only posted, whereas the device and GATT connection are released immediately.
     * The queued SUSPEND_SCANNING then runs later on the looper in whatever state the machine is
     * in.
     */
    public void dispose(){
        if(!disposed_m){
            suspendScanning();
            disposed_m = true;
            disconnectFromDevice(true);
        }
    }

    private Runnable sendMessage(FSMMessage msg){
        return sendMessage(msg, 0);
    }

    private Runnable sendMessage(FSMMessage msg, int delay){
        return sendMessage(msg, delay, null);
    }

    /**
     * Wraps the message in a fresh Runnable, posts it with delay milliseconds and returns it, so
     * the caller can cancel it later with removeCallbacks. A delay of 0 still runs asynchronously,
     * after everything already queued on the looper.
     */
    private Runnable sendMessage(final FSMMessage msg, int delay, final Object obj){
        Runnable run = new Runnable() {
            @Override
            public void run() {
                handleMessage(msg.ordinal(), obj);
            }
        };
        messageHandler_m.postDelayed(run, delay);
        return run;
    }

    /**
     * stateExit runs while state_m still names the state being left, and stateEntry runs after the
     * switch. Requesting the current state is a no-op: nothing exits, nothing is entered and
     * deferred messages stay queued.
     */
    private void transitionTo(FSMState newState) {
        if (newState != state_m) {
            stateExit();
            state_m = newState;
            stateEntry();
            // The list is swapped out before replay, so any message a replayed handler defers
            // again lands in the fresh list instead of the one being iterated. A replayed message
            // may itself transition, which replays that fresh list in turn. Replay passes a null
            // object, which is enough because no message this class defers carries one.
            if (delayedMessages_m.size() != 0) {
                logMessage("Processing delayed messages", false);
                ArrayList<Integer> oldMessages = delayedMessages_m;
                delayedMessages_m = new ArrayList<Integer>();
                for (Integer i : oldMessages) {
                    handleMessage(i, null);
                }
            }
        }
    }

    /**
     * Only the message ordinal is recorded; obj is not kept.
     */
    private void delayMessage(FSMMessage msg, Object obj) {
        logMessage("Delaying message " + msg + " from state " + state_m, false);
        delayedMessages_m.add(msg.ordinal());
    }

    /**
     * Returns whether the current state's handler consumed the message; an unhandled message is
     * simply dropped. An exception thrown by a handler, or by the entry and exit actions it
     * triggers, is logged with its stack trace and yields false. state_m is left as it was at the
     * moment of the throw.
     */
    private boolean handleMessage(int msg, Object obj) {
        try {
            switch (state_m) {
                case IDLE:
                    return stateIdle(msg, obj);
                case SUSPENDED:
                    return stateSuspended(msg, obj);
                case SCANNING_FOR_DATA:
                    return stateScanningForData(msg, obj);
                case SCANNING_FOR_NEW_DEVICES:
                    return stateScanningForNewDevices(msg, obj);
                case CONNECTING:
                    return stateConnecting(msg, obj);
                case READING_DATA:
                    return stateReadingData(msg, obj);
                case PAIRING:
                    return statePairing(msg, obj);
                default:
                    break;//should never get here.
            }
        } catch (Exception e) {
            StringWriter stackTrace = new StringWriter();
            e.printStackTrace(new PrintWriter(stackTrace));
            logMessage("Error in handle message - " + e.toString() + "\n" + stackTrace.toString(), true);
        }
        return false;
    }

    private void stateEntry() {
        logMessage("State entry - " + state_m.toString(), false);
        switch (state_m) {
            case IDLE:
                if (logHandler_m != null) {
                    logHandler_m.clear(true, true);
                }
                // IDLE is a 2 s rest between data scans. Combined with SCANNING_FOR_DATA's 10 s
                // stop timer, the idle machine cycles through 10 s of scanning and 2 s of rest
                // until a paired device is found.
                sendMessage(FSMMessage.START_DATA_SCANNING, 2000);
                break;
            case SCANNING_FOR_DATA:
                logMessage("Started scanning for data", false);
                // A failed start is only logged. The stop timer below is still armed, so the state
                // is still left after 10 s.
                if (!bluetoothAdapter_m.startLeScan(scanDataCallback_m)) {
                    logMessage("Failed to start Le scan for data", true);
                }
                notifier_m.notifyObservers(new INotifierDelegate<IBleManagerObserver>() {
                    @Override
                    public void notifyObserver(IBleManagerObserver observer) {
                        observer.scanStarted();
                    }
                });
                // The runnable is kept so that any earlier exit, for example on DEVICE_CONNECTING,
                // can cancel it before it fires.
                queuedStopScanMessage_m = sendMessage(FSMMessage.STOP_DATA_SCANNING, 10000);
                break;
            case SCANNING_FOR_NEW_DEVICES:
                logMessage("Started scanning for new devices", false);
                if (!bluetoothAdapter_m.startLeScan(scanForNewDevicesCallback_m)) {
                    logMessage("Failed to start Le scan for new devices", true);
                }
                // Starts the duty cycle that PAUSE_NEW_DEVICE_SCAN and RESUME_NEW_DEVICE_SCAN keep
                // alternating.
                queuedNewDeviceScanMessage_m = sendMessage(FSMMessage.PAUSE_NEW_DEVICE_SCAN, 10000);
                break;
            case CONNECTING:
                notifier_m.notifyObservers(new INotifierDelegate<IBleManagerObserver>() {
                    @Override
                    public void notifyObserver(IBleManagerObserver observer) {
                        observer.deviceConnecting();
                    }
                });
                // Connection timeout. If no DEVICE_CONNECTED or DEVICE_DISCONNECTED moves the
                // machine on within 8000 ms, the runnable dispatches DEVICE_DISCONNECTED itself.
                // CONNECTING's exit removes it.
                messageHandler_m.postDelayed(deviceDisconnectedRunnable_m, ConnectionTimeout_sc);
                break;
            case READING_DATA:
                // kick the watchdog for the data read.
                watchdog_m.kick();
                getPairedDevice(activeDevice_m.getAddress());
                notifier_m.notifyObservers(new INotifierDelegate<IBleManagerObserver>() {
                    @Override
                    public void notifyObserver(IBleManagerObserver observer) {
                        observer.deviceConnected();
                    }
                });
                // The device drives the read. Its completion and failure callbacks post messages
                // instead of transitioning inline, so the state change happens on the looper after
                // the callback has returned. Records go straight to the data handler with the
                // active device.
                activeDevice_m.beginDataRead(new IWorkflowHandler() {
                    @Override
                    public void operationComplete() {
                        logMessage("Data read operation complete", false);
                        sendMessage(FSMMessage.OPERATION_SUCCESS);
                    }

                    @Override
                    public void operationFailed() {
                        logMessage("Data read operation failed", true);
                        sendMessage(FSMMessage.OPERATION_FAILED);
                    }

                    @Override
                    public void recordsReceived(Object records) {
                        if(newDataHandler_m != null){
                            newDataHandler_m.onNewData(activeDevice_m, records);
                        }
                    }
                });
                break;
            case PAIRING:
                if (activeDevice_m != null) {
                    notifier_m.notifyObservers(new INotifierDelegate<IBleManagerObserver>() {
                        @Override
                        public void notifyObserver(IBleManagerObserver observer) {
                            observer.deviceConnected();
                        }
                    });
                    // Reports the found device to the pairing client, which picks a user number
                    // that later arrives as SET_USER_NUMBER_FOR_PAIRING.
                    newBleDeviceHandler_m.onNewDevice(activeDevice_m.getDeviceType(), activeDevice_m.getDeviceFriendlyName(), activeDevice_m.getNumSupportedUsers());
                    // Starts the keep-awake loop. statePairing reposts it every 2 s, and it stops
                    // by itself once the state changes, because no other state handles
                    // DEVICE_KEEP_AWAKE.
                    sendMessage(FSMMessage.DEVICE_KEEP_AWAKE, 2000);
                }
                break;
        }
    }

    private void stateExit() {
        logMessage("State exit - " + state_m.toString(), false);
        switch (state_m) {
            case IDLE:
                if (logHandler_m != null) {
                    logHandler_m.clear(true, true);
                }
                break;
            case SCANNING_FOR_DATA:
                // Cancels the 10 s stop timer when the state is left before it fires.
                if (queuedStopScanMessage_m != null) {
                    messageHandler_m.removeCallbacks(queuedStopScanMessage_m);
                    queuedStopScanMessage_m = null;
                }
                if (bluetoothAdapter_m != null && state_m != FSMState.CONNECTING) {
                    bluetoothAdapter_m.stopLeScan(scanDataCallback_m);
                }
                notifier_m.notifyObservers(new INotifierDelegate<IBleManagerObserver>() {
                    @Override
                    public void notifyObserver(IBleManagerObserver observer) {
                        observer.scanStopped();
                    }
                });
                // Halted so a timer kicked earlier cannot raise WATCHDOG_TIMEOUT in the next
                // state.
                watchdog_m.halt();
                break;
            case SCANNING_FOR_NEW_DEVICES:
                if (queuedNewDeviceScanMessage_m != null) {
                    messageHandler_m.removeCallbacks(queuedNewDeviceScanMessage_m);
                    queuedNewDeviceScanMessage_m = null;
                }
                if (state_m != FSMState.CONNECTING) {
                    bluetoothAdapter_m.stopLeScan(scanForNewDevicesCallback_m);
                }
                break;
            case CONNECTING:
                // Stops the connection timeout once the connection has resolved either way.
                messageHandler_m.removeCallbacks(deviceDisconnectedRunnable_m);
                break;
            case READING_DATA:
                notifier_m.notifyObservers(new INotifierDelegate<IBleManagerObserver>() {
                    @Override
                    public void notifyObserver(IBleManagerObserver observer) {
                        observer.deviceDisconnected();
                    }
                });
                // Disposing the device and closing GATT here means every way out of READING_DATA
                // releases the connection before the next state's entry runs. That covers success,
                // failure and anything else that transitions.
                disconnectFromDevice(true);

                watchdog_m.halt();
                break;
            case PAIRING:
                notifier_m.notifyObservers(new INotifierDelegate<IBleManagerObserver>() {
                    @Override
                    public void notifyObserver(IBleManagerObserver observer) {
                        observer.deviceDisconnected();
                    }
                });
                // Likewise for PAIRING. The retry back to SCANNING_FOR_NEW_DEVICES therefore
                // starts from a closed connection with both progress flags cleared.
                disconnectFromDevice(true);
                watchdog_m.halt();
                break;
        }
    }

    private boolean stateIdle(int message, Object obj) {
        boolean handled = false;
        switch (FSMMessage.values()[message]) {
            case START_DATA_SCANNING:
            {
                handled = true;
                // If Bluetooth has been switched off, the message is consumed without a
                // transition. No timer is left, and the machine stays in IDLE until a suspend and
                // resume pair re-enters IDLE.
                if (bluetoothAdapter_m == null || !bluetoothAdapter_m.isEnabled()) {
                    logMessage("Bluetooth not enabled - cannot scan for data", true);
                } else {
                    // Cleared so the data scan callback accepts results again.
                    dataReadInProgress_m = false;
                    transitionTo(FSMState.SCANNING_FOR_DATA);
                }
                break;
            }
            case START_NEW_DEVICE_SCAN:
                handled = true;
                if (bluetoothAdapter_m == null || !bluetoothAdapter_m.isEnabled()) {
                    logMessage("Bluetooth not enabled - cannot scan for devices", true);
                } else {
                    // Cleared so the new-device scan callback accepts results again.
                    pairingInProgress_m = false;
                    transitionTo(FSMState.SCANNING_FOR_NEW_DEVICES);
                }
                break;
            case SUSPEND_SCANNING:
                handled = true;
                logMessage("Suspending scanning from idle", false);
                transitionTo(FSMState.SUSPENDED);
                break;
            default:
                break;
        }
        return handled;
    }


    /**
     * Everything except RESUME_SCANNING is dropped, including a START_DATA_SCANNING that the IDLE
     * entry had already queued before suspension.
     */
    private boolean stateSuspended(int message, Object obj) {
        boolean handled = false;
        switch (FSMMessage.values()[message]) {
            case RESUME_SCANNING:
                logMessage("Resuming data scanning", false);
                transitionTo(FSMState.IDLE);
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    private boolean stateScanningForData(int message, Object obj) {
        boolean handled = false;
        switch (FSMMessage.values()[message]) {
            case START_NEW_DEVICE_SCAN:
                logMessage("Pairing requested while scanning for data", false);
                transitionTo(FSMState.SCANNING_FOR_NEW_DEVICES);
                handled = true;
                break;
            case SUSPEND_SCANNING:
                logMessage("Suspending scanning from scanning for data", false);
                transitionTo(FSMState.SUSPENDED);
                handled = true;
                break;
            // The scan callback dispatches this synchronously. The exit therefore cancels the stop
            // timer, stops the scan and halts the watchdog before the GATT connection is opened.
            case DEVICE_CONNECTING:
                transitionTo(FSMState.CONNECTING);
                handled = true;
                break;
            case STOP_DATA_SCANNING:
                logMessage("No devices detected - going idle", false);
                // The timer has already fired, so the exit has nothing to remove.
                queuedStopScanMessage_m = null;
                transitionTo(FSMState.IDLE);
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    private boolean stateScanningForNewDevices(int message, Object obj) {
        // Defaults to handled; only the default branch reports false.
        boolean handled = true;
        switch (FSMMessage.values()[message]) {
            case SUSPEND_SCANNING:
                logMessage("Suspending scanning while looking for new devices", false);
                // Tells the pairing client its scan ended before the state is left.
                newBleDeviceHandler_m.onScanStopped();
                transitionTo(FSMState.SUSPENDED);
                break;
            case DEVICE_CONNECTING:
                transitionTo(FSMState.CONNECTING);
                break;
            case PAUSE_NEW_DEVICE_SCAN:
                logMessage("Pausing new device scan", false);
                // Stops the radio scan without leaving the state. The runnable returned below
                // replaces the previous one, so an exit can still cancel whichever step is
                // pending.
                bluetoothAdapter_m.stopLeScan(scanForNewDevicesCallback_m);
                queuedNewDeviceScanMessage_m = sendMessage(FSMMessage.RESUME_NEW_DEVICE_SCAN, newDeviceScanPollInterval_sc);
                break;
            case RESUME_NEW_DEVICE_SCAN:
                logMessage("Resuming new device scan", false);
                if (!bluetoothAdapter_m.startLeScan(scanForNewDevicesCallback_m)) {
                    logMessage("Failed to start scan for new devices", true);
                }
                queuedNewDeviceScanMessage_m = sendMessage(FSMMessage.PAUSE_NEW_DEVICE_SCAN, newDeviceScanPollDuration_sc);
                break;
            case STOP_NEW_DEVICE_SCAN:
                logMessage("Stopping scanning for new devices", false);
                newBleDeviceHandler_m.onScanStopped();
                transitionTo(FSMState.IDLE);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Scan and suspend requests cannot act mid-connection, so they are deferred and replayed right
     * after the connection resolves into its next state. Other messages, including a user number,
     * are dropped.
     */
    private boolean stateConnecting(int message, Object obj) {
        boolean handled = false;
        switch (FSMMessage.values()[message]) {
            case START_NEW_DEVICE_SCAN:
            case SUSPEND_SCANNING:
            case RESUME_SCANNING:
                delayMessage(FSMMessage.values()[message], obj);
                handled = true;
                break;
            case STOP_NEW_DEVICE_SCAN:
                delayMessage(FSMMessage.values()[message], obj);
                handled = true;
                break;
            case DEVICE_DISCONNECTED:
                // Captured before disconnectFromDevice clears the flag, so the choice to retry
                // pairing still sees it.
                boolean pairingInProgressTemp = pairingInProgress_m;
                logMessage("The device has disconnected while connecting", true);
                disconnectFromDevice(false);
                if (pairingInProgressTemp) {
                    logMessage("Failed to connect in pairing but re-trying", true);
                    // Pairing retries by scanning again, while a failed data connection just falls
                    // back to the idle cycle.
                    transitionTo(FSMState.SCANNING_FOR_NEW_DEVICES);
                } else {
                    transitionTo(FSMState.IDLE);
                }
                handled = true;
                break;
            case DEVICE_CONNECTED:
                // The flags set by the scan callbacks decide what the connection was for. If
                // neither is set, the connection is abandoned by going idle, whose exit path from
                // CONNECTING leaves the GATT open until the next disconnect.
                if (pairingInProgress_m) {
                    logMessage("New device found " + activeDevice_m.getDeviceFriendlyName() + " waiting for user number", false);
                    transitionTo(FSMState.PAIRING);
                } else if (dataReadInProgress_m) {
                    logMessage("Device connected for data read", false);
                    transitionTo(FSMState.READING_DATA);
                } else {
                    logMessage("Device connected in stateConencting but not for data read or pairing", true);
                    transitionTo(FSMState.IDLE);
                }
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    private boolean stateReadingData(int message, Object obj) {
        // Defaults to handled; only the default branch reports false.
        boolean handled = true;
        switch (FSMMessage.values()[message]) {
            case START_NEW_DEVICE_SCAN:
                logMessage("New device scan requested while reading data - delaying", false);
                delayMessage(FSMMessage.values()[message], obj);
                // Asks the device to finish its read. The deferred request replays once
                // OPERATION_SUCCESS or OPERATION_FAILED moves the machine out of READING_DATA.
                activeDevice_m.endDataRead(false);
                break;
            case SUSPEND_SCANNING:
                logMessage("Suspension requested while reading data - delaying", false);
                delayMessage(FSMMessage.values()[message], obj);
                activeDevice_m.endDataRead(false);
                break;
            case RESUME_SCANNING:
                delayMessage(FSMMessage.values()[message], obj);
                break;
            case DEVICE_DISCONNECTED:
                logMessage("Device has disconnected - ending data read", true);
                // The state is not changed here. The machine leaves READING_DATA only through
                // OPERATION_SUCCESS or OPERATION_FAILED.
                activeDevice_m.endDataRead(true);
                break;
            case OPERATION_SUCCESS:
                // Touching the paired record matters for later scans: the data scan callback
                // compares getLastTouchTime with the factory's minimum scan interval before
                // reconnecting.
                BlePairedDeviceInfo pairedDeviceInfo = getPairedDevice(activeDevice_m.getAddress());
                if(pairedDeviceInfo != null){
                  pairedDeviceInfo.touch();
                }
                transitionTo(FSMState.IDLE);
                break;
            case OPERATION_FAILED:
                logMessage("Read data operation failed - going idle", true);
                transitionTo(FSMState.IDLE);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    private boolean statePairing(int message, Object obj) {
        // Defaults to handled; only the default branch reports false.
        boolean handled = true;
        switch (FSMMessage.values()[message]) {
            case SUSPEND_SCANNING:
                logMessage("Suspending scanning from pairing", false);
                if (newBleDeviceHandler_m != null) {
                    newBleDeviceHandler_m.onPairingFailed();
                }
                transitionTo(FSMState.SUSPENDED);
                break;
            case RESUME_SCANNING:
                delayMessage(FSMMessage.values()[message], obj);
                break;
            case OPERATION_SUCCESS:
                logMessage("Pairing operation complete", false);
                // Built from the active device's name, address, broadcast id, user number and
                // password. registerPairedDevice updates an existing entry for the same address
                // instead of adding a second one.
                registerPairedDevice(new BlePairedDeviceInfo(activeDevice_m.getDeviceName(), activeDevice_m.getAddress(), activeDevice_m.getBroadcastId(), activeDevice_m.getUserNumber(), activeDevice_m.getPassword()));
                if (newBleDeviceHandler_m != null) {
                    newBleDeviceHandler_m.onPairingComplete();
                }
                transitionTo(FSMState.IDLE);
                break;
            case OPERATION_FAILED:
                logMessage("Pairing operation failed", true);
                if (newBleDeviceHandler_m != null) {
                    newBleDeviceHandler_m.onPairingFailed();
                }
                // The exit disconnects the device first, and the scan then looks for a device to
                // pair again.
                transitionTo(FSMState.SCANNING_FOR_NEW_DEVICES);
                break;
            case WATCHDOG_TIMEOUT:
                logMessage("Pairing failed", false);
                // Reached only in this state. The watchdog is kicked when the user number arrives,
                // and a timeout reported here counts as a failed pairing and restarts the
                // new-device scan.
                newBleDeviceHandler_m.onPairingFailed();
                transitionTo(FSMState.SCANNING_FOR_NEW_DEVICES);
                break;
            case STOP_NEW_DEVICE_SCAN:
                logMessage("Stop device scan in pairing", false);
                newBleDeviceHandler_m.onScanStopped();
                transitionTo(FSMState.IDLE);
                break;
            case SET_USER_NUMBER_FOR_PAIRING:
                // The Integer boxed by setUserNumberForPairing.
                Integer userNumber = (Integer) obj;
                logMessage("Received user number " + userNumber + " for pairing, attempting completion...", false);
                // Without an active device the message is consumed and nothing happens.
                if (activeDevice_m != null) {
                    // there is a watchdog timer attached to this operation
                    watchdog_m.kick();
                    activeDevice_m.beginPairing(new IWorkflowHandler() {
                        @Override
                        public void operationComplete() {
                            sendMessage(FSMMessage.OPERATION_SUCCESS);
                        }

                        @Override
                        public void operationFailed() {
                            sendMessage(FSMMessage.OPERATION_FAILED);
                        }

                        @Override
                        public void recordsReceived(Object records) {
                            logMessage("Records received during pairing", true);
                        }
                    }, userNumber);
                }
                break;
            case DEVICE_KEEP_AWAKE:
                logMessage("Device keep awake", false);

                if (activeDevice_m != null) {
                    activeDevice_m.keepAwake();
                }
                // Reposted every time, so the loop continues until a transition moves the machine
                // out of PAIRING.
                sendMessage(FSMMessage.DEVICE_KEEP_AWAKE, keepAwakePeriod_sc);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Runs on the looper because postDelayed put it there, so it dispatches directly instead of
     * posting again. A single final instance is used so removeCallbacks in CONNECTING's exit can
     * cancel it.
     */
    private final Runnable deviceDisconnectedRunnable_m = new Runnable() {
        @Override
        public void run() {
            logMessage("Timeout while connecting device - assuming it's disconnected", true);
            handleMessage(FSMMessage.DEVICE_DISCONNECTED.ordinal(), null);
        }
    };

    /**
     * Resets both progress flags, disposes the active device, then disconnects and closes GATT.
     * The method is safe to repeat: each resource is nulled after release and skipped when already
     * null.
     */
    private void disconnectFromDevice(boolean disconnectFully) {
        dataReadInProgress_m = false;
        pairingInProgress_m = false;
        if (activeDevice_m != null) {
            activeDevice_m.dispose();
            activeDevice_m = null;
        }

        if (bluetoothGatt_m != null) {
            logMessage("Disconnecting the gatt", false);
            // disconnect and close each have their own try, so close still runs when disconnect
            // throws.
            try{
                bluetoothGatt_m.disconnect();
            }catch(Exception ex){
                logMessage("Error disconnecting the gatt: " + ex.toString(), true);
                ex.printStackTrace();
            }

            logMessage("Closing the gatt", false);
            try{
                bluetoothGatt_m.close();
            }catch(Exception ex){
                logMessage("Error closing the gatt: " + ex.toString(), true);
                ex.printStackTrace();
            }
            bluetoothGatt_m = null;
        }
        if (logHandler_m != null) {
            logHandler_m.clear(true, false);
        }
    }

    // broadcast device is device name that broadcast by the machine
    private static String parseBroadcastName(byte[] scanRecord){
        // Walks the advertising data as a sequence of length, type and data structures, and
        // returns the last complete-local-name value found, or null. Example with bytes 05 09 41
        // 42 43 44 00 00: adLeng 5 passes the bound check, type 9 matches, four bytes are copied
        // into a 5-byte array, and the trailing zero is trimmed, giving "ABCD".
        String broadcastDevice = null;
        byte[] localBytes = Arrays.copyOf(scanRecord, scanRecord.length);
        int idx = 0;
        // The loop stops once fewer than two bytes remain, since each structure needs at least its
        // length and type bytes.
        int end = localBytes.length -2;
        byte[] nameBytes = null;
        int nameCount =0;
        //parse the scan record for every AD structure: length, type, data
        while (idx<end){
            //a length of 0 marks the end of the scan record
            int adLeng = localBytes[idx++] & 0xFF;
            if(adLeng==0) {
                break;
            }
            //stop if the structure runs past the end of the scan record
            if(adLeng > localBytes.length - idx) {
                break;
            }
            int adType=localBytes[idx++] & 0xFF;
            if(adType==AD_TYPE_NAME) {
                //copy the name data
                nameBytes=new byte[adLeng];
                nameCount = 0;
                while(adLeng>1){
                    nameBytes[nameCount++]=((byte)localBytes[idx++]);
                    adLeng--;
                }
            }else{
                // The type byte has already been consumed, so only adLeng - 1 data bytes are
                // skipped.
                idx = idx + adLeng - 1;
            }
        }
        if ( nameBytes!=null&& nameBytes.length>0) {
            broadcastDevice = bytes2utf8String(byteToTrim(nameBytes)); //name may be padded with zeros
        }
        return broadcastDevice;
    }

    /**
     * Drops trailing zero bytes. An all-zero input yields an empty array and therefore an empty
     * string.
     */
    private static byte[] byteToTrim (byte[] nameData){
        int i = nameData.length -1;
        while (i>=0) { //strip trailing zero bytes
            if(nameData[i]!=0){
                break;
            }
            i--;
        }
        return Arrays.copyOf(nameData, i+1);
    }
    /**
     * Every Java platform must support UTF-8, so the null branch is not reached in practice.
     */
    private static String bytes2utf8String(byte[] localData){
        String strBle;
        try {
            strBle = new String(localData,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            strBle=null;
            e.printStackTrace();
        }
        return strBle;
    }
    // AD type of the complete local name
    private static final int AD_TYPE_NAME=9;//name

    /**
     * Each scan result is reposted to the main looper, so the checks against state_m and the
     * progress flags run on the state machine's thread.
     */
    private BluetoothAdapter.LeScanCallback scanDataCallback_m = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            messageHandler_m.post(new Runnable() {
                @Override
                public void run() {
                    if (state_m != FSMState.SCANNING_FOR_DATA) {
                        // this will sometimes happen because we queue up scan results
                        // and the first in line will be about to process while we
                        // just asked to suspend
                        return;
                    } else {
                        if (dataReadInProgress_m) {
                            //  previous operation not complete
                            return;
                        }
                        String localDeviceName = device.getName();
                        //Some packets may not contain the device name
                        if(localDeviceName==null){
                            return;
                        }
                        // Matches by substring of the advertised name; scanRecord is not used for
                        // this check.
                        BleDeviceFactory deviceFactory = getFactoryForDevice(localDeviceName);
                        if (deviceFactory != null) {
                            // do some filter operations
                            final String address = device.getAddress();
                            BlePairedDeviceInfo pairedDeviceInfo = getPairedDevice(address);
                            if (pairedDeviceInfo != null) {

                                String bcDeviceTest =pairedDeviceInfo.getBroadcastId();
                                // A null or empty broadcast id accepts any advertised name,
                                // because contains("") is always true. Otherwise the advertised
                                // name must include the stored id.
                                if (bcDeviceTest == null||bcDeviceTest==""||localDeviceName.contains(bcDeviceTest)) {
                                    long idelTimeSinceLastUpdate = DateTime.now().getMillis() - pairedDeviceInfo.getLastTouchTime().getMillis();
                                    // Rate limit in milliseconds. Example: last touch 30000 ms ago
                                    // and a minimum interval of 60000 ms gives 30000 > 60000
                                    // false, so this advertisement is ignored and a later scan
                                    // retries.
                                    if (idelTimeSinceLastUpdate > deviceFactory.getMinScanInterval()) {
                                        // The flag is set before the dispatch, so DEVICE_CONNECTED
                                        // later chooses READING_DATA and queued scan results
                                        // return early.
                                        dataReadInProgress_m = true;
                                        // Dispatched directly instead of posted, so the state is
                                        // already CONNECTING, with its timeout armed, before the
                                        // next queued scan result runs.
                                        handleMessage(FSMMessage.DEVICE_CONNECTING.ordinal(), null); // put it on connecting status
                                        bluetoothAdapter_m.stopLeScan(scanDataCallback_m);
                                        final BluetoothDevice remoteDevice = bluetoothAdapter_m.getRemoteDevice(address);
                                        if (remoteDevice != null) {
                                            logMessage("Device detected " + localDeviceName + " with address " + address + " in data read with scanRecord " + TextUtils.bytesToStringNoSpace(scanRecord, 0, scanRecord.length), false);
                                            // The device is created with the stored user number
                                            // and password, so it can identify itself to the
                                            // machine during the read.
                                            activeDevice_m = deviceFactory.createDevice(remoteDevice, userInfo_m, pairedDeviceInfo.getUserNumber(), pairedDeviceInfo.getPassword());
                                            activeDevice_m.setWatchDog(watchdog_m);
                                            activeDevice_m.setHandler(messageHandler_m);
                                            activeDevice_m.setLogHandler(logHandler_m);
                                            connectGatt(remoteDevice);
                                        } else {
                                            // Posted. CONNECTING then handles it as a failed data
                                            // connection and returns to IDLE.
                                            sendMessage(FSMMessage.DEVICE_DISCONNECTED);
                                        }
                                    }
                                }

                            } else {
                                // Unpaired devices are only logged; the scan keeps running.
                                if (address == null || address.isEmpty()) {
                                    logMessage("Device detected " + localDeviceName + " but we were unable to read the device address", true);
                                } else {
                                    logMessage("Device detected " + localDeviceName + " width address " + address + " but we aren't paired with this device", false);
                                }
                            }
                        }
                    }
                }
            });
        }
    };

    /**
     * Reposted to the looper like data scan results. This callback handles devices not yet paired,
     * and accepts one only if the factory approves the broadcast name.
     */
    private BluetoothAdapter.LeScanCallback scanForNewDevicesCallback_m = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            messageHandler_m.post(new Runnable() {
                @Override
                public void run() {
                    if (state_m != FSMState.SCANNING_FOR_NEW_DEVICES) {
                        // this will sometimes happen because we queue up scan results
                        // and the first in line will be about to process while we
                        // just asked to stop
                        return;
                    } else {
                        if (pairingInProgress_m) {
                            // device detected once already. waiting for user number
                            return;
                        }
                        String localDeviceName = device.getName();
                        if(localDeviceName==null){
                            return;
                        }
                        BleDeviceFactory deviceFactory = getFactoryForDevice(localDeviceName);
                        // Taken from the raw advertising record rather than device.getName(), and
                        // may be null when no name structure is present. canPairWithDevice decides
                        // what to do with null.
                        String deviceName = parseBroadcastName(scanRecord);
                        if (deviceFactory != null && deviceFactory.canPairWithDevice(deviceName)) {
                            // Set before dispatching DEVICE_CONNECTING, so a connection failure
                            // retries the scan and duplicate results are ignored.
                            pairingInProgress_m = true;
                            handleMessage(FSMMessage.DEVICE_CONNECTING.ordinal(), null);
                            String address = device.getAddress();
                            bluetoothAdapter_m.stopLeScan(scanForNewDevicesCallback_m);
                            BluetoothDevice remoteDevice = bluetoothAdapter_m.getRemoteDevice(address);
                            if (remoteDevice != null) {
                                logMessage("New Device detected " + deviceFactory.getFriendlyName() + " with name " + localDeviceName + " and address " + address + " in device pairing with scan record " + TextUtils.bytesToStringNoSpace(scanRecord, 0, scanRecord.length), false);
                                // User number -1 and a null password, because both are settled
                                // only during pairing.
                                activeDevice_m = deviceFactory.createDevice(device, userInfo_m, -1, null);
                                activeDevice_m.setWatchDog(watchdog_m);
                                activeDevice_m.setHandler(messageHandler_m);
                                activeDevice_m.setLogHandler(logHandler_m);
                                connectGatt(remoteDevice);
                            } else {
                                logMessage("New Device detected " + deviceFactory.getFriendlyName() + " with name " + localDeviceName + " in device pairing but failed to get remote device with address " + address, true);
                                // CONNECTING treats this as a pairing connection failure and
                                // returns to SCANNING_FOR_NEW_DEVICES.
                                sendMessage(FSMMessage.DEVICE_DISCONNECTED);
                            }
                        }
                    }
                }
            });
        }
    };

    /**
     * Each GATT callback is reposted to the main looper so it runs in sequence with the state
     * machine. The characteristic callbacks are forwarded to the active device rather than turned
     * into messages.
     */
    private final BluetoothGattCallback bluetoothGattCallback_m = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            messageHandler_m.post(new Runnable() {
                @Override
                public void run() {
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        logMessage("Device has gone in to state " + newState + " with a status of " + status, true);
                    } else {
                        logMessage("Device has successfully entered state " + newState, false);
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                        logMessage("Device connected, starting discovery", false);
                        try{
                            // Sleeps on the looper thread, holding back every other queued message
                            // for 600 ms, before starting service discovery.
                            Thread.sleep(600);
                        }catch(InterruptedException ex){
                            // ignored
                        }
                        // A failure here is only logged. When the machine is CONNECTING, the
                        // connection timeout then moves it on.
                        if (!gatt.discoverServices()) {
                            logMessage("Ble service discovery failed", true);
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // treated as disconnected regardless of the status
                        logMessage("Device disconencted", false);
                        // Posted. In CONNECTING it triggers a retry or a return to idle, and in
                        // READING_DATA it ends the read; every other state drops it.
                        sendMessage(FSMMessage.DEVICE_DISCONNECTED);
                    }

                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            messageHandler_m.post(new Runnable() {
                @Override
                public void run() {
                    // Read at run time, so a device disposed after the callback was queued is
                    // skipped.
                    BleDevice device = activeDevice_m;
                    if (device != null) {
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            logMessage("Services discovered for " + device.getDeviceFriendlyName(), false);
                            // The guard stops a repeated discovery callback from posting
                            // DEVICE_CONNECTED twice.
                            if (!device.hasDiscoveredServices()) {
                                if (device.onServicesDiscovered(gatt)) {
                                    // CONNECTING turns this message into PAIRING or READING_DATA
                                    // according to the progress flags.
                                    sendMessage(FSMMessage.DEVICE_CONNECTED);
                                } else {
                                    logMessage("onServicesDiscovered called for " + device.getDeviceFriendlyName() + " but custom service wasn't found", true);
                                }
                            } else {
                                logMessage("onServiceDiscovered called for " + device.getDeviceFriendlyName() + " after device has already discovered necessary services", true);
                            }
                        } else {
                            logMessage("Failed to discover services for " + device.getDeviceFriendlyName() + " status " + status, true);
                        }
                    } else {
                        logMessage("onServicesDiscovered called but with no active device", true);
                    }
                }
            });
        }


        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
            messageHandler_m.post(new Runnable() {
                @Override
                public void run() {
                    // Skipped if the device was disposed between the callback and this run.
                    final BleDevice localActive = activeDevice_m;
                    if (localActive != null) {
                        localActive.onCharacteristicWrite(gatt, characteristic);
                    }
                }
            });

        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            messageHandler_m.post(new Runnable() {
                @Override
                public void run() {
                    final BleDevice localActive = activeDevice_m;
                    if (localActive != null) {
                        localActive.onCharacteristicChanged(gatt, characteristic);
                    }
                }
            });
        }
    };

    /**
     * Writes to the Android log at error or debug level under the class name. The same text also
     * goes to the optional log handler.
     */
    private void logMessage(String message, boolean error) {
        if (error) {
            Log.e(debugName_m, message);
        } else {
            Log.d(debugName_m, message);
        }
        if (logHandler_m != null) {
            logHandler_m.onLog(error ? ILogHandler.Level.Error : ILogHandler.Level.Debug, BleManager.this.getClass(), message);
        }
    }

    /**
     * Returns the first registered factory whose getDeviceName occurs in the advertised name, or
     * null. Example: with one factory named "Scale", an advertised name "MyScale01" matches it.
     * The caller must pass a non-null name.
     */
    private BleDeviceFactory getFactoryForDevice(String deviceName) {
        for (BleDeviceFactory factory : deviceFactories_m) {
            if (deviceName.contains(factory.getDeviceName())) {
                return factory;
            }
        }
        return null;
    }

    /**
     * autoConnect is false, so this makes one direct connection attempt. On API 23 and later the
     * LE transport is requested explicitly. The returned GATT is kept so disconnectFromDevice can
     * release it.
     */
    private void connectGatt(BluetoothDevice device) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            logMessage("Attempting to connect to GATT server and specifying transport", false);
            bluetoothGatt_m =
                    device.connectGatt(context_m, false, bluetoothGattCallback_m, BluetoothDevice.TRANSPORT_LE);
        } else {
            logMessage("Failed to call connectGatt and specify transport so using default method", false);
            bluetoothGatt_m = device.connectGatt(context_m, false, bluetoothGattCallback_m);
        }
    }
}
