/*
 * Bridges IconDockView.IconDockViewListener to a managed implementation in the Mono runtime. The
 * static block registers four native methods, one per listener callback, and the constructor
 * activates the managed peer for direct instances. Each callback (active page change, icon
 * deletion, icon move and icon press) forwards its arguments unchanged to the matching native
 * method, so the behaviour lives on the managed side. refList keeps objects reachable from this
 * peer until monodroidClearReferences empties it.
 */
package mono.com.melrevo.mibody.Controls.IconDockView;

public class IconDockView_IconDockViewListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.melrevo.mibody.Controls.IconDockView.IconDockView.IconDockViewListener
{
	/** @hide */
	public static final String __md_methods;
	static {
		// There are four entries, in the same order as the callbacks below. Each gives the native
		// name, its JNI signature, the handler getter and the invoker type with its assembly. The
		// names and signatures here must match the native declarations below.
		__md_methods = 
			"n_onActivePageChanged:(I)V:GetOnActivePageChanged_IHandler:Com.Melrevo.Mibody.Controls.IconDockView.IconDockView/IIconDockViewListenerInvoker, MiBody.AndroidBindings\n" +
			"n_onIconDeleted:(Lcom/melrevo/mibody/Controls/IconView/IconView;Lcom/melrevo/mibody/Controls/IconDockView/DockSite;)V:GetOnIconDeleted_Lcom_melrevo_mibody_Controls_IconView_IconView_Lcom_melrevo_mibody_Controls_IconDockView_DockSite_Handler:Com.Melrevo.Mibody.Controls.IconDockView.IconDockView/IIconDockViewListenerInvoker, MiBody.AndroidBindings\n" +
			"n_onIconMoved:(Lcom/melrevo/mibody/Controls/IconView/IconView;Lcom/melrevo/mibody/Controls/IconDockView/DockSite;Lcom/melrevo/mibody/Controls/IconDockView/DockSite;)V:GetOnIconMoved_Lcom_melrevo_mibody_Controls_IconView_IconView_Lcom_melrevo_mibody_Controls_IconDockView_DockSite_Lcom_melrevo_mibody_Controls_IconDockView_DockSite_Handler:Com.Melrevo.Mibody.Controls.IconDockView.IconDockView/IIconDockViewListenerInvoker, MiBody.AndroidBindings\n" +
			"n_onIconPressed:(Lcom/melrevo/mibody/Controls/IconView/IconView;)V:GetOnIconPressed_Lcom_melrevo_mibody_Controls_IconView_IconView_Handler:Com.Melrevo.Mibody.Controls.IconDockView.IconDockView/IIconDockViewListenerInvoker, MiBody.AndroidBindings\n" +
			"";
		// Registration ties this Java class to the managed type named by the assembly-qualified
		// string and passes the method table built above.
		mono.android.Runtime.register ("Com.Melrevo.Mibody.Controls.IconDockView.IconDockView+IIconDockViewListenerImplementor, MiBody.AndroidBindings", IconDockView_IconDockViewListenerImplementor.class, __md_methods);
	}
	
	public IconDockView_IconDockViewListenerImplementor ()
	{
		super ();
		// Only an object whose runtime class is exactly this one activates here; a subclass
		// instance skips the call.
		if (getClass () == IconDockView_IconDockViewListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Melrevo.Mibody.Controls.IconDockView.IconDockView+IIconDockViewListenerImplementor, MiBody.AndroidBindings", "", this, new java.lang.Object[] {  });
	}
	

	public void onActivePageChanged (int p0)
	{
		// The page index arrives as a plain int and is passed through without any range check.
		n_onActivePageChanged (p0);
	}
	
	private native void n_onActivePageChanged (int p0);
	

	public void onIconDeleted (com.melrevo.mibody.Controls.IconView.IconView p0, com.melrevo.mibody.Controls.IconDockView.DockSite p1)
	{
		n_onIconDeleted (p0, p1);
	}
	
	private native void n_onIconDeleted (com.melrevo.mibody.Controls.IconView.IconView p0, com.melrevo.mibody.Controls.IconDockView.DockSite p1);
	

	public void onIconMoved (com.melrevo.mibody.Controls.IconView.IconView p0, com.melrevo.mibody.Controls.IconDockView.DockSite p1, com.melrevo.mibody.Controls.IconDockView.DockSite p2)
	{
		// The two DockSite arguments keep their order when forwarded, so swapping them here would
		// change what the managed handler receives.
		n_onIconMoved (p0, p1, p2);
	}
	
	private native void n_onIconMoved (com.melrevo.mibody.Controls.IconView.IconView p0, com.melrevo.mibody.Controls.IconDockView.DockSite p1, com.melrevo.mibody.Controls.IconDockView.DockSite p2);
	

	public void onIconPressed (com.melrevo.mibody.Controls.IconView.IconView p0)
	{
		n_onIconPressed (p0);
	}
	
	private native void n_onIconPressed (com.melrevo.mibody.Controls.IconView.IconView p0);
	
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Allocated on first use. Later calls append, and duplicates are kept because ArrayList
		// does not reject them.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	public void monodroidClearReferences ()
	{
		// The list is emptied but kept, and a peer that never added anything does nothing here.
		if (refList != null)
			refList.clear ();
	}
}
