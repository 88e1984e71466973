/*
 * Abstract Java peer for a managed BLE device class that adds two workflow entry points,
 * beginPairing and beginDataRead, on top of BleDevice. Each public method passes its arguments to
 * a private native method bound to managed code by the static registration. The constructor passes
 * all seven arguments to BleDevice before the managed peer is considered.
 */
package zaltatix;

public abstract class BleTranstekDevice
	extends BleDevice
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Two entries: n_beginPairing takes an IWorkflowHandler and an int ("I"), and
		// n_beginDataRead takes only the handler. Both return void ("V").
		__md_methods = 
			"n_beginPairing:(Lcom/melrevo/mibody/DataSource/IWorkflowHandler;I)V:GetBeginPairing_Lcom_melrevo_mibody_DataSource_IWorkflowHandler_IHandler\n" +
			"n_beginDataRead:(Lcom/melrevo/mibody/DataSource/IWorkflowHandler;)V:GetBeginDataRead_Lcom_melrevo_mibody_DataSource_IWorkflowHandler_Handler\n" +
			"";
		mono.android.Runtime.register ("MiBody.DataSource.BleTranstekDevice, MiBody.Android", BleTranstekDevice.class, __md_methods);
	}


	public BleTranstekDevice (android.bluetooth.BluetoothDevice p0, com.melrevo.mibody.DataSource.DeviceType p1, java.lang.String p2, java.lang.String p3, com.melrevo.mibody.DataStore.UserData.ProfileSetupData p4, int p5, java.lang.String p6)
	{
		super (p0, p1, p2, p3, p4, p5, p6);
		// Because the class is abstract, getClass() always names a subclass, so this branch is
		// skipped and the managed peer is not activated here. The seven-entry type list would line
		// up with p0 through p6 if the branch ran.
		if (getClass () == BleTranstekDevice.class)
			mono.android.TypeManager.Activate ("MiBody.DataSource.BleTranstekDevice, MiBody.Android", "Android.Bluetooth.BluetoothDevice, Mono.Android:MiBody.Native.DataSource.DeviceType, MiBody.AndroidBindings:System.String, mscorlib:System.String, mscorlib:MiBody.Native.DataStore.UserData.ProfileSetupData, MiBody.AndroidBindings:System.Int32, mscorlib:System.String, mscorlib", this, new java.lang.Object[] { p0, p1, p2, p3, p4, p5, p6 });
	}


	/**
	 * p1 is forwarded without any range check.
	 */
	public void beginPairing (com.melrevo.mibody.DataSource.IWorkflowHandler p0, int p1)
	{
		n_beginPairing (p0, p1);
	}

	private native void n_beginPairing (com.melrevo.mibody.DataSource.IWorkflowHandler p0, int p1);


	public void beginDataRead (com.melrevo.mibody.DataSource.IWorkflowHandler p0)
	{
		n_beginDataRead (p0);
	}

	private native void n_beginDataRead (com.melrevo.mibody.DataSource.IWorkflowHandler p0);

	/**
	 * Created on the first monodroidAddReference call. Clearing before that is a no-op.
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
