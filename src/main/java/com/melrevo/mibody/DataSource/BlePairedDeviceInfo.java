package com.melrevo.mibody.DataSource;

import org.joda.time.DateTime;

/**
 * Class representing BLE pairing info for a device
 */
public class BlePairedDeviceInfo
{
	/**
	 * Name and address are fixed. The address is what identifies the device in isDeviceMatch,
	 * while the other fields may change on re-pairing.
	 */
	private final String deviceName_m;
	private final String address_m;
	private String broadcastId_m;
	private int userNumber_m;
	private String password_m;
	private DateTime lastTouchTime_m;

	/**
 	 * Constructor
	 * @param deviceName Friendly device name
	 * @param address Bluetooth hardware address
	 * @param broadcastId Broadcast name, e.g.: "SALTER-9192"
	 * @param userNumber The user number that this device was paired for
	 * @param password The connection password to be used
	 */
	public BlePairedDeviceInfo(String deviceName, String address, String broadcastId, int userNumber, String password)
	{
		deviceName_m = deviceName;
		address_m = address;
		broadcastId_m = broadcastId;
		userNumber_m = userNumber;
		password_m = password;

		// Start one day in the past
		lastTouchTime_m = DateTime.now().minusDays(1);
	}

	/**
	 * Determine if this device pairing info is for a particular BT hardware and broadcast name
	 * @param address Bluetooth hardware address
	 * @param broadcastId Broadcast name, e.g.: "SALTER-9192"
	 * @return True if matched, else false
	 */
	public boolean isDeviceMatch(String address, String broadcastId)
	{
		// The address must match exactly, since equals is case-sensitive. A null broadcast ID
		// matches any broadcast name.
		if (address_m.equals(address))
		{
			// Address matched, check broadcast name if set
			if (broadcastId_m == null || broadcastId_m.equals(broadcastId))
				return true;
		}
		return false;
	}

	/**
	 * Friendly device name
	 */
	public String getDeviceName(){
		return deviceName_m;
	}

	/**
	 * Bluetooth hardware address
	 */
	public String getAddress(){
		return address_m;
	}

	/**
	 * Set the broadcast name, e.g.: "SALTER-9192"
	 */
	public void setBroadcastId(String broadcastId){
		broadcastId_m = broadcastId;
	}

	/**
	 * Get the broadcast name, e.g.: "SALTER-9192"
	 */
	public String getBroadcastId(){
		return broadcastId_m;
	}

	/**
	 * Set the connection password
	 * @param password The connection password
	 */
	public void setPassword(String password){
		password_m = password;
	}

	/**
	 * Get the connection password
	 * @return The connection password
	 */
	public String getPassword(){
		return password_m;
	}

	/**
	 * Set the user number for this device
	 * @param userNumber User number
	 */
	public void setUserNumber(int userNumber){
		userNumber_m = userNumber;
	}

	/**
	 * Get the user number for this device
	 * @return User number
	 */
	public int getUserNumber(){
		return userNumber_m;
	}

	/**
	 * Get the last date/time that this device was active
	 * @return Time of last communication with this device
	 */
	public DateTime getLastTouchTime()
	{
		return lastTouchTime_m;
	}

	/**
	 * Update the last touch time, setting it to the current time
	 */
	public void touch()
	{
		// Call this on every communication so the last touch time reflects real activity.
		lastTouchTime_m = DateTime.now();
	}
}
