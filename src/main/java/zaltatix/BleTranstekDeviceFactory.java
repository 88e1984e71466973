/*
 * Abstract Java peer of a managed BLE device factory. It adds canPairWithDevice, which passes a
 * String to a native method bound at class load and returns the managed boolean result. The
 * constructor passes two Strings and an int to BleDeviceFactory.
 */
package zaltatix;

public abstract class BleTranstekDeviceFactory
	extends BleDeviceFactory
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// A single entry: "(Ljava/lang/String;)Z" means one String in and a boolean out.
		__md_methods = 
			"n_canPairWithDevice:(Ljava/lang/String;)Z:GetCanPairWithDevice_Ljava_lang_String_Handler\n" +
			"";
		mono.android.Runtime.register ("MiBody.DataSource.BleTranstekDeviceFactory, MiBody.Android", BleTranstekDeviceFactory.class, __md_methods);
	}


	public BleTranstekDeviceFactory (java.lang.String p0, java.lang.String p1, int p2)
	{
		super (p0, p1, p2);
		// The class is abstract, so an exact match never occurs here, and activation is left to
		// the concrete subclass.
		if (getClass () == BleTranstekDeviceFactory.class)
			mono.android.TypeManager.Activate ("MiBody.DataSource.BleTranstekDeviceFactory, MiBody.Android", "System.String, mscorlib:System.String, mscorlib:System.Int32, mscorlib", this, new java.lang.Object[] { p0, p1, p2 });
	}


	/**
	 * The result is only what the managed implementation decides for p0.
	 */
	public boolean canPairWithDevice (java.lang.String p0)
	{
		return n_canPairWithDevice (p0);
	}

	private native boolean n_canPairWithDevice (java.lang.String p0);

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
