package com.melrevo.mibody.DataSource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;
import com.melrevo.mibody.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * A class for handling BLE devices in the MiBody system.
 */
public class BleMiBody
{
	private final String debugName_m = getClass().getName();
	private final Context context_m;
	private final BleManager bleManager_m;
	private final ProfileSetupData userInfo_m;
	private IScaleDataHandler scaleDataHandler_m;
	private ISphygmomanometerDataHandler sphygmomanometerDataHandler_m;

	/**
	 * Constructor
	 * @param context Application context
	 * @param userData Profile of the current user
	 * @param logHandler Handler for log output
	 */
	public BleMiBody(Context context, ProfileSetupData userData, ILogHandler logHandler){

		// Initialise the Bluetooth interface
		bleManager_m = new BleManager(userData, context, logHandler);
		// The callback reads the handler fields each time data arrives, so handlers set or cleared
		// later take effect without re-registering. Data arriving while a handler is null is
		// dropped.
		bleManager_m.setNewDataHandler(new BleManager.INewDataHandler(){
			@Override
			public void onNewData(BleDevice device, Object dataObject)
			{
				// Dispatch the capture to our application
				switch (device.getDeviceType())
				{
					case Scales:
						if (scaleDataHandler_m != null){
							// A Scales device must deliver an ArrayList<ScaleData>; any
							// other object type throws here.
							ArrayList<ScaleData> measurements = (ArrayList<ScaleData>)dataObject;
							// Empty captures are not forwarded, so handlers only ever receive
							// non-empty lists.
							if (measurements.size() != 0) {
								scaleDataHandler_m.onNewData(measurements);
							}
						}
						break;
					case Sphymomanometer:
						if (sphygmomanometerDataHandler_m != null){
							// A Sphymomanometer device must deliver an
							// ArrayList<SphygmomanometerData>.
							ArrayList<SphygmomanometerData> measurements = (ArrayList<SphygmomanometerData>)dataObject;
							if (measurements.size() != 0) {
								sphygmomanometerDataHandler_m.onNewData(measurements);
							}
						}
						break;
					// Other device types are only logged; their data never reaches the
					// application.
					default:
						Log.e(debugName_m, "Unknown device type");
						break;
				}
			}
		});

		// Register supported devices with the device manager
		bleManager_m.registerDeviceType(new BleHealthscale9192.Factory());
		bleManager_m.registerDeviceType(new BleEnlighting9088.Factory());
		bleManager_m.registerDeviceType(new BleTranstek9154BK3R.Factory());
		bleManager_m.registerDeviceType(new BleTranstek9154WH3R.Factory());
		bleManager_m.registerDeviceType(new BleTranstek9159.Factory());
		bleManager_m.registerDeviceType(new BleTranstek9192BPA.Factory());
		bleManager_m.registerDeviceType(new BleTranstek9154BPW.Factory());

		// Store supplied parameters
		context_m = context;
		// Both fields must be set before loadPairedDevices(), which uses them to build the file
		// name and open the file.
		userInfo_m = userData;
		loadPairedDevices();
	}

	/**
	 * Get photo for device
	 * @param modelNumber Device's model number
	 * @return Bitmap image of device or null if unknown
	 */
	public Bitmap imageForDevice(String modelNumber)
	{
		// Determine resource ID of image
		int resourceId;
		// Matching is by substring and the first match wins, so order matters if one token ever
		// contains another. The tokens are the deviceName constants of the supported device
		// classes.
		if (modelNumber.contains("SALTER-9192")){
			resourceId = R.drawable.scales_9192wh3r;
		} else if (modelNumber.contains("9088 WH3R")){
			resourceId = R.drawable.scales_9088_hero;
		} else if (modelNumber.contains("203B2")){
			resourceId = R.drawable.scales_9154bk3r_hero;
		} else if (modelNumber.contains("203B3")){
			resourceId = R.drawable.scales_9154wh3r;
		} else if (modelNumber.contains("13196")){
			resourceId = R.drawable.scales_9159bk3r_hero;
		} else if (modelNumber.contains("808A0")){
			resourceId = R.drawable.bpa_9192;
		} else if (modelNumber.contains("10146")){
			resourceId = R.drawable.bpw9154_hero;
		} else {
			return null;
		}
		return BitmapFactory.decodeResource(context_m.getResources(), resourceId);
	}

