/*
 * Java-side peer of a managed measurement store: every public method forwards unchanged to a
 * private native method whose body runs in managed code. The methods cover resetting the store,
 * running and polling a back-end sync, reading the user key, stepping through measurements of a
 * MajorType (first, last, next, previous, closest to a Date, or all in a date range), and
 * inserting, updating and deleting a measurement. The static block must register the native list
 * before any of these calls can resolve. Each instance also keeps a lazily created list of
 * references for the runtime's garbage-collector bridge.
 */
package melnoto;

public class DataInterface
	extends com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Entries follow JNI signature rules. For example,
		// "(Lcom/.../MeasurementData;Lcom/.../Metrics$MajorType;I)Lcom/.../MeasurementData;" for
		// n_getNextMeasurement means a MeasurementData, a MajorType and an int in, and a
		// MeasurementData out. "Z" means boolean, "V" means void, and a leading "[" means an
		// array, as in n_getMeasurementsBetweenStartDateTime.
		__md_methods = 
			"n_resetInterface:()V:GetResetInterfaceHandler\n" +
			"n_runBackEndSync:()V:GetRunBackEndSyncHandler\n" +
			"n_getUserKey:()Ljava/lang/String;:GetGetUserKeyHandler\n" +
			"n_isSyncInProgress:()Z:GetIsSyncInProgressHandler\n" +
			"n_getFirstMeasurementOfType:(Lcom/melrevo/mibody/System/Metrics$MajorType;I)Lcom/melrevo/mibody/DataStore/UserData/MeasurementData;:GetGetFirstMeasurementOfType_Lcom_melrevo_mibody_System_Metrics_MajorType_IHandler\n" +
			"n_getLastMeasurementOfType:(Lcom/melrevo/mibody/System/Metrics$MajorType;I)Lcom/melrevo/mibody/DataStore/UserData/MeasurementData;:GetGetLastMeasurementOfType_Lcom_melrevo_mibody_System_Metrics_MajorType_IHandler\n" +
			"n_getNextMeasurement:(Lcom/melrevo/mibody/DataStore/UserData/MeasurementData;Lcom/melrevo/mibody/System/Metrics$MajorType;I)Lcom/melrevo/mibody/DataStore/UserData/MeasurementData;:GetGetNextMeasurement_Lcom_melrevo_mibody_DataStore_UserData_MeasurementData_Lcom_melrevo_mibody_System_Metrics_MajorType_IHandler\n" +
			"n_getPreviousMeasurement:(Lcom/melrevo/mibody/DataStore/UserData/MeasurementData;Lcom/melrevo/mibody/System/Metrics$MajorType;I)Lcom/melrevo/mibody/DataStore/UserData/MeasurementData;:GetGetPreviousMeasurement_Lcom_melrevo_mibody_DataStore_UserData_MeasurementData_Lcom_melrevo_mibody_System_Metrics_MajorType_IHandler\n" +
			"n_getMeasurementClosestToTimestamp:(Ljava/util/Date;Lcom/melrevo/mibody/System/Metrics$MajorType;I)Lcom/melrevo/mibody/DataStore/UserData/MeasurementData;:GetGetMeasurementClosestToTimestamp_Ljava_util_Date_Lcom_melrevo_mibody_System_Metrics_MajorType_IHandler\n" +
			"n_getMeasurementsBetweenStartDateTime:(Ljava/util/Date;Ljava/util/Date;ZLcom/melrevo/mibody/System/Metrics$MajorType;I)[Lcom/melrevo/mibody/DataStore/UserData/MeasurementData;:GetGetMeasurementsBetweenStartDateTime_Ljava_util_Date_Ljava_util_Date_ZLcom_melrevo_mibody_System_Metrics_MajorType_IHandler\n" +
			"n_insertDataForType:(Lcom/melrevo/mibody/System/Metrics$MajorType;Lcom/melrevo/mibody/DataStore/UserData/MeasurementData;)Z:GetInsertDataForType_Lcom_melrevo_mibody_System_Metrics_MajorType_Lcom_melrevo_mibody_DataStore_UserData_MeasurementData_Handler\n" +
			"n_updateData:(Lcom/melrevo/mibody/System/Metrics$MajorType;Lcom/melrevo/mibody/DataStore/UserData/MeasurementData;)V:GetUpdateData_Lcom_melrevo_mibody_System_Metrics_MajorType_Lcom_melrevo_mibody_DataStore_UserData_MeasurementData_Handler\n" +
			"n_deleteData:(Lcom/melrevo/mibody/System/Metrics$MajorType;Lcom/melrevo/mibody/DataStore/UserData/MeasurementData;)V:GetDeleteData_Lcom_melrevo_mibody_System_Metrics_MajorType_Lcom_melrevo_mibody_DataStore_UserData_MeasurementData_Handler\n" +
			"";
		// Binds this Java class to the managed type named in the first argument, using the entries
		// listed above.
		mono.android.Runtime.register ("MiBody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface, MiBody.Android", DataInterface.class, __md_methods);
	}


	public DataInterface ()
	{
		super ();
		// Activates the managed peer only for an exact DataInterface instance, with an empty
		// signature and no arguments. A subclass instance skips this and leaves activation to its
		// own constructor.
		if (getClass () == DataInterface.class)
			mono.android.TypeManager.Activate ("MiBody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface, MiBody.Android", "", this, new java.lang.Object[] {  });
	}


	public DataInterface (java.lang.String p0, java.lang.String p1, android.content.Context p2)
	{
		super (p0, p1, p2);
		// The signature string holds one managed type per argument, separated by colons: two
		// System.String entries and one Android.Content.Context. These match p0, p1 and p2 in
		// order and are passed in the same order in the argument array. Reordering either one
		// would break their match.
		if (getClass () == DataInterface.class)
			mono.android.TypeManager.Activate ("MiBody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface, MiBody.Android", "System.String, mscorlib:System.String, mscorlib:Android.Content.Context, Mono.Android", this, new java.lang.Object[] { p0, p1, p2 });
	}


	/**
	 * Takes no arguments and returns nothing, so any effect lies entirely in the managed
	 * implementation.
	 */
	public void resetInterface ()
	{
		n_resetInterface ();
	}

	private native void n_resetInterface ();


	public void runBackEndSync ()
	{
		n_runBackEndSync ();
	}

	private native void n_runBackEndSync ();


	/**
	 * Returns whatever String the managed side produces. Null is possible as far as this wrapper
	 * is concerned, because it performs no check.
	 */
	public java.lang.String getUserKey ()
	{
		return n_getUserKey ();
	}

	private native java.lang.String n_getUserKey ();


	public boolean isSyncInProgress ()
	{
		return n_isSyncInProgress ();
	}

	private native boolean n_isSyncInProgress ();


	/**
	 * Passes p0 and p1 through untouched. Any validation of the MajorType or the int lies on the
	 * managed side.
	 */
	public com.melrevo.mibody.DataStore.UserData.MeasurementData getFirstMeasurementOfType (com.melrevo.mibody.System.Metrics.MajorType p0, int p1)
	{
		return n_getFirstMeasurementOfType (p0, p1);
	}

	private native com.melrevo.mibody.DataStore.UserData.MeasurementData n_getFirstMeasurementOfType (com.melrevo.mibody.System.Metrics.MajorType p0, int p1);


	public com.melrevo.mibody.DataStore.UserData.MeasurementData getLastMeasurementOfType (com.melrevo.mibody.System.Metrics.MajorType p0, int p1)
	{
		return n_getLastMeasurementOfType (p0, p1);
	}

	private native com.melrevo.mibody.DataStore.UserData.MeasurementData n_getLastMeasurementOfType (com.melrevo.mibody.System.Metrics.MajorType p0, int p1);


	/**
	 * p0 is the reference measurement passed along with the type and the int. The wrapper does not
	 * check it for null.
	 */
	public com.melrevo.mibody.DataStore.UserData.MeasurementData getNextMeasurement (com.melrevo.mibody.DataStore.UserData.MeasurementData p0, com.melrevo.mibody.System.Metrics.MajorType p1, int p2)
	{
		return n_getNextMeasurement (p0, p1, p2);
	}

	private native com.melrevo.mibody.DataStore.UserData.MeasurementData n_getNextMeasurement (com.melrevo.mibody.DataStore.UserData.MeasurementData p0, com.melrevo.mibody.System.Metrics.MajorType p1, int p2);


	public com.melrevo.mibody.DataStore.UserData.MeasurementData getPreviousMeasurement (com.melrevo.mibody.DataStore.UserData.MeasurementData p0, com.melrevo.mibody.System.Metrics.MajorType p1, int p2)
	{
		return n_getPreviousMeasurement (p0, p1, p2);
	}

	private native com.melrevo.mibody.DataStore.UserData.MeasurementData n_getPreviousMeasurement (com.melrevo.mibody.DataStore.UserData.MeasurementData p0, com.melrevo.mibody.System.Metrics.MajorType p1, int p2);


	/**
	 * The Date p0 is forwarded as the same object reference, so the managed side receives the
	 * caller's Date instance.
	 */
	public com.melrevo.mibody.DataStore.UserData.MeasurementData getMeasurementClosestToTimestamp (java.util.Date p0, com.melrevo.mibody.System.Metrics.MajorType p1, int p2)
	{
		return n_getMeasurementClosestToTimestamp (p0, p1, p2);
	}

	private native com.melrevo.mibody.DataStore.UserData.MeasurementData n_getMeasurementClosestToTimestamp (java.util.Date p0, com.melrevo.mibody.System.Metrics.MajorType p1, int p2);


	/**
	 * The boolean p2 travels in the third position, between the two Dates and the MajorType. The
	 * order must match the "(Date;Date;Z;MajorType;I)" entry registered above.
	 */
	public com.melrevo.mibody.DataStore.UserData.MeasurementData[] getMeasurementsBetweenStartDateTime (java.util.Date p0, java.util.Date p1, boolean p2, com.melrevo.mibody.System.Metrics.MajorType p3, int p4)
	{
		return n_getMeasurementsBetweenStartDateTime (p0, p1, p2, p3, p4);
	}

	private native com.melrevo.mibody.DataStore.UserData.MeasurementData[] n_getMeasurementsBetweenStartDateTime (java.util.Date p0, java.util.Date p1, boolean p2, com.melrevo.mibody.System.Metrics.MajorType p3, int p4);


	/**
	 * The boolean result comes straight from the managed insert. This wrapper adds no meaning of
	 * its own to true or false.
	 */
	public boolean insertDataForType (com.melrevo.mibody.System.Metrics.MajorType p0, com.melrevo.mibody.DataStore.UserData.MeasurementData p1)
	{
		return n_insertDataForType (p0, p1);
	}

	private native boolean n_insertDataForType (com.melrevo.mibody.System.Metrics.MajorType p0, com.melrevo.mibody.DataStore.UserData.MeasurementData p1);


	public void updateData (com.melrevo.mibody.System.Metrics.MajorType p0, com.melrevo.mibody.DataStore.UserData.MeasurementData p1)
	{
		n_updateData (p0, p1);
	}

	private native void n_updateData (com.melrevo.mibody.System.Metrics.MajorType p0, com.melrevo.mibody.DataStore.UserData.MeasurementData p1);


	/**
	 * Like updateData, this returns void. Any failure in the managed code reaches the caller only
	 * through the bridge, not through a return value.
	 */
	public void deleteData (com.melrevo.mibody.System.Metrics.MajorType p0, com.melrevo.mibody.DataStore.UserData.MeasurementData p1)
	{
		n_deleteData (p0, p1);
	}

	private native void n_deleteData (com.melrevo.mibody.System.Metrics.MajorType p0, com.melrevo.mibody.DataStore.UserData.MeasurementData p1);

	/**
	 * Holds objects passed to monodroidAddReference until monodroidClearReferences empties it.
	 * Duplicates are kept, because an ArrayList does not remove them.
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
