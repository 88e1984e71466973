// Stand-in for the Mono (Xamarin) runtime's TypeManager. There is no managed runtime here to
// create the managed twin of a peer, so activation does nothing.
package mono.android;

public class TypeManager
{
	public static void Activate (String managedType, String signature, Object instance, Object[] parameters)
	{
	}
}
