/*
 * Routes MenuView onMenuButtonEvent callbacks from Java to a managed handler. The static block
 * registers the native method n_onMenuButtonEvent under its managed type name. The constructor
 * creates the managed counterpart, and each callback forwards both the MenuView and the
 * MenuViewButton to native code unchanged. The two reference methods keep other Java objects
 * strongly reachable until they are cleared.
 */
package mono.com.melrevo.mibody.Controls.MenuView;

import com.melrevo.mibody.Controls.MenuView.MenuView;

import mono.android.IGCUserPeer;

public class MenuView_OnEventListenerImplementor
	implements
		IGCUserPeer,
		MenuView.OnEventListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onMenuButtonEvent:(Lcom/melrevo/mibody/Controls/MenuView/MenuView;Lcom/melrevo/mibody/Controls/MenuView/MenuViewButton;)V:GetOnMenuButtonEvent_Lcom_melrevo_mibody_Controls_MenuView_MenuView_Lcom_melrevo_mibody_Controls_MenuView_MenuViewButton_Handler:Com.Melrevo.Mibody.Controls.MenuView.MenuView/IOnEventListenerInvoker, MiBody.AndroidBindings\n" +
			"";
		mono.android.Runtime.register ("Com.Melrevo.Mibody.Controls.MenuView.MenuView+IOnEventListenerImplementor, MiBody.AndroidBindings", MenuView_OnEventListenerImplementor.class, __md_methods);
	}


	public MenuView_OnEventListenerImplementor ()
	{
		super ();
		// The check stops subclasses from creating this exact managed type; they fall through
		// without activation.
		if (getClass () == MenuView_OnEventListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Melrevo.Mibody.Controls.MenuView.MenuView+IOnEventListenerImplementor, MiBody.AndroidBindings", "", this, new java.lang.Object[] {  });
	}


	public void onMenuButtonEvent (com.melrevo.mibody.Controls.MenuView.MenuView p0, com.melrevo.mibody.Controls.MenuView.MenuViewButton p1)
	{
		// The method adds no logic of its own, so any null or ordering rules come from the managed
		// handler.
		n_onMenuButtonEvent (p0, p1);
	}

	private native void n_onMenuButtonEvent (com.melrevo.mibody.Controls.MenuView.MenuView p0, com.melrevo.mibody.Controls.MenuView.MenuViewButton p1);

	/**
	 * This is null until the first monodroidAddReference call. Clearing before then does nothing,
	 * and clearing afterwards keeps the empty list for reuse.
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
