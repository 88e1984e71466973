/*
 * Drives a Bluetooth LE weight scale through one command characteristic. Each step writes a
 * command, and the scale's notification reply on that same characteristic decides the next step.
 * beginPairing or beginDataRead fills a task queue, and doNextTask takes one entry at a time;
 * onCommandResponse calls it again only after a reply has been handled, so a single command is
 * outstanding at once. A read downloads every stored record for the user, reports them, deletes
 * them from the scale and, through a self-requeuing task, repeats while the scale shows recent
 * activity. Pairing syncs the clock, user parameters and display units before reporting success.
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

public class BleEnlighting9088 extends BleDevice
{
	public static final String deviceName = "9088 WH3R";

	// The scales' own service and characteristic UUIDs are not in this source: these fixed
	// placeholders stand in for them.
	public static final UUID SERVICE_UUID = UUID.fromString("00009088-0000-1000-8000-00805f9b34fb");
	public static final UUID COMMAND_UUID = UUID.fromString("00009089-0000-1000-8000-00805f9b34fb");
	public static final UUID RECORD_DATA_UUID = UUID.fromString("0000908a-0000-1000-8000-00805f9b34fb");
	public static final UUID LIVE_WEIGHT_UUID = UUID.fromString("0000908b-0000-1000-8000-00805f9b34fb");
	/**
	 * Milliseconds to wait for the display-units reply before writeDisplayUnitsTimeoutRunnable_m
	 * treats the scale as no longer displaying and moves on without it.
	 */
	private static final int WRITE_DISPLAY_UNITS_TIMEOUT = 1000;


	/**
	 * Steps of an operation, run one per doNextTask call in the order they were queued.
	 */
	private enum Task
	{
		WRITE_DISPLAY_UNITS,
		READ_RECORDS,
		REPEAT_READ_RECORDS,
		UPDATE_USER_INFO,
		UPDATE_UTC_TIME,
		NOTIFY_PAIR_SUCCESS
	}


	/**
	 * Command identifiers sent as the first byte of each command; the scale's reply starts with
	 * the same byte, which is what onCommandResponse switches on.
	 */
	private static final byte BLE_CMD_ID_SET_TIME					= 0x01;
	private static final byte BLE_CMD_ID_GET_TIME					= 0x02;
	private static final byte BLE_CMD_ID_SET_USER_PARAMETERS		= 0x03;
	private static final byte BLE_CMD_ID_GET_USER_PARAMETERS		= 0x04;
	private static final byte BLE_CMD_ID_GET_NUM_RECORDS			= 0x08;
	private static final byte BLE_CMD_ID_GET_RECORD					= 0x09;
	private static final byte BLE_CMD_ID_DELETE_RECORDS				= 0x0a;
	private static final byte BLE_CMD_ID_SET_WEIGHT_DISPLAY_MODE	= 0x0b;
	private static final byte BLE_CMD_ID_PAIR_USER					= 0x0e;

	private static final byte BLE_CMD_RESPONSE_OK					= 0;

	/**
	 * Unit codes written in the display-mode command and in the user parameter block.
	 */
	private static final byte BLE_UNITS_KILOGRAMS					= 0;
	private static final byte BLE_UNITS_POUNDS						= 1;
	private static final byte BLE_UNITS_STONE_AND_POUNDS			= 2;

	private static final byte BLE_GENDER_MALE						= 0;
	private static final byte BLE_GENDER_FEMALE						= 1;



	/**
	 * Selects the pair-user command over set-user-parameters and forces the user block to be
	 * written even when it already matches.
	 */
	private boolean isPairing_m;
	/**
	 * Set by beginDataRead and cleared by a successful endDataRead; while it is set, recordsRead
	 * may start another record pass.
	 */
	private boolean repeatDataRead_m;
	/**
	 * True only during the first record pass of a read; together with displayOn_m it lets the read
	 * finish early when the display-units write timed out.
	 */
	private boolean initialDataRead_m;
	/**
	 * Refreshed by live-weight notifications and at the end of each record set; recordsRead stops
	 * repeating once this is more than 10 seconds old.
	 */
	private DateTime lastActivity_m = new DateTime();
	private Queue<Task> taskQueue_m = new LinkedList<>();
	private ArrayList<ScaleData> recordList_m = new ArrayList<>();
	private int recordCount_m;
	/**
	 * Kept so repeatLastCommand can resend the same bytes; expectedResponse_m is the prefix a
	 * reply must start with, and null or an empty array accepts any reply.
	 */
	private byte[] lastCommand_m;
	private byte[] expectedResponse_m;

	private BluetoothGattCharacteristic commandCharacteristic_m;
	private BluetoothGattCharacteristic recordDataCharacteristic_m;
	private BluetoothGattCharacteristic liveWeightCharacteristic_m;

	private boolean displayOn_m;


	/**
	 * Posted by the WRITE_DISPLAY_UNITS task and removed when its reply arrives; if it fires
	 * first, the queue advances anyway, and on a first pass recordsRead then completes instead of
	 * repeating.
	 */
	private final Runnable writeDisplayUnitsTimeoutRunnable_m = new Runnable()
	{
		@Override
		public void run()
		{
			logMessage("Timeout writing display units - assuming reading has been taken or scales have gone to sleep", false);
			displayOn_m = false;
			doNextTask();
		}
	};



	public BleEnlighting9088(BluetoothDevice bluetoothDevice, String friendlyName, String advertisedDeviceName, ProfileSetupData userInfo, int rssi, String deviceAddress)
	{
		super(bluetoothDevice, DeviceType.Scales, friendlyName, advertisedDeviceName, userInfo, rssi, deviceAddress);
	}



	//
	// Locate the scales service and enable notifications on its characteristics
	//
	public boolean onServicesDiscovered(BluetoothGatt gatt)
	{
		// The null check comes first, so the base class discovery runs only when the scale's
		// service is present.
		BluetoothGattService service = gatt.getService(SERVICE_UUID);
		if ((service == null) || (!super.onServicesDiscovered(gatt)))
		{
			return false;
		}

		commandCharacteristic_m = service.getCharacteristic(COMMAND_UUID);
		recordDataCharacteristic_m = service.getCharacteristic(RECORD_DATA_UUID);
		liveWeightCharacteristic_m = service.getCharacteristic(LIVE_WEIGHT_UUID);

		// Replies to commands arrive as notifications, so without these onCharacteristicChanged
		// would never see them and the task queue would stall.
		enableNotificationsForCharacterisic(commandCharacteristic_m, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		enableNotificationsForCharacterisic(recordDataCharacteristic_m, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		enableNotificationsForCharacterisic(liveWeightCharacteristic_m, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

		// Starts the activity clock, so the 10-second window in recordsRead counts from discovery
		// until live weight or records arrive.
		lastActivity_m = new DateTime();

		return true;
	}



	public void beginPairing(IWorkflowHandler handler, int numUsers)
	{
		super.beginPairing(handler, numUsers);

		isPairing_m = true;
		// Clearing drops any leftover read tasks. The pairing order is clock, then user block
		// (written with the pair command because isPairing_m is set), then display units, and
		// finally a task that completes the operation without sending anything.
		taskQueue_m.clear();
		taskQueue_m.add(Task.UPDATE_UTC_TIME);
		taskQueue_m.add(Task.UPDATE_USER_INFO);
		taskQueue_m.add(Task.WRITE_DISPLAY_UNITS);
		taskQueue_m.add(Task.NOTIFY_PAIR_SUCCESS);
		doNextTask();
	}



	public void endDataRead(boolean failed)
	{
		// Success stops the REPEAT_READ_RECORDS loop at its next recordsRead check; failure is
		// reported before the base class ends the read.
		if (!failed)
		{
			repeatDataRead_m = false;
		}
		else
		{
			notifyOperationFailed();
		}

		super.endDataRead(failed);

	}



	public void keepAwake()
	{
		// Writes directly rather than through writeCommand, leaving lastCommand_m and
		// expectedResponse_m as they were.
		writeData(new byte[]{BLE_CMD_ID_GET_TIME}, commandCharacteristic_m);
	}




	public void beginDataRead(IWorkflowHandler handler)
	{
		super.beginDataRead(handler);

		// displayOn_m starts true and only the display-units timeout clears it.
		// REPEAT_READ_RECORDS at the end re-queues READ_RECORDS and itself, so passes continue
		// until recordsRead completes the operation.
		repeatDataRead_m = true;
		displayOn_m = true;
		initialDataRead_m = true;
		isPairing_m = false;
		taskQueue_m.clear();
		taskQueue_m.add(Task.WRITE_DISPLAY_UNITS);
		taskQueue_m.add(Task.READ_RECORDS);
		taskQueue_m.add(Task.UPDATE_UTC_TIME);
		taskQueue_m.add(Task.UPDATE_USER_INFO);
		taskQueue_m.add(Task.REPEAT_READ_RECORDS);
		doNextTask();

	}



	private void onLockedWeightNotification(BluetoothGattCharacteristic characteristic)
	{
	}



	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
	{
		// Every notification from any characteristic resets the watchdog, including live weight,
		// which otherwise only refreshes the activity time.
		watchdog_m.kick();

		if (characteristic.equals(commandCharacteristic_m))
		{
			onCommandResponse(characteristic);
		}
		else if (characteristic.equals(recordDataCharacteristic_m))
		{
			onRecordNotification(characteristic);
		}
		else if (characteristic.equals(liveWeightCharacteristic_m))
		{
			lastActivity_m = DateTime.now();
		}
	}



	private void onCommandResponse(BluetoothGattCharacteristic characteristic)
	{
		// Replies arriving when no pairing or read is running are ignored, so they cannot advance
		// a cleared queue.
		if (!isOperationInProgress())
		{
			return;
		}

		byte[] data = characteristic.getValue();

		//
		// If there is a specific response expected check for it
		//
		boolean responseMatches = true;
		// Only the first expectedResponse_m.length bytes are compared; for example a
		// user-parameters request for user 2 expects a reply starting 0x04, 0x02.
		if (expectedResponse_m != null)
		{
			for (int i = 0; i < expectedResponse_m.length; i++)
			{
				if (data[i] != expectedResponse_m[i])
				{
					responseMatches = false;
					break;
				}
			}
		}

		if (!responseMatches)
		{
			logMessage("Response corrupted, repeating last command", true);
			// Resends the same bytes; the expected prefix stays the same.
			repeatLastCommand();
		}
		else
		{
			switch (data[0])
			{
				case BLE_CMD_ID_SET_TIME:
				{
					logMessage("Time set command response OK", false);
					doNextTask();
					break;
				}

				case BLE_CMD_ID_GET_TIME:
				{
					//
					// Check if the scales time needs updating
					//
					if (data.length < 5)
					{
						logMessage("Response too short, repeating last command", true);
						repeatLastCommand();
					}
					else
					{
						// Scale time is seconds since the epoch in bytes 1 to 4, least significant
						// first; bytes 0x10, 0x00, 0x00, 0x00 give 16 seconds.
						int scalesDateTime = ((data[1] & 0xff) | ((data[2] & 0xff) << 8) | ((data[3] & 0xff) << 16) | ((data[4] & 0xff) << 24));
						DateTime appTime = new DateTime();
						DateTime scalesTime = new DateTime(scalesDateTime * 1000L);

						logMessage("Current Time: " + appTime.toString() + ", ScalesTime: " + scalesTime.toString(), false);

						//
						// If the times differ by more than 10 seconds update the time in the scales. We DON'T adjust for timezone.
						//
						if (Math.abs(appTime.getMillis() - scalesTime.getMillis()) > 10000)
						{
							logMessage("Write UTC Time", false);

							//
							// Build the set time command from the current UTC time, least significant byte first
							//
							int scaleUTCDateTime = (int) (System.currentTimeMillis() / 1000);
							// ByteBuffer writes big-endian by default, so indices 3 down to 0
							// reverse it into the scale's order.
							byte[] scalesUTCDateTime = ByteBuffer.allocate(4).putInt(scaleUTCDateTime).array();
							byte[] temp = new byte[]
									{BLE_CMD_ID_SET_TIME, scalesUTCDateTime[3], scalesUTCDateTime[2], scalesUTCDateTime[1], scalesUTCDateTime[0],};

							FileLog.log("BleEnlighting9088", "BLE_CMD_ID_GET_TIME", "Time update required - " + TextUtils.bytesToString(temp, 0, temp.length), scalesTime);

							// An empty expected prefix accepts any reply; the SET_TIME reply then
							// advances the queue.
							writeCommand(temp, new byte[]{});
						}
						else
						{
							doNextTask();
						}
					}
					break;
				}

				case BLE_CMD_ID_SET_WEIGHT_DISPLAY_MODE:
				{
					logMessage("Set display command response OK", false);

					// Cancels the pending timeout so the queue is not advanced a second time for
					// the same task.
					handler_m.removeCallbacks(writeDisplayUnitsTimeoutRunnable_m);
					displayOn_m = true;

					doNextTask();

					break;
				}

				case BLE_CMD_ID_SET_USER_PARAMETERS:
				case BLE_CMD_ID_PAIR_USER:
				{
					logMessage("Set user command response OK", false);
					doNextTask();
					break;
				}

				case BLE_CMD_ID_GET_USER_PARAMETERS:
				{
					if (data.length < 7)
					{
						logMessage("Response too short, repeating last command", true);
						repeatLastCommand();
					}
					else
					{
						logMessage("Get user command response OK", false);
						// Age is raised to at least 6, and height is scaled by 100, rounded and
						// clamped to 100 to 220; a Height of 1.755 gives 175.5 + 0.5, truncated to
						// 176, and 2.5 gives 220.
						int deviceGender = (userInfo_m.UserGender == Gender.Female) ? BLE_GENDER_FEMALE : BLE_GENDER_MALE;
						byte deviceAge = (byte) DateTimeUtils.getCurrentAge(userInfo_m.Dob);
						deviceAge = (deviceAge < 6) ? 6 : deviceAge;
						int deviceHeight = (int)((userInfo_m.Height * 100.0) + 0.5);
						deviceHeight = (deviceHeight < 100) ? 100 : (deviceHeight > 220) ? 220 : deviceHeight;
						// The user block always carries the kilogram code; the units the user
						// chose go out separately in the display-mode command.
						byte displayUnits = BLE_UNITS_KILOGRAMS;

						// Reply layout: gender in byte 2, age in byte 3, height in bytes 4 and 5
						// least significant first, units in byte 6.
						int currentGender = data[2];
						int currentAge = data[3];
						int currentHeight = (data[4] & 0xff) | ((data[5] & 0xff) << 8);
						int currentUnits = data[6];

						if (isPairing_m || (deviceGender != currentGender) || (deviceAge != currentAge) || (deviceHeight != currentHeight) || (displayUnits != currentUnits))
						{
							logMessage("Write User Info", false);

							byte[] height = new byte[]{(byte)(deviceHeight & 0xff), (byte)((deviceHeight >> 8) & 0xff)};
							byte command = (isPairing_m) ? BLE_CMD_ID_PAIR_USER : BLE_CMD_ID_SET_USER_PARAMETERS;
							// The reply must echo the command followed by a zero status byte,
							// otherwise the write is repeated.
							writeCommand(new byte[]{command, (byte)getUserNumber(), (byte)deviceGender, deviceAge, height[0], height[1], displayUnits}, new byte[]{command, 0});
						}
						else
						{
							doNextTask();
						}
					}
					break;
				}

				case BLE_CMD_ID_GET_NUM_RECORDS:
				{
					if (data.length < 3)
					{
						logMessage("Response too short, repeating last command", true);
						repeatLastCommand();
					}
					else
					{
						recordCount_m = data[2];
						logMessage("User " + getUserNumber() +" has " + recordCount_m + " records on the scales", false);

						// With no records the download is skipped and recordsRead decides at once
						// whether to repeat or finish.
						if (recordCount_m == 0)
						{
							recordsRead();
						}
						else
						{
							// Records are fetched one at a time from index 0; each record reply
							// asks for the next.
							writeCommand(getReadRecordCommand(0), null);
						}
					}
					break;

				}

				case BLE_CMD_ID_GET_RECORD:
				{
					if (data.length < 20)
					{
						logMessage("Response too short, repeating last command", true);
						repeatLastCommand();
					}
					else
					{
						int user = data[1];
						int record = data[2];
						logMessage("Record message " + (record + 1) + "" + recordCount_m + " for user " + user, false);
						logMessage("Raw record data:" + TextUtils.bytesToStringNoSpace(data, 0, data.length), false);

						// Bytes 3 to 6 hold the record time in seconds, least significant first.
						int dateInt = (data[3] & 0xff) | ((data[4] & 0xff) << 8) | ((data[5] & 0xff) << 16) | ((data[6] & 0xff) << 24);
						DateTime recordDate = new DateTime((long)dateInt * 1000L);

						if (DateTimeUtils.isDateTimeSuspicious(recordDate))
						{
							FileLog.log("BleEnlighting9088", "onUploadDataPacketReceived", "" + TextUtils.bytesToString(data, 0, data.length), recordDate);
						}

						// Weight is in tenths, least significant byte first: 0x2C, 0x03 gives 812,
						// which is 81.2.
						double weight = (data[7] & 0xff) | ((data[8] & 0xff) << 8);
						weight /= 10.0;

						// This second value is only logged; it is not stored in the record.
						double weightSpareLbs = (data[18] & 0xff) | ((data[19] & 0xff) << 8);
						weightSpareLbs /= 10.0;

						logMessage("Record Date: " + recordDate.toString() + ", Weight: " + String.valueOf(weight) + "" + String.valueOf(weightSpareLbs), false);

						//
						// If a reading with this timestamp exists in the record set ignore
						//
						boolean newRecord = true;
						// Duplicates are checked by timestamp against the records already
						// collected in this pass.
						for (ScaleData scaleData : recordList_m)
						{
							if (scaleData.timeStamp.equals(recordDate))
							{
								newRecord = false;
								break;
							}
						}

						if (newRecord)
						{
							// Only user, time and weight are known here; the other measurements
							// are filled with -1.
							ScaleData scaleData = new ScaleData(getUserNumber(), recordDate, weight, -1, -1, -1, -1, -1, -1);
							recordList_m.add(scaleData);
						}

						// With a count of 3, indices 0, 1 and 2 are fetched, and the reply for
						// index 2 ends the set.
						if (record < recordCount_m - 1)
						{
							writeCommand(getReadRecordCommand(record + 1), null);		//Get next record
						}
						else
						{
							notifyRecordsReceived(recordList_m);
							lastActivity_m = new DateTime();

							logMessage("Delete Records, user: " + getUserNumber(), false);
							// Stored records are deleted only after they have been reported; the
							// delete reply then leads to recordsRead.
							writeCommand(new byte[] {BLE_CMD_ID_DELETE_RECORDS, (byte)getUserNumber(), 1}, new byte[]{});
						}
					}
					break;
				}

				case BLE_CMD_ID_DELETE_RECORDS:
				{
					logMessage("Deleted Records OK", false);
					recordsRead();
					break;

				}

				default:
					break;
			}
		}
	}


	/**
	 * Completes the operation when repeating is off, when the first pass ends after a
	 * display-units timeout, or after 10 seconds without activity; otherwise it clears the
	 * first-pass flag and runs the next queued task, normally REPEAT_READ_RECORDS.
	 */
	private void recordsRead()
	{
		//
		// Repeat the read of records whilst the measurement is still occurring and we've been displaying.
		//
		if ((!repeatDataRead_m) || (initialDataRead_m && !displayOn_m) || (DateTime.now().getMillis() - lastActivity_m.getMillis() > 10000))
		{
			notifyOperationComplete();
		}
		else
		{
			initialDataRead_m = false;
			doNextTask();
		}

	}



	private void onRecordNotification(BluetoothGattCharacteristic characteristic)
	{

	}



	private byte[] getReadRecordCommand(int record)
	{
		// Command id, user number and record index, each as a single byte.
		return new byte[] {BLE_CMD_ID_GET_RECORD, (byte)getUserNumber(), (byte)(record)};
	}


	private void writeCommand(byte[] command, byte[] expectedResponse)
	{
		// Stored before writing so that a corrupted or short reply can be answered by resending
		// exactly this command.
		lastCommand_m = command;
		expectedResponse_m = expectedResponse;
		writeData(command, commandCharacteristic_m);
	}


	private void repeatLastCommand()
	{
		writeData(lastCommand_m, commandCharacteristic_m);
	}



	private void doNextTask()
	{
		// Once the operation has ended, stray replies or the display-units timeout do nothing
		// here.
		if (!isOperationInProgress())
		{
			return;
		}

		if (!taskQueue_m.isEmpty())
		{
			switch (taskQueue_m.remove())
			{
				case WRITE_DISPLAY_UNITS:
				{
					logMessage("Write Display Units", false);
					int unitType;

					switch (userInfo_m.UserMeasurementUnits.UnitsMass)
					{
						case Stone:
							unitType = BLE_UNITS_STONE_AND_POUNDS;
							break;

						case Pounds:
							unitType = BLE_UNITS_POUNDS;
							break;

						default:
							unitType = BLE_UNITS_KILOGRAMS;
							break;
					}
					writeCommand(new byte[]{BLE_CMD_ID_SET_WEIGHT_DISPLAY_MODE, (byte)unitType}, new byte[]{});
					// Posted after the write; the reply handler removes it, otherwise it advances
					// the queue after one second.
					handler_m.postDelayed(writeDisplayUnitsTimeoutRunnable_m, WRITE_DISPLAY_UNITS_TIMEOUT);
					break;
				}

				case READ_RECORDS:
				{
					logMessage("Read Record Count, user: " + getUserNumber(), false);
					// A new list per pass leaves the list already handed to notifyRecordsReceived
					// unchanged by later passes.
					recordList_m = new ArrayList<>();
					writeCommand(new byte[] {BLE_CMD_ID_GET_NUM_RECORDS, (byte)getUserNumber()}, new byte[] {BLE_CMD_ID_GET_NUM_RECORDS, (byte)getUserNumber()});
					break;
				}

				case UPDATE_USER_INFO:
				{
					logMessage("Read User Info, user: " + getUserNumber(), false);
					writeCommand(new byte[]{BLE_CMD_ID_GET_USER_PARAMETERS, (byte)getUserNumber()}, new byte[]{BLE_CMD_ID_GET_USER_PARAMETERS, (byte)getUserNumber()});
					break;
				}

				case UPDATE_UTC_TIME:
				{
					logMessage("Read UTC Time", false);
					writeCommand(new byte[]{BLE_CMD_ID_GET_TIME}, new byte[]{BLE_CMD_ID_GET_TIME});
					break;
				}

				case NOTIFY_PAIR_SUCCESS:
				{
					// Ends pairing here without sending a command to the scale.
					notifyOperationComplete();
					break;
				}

				//
				// Repeat reading the records until told otherwise
				//
				case REPEAT_READ_RECORDS:
				{
					taskQueue_m.add(Task.READ_RECORDS);
					taskQueue_m.add(Task.REPEAT_READ_RECORDS);
					// Recurses at once so the READ_RECORDS just queued starts without waiting for
					// a reply.
					doNextTask();
					break;
				}

				default:
				{
					logMessage("Unknown task in queue", true);
					break;
				}
			}
		}
		else
		{
			logMessage("Task list is empty - aborting", false);

			// Building and catching the exception only records a stack trace in the log before the
			// operation is reported as failed.
			try
			{
				throw new Exception("Task list is empty");
			}
			catch (Exception e)
			{
				logMessage(Log.getStackTraceString(e), true);
				notifyOperationFailed();
			}


		}

	}



	public int getNumSupportedUsers()
	{
		// Fixed at 8 users.
		return 8;
	}



	public static class Factory extends BleDeviceFactory
	{
		public Factory()
		{
			super("Enlighting 9088 Weight Scales", deviceName, 4000);
		}


		/**
		 * Passes the factory's own friendly and device names into each new scale instance.
		 */
		public BleDevice createDevice(BluetoothDevice bluetoothDevice, ProfileSetupData userInfo, int rssi, String deviceAddress)
		{
			BleDevice device = new BleEnlighting9088(bluetoothDevice, getFriendlyName(), getDeviceName(), userInfo, rssi, deviceAddress);

			return device;
		}
	}

}
