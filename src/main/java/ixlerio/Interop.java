/*
 * Exposes three factory methods to Java callers. They create an App Engine handler, a BLE device
 * object and a measurement data interface, and their bodies run in managed code registered with
 * the Mono runtime. Loading the class runs the static block, which registers its native method
 * list. After that, each public method passes its arguments to a private native counterpart and
 * returns that result unchanged. Each instance also keeps a list of Java objects held on behalf of
 * the runtime's garbage-collector bridge.
 */
package ixlerio;

public class Interop
	extends com.melrevo.mibody.Interop
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Each newline-terminated entry reads name:JNI signature:handler getter. For example, the
		// first binds n_createAppEngineHandler with signature "()L...AppEngineHandler;", meaning
		// no arguments and an AppEngineHandler result. The trailing empty string only closes the
		// concatenation.
		__md_methods = 
			"n_createAppEngineHandler:()Lcom/melrevo/mibody/DataStore/GoogleAppEngine/AppEngineHandler;:GetCreateAppEngineHandlerHandler\n" +
			"n_createBleMiBody:(Landroid/content/Context;Lcom/melrevo/mibody/DataStore/UserData/ProfileSetupData;Lcom/melrevo/mibody/DataSource/ILogHandler;)Lcom/melrevo/mibody/DataSource/BleMiBody;:GetCreateBleMiBody_Landroid_content_Context_Lcom_melrevo_mibody_DataStore_UserData_ProfileSetupData_Lcom_melrevo_mibody_DataSource_ILogHandler_Handler\n" +
			"n_createDataInterface:(Ljava/lang/String;Ljava/lang/String;Landroid/content/Context;)Lcom/melrevo/mibody/DataStore/UserDataInterface/MeasurementDatabases/DataInterface;:GetCreateDataInterface_Ljava_lang_String_Ljava_lang_String_Landroid_content_Context_Handler\n" +
			"";
		// This runs once, when the class loads, and must finish before any n_ method is called, or
		// the native calls have no implementation to resolve to.
		mono.android.Runtime.register ("MiBody.Interop, MiBody.Android", Interop.class, __md_methods);
	}


	public Interop ()
	{
		super ();
		// Only an exact Interop instance activates its managed peer here, with an empty
		// constructor signature and no arguments. A subclass skips this so that its own
		// constructor performs the activation.
		if (getClass () == Interop.class)
			mono.android.TypeManager.Activate ("MiBody.Interop, MiBody.Android", "", this, new java.lang.Object[] {  });
	}


	public com.melrevo.mibody.DataStore.GoogleAppEngine.AppEngineHandler createAppEngineHandler ()
	{
		return n_createAppEngineHandler ();
	}

	private native com.melrevo.mibody.DataStore.GoogleAppEngine.AppEngineHandler n_createAppEngineHandler ();


	public com.melrevo.mibody.DataSource.BleMiBody createBleMiBody (android.content.Context p0, com.melrevo.mibody.DataStore.UserData.ProfileSetupData p1, com.melrevo.mibody.DataSource.ILogHandler p2)
	{
		return n_createBleMiBody (p0, p1, p2);
	}

	private native com.melrevo.mibody.DataSource.BleMiBody n_createBleMiBody (android.content.Context p0, com.melrevo.mibody.DataStore.UserData.ProfileSetupData p1, com.melrevo.mibody.DataSource.ILogHandler p2);


	public com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface createDataInterface (java.lang.String p0, java.lang.String p1, android.content.Context p2)
	{
		return n_createDataInterface (p0, p1, p2);
	}

	private native com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface n_createDataInterface (java.lang.String p0, java.lang.String p1, android.content.Context p2);

	/**
	 * Stays null until the first monodroidAddReference call, so instances that never hold
	 * references allocate no list.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Calling this before any reference is added does nothing, because the list is still null.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
