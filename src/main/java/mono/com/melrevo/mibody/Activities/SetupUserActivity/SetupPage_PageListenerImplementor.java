/*
 * Bridges the SetupPage.PageListener interface to a managed .NET implementation in the Mono
 * runtime. The static block registers this class with its managed type and native method table,
 * and the constructor activates the managed peer. onNext and onPrev hand their SetupPage argument
 * straight to native counterparts, and refList keeps Java objects reachable for as long as the
 * peer asks.
 */
package mono.com.melrevo.mibody.Activities.SetupUserActivity;

public class SetupPage_PageListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.melrevo.mibody.Activities.SetupUserActivity.SetupPage.PageListener
{
	/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-ended entry names a native method, its JNI signature, the managed handler
		// getter and the invoker type with its assembly. It must be built before the register call
		// below, which receives it.
		__md_methods = 
			"n_onNext:(Lcom/melrevo/mibody/Activities/SetupUserActivity/SetupPage;)V:GetOnNext_Lcom_melrevo_mibody_Activities_SetupUserActivity_SetupPage_Handler:Com.Melrevo.Mibody.Activities.SetupUserActivity.SetupPage/IPageListenerInvoker, MiBody.AndroidBindings\n" +
			"n_onPrev:(Lcom/melrevo/mibody/Activities/SetupUserActivity/SetupPage;)V:GetOnPrev_Lcom_melrevo_mibody_Activities_SetupUserActivity_SetupPage_Handler:Com.Melrevo.Mibody.Activities.SetupUserActivity.SetupPage/IPageListenerInvoker, MiBody.AndroidBindings\n" +
			"";
		mono.android.Runtime.register ("Com.Melrevo.Mibody.Activities.SetupUserActivity.SetupPage+IPageListenerImplementor, MiBody.AndroidBindings", SetupPage_PageListenerImplementor.class, __md_methods);
	}
	
	public SetupPage_PageListenerImplementor ()
	{
		super ();
		// Only exact instances activate the managed peer here, with an empty signature and no
		// arguments to match this constructor; subclass instances skip the call.
		if (getClass () == SetupPage_PageListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Melrevo.Mibody.Activities.SetupUserActivity.SetupPage+IPageListenerImplementor, MiBody.AndroidBindings", "", this, new java.lang.Object[] {  });
	}
	

	public void onNext (com.melrevo.mibody.Activities.SetupUserActivity.SetupPage p0)
	{
		n_onNext (p0);
	}
	
	private native void n_onNext (com.melrevo.mibody.Activities.SetupUserActivity.SetupPage p0);
	

	public void onPrev (com.melrevo.mibody.Activities.SetupUserActivity.SetupPage p0)
	{
		n_onPrev (p0);
	}
	
	private native void n_onPrev (com.melrevo.mibody.Activities.SetupUserActivity.SetupPage p0);
	
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Created lazily, so a peer that never stores a reference allocates no list.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	public void monodroidClearReferences ()
	{
		// Clearing leaves the list allocated, and does nothing if no reference was ever added.
		if (refList != null)
			refList.clear ();
	}
}
