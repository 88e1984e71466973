/*
 * Sends TitleBar OnEventListener callbacks from Java into a managed listener. The static block
 * registers n_onEvent and its handler with the Mono runtime. The constructor activates the managed
 * counterpart only for this exact class. onEvent passes the TitleBar and the TitleBarButton
 * straight to native code. refList keeps added Java objects strongly referenced for as long as the
 * peer needs them.
 */
package mono.com.melrevo.mibody.Controls.TitleBar;

import com.melrevo.mibody.Controls.TitleBar.TitleBar;

import mono.android.IGCUserPeer;

public class TitleBar_OnEventListenerImplementor
	implements
		IGCUserPeer,
		TitleBar.OnEventListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// The signature takes a TitleBar and a TitleBarButton and returns void; the invoker named
		// after it belongs to TitleBar's listener interface.
		__md_methods = 
			"n_onEvent:(Lcom/melrevo/mibody/Controls/TitleBar/TitleBar;Lcom/melrevo/mibody/Controls/TitleBar/TitleBarButton;)V:GetOnEvent_Lcom_melrevo_mibody_Controls_TitleBar_TitleBar_Lcom_melrevo_mibody_Controls_TitleBar_TitleBarButton_Handler:Com.Melrevo.Mibody.Controls.TitleBar.TitleBar/IOnEventListenerInvoker, MiBody.AndroidBindings\n" +
			"";
		mono.android.Runtime.register ("Com.Melrevo.Mibody.Controls.TitleBar.TitleBar+IOnEventListenerImplementor, MiBody.AndroidBindings", TitleBar_OnEventListenerImplementor.class, __md_methods);
	}


	public TitleBar_OnEventListenerImplementor ()
	{
		super ();
		// The exact-class test means a subclass instance does not create this managed type.
		if (getClass () == TitleBar_OnEventListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Melrevo.Mibody.Controls.TitleBar.TitleBar+IOnEventListenerImplementor, MiBody.AndroidBindings", "", this, new java.lang.Object[] {  });
	}


	public void onEvent (com.melrevo.mibody.Controls.TitleBar.TitleBar p0, com.melrevo.mibody.Controls.TitleBar.TitleBarButton p1)
	{
		n_onEvent (p0, p1);
	}

	private native void n_onEvent (com.melrevo.mibody.Controls.TitleBar.TitleBar p0, com.melrevo.mibody.Controls.TitleBar.TitleBarButton p1);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created lazily on the first add; monodroidClearReferences later empties it
		// but keeps it allocated.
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
