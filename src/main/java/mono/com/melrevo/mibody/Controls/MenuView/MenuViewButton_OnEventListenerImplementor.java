/*
 * Passes MenuViewButton event callbacks from Java into a managed .NET object. The static block
 * registers the native method with the Mono runtime, and the constructor creates the matching
 * managed instance. onEvent then forwards each call to the native n_onEvent. refList holds Java
 * objects so they stay reachable while this peer is alive.
 */
package mono.com.melrevo.mibody.Controls.MenuView;

import com.melrevo.mibody.Controls.MenuView.MenuViewButton;

import mono.android.IGCUserPeer;

public class MenuViewButton_OnEventListenerImplementor
	implements
		IGCUserPeer,
		MenuViewButton.OnEventListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry has the form name:JNI signature:handler getter:invoker type and ends in a
		// newline. Runtime.register reads it to bind n_onEvent to its managed handler.
		__md_methods = 
			"n_onEvent:(Lcom/melrevo/mibody/Controls/MenuView/MenuViewButton;)V:GetOnEvent_Lcom_melrevo_mibody_Controls_MenuView_MenuViewButton_Handler:Com.Melrevo.Mibody.Controls.MenuView.MenuViewButton/IOnEventListenerInvoker, MiBody.AndroidBindings\n" +
			"";
		mono.android.Runtime.register ("Com.Melrevo.Mibody.Controls.MenuView.MenuViewButton+IOnEventListenerImplementor, MiBody.AndroidBindings", MenuViewButton_OnEventListenerImplementor.class, __md_methods);
	}


	public MenuViewButton_OnEventListenerImplementor ()
	{
		super ();
		// Only an instance of exactly this class creates its managed object here; a subclass
		// instance skips the call.
		if (getClass () == MenuViewButton_OnEventListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Melrevo.Mibody.Controls.MenuView.MenuViewButton+IOnEventListenerImplementor, MiBody.AndroidBindings", "", this, new java.lang.Object[] {  });
	}


	public void onEvent (com.melrevo.mibody.Controls.MenuView.MenuViewButton p0)
	{
		n_onEvent (p0);
	}

	private native void n_onEvent (com.melrevo.mibody.Controls.MenuView.MenuViewButton p0);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on the first add, so it stays null until something needs to be held.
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
