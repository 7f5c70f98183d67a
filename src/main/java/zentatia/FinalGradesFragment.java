/*
 * Fragment peer that registers itself with the mono runtime and activates its managed counterpart
 * on construction. Its view comes from NCFragment's native onCreateView, and refList keeps Java
 * objects reachable for the managed side.
 */
package zentatia;

public class FinalGradesFragment extends zentatia.NCFragment
	implements
		mono.android.IGCUserPeer
{
	/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("NCMobile.Droid.Fragments.FinalGradesFragment, NCMobile.Droid", FinalGradesFragment.class, __md_methods);
	}


	public FinalGradesFragment ()
	{
		super ();
		if (getClass () == FinalGradesFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.FinalGradesFragment, NCMobile.Droid", "", this, new java.lang.Object[] {  });
	}


	public FinalGradesFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		// The signature string lists the managed parameter types, colon-separated when there are
		// several, in the order of the argument array. Here it is one Int32 for contentLayoutId,
		// which is also passed to the Java superclass.
		if (getClass () == FinalGradesFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.FinalGradesFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { contentLayoutId });
	}


	public FinalGradesFragment (int first, int second, int third)
	{
		super ();
		if (getClass () == FinalGradesFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.FinalGradesFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { first, second, third });
	}

	// Java-side references kept alive for the managed peer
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
		// Clearing empties the list but keeps it allocated. If nothing was ever added, refList is
		// still null and this does nothing.
		if (refList != null)
			refList.clear ();
	}
}
