/*
 * Bridges MetricTrace.TraceListener to a managed implementation in the Mono runtime. The static
 * block registers the single native method listed in __md_methods, and the constructor activates
 * the managed peer. getTracePointColour passes the trace, the graph point and the measurement data
 * through, and returns whatever int the managed side computes. refList holds Java objects the peer
 * must keep reachable.
 */
package mono.com.melrevo.mibody.Controls.GraphView;

public class MetricTrace_TraceListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.melrevo.mibody.Controls.GraphView.MetricTrace.TraceListener
{
	/** @hide */
	public static final String __md_methods;
	static {
		// The one entry gives the native method, its JNI signature taking three objects and
		// returning int, the handler getter, and the invoker type with its assembly. It is built
		// before register uses it.
		__md_methods = 
			"n_getTracePointColour:(Lcom/melrevo/mibody/Controls/GraphView/MetricTrace;Lcom/melrevo/mibody/Controls/GraphView/GraphPoint;Lcom/melrevo/mibody/DataStore/UserData/MeasurementData;)I:GetGetTracePointColour_Lcom_melrevo_mibody_Controls_GraphView_MetricTrace_Lcom_melrevo_mibody_Controls_GraphView_GraphPoint_Lcom_melrevo_mibody_DataStore_UserData_MeasurementData_Handler:Com.Melrevo.Mibody.Controls.GraphView.MetricTrace/ITraceListenerInvoker, MiBody.AndroidBindings\n" +
			"";
		mono.android.Runtime.register ("Com.Melrevo.Mibody.Controls.GraphView.MetricTrace+ITraceListenerImplementor, MiBody.AndroidBindings", MetricTrace_TraceListenerImplementor.class, __md_methods);
	}
	
	public MetricTrace_TraceListenerImplementor ()
	{
		super ();
		// The class comparison restricts activation to direct instances, so subclasses do not
		// trigger this parameterless activation.
		if (getClass () == MetricTrace_TraceListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Melrevo.Mibody.Controls.GraphView.MetricTrace+ITraceListenerImplementor, MiBody.AndroidBindings", "", this, new java.lang.Object[] {  });
	}
	

	public int getTracePointColour (com.melrevo.mibody.Controls.GraphView.MetricTrace p0, com.melrevo.mibody.Controls.GraphView.GraphPoint p1, com.melrevo.mibody.DataStore.UserData.MeasurementData p2)
	{
		// Nothing is checked here, so null arguments reach the managed side unchanged.
		return n_getTracePointColour (p0, p1, p2);
	}
	
	private native int n_getTracePointColour (com.melrevo.mibody.Controls.GraphView.MetricTrace p0, com.melrevo.mibody.Controls.GraphView.GraphPoint p1, com.melrevo.mibody.DataStore.UserData.MeasurementData p2);
	
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is allocated only when the first reference is added.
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
