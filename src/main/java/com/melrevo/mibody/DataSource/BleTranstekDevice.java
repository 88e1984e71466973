/*
 * Runs a Bluetooth LE device through a queue of command writes for pairing and data reading,
 * answers its password challenge, and decodes its number and time formats for subclasses.
 * beginPairing and beginDataRead fill taskQueue_m, and doNextTask removes one task and sends its
 * packet through writeCommand, which records whether a reply must come first.
 * onCharacteristicWrite advances the queue when no reply is awaited. onCharacteristicChanged
 * advances it on a random-number or user-count reply whose byte 1 equals getNumSupportedUsers(),
 * stores a received password, and passes other packets to the subclass. A delayed runnable on
 * handler_m flushes records and resumes a non-empty queue.
 */
package com.melrevo.mibody.DataSource;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;
import com.melrevo.mibody.System.Gender;
import com.melrevo.mibody.Utils.DateTimeUtils;
import com.melrevo.mibody.Utils.TextUtils;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

import org.joda.time.DateTime;

/**
 * Abstract class for Transtek data types
 */
public abstract class BleTranstekDevice extends BleDevice {

    ////////////////////////////////////////////////////////////////////////////
    // some constants
    public static class MaskCode {
        /**
         * Bit masks meant to be combined with & to keep only the named bits; the int casts matter
         * for 0xFF000000 and 0xFFFFFFFF, which are negative as ints.
         */
        public final static int SAVE_LOW_4_BIT = (int) 0x0000000F;
        public final static int SAVE_LOW_8_BIT = (int) 0x000000FF;
        public final static int SAVE_LOW_11_BIT = (int) 0x000007FF;
        public final static int SAVE_LOW_12_BIT = (int) 0x00000FFF;
        public final static int SAVE_LOW_16_BIT = (int) 0x0000FFFF;
        public final static int SAVE_12TH_BIT = (int) 0x00000800;
        public final static int SAVE_SECONDLY_LOW_8_BIT = (int) 0x0000FF00;
        public final static int SAVE_16TH_BIT = (int) 0x00008000;
        public final static int SAVE_SECONDLY_HIGH_8_BIT = (int) 0x00FF0000;
        public final static int SAVE_13TO15_BIT = (int) 0x00007000;
        public final static int SAVE_HIGH_8_BIT = (int) 0xFF000000;
        public final static int SAVE_HIGH_4_BIT = (int) 0x0000F000;
        public final static int SAVE_LOW_32_BIT = (int) 0xFFFFFFFF;
    }

    // operation definitions
    private static final byte BLE_CMD_ID_WRITE_USER_INFO         = (byte) 0x51;
    /**
     * Command identifiers go in byte 0 of every packet that doNextTask and the challenge reply
     * write, and onCharacteristicChanged switches on byte 0 of each incoming packet against the
     * RESP values.
     */
    private static final byte BLE_CMD_ID_RESP_USER_INFO          = (byte) 0xC0;
    private static final byte BLE_CMD_ID_RESP_USER_COUNT         =(byte) 0x83;
    private static final byte BLE_CMD_ID_WRITE_UTC               = (byte) 0x02;
    private static final byte BLE_CMD_ID_WRITE_XOR               = (byte) 0x20;
    private static final byte BLE_CMD_ID_RESP_PASSWORD           = (byte) 0xA0;
    private static final byte BLE_CMD_ID_RESP_RANDOM_NUMBER      = (byte) 0xA1;
    private static final byte BLE_CMD_ID_WRITE_USER_NAME         = (byte) 0x03;
    private static final byte BLE_CMD_ID_WRITE_BROADCAST_ID      = (byte) 0x21;
    private static final byte BLE_CMD_ID_DISCONNECT              = (byte) 0x22;

    // user info characterisitics
    private static final byte BLE_MALE = (byte) 1;
    /**
     * Gender codes written at userInfo[3]; any gender other than Female is sent as BLE_MALE.
     */
    private static final byte BLE_FEMALE = (byte) 2;

    // units
    private static final byte BLE_UNITS_KILOGRAMS = (byte) 0x00;
    /**
     * Mass unit codes written at userInfo[8]; kilograms is the fallback for any unit other than
     * Pounds or Stone.
     */
    private static final byte BLE_UNITS_POUNDS_AND_STONE = (byte) 0x01;
    private static final byte BLE_UNITS_STONE = (byte) 0x02;

