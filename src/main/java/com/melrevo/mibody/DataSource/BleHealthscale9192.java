/*
 * Talks to a Bluetooth LE scale by running a queue of tasks: the pairing and data-read calls fill
 * taskQueue_m, and doNextTask takes one task and writes a request frame to the write
 * characteristic. Replies arrive as notifications in onCharacteristicChanged, which checks each
 * one against the prefix stored by writeCommand, cancels the pending resend and, once a step
 * succeeds, calls doNextTask, so a task that writes a command normally waits for the reply to the
 * one before. An unanswered command is resent every second up to four times, and the operation
 * fails when a fifth second passes with no accepted reply. Each record arrives as a pair of frames
 * that is merged into one ScaleData; the records are passed on when the last one is confirmed and
 * are then deleted from the scale.
 */
package com.melrevo.mibody.DataSource;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;
import com.melrevo.mibody.System.Gender;
import com.melrevo.mibody.Utils.DateTimeUtils;
import com.melrevo.mibody.Utils.FileLog;
import com.melrevo.mibody.Utils.TextUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

import org.joda.time.DateTime;

public class BleHealthscale9192 extends BleDevice
{
  /**
   * Steps that doNextTask turns into commands; some steps write nothing and only end or extend the
   * operation.
   */
  private enum Task
  {
    WRITE_DISPLAY_UNITS,
    READ_AND_DELETE_RECORDS,
    UPDATE_USER_INFO,
    UPDATE_TIME,
    NOTIFY_SUCCESS,
    REPEAT_READ_RECORDS
  }

  /**
   * Pending steps of the current operation, taken from the head one at a time; pairing, data read
   * and dispose clear it.
   */
  private Queue<Task> taskQueue_m = new LinkedList<Task>();
  /**
   * Records gathered during one read pass; it is replaced by a new list after being handed on, so
   * a later pass starts empty.
   */
  private ArrayList<ScaleData> recordList_m = new ArrayList<ScaleData>();
  /**
   * The record fields hold the values from a record's 16-byte frame until its 13-byte frame
   * arrives and the whole record is built.
   */
  private DateTime recordTimeStamp_m;
  private double recordWeight_m;
  private double recordBmi_m;
  private double recordBodyFat_m;
  private double recordBodyWater_m;
  private double recordMuscleMass_m;
  private double recordBoneMass_m;
  private double recordBmr_m;
  /**
   * Time of the last sign that the scale is active; REPEAT_READ_RECORDS stops looping once this is
   * more than 30 seconds old.
   */
  private DateTime lastActivity_m = new DateTime();
  /**
   * lastCommand_m is what repeatLastCommand resends; expectedResponse_m is the prefix a reply must
   * start with, where null accepts only record frames and an empty array accepts any well-formed
   * frame.
   */
  private byte[] lastCommand_m;
  private byte[] expectedResponse_m;
  private int repeatAttempts_m;
  /**
   * Set by beginDataRead and cleared by a non-forced endDataRead, which lets the next
   * REPEAT_READ_RECORDS end the read.
   */
  private boolean repeatDataRead_m;

  private static final int REPEAT_COMMAND_DELAY = 1000;
  private static final int MAX_REPEAT_ATTEMPTS = 5;

  private static final byte BLE_CMD_ID_SET_TIME = 0x01;
  private static final byte BLE_CMD_ID_GET_TIME = 0x02;
  private static final byte BLE_CMD_ID_SET_USER_PARAMETERS = 0x03;
  private static final byte BLE_CMD_ID_GET_USER_PARAMETERS = 0x04;
  private static final byte BLE_CMD_ID_GET_RECORD_COUNT = 0x07;
  private static final byte BLE_CMD_ID_GET_NEXT_RECORD = 0x08;
  private static final byte BLE_CMD_ID_DELETE_RECORDS = 0x0a;
  private static final byte BLE_CMD_ID_SET_WEIGHT_DISPLAY_MODE = 0x0b;
  private static final byte BLE_CMD_ID_GET_SERIAL_NUMBER = 0x0d;
  private static final byte BLE_CMD_ID_LIVE_WEIGHT = 0x0e;
  private static final byte BLE_CMD_ID_TURNING_OFF = (byte) 0xaf;

