/*
 * Java peer for a concrete device subclass that adds one native-backed method,
 * getNumSupportedUsers, which returns an int supplied by managed code. The static block registers
 * it with the Mono runtime. The constructor passes its seven arguments up the chain before
 * activation.
 */
package zaltatix;

public class BleTranstekBpa9301Eu
	extends BleTranstekSphygmomanometerDevice
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_getNumSupportedUsers:()I:GetGetNumSupportedUsersHandler\n" +
			"";
		mono.android.Runtime.register ("MiBody.DataSource.BleTranstekBpa9301Eu, MiBody.Android", BleTranstekBpa9301Eu.class, __md_methods);
	}


	public BleTranstekBpa9301Eu (android.bluetooth.BluetoothDevice p0, com.melrevo.mibody.DataSource.DeviceType p1, java.lang.String p2, java.lang.String p3, com.melrevo.mibody.DataStore.UserData.ProfileSetupData p4, int p5, java.lang.String p6)
	{
		super (p0, p1, p2, p3, p4, p5, p6);
		// For an instance of a subclass the check fails, so this constructor creates no managed
		// instance.
		if (getClass () == BleTranstekBpa9301Eu.class)
			mono.android.TypeManager.Activate ("MiBody.DataSource.BleTranstekBpa9301Eu, MiBody.Android", "Android.Bluetooth.BluetoothDevice, Mono.Android:MiBody.Native.DataSource.DeviceType, MiBody.AndroidBindings:System.String, mscorlib:System.String, mscorlib:MiBody.Native.DataStore.UserData.ProfileSetupData, MiBody.AndroidBindings:System.Int32, mscorlib:System.String, mscorlib", this, new java.lang.Object[] { p0, p1, p2, p3, p4, p5, p6 });
	}


	/**
	 * The count is not decided in Java; it is whatever the native implementation returns.
	 */
	public int getNumSupportedUsers ()
	{
		return n_getNumSupportedUsers ();
	}

	private native int n_getNumSupportedUsers ();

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
