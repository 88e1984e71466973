/*
 * Bridges InfiniteScrollView.OnScrollListener to a managed implementation in the Mono runtime. The
 * static block registers the two parameterless native methods, and the constructor activates the
 * managed peer. onScroll and onScrollStopped simply call their native counterparts. refList keeps
 * objects reachable from this peer.
 */
package mono.com.melrevo.mibody.Controls.InfiniteScrollView;

public class InfiniteScrollView_OnScrollListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.melrevo.mibody.Controls.InfiniteScrollView.InfiniteScrollView.OnScrollListener
{
	/** @hide */
	public static final String __md_methods;
	static {
		// Both entries have the signature ()V, meaning no arguments and no return value, followed
		// by the handler getter and invoker type.
		__md_methods = 
			"n_onScroll:()V:GetOnScrollHandler:Com.Melrevo.Mibody.Controls.InfiniteScrollView.InfiniteScrollView/IOnScrollListenerInvoker, MiBody.AndroidBindings\n" +
			"n_onScrollStopped:()V:GetOnScrollStoppedHandler:Com.Melrevo.Mibody.Controls.InfiniteScrollView.InfiniteScrollView/IOnScrollListenerInvoker, MiBody.AndroidBindings\n" +
			"";
		mono.android.Runtime.register ("Com.Melrevo.Mibody.Controls.InfiniteScrollView.InfiniteScrollView+IOnScrollListenerImplementor, MiBody.AndroidBindings", InfiniteScrollView_OnScrollListenerImplementor.class, __md_methods);
	}
	
	public InfiniteScrollView_OnScrollListenerImplementor ()
	{
		super ();
		// Subclass instances skip this activation; only direct instances of this class trigger it.
		if (getClass () == InfiniteScrollView_OnScrollListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Melrevo.Mibody.Controls.InfiniteScrollView.InfiniteScrollView+IOnScrollListenerImplementor, MiBody.AndroidBindings", "", this, new java.lang.Object[] {  });
	}
	

	public void onScroll ()
	{
		n_onScroll ();
	}
	
	private native void n_onScroll ();
	

	public void onScrollStopped ()
	{
		n_onScrollStopped ();
	}
	
	private native void n_onScrollStopped ();
	
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Created lazily; each added object stays strongly held until the list is cleared.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	public void monodroidClearReferences ()
	{
		// Clearing releases the held references but keeps the empty list.
		if (refList != null)
			refList.clear ();
	}
}
