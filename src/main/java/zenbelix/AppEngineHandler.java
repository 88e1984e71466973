/*
 * Java peer for a user-account handler whose seven forwarding methods each pass their arguments to
 * a private native method and return its result unchanged. All account behavior therefore lives in
 * managed code run by the Mono runtime. The static block registers those natives once under the
 * managed type name. The no-argument constructor runs the superclass constructor and then, only
 * for an exact instance of this class, creates the managed instance.
 */
package zenbelix;

public class AppEngineHandler
	extends com.melrevo.mibody.DataStore.GoogleAppEngine.AppEngineHandler
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Seven entries, one per forwarding method. For example, n_checkUserData takes three
		// strings and returns I, an int.
		__md_methods = 
			"n_checkUserData:(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I:GetCheckUserData_Ljava_lang_String_Ljava_lang_String_Ljava_lang_String_Handler\n" +
			"n_registerUser:(Lcom/melrevo/mibody/DataStore/UserData/ProfileSetupData;Ljava/lang/String;)Ljava/lang/String;:GetRegisterUser_Lcom_melrevo_mibody_DataStore_UserData_ProfileSetupData_Ljava_lang_String_Handler\n" +
			"n_existingUserRegister:(Lcom/melrevo/mibody/DataStore/UserData/ProfileSetupData;)Lcom/melrevo/mibody/DataStore/UserData/ProfileSetupResponseWrapper;:GetExistingUserRegister_Lcom_melrevo_mibody_DataStore_UserData_ProfileSetupData_Handler\n" +
			"n_getUserInfoFromGAE:(Ljava/lang/String;)Lcom/melrevo/mibody/DataStore/UserData/ProfileSetupResponseWrapper;:GetGetUserInfoFromGAE_Ljava_lang_String_Handler\n" +
			"n_updateUserInformation:(Lcom/melrevo/mibody/DataStore/UserData/ProfileSetupData;Ljava/lang/String;)Ljava/lang/String;:GetUpdateUserInformation_Lcom_melrevo_mibody_DataStore_UserData_ProfileSetupData_Ljava_lang_String_Handler\n" +
			"n_getUserProfilePicture:(Ljava/lang/String;)Lcom/melrevo/mibody/DataStore/UserData/GaeProfilePictureData;:GetGetUserProfilePicture_Ljava_lang_String_Handler\n" +
			"n_resetPassword:(Ljava/lang/String;)Ljava/lang/String;:GetResetPassword_Ljava_lang_String_Handler\n" +
			"";
		// The first argument is the managed type and assembly name that the runtime uses to find
		// the handlers listed above.
		mono.android.Runtime.register ("MiBody.DataStore.Gae.AppEngineHandler, MiBody.Android", AppEngineHandler.class, __md_methods);
	}


	public AppEngineHandler ()
	{
		super ();
		// The empty type string matches the parameterless constructor, so the managed instance is
		// created with no arguments.
		if (getClass () == AppEngineHandler.class)
			mono.android.TypeManager.Activate ("MiBody.DataStore.Gae.AppEngineHandler, MiBody.Android", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The int result is produced entirely by the native implementation; nothing in Java interprets
	 * it.
	 */
	public int checkUserData (java.lang.String p0, java.lang.String p1, java.lang.String p2)
	{
		return n_checkUserData (p0, p1, p2);
	}

	private native int n_checkUserData (java.lang.String p0, java.lang.String p1, java.lang.String p2);


	public java.lang.String registerUser (com.melrevo.mibody.DataStore.UserData.ProfileSetupData p0, java.lang.String p1)
	{
		return n_registerUser (p0, p1);
	}

	private native java.lang.String n_registerUser (com.melrevo.mibody.DataStore.UserData.ProfileSetupData p0, java.lang.String p1);


	/**
	 * Returns the wrapper object built by managed code from the given profile data.
	 */
	public com.melrevo.mibody.DataStore.UserData.ProfileSetupResponseWrapper existingUserRegister (com.melrevo.mibody.DataStore.UserData.ProfileSetupData p0)
	{
		return n_existingUserRegister (p0);
	}

	private native com.melrevo.mibody.DataStore.UserData.ProfileSetupResponseWrapper n_existingUserRegister (com.melrevo.mibody.DataStore.UserData.ProfileSetupData p0);


	public com.melrevo.mibody.DataStore.UserData.ProfileSetupResponseWrapper getUserInfoFromGAE (java.lang.String p0)
	{
		return n_getUserInfoFromGAE (p0);
	}

	private native com.melrevo.mibody.DataStore.UserData.ProfileSetupResponseWrapper n_getUserInfoFromGAE (java.lang.String p0);


	public java.lang.String updateUserInformation (com.melrevo.mibody.DataStore.UserData.ProfileSetupData p0, java.lang.String p1)
	{
		return n_updateUserInformation (p0, p1);
	}

	private native java.lang.String n_updateUserInformation (com.melrevo.mibody.DataStore.UserData.ProfileSetupData p0, java.lang.String p1);


	public com.melrevo.mibody.DataStore.UserData.GaeProfilePictureData getUserProfilePicture (java.lang.String p0)
	{
		return n_getUserProfilePicture (p0);
	}

	private native com.melrevo.mibody.DataStore.UserData.GaeProfilePictureData n_getUserProfilePicture (java.lang.String p0);


	/**
	 * The returned string comes unchanged from the native implementation.
	 */
	public java.lang.String resetPassword (java.lang.String p0)
	{
		return n_resetPassword (p0);
	}

	private native java.lang.String n_resetPassword (java.lang.String p0);

	/**
	 * Created lazily on the first added reference; it keeps added objects strongly reachable until
	 * cleared.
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