  private static final byte BLE_CMD_RESPONSE_OK = 0x00;

  private static final byte BLE_UNITS_KILOGRAMS = 0;
  private static final byte BLE_UNITS_STONE = 1;
  private static final byte BLE_UNITS_POUNDS_AND_STONE = 2;

  private static final byte BLE_GENDER_MALE = 0;
  private static final byte BLE_GENDER_FEMALE = 1;

  public static class Factory extends BleDeviceFactory
  {
    public Factory()
    {
      super("Healthscale 9192 Analyser Scales", deviceName, 20000);
    }

    @Override
    public BleDevice createDevice(BluetoothDevice device, ProfileSetupData userInfo, int userNumber, String userLabel)
    {
      return new BleHealthscale9192(device, getFriendlyName(), getDeviceName(), userInfo, userNumber, userLabel);
    }
  }

  private BluetoothGattCharacteristic writeCharacteristic_m;

  public static final String deviceName = "SALTER-9192";

  // The scales' own service and characteristic UUIDs are not in this source: these fixed
  // placeholders stand in for them.
  public static final UUID SERVICE_UUID = UUID.fromString("00009192-0000-1000-8000-00805f9b34fb");
  public static final UUID WRITE_UUID = UUID.fromString("00009193-0000-1000-8000-00805f9b34fb");
  public static final UUID NOTIFY_UUID = UUID.fromString("00009194-0000-1000-8000-00805f9b34fb");

  public BleHealthscale9192(BluetoothDevice bluetoothDevice, String friendlyName, String deviceName, ProfileSetupData userInfo, int userNumber, String userLabel)
  {
    super(bluetoothDevice, DeviceType.Scales, friendlyName, deviceName, userInfo, userNumber, userLabel);
  }

  @Override
  public void dispose()
  {
    // Clearing the queue and the pending resend first means no queued step or timer writes to the
    // device after disposal.
    taskQueue_m.clear();
    handler_m.removeCallbacks(repeatLastCommandRunnable_m);
    super.dispose();
  }

  @Override
  public void endDataRead(boolean force)
  {
    // A normal end only stops the read loop, so any command in progress can finish; a forced end
    // reports failure at once.
    if (!force)
      repeatDataRead_m = false;
    else
      notifyOperationFailed();
    super.endDataRead(force);
  }

