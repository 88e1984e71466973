// Stand-in for the Mono (Xamarin) runtime's registry of native methods. There is no managed
// code here to bind the peers' n_ methods to, so registering a peer does nothing.
package mono.android;

public class Runtime
{
	public static void register (String managedType, Class<?> peer, String methods)
	{
	}
}
