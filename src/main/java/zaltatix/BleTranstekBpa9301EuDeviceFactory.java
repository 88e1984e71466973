/*
 * Java peer for a concrete factory that adds no methods of its own. It only ties this class to its
 * managed type and creates the managed instance on construction.
 */
package zaltatix;

public class BleTranstekBpa9301EuDeviceFactory
	extends BleTranstekDeviceFactory
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Empty because no native methods are declared here; registration still links the class to
		// its managed type name.
		__md_methods = 
			"";
		mono.android.Runtime.register ("MiBody.DataSource.BleTranstekBpa9301EuDeviceFactory, MiBody.Android", BleTranstekBpa9301EuDeviceFactory.class, __md_methods);
	}


	public BleTranstekBpa9301EuDeviceFactory (java.lang.String p0, java.lang.String p1, int p2)
	{
		super (p0, p1, p2);
		if (getClass () == BleTranstekBpa9301EuDeviceFactory.class)
			mono.android.TypeManager.Activate ("MiBody.DataSource.BleTranstekBpa9301EuDeviceFactory, MiBody.Android", "System.String, mscorlib:System.String, mscorlib:System.Int32, mscorlib", this, new java.lang.Object[] { p0, p1, p2 });
	}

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
