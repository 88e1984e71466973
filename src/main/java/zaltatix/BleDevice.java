/*
 * Java peer for a BLE device whose behavior lives in managed code run by the Mono runtime. Each
 * forwarding method just calls a matching private native method. The static block registers those
 * natives under the managed type name before any instance exists. The constructor runs the
 * superclass constructor first and then, only when the object is exactly this class, asks the
 * TypeManager to create the matching managed instance with the same seven arguments. refList lets
 * the runtime keep Java objects reachable through this peer.
 */
package zaltatix;

public abstract class BleDevice
	extends com.melrevo.mibody.DataSource.BleDevice
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each line gives the native name, JNI signature and handler getter, separated by colons.
		// For example, n_onServicesDiscovered takes a BluetoothGatt and returns Z, a boolean.
		__md_methods = 
			"n_getDeviceType:()Lcom/melrevo/mibody/DataSource/DeviceType;:GetGetDeviceTypeHandler\n" +
			"n_getDeviceFriendlyName:()Ljava/lang/String;:GetGetDeviceFriendlyNameHandler\n" +
			"n_getDeviceName:()Ljava/lang/String;:GetGetDeviceNameHandler\n" +
			"n_keepAwake:()V:GetKeepAwakeHandler\n" +
			"n_onServicesDiscovered:(Landroid/bluetooth/BluetoothGatt;)Z:GetOnServicesDiscovered_Landroid_bluetooth_BluetoothGatt_Handler\n" +
			"n_onCharacteristicChanged:(Landroid/bluetooth/BluetoothGatt;Landroid/bluetooth/BluetoothGattCharacteristic;)V:GetOnCharacteristicChanged_Landroid_bluetooth_BluetoothGatt_Landroid_bluetooth_BluetoothGattCharacteristic_Handler\n" +
			"n_onCharacteristicWrite:(Landroid/bluetooth/BluetoothGatt;Landroid/bluetooth/BluetoothGattCharacteristic;)V:GetOnCharacteristicWrite_Landroid_bluetooth_BluetoothGatt_Landroid_bluetooth_BluetoothGattCharacteristic_Handler\n" +
			"";
		// Runs once at class initialization and binds the natives declared below, so the
		// forwarding methods can call them.
		mono.android.Runtime.register ("MiBody.DataSource.BleDevice, MiBody.Android", BleDevice.class, __md_methods);
	}


	public BleDevice (android.bluetooth.BluetoothDevice p0, com.melrevo.mibody.DataSource.DeviceType p1, java.lang.String p2, java.lang.String p3, com.melrevo.mibody.DataStore.UserData.ProfileSetupData p4, int p5, java.lang.String p6)
	{
		super (p0, p1, p2, p3, p4, p5, p6);
		// The type string lists the managed type and assembly of p0 to p6 in order, with colons
		// between the pairs.
		if (getClass () == BleDevice.class)
			mono.android.TypeManager.Activate ("MiBody.DataSource.BleDevice, MiBody.Android", "Android.Bluetooth.BluetoothDevice, Mono.Android:MiBody.Native.DataSource.DeviceType, MiBody.AndroidBindings:System.String, mscorlib:System.String, mscorlib:MiBody.Native.DataStore.UserData.ProfileSetupData, MiBody.AndroidBindings:System.Int32, mscorlib:System.String, mscorlib", this, new java.lang.Object[] { p0, p1, p2, p3, p4, p5, p6 });
	}


	public com.melrevo.mibody.DataSource.DeviceType getDeviceType ()
	{
		return n_getDeviceType ();
	}

	private native com.melrevo.mibody.DataSource.DeviceType n_getDeviceType ();


	public java.lang.String getDeviceFriendlyName ()
	{
		return n_getDeviceFriendlyName ();
	}

	private native java.lang.String n_getDeviceFriendlyName ();


	public java.lang.String getDeviceName ()
	{
		return n_getDeviceName ();
	}

	private native java.lang.String n_getDeviceName ();


	public void keepAwake ()
	{
		n_keepAwake ();
	}

	private native void n_keepAwake ();


	/**
	 * The boolean comes straight from the native implementation and is returned unchanged.
	 */
	public boolean onServicesDiscovered (android.bluetooth.BluetoothGatt p0)
	{
		return n_onServicesDiscovered (p0);
	}

	private native boolean n_onServicesDiscovered (android.bluetooth.BluetoothGatt p0);


	public void onCharacteristicChanged (android.bluetooth.BluetoothGatt p0, android.bluetooth.BluetoothGattCharacteristic p1)
	{
		n_onCharacteristicChanged (p0, p1);
	}

	private native void n_onCharacteristicChanged (android.bluetooth.BluetoothGatt p0, android.bluetooth.BluetoothGattCharacteristic p1);


	public void onCharacteristicWrite (android.bluetooth.BluetoothGatt p0, android.bluetooth.BluetoothGattCharacteristic p1)
	{
		n_onCharacteristicWrite (p0, p1);
	}

	private native void n_onCharacteristicWrite (android.bluetooth.BluetoothGatt p0, android.bluetooth.BluetoothGattCharacteristic p1);

	/**
	 * Created lazily on the first added reference; clearing keeps the list object for reuse.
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