    ////////////////////////////////////////////////////////////////////////////
    // variables
    private BluetoothGattCharacteristic writeCharacteristic_m;
    /**
     * True from beginPairing until beginDataRead. It is passed as responseExpected when answering
     * the random-number challenge, so during pairing the XOR write arms the watchdog and waits for
     * a notification, while during a data read the write completion advances the queue.
     */
    private boolean isParing_m;
    /**
     * Set by every writeCommand call before the write starts; onCharacteristicWrite reads it to
     * decide between running the next task now and waiting for a notification to do so.
     */
    private boolean responseExpected_m;
    /**
     * Only the data-packet branch sets this; beginDataRead resets it.
     */
    private boolean recordsReceived_m = false;

    // a series of tasks to perform
    private enum Task {
        WRITE_DISPLAY_UNITS,
        READ_RECORD_COUNT,
        DELETE_RECORDS,
        WRITE_USER_INFO,
        WRITE_UTC_TIME,
        READ_UTC_TIME,
        READ_USER_RECORDS,
        NOTIFY_SUCCESS,
        WRITE_BROADCAST_ID,
        WRITE_BIND_USER,
        WRITE_DISCONNECT,
    }
    /**
     * FIFO of pending steps; tasks run in the order they were added, and each begin method clears
     * it so steps left from an earlier operation do not run.
     */
    private Queue<Task> taskQueue_m = new LinkedList<Task>();

    /**
     * Contructor
     */
    public BleTranstekDevice(BluetoothDevice device, DeviceType type, String deviceName, String identifier, ProfileSetupData userData, int manufacturerNo, String maskserial) {
        super(device, type, deviceName, identifier, userData, manufacturerNo, maskserial);
    }

    @Override
    public void keepAwake() {

    }

    /**
     * Removing the pending records runnable stops it from calling sendCurrentResults or doNextTask
     * after the device is disposed.
     */
    @Override
    public void dispose() {
        handler_m.removeCallbacks(recrodsCompleteRunnable_m);
        super.dispose();
    }

    @Override
    public void beginPairing(IWorkflowHandler workflowHandler, int mInstructionsResId) {
        // The base call comes first, because doNextTask does nothing unless
        // isOperationInProgress() reports true.
        super.beginPairing(workflowHandler, mInstructionsResId);
        isParing_m = true;

        // setup operation

        taskQueue_m.clear();
        // The broadcast ID write expects a reply, so WRITE_BIND_USER runs only after a
        // random-number or user-count notification whose byte 1 equals getNumSupportedUsers().
        taskQueue_m.add(Task.WRITE_BROADCAST_ID);
        taskQueue_m.add(Task.WRITE_BIND_USER);
        taskQueue_m.add(Task.WRITE_USER_INFO);
        taskQueue_m.add(Task.WRITE_UTC_TIME);
        taskQueue_m.add(Task.WRITE_DISCONNECT);
        // NOTIFY_SUCCESS follows the disconnect write, which expects no reply, so its write
        // completion is what reports pairing complete.
        taskQueue_m.add(Task.NOTIFY_SUCCESS);

        // Get the ball rolling
        doNextTask();
    }

    @Override
    public void beginDataRead(IWorkflowHandler workflowHandler) {

        super.beginDataRead(workflowHandler);
        isParing_m = false;
        recordsReceived_m = false;

        // setup duty
        taskQueue_m.clear();
        // Unlike beginPairing, this does not call doNextTask; the queue moves on from the
        // notification and write callbacks.
        taskQueue_m.add(Task.WRITE_USER_INFO);
        taskQueue_m.add(Task.WRITE_UTC_TIME);
        taskQueue_m.add(Task.READ_USER_RECORDS);
    }

