/*
 * Java peer of a managed fragment type: the static block registers the class with the mono
 * runtime, and each constructor asks TypeManager to create and bind the matching managed object.
 * It has no view logic of its own and inherits onCreateView from NCFragment. refList holds Java
 * objects that the managed side needs kept reachable.
 */
package zentatia;

public class EquivalentCoursesFragment extends zentatia.NCFragment
	implements
		mono.android.IGCUserPeer
{
	/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		// Runs once when the class loads, so the Java class is mapped to its managed type name
		// before any instance is built.
		mono.android.Runtime.register ("NCMobile.Droid.Fragments.EquivalentCoursesFragment, NCMobile.Droid", EquivalentCoursesFragment.class, __md_methods);
	}


	public EquivalentCoursesFragment ()
	{
		super ();
		// Activation runs only for this exact class. A subclass fails this check and activates its
		// own managed type in its own constructor.
		if (getClass () == EquivalentCoursesFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.EquivalentCoursesFragment, NCMobile.Droid", "", this, new java.lang.Object[] {  });
	}


	public EquivalentCoursesFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == EquivalentCoursesFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.EquivalentCoursesFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { contentLayoutId });
	}


	public EquivalentCoursesFragment (int first, int second, int third)
	{
		super ();
		if (getClass () == EquivalentCoursesFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.EquivalentCoursesFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { first, second, third });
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
		if (refList != null)
			refList.clear ();
	}
}