  @Override
  public boolean onServicesDiscovered(BluetoothGatt gatt)
  {
    BluetoothGattService healthScaleService = gatt.getService(SERVICE_UUID);

    // Returns false when the scale's service is missing or the base discovery fails, so the device
    // is not treated as ready.
    if ((healthScaleService != null))
    {
      if (super.onServicesDiscovered(gatt))
      {
        writeCharacteristic_m = healthScaleService.getCharacteristic(WRITE_UUID);

        writeCharacteristic_m.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

        // Replies come back only as notifications on this characteristic, so they must be enabled
        // before any task writes a command.
        enableNotificationsForCharacterisic(healthScaleService.getCharacteristic(NOTIFY_UUID), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // Starts the 30-second activity window from the moment the connection is ready.
        lastActivity_m = new DateTime();

        return true;
      }
    }

    return false;
  }

  @Override
  public int getNumSupportedUsers()
  {
    return 8;
  }

  @Override
  public void beginPairing(IWorkflowHandler workflowHandler, int userNumber)
  {
    // Pairing order: check the clock, check the user profile, set the display units, then report
    // success.
    super.beginPairing(workflowHandler, userNumber);
    taskQueue_m.clear();
    taskQueue_m.add(Task.UPDATE_TIME);
    taskQueue_m.add(Task.UPDATE_USER_INFO);
    taskQueue_m.add(Task.WRITE_DISPLAY_UNITS);
    taskQueue_m.add(Task.NOTIFY_SUCCESS);
    doNextTask();
  }

  @Override
  public void keepAwake()
  {
    writeData(new byte[] {}, writeCharacteristic_m);
  }

  @Override
  public void beginDataRead(IWorkflowHandler workflowHandler)
  {
    super.beginDataRead(workflowHandler);
    taskQueue_m.clear();
    // Data read first reads and deletes records, then syncs units, time and user profile, then
    // loops on record reads while the scale stays active.
    taskQueue_m.add(Task.READ_AND_DELETE_RECORDS);
    taskQueue_m.add(Task.WRITE_DISPLAY_UNITS);
    taskQueue_m.add(Task.UPDATE_TIME);
    taskQueue_m.add(Task.UPDATE_USER_INFO);
    taskQueue_m.add(Task.REPEAT_READ_RECORDS);
    repeatDataRead_m = true;
    doNextTask();
  }

  @Override
  public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
  {
    // The watchdog is kicked on every notification, even one that arrives when no operation is
    // running and is then ignored.
    watchdog_m.kick();

    if (!isOperationInProgress())
      return;

    byte[] data = characteristic.getValue();
    logMessage("Response: " + TextUtils.bytesToString(data, 0, data.length), false);

    // Byte 2 of every frame is the command id; the sleep notice and live weight frames are handled
    // before any length or prefix check.
    byte commandId = data[2];

    if (commandId == BLE_CMD_ID_TURNING_OFF)
    {
      logMessage("Scales about to sleep, disconnecting", false);
      notifyOperationComplete();
      return;
    }

    if (commandId == BLE_CMD_ID_LIVE_WEIGHT)
    {
      logMessage("Live weigth reading received, skipping", false);
      lastActivity_m = new DateTime();
      return;
    }

    // A well-formed frame has its own total length in byte 1; for example a time reply of 7 bytes
    // has 7 in byte 1.
    boolean expectedResponse = (data.length > 2) && (data[1] == data.length);

    // The reply must also start with every byte of the stored prefix, so a prefix holding the user
    // number rejects a reply for another user.
    if ((expectedResponse) && (expectedResponse_m != null))
    {
      if (data.length < expectedResponse_m.length)
        expectedResponse = false;

      else
      {
        for (int i = 0; i < expectedResponse_m.length; i++)
        {
          if (data[i] != expectedResponse_m[i])
          {
            expectedResponse = false;
            break;
          }
        }
      }
    }
    else if (commandId != BLE_CMD_ID_GET_NEXT_RECORD)
      expectedResponse = false;

    if (!expectedResponse)
      logMessage("Unexpected response command received: " + commandId, true);

    else
    {
      // A matching reply stops the resend timer before it is handled, even if the reply then
      // reports an error.
      handler_m.removeCallbacks(repeatLastCommandRunnable_m);

      // Byte 3 holds the result code for most replies; the delete reply carries it in byte 4
      // instead.
      boolean ok = (data[3] == BLE_CMD_RESPONSE_OK);

      switch (commandId)
      {
        case BLE_CMD_ID_GET_SERIAL_NUMBER:
          logMessage("Get Serial Command Response", false);
          StringBuilder sb = new StringBuilder();
          for (int index = 3; index < 10; index++)
          {
            sb.append(Integer.toHexString(data[index]));
          }
          doNextTask();
          break;

        case BLE_CMD_ID_GET_TIME:
          logMessage("Time get command response - raw -[" + TextUtils.bytesToString(data, 3, 4) + "]", false);
          // Bytes 3 to 6 are a big-endian count of seconds, multiplied by 1000 to give the
          // milliseconds DateTime expects.
          int time = ((data[3] & 0xff) << 24) | ((data[4] & 0xff) << 16) | ((data[5] & 0xff) << 8) | (data[6] & 0xff);
          DateTime timeStamp = new DateTime(1000L * (long) time);

          // A set top bit makes the int negative; the phone's time is then used, so the difference
          // below is near zero and no time write follows.
          if (time < 0)
          {
            String error = "Error in time stamp: " + String.valueOf(time);
            logMessage(error, true);
            FileLog.log("BleHealthscale9192", "BLE_CMD_ID_GET_TIME", error, timeStamp);
            timeStamp = DateTime.now();
          }
          else
            logMessage("DateTime: " + timeStamp.toString(), false);

          long currentTime = DateTime.now().getMillis();

          // Only a gap of more than 30 seconds, in either direction, triggers a write; otherwise
          // the next task runs at once.
          if (Math.abs(currentTime - timeStamp.getMillis()) > 30000)
          {
            // difference between scale time and phone time too great - update scales time
            logMessage("Write UTC Time", false);
            byte[] cmd = new byte[7];
            cmd[0] = 9;
            cmd[1] = 7;
            cmd[2] = BLE_CMD_ID_SET_TIME;
            // The current time in whole seconds is written big-endian into bytes 3 to 6, the same
            // layout the reply is read from.
            byte[] timeBa = ByteBuffer.allocate(4).putInt((int) (currentTime / 1000)).array();
            cmd[3] = timeBa[0];
            cmd[4] = timeBa[1];
            cmd[5] = timeBa[2];
            cmd[6] = timeBa[3];
            FileLog.log("BleHealthscale9192", "BLE_CMD_ID_GET_TIME", "Time update required - " + TextUtils.bytesToString(cmd, 0, cmd.length), timeStamp);
            // The empty prefix accepts any well-formed reply, and the SET_TIME case then decides
            // whether to go on.
            writeCommand(cmd, new byte[] {});
          }
          else
          {
            logMessage("Time on device is correct - skipping write", false);
            doNextTask();
          }
          break;

        case BLE_CMD_ID_SET_TIME:
          logMessage("Time set command response " + (ok ? "" : "Error"), false);
          // On an error result no next task is started and the resend timer is already cancelled,
          // so the operation waits for the watchdog or an end call.
          if (ok)
            doNextTask();
          break;

        case BLE_CMD_ID_SET_USER_PARAMETERS:
          logMessage("Set user command response " + (ok ? "" : "Error"), false);
          if (data[3] == BLE_CMD_RESPONSE_OK)
            doNextTask();
          break;

        case BLE_CMD_ID_GET_USER_PARAMETERS:
          logMessage("Get user command response", false);

          byte deviceGender = data[4];
          byte age = data[5];
          byte height = data[6];
          byte weightUnits = data[7];

          byte gender = (userInfo_m.UserGender == Gender.Female) ? BLE_GENDER_FEMALE : BLE_GENDER_MALE;
          // Age is raised to at least 6 and height is clamped to the range 100 to 220 cm before
          // comparing, so a stored value outside that range still matches.
          int currentAge = DateTimeUtils.getCurrentAge(userInfo_m.Dob);
          if (currentAge < 6)
            currentAge = 6;

          // Height is stored in metres and rounded to whole centimetres, for example 1.755 becomes
          // 175.5 plus 0.5, which is 176.
          int heightCM = (int) ((userInfo_m.Height * 100.0) + 0.5);
          if (heightCM < 100)
            heightCM = 100;
          else if (heightCM > 220)
            heightCM = 220;

          // The profile is rewritten when any of gender, age, height or units differs from what
          // the scale holds.
          if ((gender == deviceGender) && (currentAge == age) && ((byte) heightCM == height) && (weightUnits == BLE_UNITS_KILOGRAMS))
          {
            logMessage("User info unchanged - skipping write", false);
            doNextTask();
          }
          else
          {
            byte[] cmd = new byte[8];
            cmd[0] = 9;
            cmd[1] = 8;
            cmd[2] = BLE_CMD_ID_SET_USER_PARAMETERS;
            cmd[3] = (byte) getUserNumber();
            cmd[4] = gender;
            cmd[5] = (byte) currentAge;
            cmd[6] = (byte) heightCM;
            // The units byte is written as 0, the same value the check above requires.
            cmd[7] = 0;
            writeCommand(cmd, new byte[]{});
          }
          break;

        case BLE_CMD_ID_GET_NEXT_RECORD:
          byte recordNumber = data[4];
          byte totalRecords = data[3];
          byte count = data[1];

          logMessage("Record message " + recordNumber + "" + totalRecords, false);

          // Byte 1 is the frame length; a 16-byte frame opens a record and a 13-byte frame
          // completes it using the fields saved from the 16-byte frame.
          if (count == 16)
          {
            int timeStampSec = ((data[6] & 0xff) << 24) | ((data[7] & 0xff) << 16) | ((data[8] & 0xff) << 8) | (data[9] & 0xff);
            recordTimeStamp_m = new DateTime(1000L * timeStampSec);
            if (timeStampSec < 0)
            {
              String error = "Error in time stamp - " + String.valueOf(timeStampSec) + "[" + TextUtils.bytesToString(data, 6, 4) + "]";
              logMessage(error, true);
              FileLog.log("BleHealthscale9192", "BLE_CMD_ID_GET_NEXT_RECORD", error, recordTimeStamp_m);
              recordTimeStamp_m = DateTime.now();
            }
            else
              logMessage("Time raw - [" + TextUtils.bytesToString(data, 6, 4) + "]", false);
            logMessage("DateTime: " + recordTimeStamp_m.toString(), false);

            // Weight counts steps of 0.05 and is rounded to one decimal, for example 1502 gives
            // 75.1.
            recordWeight_m = ((data[10] & 0xff) << 8 | (data[11] & 0xff)) * 0.05;
            recordWeight_m = Math.round(recordWeight_m * 10.0) / 10.0;
            // Body fat and body water count tenths, for example 250 gives 25.0.
            recordBodyFat_m = 0.1 * ((data[12] & 0xff) << 8 | (data[13] & 0xff));
            recordBodyWater_m = 0.1 * ((data[14] & 0xff) << 8 | (data[15] & 0xff));

            logMessage("Weight: " + String.valueOf(recordWeight_m) + "" + String.valueOf(recordBodyFat_m) + " Body Water " + String.valueOf(recordBodyWater_m), false);
          }
          else if (count == 13)
          {
            recordMuscleMass_m = 0.1 * ((double) ((data[6] & 0xff) << 8 | (data[7] & 0xff)));
            recordBoneMass_m = ((double) data[8]) * 0.1;
            recordBmr_m = ((data[9] & 0xff) << 8 | (data[10] & 0xff));
            // BMI counts tenths as well, for example 245 gives 24.5.
            recordBmi_m = ((data[11] & 0xff) << 8 | (data[12] & 0xff)) / 10.0;

            logMessage("Muscle mass: " + String.valueOf(recordMuscleMass_m)
            + " Bone mass " + String.valueOf(recordBoneMass_m) + "" + String.valueOf(recordBmr_m) + "" + String.valueOf(recordBmi_m), false);

            boolean isNewTimeStamp = true;

            // A record whose timestamp is already in this pass's list is dropped, so a frame pair
            // that is sent twice is stored only once.
            for (ScaleData el : recordList_m)
            {
              if (el.timeStamp.equals(recordTimeStamp_m))
              {
                isNewTimeStamp = false;
                break;
              }
            }
            if (isNewTimeStamp)
            {
              ScaleData record = new ScaleData(getUserNumber(), recordTimeStamp_m, recordWeight_m, recordBmi_m, recordBodyFat_m, recordBodyWater_m, recordMuscleMass_m, recordBoneMass_m, recordBmr_m);
              recordList_m.add(record);
            }
          }
          else
          {
            logMessage("Message not expected length " + String.valueOf(count), true);
          }

          // Send confirmation back to scale and read next record.
          byte[] confirmMessage = new byte[5];
          confirmMessage[0] = 9;
          confirmMessage[1] = 5;
          confirmMessage[2] = BLE_CMD_ID_GET_NEXT_RECORD;
          confirmMessage[3] = totalRecords;
          confirmMessage[4] = recordNumber;

          // The null prefix keeps only record frames acceptable while the scale sends the next
          // one.
          writeCommand(confirmMessage, null);
          lastActivity_m = new DateTime();

          // When the record number reaches the total, the gathered records are handed on and the
          // user's records are deleted from the scale.
          if (recordNumber == totalRecords)
          {
            logMessage(recordList_m.size() + " records received", false);
            notifyRecordsReceived(recordList_m);
            // Creating a new array stops us from notifying the same list twice.
            recordList_m = new ArrayList<ScaleData>();

            logMessage("Delete Records, user: " + getUserNumber(), false);
            byte[] deleteRecordsMessage = new byte[4];
            deleteRecordsMessage[0] = 9;
            deleteRecordsMessage[1] = 4;
            deleteRecordsMessage[2] = BLE_CMD_ID_DELETE_RECORDS;
            deleteRecordsMessage[3] = (byte) getUserNumber();
            byte[] deleteRecordsResponse = new byte[] { 8, 5, BLE_CMD_ID_DELETE_RECORDS, (byte) getUserNumber(), BLE_CMD_RESPONSE_OK };

            writeCommand(deleteRecordsMessage, deleteRecordsResponse);
          }
          break;

        case BLE_CMD_ID_DELETE_RECORDS:
          // The delete reply's result code is in byte 4, after the user number in byte 3.
          ok = (data[4] == BLE_CMD_RESPONSE_OK);
          logMessage("Deleted Records " + (ok ? "" : "Error"), false);
          if (ok)
            doNextTask();
          break;

        case BLE_CMD_ID_SET_WEIGHT_DISPLAY_MODE:
          logMessage("Set display command response " + (ok ? "" : "Error"), false);
          if (ok)
            doNextTask();
          break;

        case BLE_CMD_ID_GET_RECORD_COUNT:
          logMessage("Get record count response", false);
          byte totalUserNumber = data[3];
          // Byte 4 is halved, for example 6 gives 3, matching the two frames per record used
          // above.
          byte currentRecord = (byte) (data[4] / 2);
          logMessage("User " + totalUserNumber + " has " + currentRecord + " records on the scales", false);
          // With no records the next task runs; otherwise no command is written and the handler
          // only waits for record frames.
          if (currentRecord == 0)
            doNextTask();
          else
            this.expectedResponse_m = null;
          break;
      }
    }
  }

  /**
   * One shared Runnable, so removeCallbacks in the reply handler and in dispose cancels every
   * pending resend.
   */
  private final Runnable repeatLastCommandRunnable_m = new Runnable()
  {
    @Override
    public void run()
    {
      repeatLastCommand();
    }
  };

  /**
   * Records the command and its expected prefix for matching and resending, then starts the
   * one-second resend timer with the attempt count reset.
   */
  private void writeCommand(byte[] data, byte[] expectedResponse)
  {
    lastCommand_m = data;
    expectedResponse_m = expectedResponse;
    writeData(data, writeCharacteristic_m);
    repeatAttempts_m = 0;
    handler_m.postDelayed(repeatLastCommandRunnable_m, REPEAT_COMMAND_DELAY);
  }

  private void repeatLastCommand()
  {
    repeatAttempts_m++;

    // Attempts 1 to 4 resend the command; the fifth timeout reports failure, about five seconds
    // after the first write.
    if (repeatAttempts_m < MAX_REPEAT_ATTEMPTS)
    {
      logMessage("Repeating last command due to no replay, attempt " + repeatAttempts_m, false);
      writeData(lastCommand_m, writeCharacteristic_m);
      handler_m.postDelayed(repeatLastCommandRunnable_m, REPEAT_COMMAND_DELAY);
    }
    else
    {
      logMessage("No repsonse to last command after " + repeatAttempts_m + " retries", true);
      notifyOperationFailed();
    }
  }

  private void doNextTask()
  {
    // Steps are dropped once the operation has ended, so a late reply cannot restart the queue.
    if (!isOperationInProgress())
      return;

    if (!taskQueue_m.isEmpty())
    {
      Task task = taskQueue_m.remove();

      byte[] data;

      switch (task)
      {
        case READ_AND_DELETE_RECORDS:
          logMessage("Read Record Count, user: " + getUserNumber(), false);
          data = new byte[] { 9, 4, BLE_CMD_ID_GET_RECORD_COUNT, (byte) getUserNumber() };
          // The expected prefix includes the user number, so a count for another user is rejected.
          byte[] expectedResponse = new byte [] { 8, 5, BLE_CMD_ID_GET_RECORD_COUNT, (byte) getUserNumber() };
          writeCommand(data, expectedResponse);
          break;

        case WRITE_DISPLAY_UNITS:
          logMessage("Write Display Units", false);
          byte massUnits;
          // Any mass unit other than stone or pounds maps to kilograms.
          switch (userInfo_m.UserMeasurementUnits.UnitsMass)
          {
            default:
              massUnits = BLE_UNITS_KILOGRAMS;
              break;
            case Stone:
              massUnits = BLE_UNITS_STONE;
              break;
            case Pounds:
              massUnits = BLE_UNITS_POUNDS_AND_STONE;
              break;
          }
          data = new byte[] { 9, 4, BLE_CMD_ID_SET_WEIGHT_DISPLAY_MODE, massUnits };
          writeCommand(data, new byte[] {});
          break;

        case UPDATE_USER_INFO:
          logMessage("Read user info", false);
          data = new byte[] { 9, 4, BLE_CMD_ID_GET_USER_PARAMETERS, (byte) getUserNumber() };
          writeCommand(data, new byte[] { 8, 8, BLE_CMD_ID_GET_USER_PARAMETERS, (byte) getUserNumber() });
          break;

        case UPDATE_TIME:
          logMessage("Read UTC Time", false);
          writeCommand(new byte[] { 9, 3, BLE_CMD_ID_GET_TIME }, new byte[] { 8, 7, BLE_CMD_ID_GET_TIME });
          break;

        case NOTIFY_SUCCESS:
          notifyOperationComplete();
          break;

        case REPEAT_READ_RECORDS:
          DateTime now = new DateTime();
          // The loop ends when a non-forced end call has cleared the flag or when nothing has
          // marked the scale active for 30 seconds.
          if ((!repeatDataRead_m) || (now.getMillis() - lastActivity_m.getMillis() > 30000))
          {
            notifyOperationComplete();
            break;
          }
          // Keep reading & deleting while the scales remain active
          taskQueue_m.add(Task.READ_AND_DELETE_RECORDS);
          taskQueue_m.add(Task.REPEAT_READ_RECORDS);
          doNextTask();
          break;

        default:
          logMessage("Unknown task in queue", true);
          break;
      }
    }
    else
    {
      logMessage("Task list is empty - aborting", false);

      // The exception is thrown only so that a stack trace showing the calling path can be logged
      // before the failure is reported.
      try
      {
        throw new Exception("Task list is empty");
      }
      catch (Exception ex)
      {
        logMessage(Log.getStackTraceString(ex), true);
        notifyOperationFailed();
      }
    }
  }
}
