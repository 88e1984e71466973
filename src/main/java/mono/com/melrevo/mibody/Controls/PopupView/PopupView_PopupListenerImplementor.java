/*
 * Carries PopupView close notifications from Java into managed code. The static block registers
 * n_onClose with the Mono runtime together with the handler and invoker names it resolves through.
 * The constructor creates the managed peer, and onClose forwards the popup and its ButtonType to
 * native code. refList keeps added objects alive on the Java side until they are cleared.
 */
package mono.com.melrevo.mibody.Controls.PopupView;

import com.melrevo.mibody.Controls.PopupView.PopupView;

import mono.android.IGCUserPeer;

public class PopupView_PopupListenerImplementor
	implements
		IGCUserPeer,
		PopupView.PopupListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// The nested ButtonType appears as PopupView$ButtonType in the JNI signature, while the
		// handler name flattens it with underscores.
		__md_methods = 
			"n_onClose:(Lcom/melrevo/mibody/Controls/PopupView/PopupView;Lcom/melrevo/mibody/Controls/PopupView/PopupView$ButtonType;)V:GetOnClose_Lcom_melrevo_mibody_Controls_PopupView_PopupView_Lcom_melrevo_mibody_Controls_PopupView_PopupView_ButtonType_Handler:Com.Melrevo.Mibody.Controls.PopupView.PopupView/IPopupListenerInvoker, MiBody.AndroidBindings\n" +
			"";
		mono.android.Runtime.register ("Com.Melrevo.Mibody.Controls.PopupView.PopupView+IPopupListenerImplementor, MiBody.AndroidBindings", PopupView_PopupListenerImplementor.class, __md_methods);
	}


	public PopupView_PopupListenerImplementor ()
	{
		super ();
		// A subclass instance skips activation because the comparison uses the exact runtime
		// class.
		if (getClass () == PopupView_PopupListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Melrevo.Mibody.Controls.PopupView.PopupView+IPopupListenerImplementor, MiBody.AndroidBindings", "", this, new java.lang.Object[] {  });
	}


	public void onClose (com.melrevo.mibody.Controls.PopupView.PopupView p0, com.melrevo.mibody.Controls.PopupView.PopupView.ButtonType p1)
	{
		// The ButtonType value passes through as is; the managed side decides how each kind of
		// close is handled.
		n_onClose (p0, p1);
	}

	private native void n_onClose (com.melrevo.mibody.Controls.PopupView.PopupView p0, com.melrevo.mibody.Controls.PopupView.PopupView.ButtonType p1);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is allocated lazily, so a peer that never adds a reference holds no list.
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
