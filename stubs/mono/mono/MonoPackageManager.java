// Stand-in for the Mono (Xamarin) runtime's package manager, which loads the managed
// assemblies for an application context. There are none here: it only keeps the context.
package mono;

import android.content.Context;

public class MonoPackageManager
{
	static Context context_m;

	public static void setContext (Context context)
	{
		context_m = context;
	}
}
