/*
 * Bridges InfiniteScrollView.GetViewListener to a managed implementation in the Mono runtime. The
 * static block registers two native methods, and the constructor activates the managed peer.
 * getNewView forwards an int, a View and a boolean and returns the View the managed side supplies,
 * while viewRemoved passes a View on. refList holds references the peer wants kept alive.
 */
package mono.com.melrevo.mibody.Controls.InfiniteScrollView;

public class InfiniteScrollView_GetViewListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.melrevo.mibody.Controls.InfiniteScrollView.InfiniteScrollView.GetViewListener
{
	/** @hide */
	public static final String __md_methods;
	static {
		// getNewView's signature takes int, View and boolean and returns a View; viewRemoved takes
		// a View and returns nothing.
		__md_methods = 
			"n_getNewView:(ILandroid/view/View;Z)Landroid/view/View;:GetGetNewView_ILandroid_view_View_ZHandler:Com.Melrevo.Mibody.Controls.InfiniteScrollView.InfiniteScrollView/IGetViewListenerInvoker, MiBody.AndroidBindings\n" +
			"n_viewRemoved:(Landroid/view/View;)V:GetViewRemoved_Landroid_view_View_Handler:Com.Melrevo.Mibody.Controls.InfiniteScrollView.InfiniteScrollView/IGetViewListenerInvoker, MiBody.AndroidBindings\n" +
			"";
		mono.android.Runtime.register ("Com.Melrevo.Mibody.Controls.InfiniteScrollView.InfiniteScrollView+IGetViewListenerImplementor, MiBody.AndroidBindings", InfiniteScrollView_GetViewListenerImplementor.class, __md_methods);
	}
	
	public InfiniteScrollView_GetViewListenerImplementor ()
	{
		super ();
		// Activation runs only for this exact class, with no constructor arguments.
		if (getClass () == InfiniteScrollView_GetViewListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Melrevo.Mibody.Controls.InfiniteScrollView.InfiniteScrollView+IGetViewListenerImplementor, MiBody.AndroidBindings", "", this, new java.lang.Object[] {  });
	}
	

	public android.view.View getNewView (int p0, android.view.View p1, boolean p2)
	{
		// The returned View goes back to the caller unchanged, null included.
		return n_getNewView (p0, p1, p2);
	}
	
	private native android.view.View n_getNewView (int p0, android.view.View p1, boolean p2);
	

	public void viewRemoved (android.view.View p0)
	{
		n_viewRemoved (p0);
	}
	
	private native void n_viewRemoved (android.view.View p0);
	
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Allocation is lazy: no list exists until the first reference is added.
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
