/*
 * Java peer for a managed fragment with no overridden callbacks. Static initialisation registers
 * the class with the Mono runtime before any instance exists. Each constructor then creates the
 * managed object, but only for this exact class, and refList holds the references the runtime
 * adds.
 */
package zentatia;

public class ConvocationFragment
	extends zentatia.NCFragment
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		// The method list is empty because no native methods are declared here, so only the type
		// mapping is registered.
		mono.android.Runtime.register ("NCMobile.Droid.Fragments.ConvocationFragment, NCMobile.Droid", ConvocationFragment.class, __md_methods);
	}


	public ConvocationFragment ()
	{
		super ();
		if (getClass () == ConvocationFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.ConvocationFragment, NCMobile.Droid", "", this, new java.lang.Object[] {  });
	}


	public ConvocationFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == ConvocationFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.ConvocationFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { contentLayoutId });
	}


	public ConvocationFragment (int firstValue, int secondValue, int thirdValue)
	{
		super ();
		// The three ints reach only the managed constructor, since the base gets a plain super()
		// call. Their order must match the Int32 entries in the signature.
		if (getClass () == ConvocationFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.ConvocationFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { firstValue, secondValue, thirdValue });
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