    @Override
    public void endDataRead(boolean success) {
        // On failure, a disconnect and a completion report go after whatever is still queued, and
        // the records timer is restarted. When it fires, the runnable flushes records and runs the
        // next task. For example, with an otherwise empty queue it writes the disconnect, and that
        // write's completion reaches NOTIFY_SUCCESS.
        if (!success) {


            // send a message asking to disconnect
            taskQueue_m.add(Task.WRITE_DISCONNECT);

            taskQueue_m.add(Task.NOTIFY_SUCCESS);

            // start waiting
            handler_m.removeCallbacks(recrodsCompleteRunnable_m);
            handler_m.postDelayed(recrodsCompleteRunnable_m, RECORDS_COMPLETE_TIMEOUT_ms);

        } else {
            // On success, accumulated records are flushed first. The outcome is complete only if
            // at least one data packet arrived since beginDataRead; otherwise it is failed.
            sendCurrentResults();
            if (recordsReceived_m)
                notifyOperationComplete();
            else
                notifyOperationFailed();
        }
        // Runs after either branch, so the base class sees the end of the read in both cases.
        super.endDataRead(success);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        logMessage("Characteristic " + characteristic.getUuid().toString() + " changed to " + TextUtils.bytesToStringNoSpace(data, 0, data.length), false);

        // get result code
        byte resultCode = data[0];
        // Only the four response codes below are treated as control replies; every other leading
        // byte is taken as a sensor data packet.
        switch(resultCode){
            case BLE_CMD_ID_RESP_RANDOM_NUMBER:
                // password is required to hash against
                String password = getPassword();
                // The stored password is a hex string. bytesFromString returns null if it is null
                // or of odd length.
                byte[] passwordArray = bytesFromString(password);

                // check we have a password
                if ( passwordArray == null || passwordArray.length < 4 ) {
                    logMessage("Received random number but no password to XOR with - aborting", true);
                    // abort
                    notifyOperationFailed();
                    break;
                }

                logMessage("Received random number of " + TextUtils.bytesToStringNoSpace(data,1,4) + ", XORing back using password " + TextUtils.bytesToStringNoSpace(passwordArray, 0, 4), false);

                // respond with an XOR
                byte[] command = new byte[5];
                command[0] = BLE_CMD_ID_WRITE_XOR;
                command[1] = (byte) (passwordArray[0] ^ data[1]);
                command[2] = (byte) (passwordArray[1] ^ data[2]);
                command[3] = (byte) (passwordArray[2] ^ data[3]);
                command[4] = (byte) (passwordArray[3] ^ data[4]);
                writeCommand(command, isParing_m);

                // the random number response is also checked as a bound user count
                if (data[1] == getNumSupportedUsers()) {
                    doNextTask();
                }
                break;
            case BLE_CMD_ID_RESP_PASSWORD:

                // password!
                byte[] temp = new byte[4];
                // Bytes 1 to 4 are stored as an uppercase hex string. For example, 01 A2 03 B4
                // becomes "01A203B4", which bytesFromString turns back into bytes for the next
                // challenge.
                temp[0] = data[1];
                temp[1] = data[2];
                temp[2] = data[3];
                temp[3]= data[4];
                logMessage("Received password " + TextUtils.bytesToStringNoSpace(temp, 0, 4), false);
                this.setPassword(bytesToString(temp));
                break;

            case BLE_CMD_ID_RESP_USER_INFO:
                // nothing to do
                break;

            // byte 1 is a signed byte widened to int. A count other than getNumSupportedUsers()
            // leaves the queue waiting.
            case BLE_CMD_ID_RESP_USER_COUNT:
                int receivedUserCount = data[1];
                int numSupportedUsers = getNumSupportedUsers();
                if (receivedUserCount == numSupportedUsers) {

                    // move on to the next one
                    doNextTask();
                }
                break;
            // The whole packet goes to the subclass, and the flag lets endDataRead(true) tell a
            // read that produced data from an empty one.
            default:
                logMessage("Data packet received", false);

                onUploadDataPacketReceived(characteristic);
                recordsReceived_m = true;
        }

    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        logMessage("Characteristic written " + characteristic.getUuid().toString(), false);
        super.onCharacteristicWrite(gatt, characteristic);

        // if we don't expect any response, carry on to the next one
        if (!responseExpected_m){
            doNextTask();
        }
    }

    /**
     * This is called only if it is a sensor data packet
     * @param characteristic
     */
    protected abstract void onUploadDataPacketReceived(BluetoothGattCharacteristic characteristic);

