/*
 * Java peer for a managed fragment with no callback overrides. Static initialisation registers the
 * class under its managed type name, and each constructor activates the managed object only when
 * this exact class is being built. refList pins the objects the runtime passes in.
 */
package zentatia;

public class ApplicationFragment
	extends zentatia.NCFragment
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		// This runs once, when the class is first initialised and before any constructor, so the
		// runtime knows the managed type before activation happens.
		mono.android.Runtime.register ("NCMobile.Droid.Fragments.ApplicationFragment, NCMobile.Droid", ApplicationFragment.class, __md_methods);
	}


	public ApplicationFragment ()
	{
		super ();
		if (getClass () == ApplicationFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.ApplicationFragment, NCMobile.Droid", "", this, new java.lang.Object[] {  });
	}


	public ApplicationFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == ApplicationFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.ApplicationFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { contentLayoutId });
	}


	public ApplicationFragment (int firstValue, int secondValue, int thirdValue)
	{
		super ();
		// The order of the argument array must match the signature string: the three
		// colon-separated Int32 entries map to firstValue, secondValue and thirdValue in that
		// order.
		if (getClass () == ApplicationFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.ApplicationFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { firstValue, secondValue, thirdValue });
	}

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
