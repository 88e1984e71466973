// Stand-in for the Mono (Xamarin) runtime's IGCUserPeer: the mark of a Java peer of a managed
// object. The real runtime is a host program that is not part of this source.
package mono.android;

public interface IGCUserPeer
{
	void monodroidAddReference (Object obj);

	void monodroidClearReferences ();
}
