/*
 * Java peer for an abstract device factory. createDevice forwards a Bluetooth device, profile
 * data, an int and a string to a native method that returns the BleDevice built in managed code.
 * The static block registers that single native with the Mono runtime under the managed type name.
 */
package zaltatix;

public abstract class BleDeviceFactory
	extends com.melrevo.mibody.DataSource.BleDeviceFactory
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_createDevice:(Landroid/bluetooth/BluetoothDevice;Lcom/melrevo/mibody/DataStore/UserData/ProfileSetupData;ILjava/lang/String;)Lcom/melrevo/mibody/DataSource/BleDevice;:GetCreateDevice_Landroid_bluetooth_BluetoothDevice_Lcom_melrevo_mibody_DataStore_UserData_ProfileSetupData_ILjava_lang_String_Handler\n" +
			"";
		mono.android.Runtime.register ("MiBody.DataSource.BleDeviceFactory, MiBody.Android", BleDeviceFactory.class, __md_methods);
	}


	public BleDeviceFactory (java.lang.String p0, java.lang.String p1, int p2)
	{
		super (p0, p1, p2);
		// Activation passes the three arguments with their managed types, two strings and an
		// Int32, in the same order.
		if (getClass () == BleDeviceFactory.class)
			mono.android.TypeManager.Activate ("MiBody.DataSource.BleDeviceFactory, MiBody.Android", "System.String, mscorlib:System.String, mscorlib:System.Int32, mscorlib", this, new java.lang.Object[] { p0, p1, p2 });
	}


	public com.melrevo.mibody.DataSource.BleDevice createDevice (android.bluetooth.BluetoothDevice p0, com.melrevo.mibody.DataStore.UserData.ProfileSetupData p1, int p2, java.lang.String p3)
	{
		return n_createDevice (p0, p1, p2, p3);
	}

	private native com.melrevo.mibody.DataSource.BleDevice n_createDevice (android.bluetooth.BluetoothDevice p0, com.melrevo.mibody.DataStore.UserData.ProfileSetupData p1, int p2, java.lang.String p3);

	/**
	 * The list starts null and is created on the first added reference; clearing empties it but
	 * keeps it.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