    /**
     * This must be called before the first writeCommand, which writes through
     * writeCharacteristic_m. WRITE_TYPE_DEFAULT asks for writes with a response from the device.
     */
    protected void setWriteCharacteristic(BluetoothGattCharacteristic writeCharacteristic) {
        logMessage("Write characteristic has permissions " + Integer.toString(writeCharacteristic.getPermissions()), false);

        writeCharacteristic_m = writeCharacteristic;

        writeCharacteristic_m.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) ;
    }

    /**
     * Reads a four-byte value: bytes 0 to 2 are a little-endian mantissa and byte 3 a signed
     * power-of-ten exponent. The mantissa is read as unsigned because the fourth byte passed to
     * bytes2long is zero. For example, 64 19 00 FE gives 6500 × 10^-2 = 65.0.
     */
    protected static float byte2Float(final byte[] data) {
        // three byte mantissa followed by a signed exponent byte
        double mantissa = (float) (int) bytes2long(new byte[]{data[0], data[1], data[2], 0});
        return (float) (mantissa * Math.pow(10, data[3]));
    }

    protected static float sfloatBytestoFloat(final byte[] array) {
        int mantissa;
        int exponent;

        // combine the two little-endian bytes into one 16 bit value
        int param = ((array[1] << 8) & 0xFF00) + (array[0] & 0xFF);

        // 4 bit exponent followed by a 12 bit mantissa, both two's complement
        final int	SFLOAT_MANTISA_MASK = 	0x0FFF;
        final int	SFLOAT_EXPONENT_MASK = 	0xF000;
        final int	SFLOAT_EXPONENT_BIT_SHIFT =		12;
        final int	SFLOAT_EXPONENT_NEGATIVE_MASK =	0x8000;

        final int	SFLOAT_NRESERVED_MANTISA_MASK =	0x07FF;
        final int	SFLOAT_NEGATIVE_MASK =			0x0800;

        // For a stored exponent e from 8 to 15, this yields e − 16. For example, 0xF gives −(~14 &
        // 0xF) = −1, and 0xE gives −2.
        if ((param & SFLOAT_EXPONENT_NEGATIVE_MASK) == SFLOAT_EXPONENT_NEGATIVE_MASK){ // if exponent is negative
            // invert exponent
            exponent = -(~(((param & SFLOAT_EXPONENT_MASK)>>>SFLOAT_EXPONENT_BIT_SHIFT)-1)&0x000F);
        }
        else {
            // leave the exponent as positive as it is
            exponent = (((param & SFLOAT_EXPONENT_MASK)>>>SFLOAT_EXPONENT_BIT_SHIFT)&0x000F);
        }

        // Bit 11 is the sign of the 12-bit mantissa, and this rebuilds its two's-complement value.
        // For example, 0xFFE gives −((0x001) + 1) = −2.
        if ((param & SFLOAT_NEGATIVE_MASK) == SFLOAT_NEGATIVE_MASK){
            // if mantissa is negative
            mantissa = -((~param & SFLOAT_NRESERVED_MANTISA_MASK) + 1);
        }
        else {
            // leave the mantissa as positive as it is
            mantissa = param & SFLOAT_MANTISA_MASK;
        }
        // For example, bytes D2 F1 give param 0xF1D2, with exponent −1 and mantissa 0x1D2 = 466,
        // so the result is 46.6.
        return (float) (mantissa * Math.pow((double)10,(double)exponent));
    }

    /**
     * Each call removes and runs exactly one task. If no operation is in progress, it returns
     * without touching the queue.
     */
    private void doNextTask() {

        // check we should continue
        if (!isOperationInProgress())
            return;

        // check
        if (taskQueue_m.isEmpty()) {
            logMessage("Task list is empty - aborting", false);
            try {
                throw new Exception("Task list is empty");
            } catch (Exception e) {
                logMessage(Log.getStackTraceString(e), true);
                notifyOperationFailed();
            }
            return;
        }
        // get the next task
        Task next = taskQueue_m.remove();

        switch(next) {
            case WRITE_BROADCAST_ID:

                logMessage("Write broadcast ID", false);

                // A random int is split big-endian into bytes 1 to 4 and saved through
                // setBroadcastId before it is written. For example, 0x12345678 sends 21 12 34 56
                // 78. The write expects a reply, so the watchdog is kicked.
                Random random = new Random();
                int randomNumber = random.nextInt();

                byte[] broadcastId = new byte[5];
                broadcastId[0] = (byte) BLE_CMD_ID_WRITE_BROADCAST_ID;
                broadcastId[1] = (byte)((randomNumber >> 24) & 0xFF);
                broadcastId[2] = (byte)((randomNumber >> 16) & 0xFF);
                broadcastId[3] = (byte)((randomNumber >> 8) & 0xFF);
                broadcastId[4] = (byte)( randomNumber & 0xFF );
                String broadcastIdString = TextUtils.bytesToStringNoSpace(broadcastId, 1, 4);
                logMessage("Writing broadcast ID of " + broadcastIdString + " with random number " + Integer.toString(randomNumber), false);
                this.setBroadcastId(broadcastIdString);

                writeCommand(broadcastId, true);
                break;

            case WRITE_BIND_USER:
                logMessage("Bind User", false);

                // Sends the user number followed by its ASCII digit, padded with 15 spaces. For
                // example, user 2 sends 03 02 32 and then 0x20 repeated. No reply is expected, so
                // the write completion runs the next task.
                byte[] bindUser = new byte[18];
                bindUser[0] = BLE_CMD_ID_WRITE_USER_NAME;
                bindUser[1] = (byte) getUserNumber();                                    // user ID number
                bindUser[2] = (byte) (bindUser[1] + (byte) 0x30);   // ascii 0 is 0x30

                // fill rest of username string with spaces
                for (int index = 3; index < bindUser.length; index++)
                    bindUser[index] = (byte) 0x20;

                writeCommand(bindUser, false);

                // now wait for a result
                break;

            case  WRITE_USER_INFO:
                logMessage("Write user info", false);

                // write user info
                byte[] userInfo = new byte[15];
                userInfo[0] = BLE_CMD_ID_WRITE_USER_INFO;
                userInfo[1] = (byte) 0xDF;
                userInfo[2] = (byte) getUserNumber();
                userInfo[3] = (userInfo_m.UserGender == Gender.Female) ? BLE_FEMALE : BLE_MALE;
                userInfo[4] = (byte) DateTimeUtils.getCurrentAge(userInfo_m.Dob);

                // Height is multiplied by 100, and only its low 12 bits are kept: the low 8 bits
                // go in byte 5, and bits 8 to 11 go in the low nibble of byte 6 with the high
                // nibble set to 0xE. For example, 1.75 gives 175, which is sent as AF E0.
                short height = (short) (int) (userInfo_m.Height * 10.0 * 10.0);
                userInfo[5] = (byte) (height & MaskCode.SAVE_LOW_8_BIT);
                userInfo[6] = (byte) ((MaskCode.SAVE_LOW_4_BIT & (height >> 8)) | 0xE0);
                userInfo[7] = BLE_FEMALE;
                // units
                userInfo[8] = BLE_UNITS_KILOGRAMS;
                switch( userInfo_m.UserMeasurementUnits.UnitsMass) {
                    case Pounds:
                        userInfo[8] = BLE_UNITS_POUNDS_AND_STONE;
                        break;
                    case Stone:
                        userInfo[8] = BLE_UNITS_STONE;
                        break;
                }
                floatToFloatBytes(88);
                // remaining bytes are left as zero
                userInfo[9] = 0;
                userInfo[10] = 0;
                userInfo[11] = 0;
                userInfo[12] = 0;
                userInfo[13] = 0;
                userInfo[14] = 0;

                writeCommand(userInfo, false);

                break;

            case WRITE_UTC_TIME:

                logMessage("Write UTC time", false);

                // write UTC time
                DateTime sinceEpoch2010 = new DateTime(2010,1,1,0,0,0);  // setup offset of 1st January 2010 as starting time
                DateTime nowTemp = DateTime.now();
                long currentUtcTime =  (nowTemp.getMillis() - sinceEpoch2010.getMillis()) / 1000L;
                byte s0 = (byte) (currentUtcTime & 0xFF);
                byte s1 = (byte) ((currentUtcTime >> 8) & 0xFF);
                byte s2 = (byte) ((currentUtcTime >> 16) & 0xFF);
                byte s3 = (byte) ((currentUtcTime >> 24) & 0xFF);

                byte[] writeUTC = new byte[5];
                writeUTC[0] = BLE_CMD_ID_WRITE_UTC;
                writeUTC[1] = s0;
                writeUTC[2] = s1;
                writeUTC[3] = s2;
                writeUTC[4] = s3;
                writeCommand(writeUTC, false);

                // now wait for a result
                break;

            // Nothing is written, so no write callback follows. In a data read this is the last
            // queued task, and the queue stays idle until endDataRead(false) adds tasks and the
            // records runnable resumes it.
            case READ_USER_RECORDS:

                // stop the watchdog
                watchdog_m.halt();

                // irrelevant here
                break;

            // A one-byte disconnect request. No reply is expected, so its completion runs the task
            // after it.
            case WRITE_DISCONNECT:
                logMessage("Disconnect", false);
                byte[] disconnect = new byte[1];
                disconnect[0] = BLE_CMD_ID_DISCONNECT;
                writeCommand(disconnect, false);
                break;

            case NOTIFY_SUCCESS:

                notifyOperationComplete();
                break;

            default:

                logMessage("Unknown task", true);
                break;
        }
    }

    /**
     * The flag is stored before writing so the write callback sees the setting for this write. The
     * watchdog is kicked only when a reply is awaited.
     */
    private void writeCommand(byte[] command, boolean responseExpected) {
        // write out the characteristic

        // store
        responseExpected_m = responseExpected;

        writeData(command, writeCharacteristic_m);

        if (responseExpected_m) {
            // kick watchdog to make sure we do something at some point
            watchdog_m.kick();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // static
    private static byte[] sFloat2Bytes(final float f) {

        int mantissa, exponent, shiftcount, param;
        String string_float1, string_float2;
        final String splitter = "build/intermediates/exploded-aar/com.google.android.gms/play-services-appindexing/7.0.0/res";

        boolean negative =	false;
        shiftcount = 0;
        final byte[] emptybyte = {0x01,0};

        // creating strings for float number
        string_float1 = Float.toString(f);
        string_float2 = Float.toString(f);
        // creating mantisa int, remove leading zeroes, count shifts
        mantissa = (int) Float.parseFloat(string_float1.replace(splitter, ""));
        string_float1 = Integer.toString(mantissa);
        while (string_float1.endsWith("0") && string_float1.length() > 1)
        {
            string_float1 = string_float1.substring(0, string_float1.length()-1);
            shiftcount++;
        }
        // check if low 12 bit will hold (IEEE 11073-20601 - FLOAT specification)
        mantissa = Integer.parseInt(string_float1);
        if (mantissa > (int) MaskCode.SAVE_LOW_11_BIT ||
                mantissa < -(int) (MaskCode.SAVE_LOW_11_BIT + 1))
        {
            return emptybyte;
        }
        // creating exponent int
        exponent = -(string_float2.length()-1 - string_float2.indexOf(splitter));
        exponent += shiftcount;
        // check exponent bounds
        if (exponent > 7 || exponent < -8)
        {
            return emptybyte;
        }
        // change exponent from "one complement" to "two complement" style, as android has no unsigned fields
        switch(exponent)
        {
            case -1:
                exponent = 0x0F;
                break;
            case -2:
                exponent = 0x0E;
                break;
            case -3:
                exponent = 0x0D;
                break;
            case -4:
                exponent = 0x0C;
                break;
            case -5:
                exponent = 0x0B;
                break;
            case -6:
                exponent = 0x0A;
                break;
            case -7:
                exponent = 0x09;
                break;
            case -8:
                exponent = 0x08;
                break;
        }

        if (mantissa < 0){
            mantissa = (int) ((~(-(mantissa)-1))&MaskCode.SAVE_LOW_11_BIT);
            negative = true;
        }

        param = (int) ((exponent << 12) + ((negative ? 1 : 0) << 11) + mantissa);

        return int2bytes(param);
    }

    private static byte[]floatToFloatBytes(final float m) {

        final byte[] valueFloatBytes = new byte[4];
        final String string_float2;
        final int exponent;
        final int mantissa;
        final String splitter = "build/intermediates/exploded-aar/com.google.android.gms/play-services-appindexing/7.0.0/res";

        // create strings for float number
        string_float2 = Float.toString(m);
        // create int mantissa
        mantissa = (int) Float.parseFloat(string_float2.replace(splitter, ""));
        // create int exponent
        exponent = -(string_float2.length() - 1 - string_float2.indexOf(splitter));
        //put in array
        valueFloatBytes[0] = long2FourBytes(mantissa)[0];
        valueFloatBytes[1] = long2FourBytes(mantissa)[1];
        valueFloatBytes[2] = long2FourBytes(mantissa)[2];
        valueFloatBytes[3] = (byte) exponent;

        return valueFloatBytes;
    }

    /**
     * Joins four little-endian bytes, with b[0] the lowest; the lower three are masked so their
     * sign bits do not spread. For example, {0x64, 0x19, 0, 0} gives 6500.
     */
    private static long bytes2long(final byte[] b) {
        long x = (long) b[3] << 24 & 0xFFFFFFFF;
        x = x + ((long) b[2] << 16 & 0x00FF0000);
        x = x + ((long) b[1] << 8 & 0x0000FF00);
        x = x + ((long) b[0] & 0x000000FF);
        return (x);
    }

    /**
     * Called when a data read succeeds and whenever the records timer fires; the subclass passes
     * on the records it has gathered since the last call.
     */
    protected abstract void sendCurrentResults();

    ///////////////////////////////////////////////////////////////////////////////
    // kick the timeout callback
    private static final int RECORDS_COMPLETE_TIMEOUT_ms = 2000;
    /**
     * Runs on handler_m. The non-empty check keeps a finished queue from reaching doNextTask's
     * empty-queue failure branch.
     */
    private final Runnable recrodsCompleteRunnable_m = new Runnable() {
        @Override
        public void run() {
            // call the timeout callback
            sendCurrentResults();

            // continue
            if (!taskQueue_m.isEmpty())
                doNextTask();
        }
    };
    /**
     * The earlier post is removed before reposting, so at most one run is pending and each call
     * moves the deadline to 2 seconds after the latest packet.
     */
    protected void kickRecordTimeout() {
        // start waiting
        handler_m.removeCallbacks(recrodsCompleteRunnable_m);
        handler_m.postDelayed(recrodsCompleteRunnable_m, RECORDS_COMPLETE_TIMEOUT_ms);
    }

    /**
     * Reads four little-endian bytes from index to index + 3 as seconds after the 2010 offset that
     * WRITE_UTC_TIME uses. For example, 80 51 01 00 gives one day after the offset.
     */
    protected DateTime bytesToDateTime(final byte[] array, int index)
    {
        int iint ;
        iint =		(array[3+index] & 0xFF)<<24;
        iint =		(array[2+index] & 0xFF)<<16 | iint;
        iint =		(array[1+index] & 0xFF)<<8 | iint;
        iint =		(array[0+index] & 0xFF) | iint;
        return (new DateTime(2010,1,1,0,0,0)).plusSeconds(iint);
    }

    /**
     * Two hex characters form each byte, with the high nibble first; any exception, such as from a
     * null string or an odd length, yields null. For example, "A0FF" gives A0 FF.
     */
    private byte[] bytesFromString(String input) {
        try {
            byte[] result = new byte[input.length() / 2];
            for (int i = 0; i < input.length(); i += 2) {
                byte byte1 = hexCharToByte(input.charAt(i));
                byte byte2 = hexCharToByte(input.charAt(i + 1));
                byte result_byte = (byte) ((byte1 << 4) | byte2);
                result[i / 2] = result_byte;
            }
            return result;
        } catch(Exception ex){
            return null;
        }
    }

    /**
     * Characters above '9' are treated as letters regardless of case. For example, 'F' and 'f'
     * give 15, and '7' gives 7.
     */
    private byte hexCharToByte(char inputCharacter) {
        byte result;
        if ( inputCharacter > '9')
            result = (byte) (10 + Character.toLowerCase(inputCharacter) - 'a');
        else
            result = (byte) (inputCharacter - '0');
        return result;
    }

    /**
     * Each byte becomes two uppercase hex digits, with negative bytes shown unsigned, and null
     * gives an empty string. For example, {0x01, 0xA2} gives "01A2".
     */
    private String bytesToString(byte[] bytes) {
        String result = "";
        if (bytes != null){
            StringBuilder stringBuilder = new StringBuilder();
            for (int index = 0; index < bytes.length; index++){
                stringBuilder.append(String.format("%02X", bytes[index]));
            }
            result = stringBuilder.toString();
        }
        return result;
    }

    private static byte[] int2bytes(final int i)
    {
        final byte[] shortbyte = new byte[2];
        shortbyte[0] = (byte) (i & 0xFF);
        shortbyte[1] = (byte) ((i & 0xFF00) >>> 8);
        return shortbyte;
    }


    private static byte[] long2FourBytes(final long m) {
        long m1 = m&MaskCode.SAVE_LOW_32_BIT;
        final byte []longbyte = new byte[4];
        longbyte[0]= (byte) (m1 & 0x000000FF);
        longbyte[1]= (byte) ((m1 & 0x0000FF00) >>> 8);
        longbyte[2]= (byte) ((m1 & 0x00FF0000) >>> 16);
        longbyte[3]= (byte) ((m1 & 0xFF000000) >>> 24);
        return longbyte;
    }

}
