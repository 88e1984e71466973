/*
 * Java peer for a concrete BLE data source. imageForDevice forwards a string to a native method
 * that returns a Bitmap, and the static block registers that native with the Mono runtime.
 */
package zaltatix;

public class BleMiBody
	extends com.melrevo.mibody.DataSource.BleMiBody
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_imageForDevice:(Ljava/lang/String;)Landroid/graphics/Bitmap;:GetImageForDevice_Ljava_lang_String_Handler\n" +
			"";
		mono.android.Runtime.register ("MiBody.DataSource.BleMiBody, MiBody.Android", BleMiBody.class, __md_methods);
	}


	public BleMiBody (android.content.Context p0, com.melrevo.mibody.DataStore.UserData.ProfileSetupData p1, com.melrevo.mibody.DataSource.ILogHandler p2)
	{
		super (p0, p1, p2);
		// Because this class is concrete, constructing it directly passes this check and creates
		// the managed instance from the context, profile data and log handler.
		if (getClass () == BleMiBody.class)
			mono.android.TypeManager.Activate ("MiBody.DataSource.BleMiBody, MiBody.Android", "Android.Content.Context, Mono.Android:MiBody.Native.DataStore.UserData.ProfileSetupData, MiBody.AndroidBindings:MiBody.Native.DataSource.ILogHandler, MiBody.AndroidBindings", this, new java.lang.Object[] { p0, p1, p2 });
	}


	public android.graphics.Bitmap imageForDevice (java.lang.String p0)
	{
		// The Bitmap is whatever the native implementation returns for the given string.
		return n_imageForDevice (p0);
	}

	private native android.graphics.Bitmap n_imageForDevice (java.lang.String p0);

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
