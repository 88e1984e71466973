/*
 * Forwards SpinnerView position-change notices from Java to managed code. Registration in the
 * static block binds n_onSpinnerPositionChanged, and the constructor creates the managed peer.
 * Because the callback takes no arguments, the managed handler must find the new position on its
 * own. refList holds objects added through monodroidAddReference until monodroidClearReferences
 * empties it.
 */
package mono.com.melrevo.mibody.Controls.SpinnerView;

import com.melrevo.mibody.Controls.SpinnerView.SpinnerView;

import mono.android.IGCUserPeer;

public class SpinnerView_SpinnerListenerImplementor
	implements
		IGCUserPeer,
		SpinnerView.SpinnerListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// The signature ()V means no parameters and a void result, which matches
		// onSpinnerPositionChanged.
		__md_methods = 
			"n_onSpinnerPositionChanged:()V:GetOnSpinnerPositionChangedHandler:Com.Melrevo.Mibody.Controls.SpinnerView.SpinnerView/ISpinnerListenerInvoker, MiBody.AndroidBindings\n" +
			"";
		mono.android.Runtime.register ("Com.Melrevo.Mibody.Controls.SpinnerView.SpinnerView+ISpinnerListenerImplementor, MiBody.AndroidBindings", SpinnerView_SpinnerListenerImplementor.class, __md_methods);
	}


	public SpinnerView_SpinnerListenerImplementor ()
	{
		super ();
		if (getClass () == SpinnerView_SpinnerListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Melrevo.Mibody.Controls.SpinnerView.SpinnerView+ISpinnerListenerImplementor, MiBody.AndroidBindings", "", this, new java.lang.Object[] {  });
	}


	public void onSpinnerPositionChanged ()
	{
		n_onSpinnerPositionChanged ();
	}

	private native void n_onSpinnerPositionChanged ();

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on the first add; clearing a null list is skipped.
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
