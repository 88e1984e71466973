/*
 * Abstract Java peer extending BleTranstekDevice with one more native-backed step, endDataRead,
 * which takes a boolean. Class loading registers that method with the managed type. The inherited
 * pairing and data-read methods, and their registrations, remain with BleTranstekDevice.
 */
package zaltatix;

public abstract class BleTranstekSphygmomanometerDevice
	extends BleTranstekDevice
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// "(Z)V" means one boolean in and no result.
		__md_methods = 
			"n_endDataRead:(Z)V:GetEndDataRead_ZHandler\n" +
			"";
		mono.android.Runtime.register ("MiBody.DataSource.BleTranstekSphygmomanometerDevice, MiBody.Android", BleTranstekSphygmomanometerDevice.class, __md_methods);
	}


	public BleTranstekSphygmomanometerDevice (android.bluetooth.BluetoothDevice p0, com.melrevo.mibody.DataSource.DeviceType p1, java.lang.String p2, java.lang.String p3, com.melrevo.mibody.DataStore.UserData.ProfileSetupData p4, int p5, java.lang.String p6)
	{
		super (p0, p1, p2, p3, p4, p5, p6);
		// Since the class is abstract, this check never matches, and the managed peer is activated
		// by the concrete subclass's constructor instead.
		if (getClass () == BleTranstekSphygmomanometerDevice.class)
			mono.android.TypeManager.Activate ("MiBody.DataSource.BleTranstekSphygmomanometerDevice, MiBody.Android", "Android.Bluetooth.BluetoothDevice, Mono.Android:MiBody.Native.DataSource.DeviceType, MiBody.AndroidBindings:System.String, mscorlib:System.String, mscorlib:MiBody.Native.DataStore.UserData.ProfileSetupData, MiBody.AndroidBindings:System.Int32, mscorlib:System.String, mscorlib", this, new java.lang.Object[] { p0, p1, p2, p3, p4, p5, p6 });
	}


	/**
	 * p0 is forwarded unchanged. Its meaning is defined only on the managed side.
	 */
	public void endDataRead (boolean p0)
	{
		n_endDataRead (p0);
	}

	private native void n_endDataRead (boolean p0);

	/**
	 * This list is separate from the refList that BleTranstekDevice declares privately, so each
	 * class level keeps its own references.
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