	/**
	 * Clean up the resources used by this object
	 */
	public void dispose()
	{
		bleManager_m.dispose();
	}

	/**
	 * Get the bluetooth manager for the Mibody
	 * @return A bluetooth manager object
	 */
	public BleManager getBleManager()
	{
		return bleManager_m;
	}

	/**
	 * Detach the scales and BP data handlers
	 */
	public void disconnectAll()
	{
		// Only the handlers are detached. Measurements that arrive afterwards are dropped by the
		// null checks in the data callback.
		scaleDataHandler_m = null;
		sphygmomanometerDataHandler_m = null;
	}

	/**
	 * Set a new data handler for scales data.
	 * @param scaleDataHandler A new IScaleDataHandler
	 */
	public void setNewScalesDataHandler(IScaleDataHandler scaleDataHandler)
	{
		scaleDataHandler_m = scaleDataHandler;
	}

	/**
	 * Set a new data handler for BP data.
	 * @param sphygmomanometerDataHandler A new ISphygmomanometerDataHandler
	 */
	public void setNewSphygmomanometerDataHandler(ISphygmomanometerDataHandler sphygmomanometerDataHandler)
	{
		sphygmomanometerDataHandler_m = sphygmomanometerDataHandler;
	}

	/**
	 * Start scanning for new devices
	 * @param newBleDeviceHandler Handler to receive info about new BLE devices
	 * @return True if started OK, else false
	 */
	public boolean startDeviceScan(INewBleDeviceHandler newBleDeviceHandler)
	{
		return bleManager_m.startPairing(newBleDeviceHandler);
	}

	/**
	 * Stop scanning for new devices
	 */
	public void stopDeviceScan()
	{
		bleManager_m.stopPairing();
	}

	/**
	 * Set the user number to use when pairing.
	 * @param userNumber A user number
	 */
	public void setUserNumberForPairing(int userNumber)
	{
		bleManager_m.setUserNumberForPairing(userNumber);
	}

	/**
	 * Tell the bluetooth manager to stop listening for new devices and incoming measurements.
	 */
	public void suspendScanning()
	{
		bleManager_m.suspendScanning();
	}

	/**
	 * Tell the bluetooth manager to start listening again for new devices and incoming measurements.
	 */
	public void resumeScanning()
	{
		bleManager_m.resumeScanning();
	}

	/**
	 * Save the BLE paired device info
	 */
	public void storePairedDevices()
	{
		savePairedDevices();
	}

	/**
	 * Delete the BLE paired device info
	 */
	public void deletePairedDevices(){
		bleManager_m.deletePairedDevices();
	}

	/**
	 * Get info about devices that have been previously paired
	 * @return An array of info about paired devices
	 */
	public ArrayList<BlePairedDeviceInfo> getPairedDevices()
	{
		return bleManager_m.getPairedDevices();
	}

	/**
	 * Get the name of the file where paired device data is stored
	 * @return The text file name excluding path
	 */
	private String getPairedDevicesFileName()
	{
		// The user prefix gives each profile its own paired-device file.
		return userInfo_m.getUserPrefix() + "bleDevices.txt";
	}

	/**
	 * Load sensor pairing data from file
	 */
	private void loadPairedDevices()
	{
		try
		{
			// Check if new format devices file exists
			String filename = getPairedDevicesFileName();
			// The current format takes precedence. The legacy file is read only when no
			// current-format file exists.
			if (context_m.getFileStreamPath(filename).exists())
			{
				Log.d(getClass().getName(), "Loading paired device list from " + filename);
				FileInputStream file = context_m.openFileInput(filename);
				InputStreamReader inputStreamReader = new InputStreamReader(file);
				BufferedReader textReader = new BufferedReader(inputStreamReader);
				try {

					// Read line by line
					for (;;){

						// Read line
						String line = textReader.readLine();

						// EOF?
						if (line == null)
							break;

						// Extract details from line
						String[] params = line.split(",");
						// Line layout is password,deviceName,address,broadcastId,userNumber, matching
						// the order written by savePairedDevices. A short line or a non-numeric user
						// number throws, and the catch below then clears every pairing.
						BlePairedDeviceInfo deviceInfo = new BlePairedDeviceInfo(params[1], params[2], params[3], Integer.parseInt(params[4]), params[0]);

						// Register device with Bluetooth stack
						bleManager_m.registerPairedDevice(deviceInfo);
					}
				} finally {
					textReader.close();
				}
			}
			else
			{
				// Check for legacy format file...
				filename = userInfo_m.Dob.toString("yyyy") + userInfo_m.Name + "_devicesList.txt";
				if (context_m.getFileStreamPath(filename).exists()){
					Log.d(getClass().getName(), "Loading old format paired device list from " + filename);
					FileInputStream file = context_m.openFileInput(filename);
					InputStreamReader inputStreamReader = new InputStreamReader(file);
					BufferedReader textReader = new BufferedReader(inputStreamReader);
					try {

						// Read line by line
						for (;;){

							// Read line
							String line = textReader.readLine();
							// EOF?
							if (line == null)
								break;

							Log.d(getClass().getName(), "Read: " + line);

							// Extract details from line
							String[] params = line.split("\t");
							// Legacy lines that do not have exactly 15 tab-separated fields are
							// skipped without error.
							if (params.length == 15){
								String deviceName = params[0];
								String broadcastId = params[1];
								String address = params[4];
								// The legacy address is stored with its byte order reversed, e.g.
								// "AABBCCDDEEFF" becomes "FF:EE:DD:CC:BB:AA". An address shorter than
								// 12 characters throws.
								String addressFormatted = String.format("%s:%s:%s:%s:%s:%s",
										address.substring(10, 12),
										address.substring(8, 10),
										address.substring(6, 8),
										address.substring(4, 6),
										address.substring(2, 4),
										address.substring(0, 2));
								String password = params[7];
								int userNumber = Integer.parseInt(params[12]);
								// Legacy entries are only rewritten in the current format when
								// storePairedDevices() is called.
								BlePairedDeviceInfo deviceInfo = new BlePairedDeviceInfo(deviceName, addressFormatted, broadcastId, userNumber, password);

								// Register this device
								bleManager_m.registerPairedDevice(deviceInfo);
							}
						}
					} finally {
						textReader.close();
					}
				}
			}
		}
		catch (Exception ex){
			// Any failure clears the whole list, including devices already registered from earlier
			// lines.
			Log.e(debugName_m, "Error reading pairing file, clearing pairing list");
			bleManager_m.deletePairedDevices();
		}
	}

	/**
	 * Save sensor pairing data to file
	 */
	private void savePairedDevices()
	{
		try
		{
			// Build record of paired devices
			String pairedDevices = "";
			for (BlePairedDeviceInfo device : bleManager_m.getPairedDevices()){
				// Field order must stay in step with the parser in loadPairedDevices. A comma
				// inside any field would shift the fields on reload.
				pairedDevices += device.getPassword() + "," +
						device.getDeviceName() + "," +
						device.getAddress() + "," +
						device.getBroadcastId() + "," +
						device.getUserNumber() + "\n";
			}

			// Write record to file
			FileOutputStream file = context_m.openFileOutput(getPairedDevicesFileName(), Context.MODE_PRIVATE);
			file.write(pairedDevices.getBytes());
			file.close();
		}
		catch (IOException ex)
		{
			// A failed write is only logged, and the caller is not told.
			Log.e(debugName_m, "Error writing pairing info file: " + ex.toString());
			ex.printStackTrace();
		}
	}
}
