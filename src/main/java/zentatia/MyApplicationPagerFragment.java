/*
 * Fragment peer registered with the mono runtime at class load. Its constructors activate the
 * managed type, and refList keeps Java objects alive for it. It overrides nothing, so its view
 * comes from NCFragment's native onCreateView.
 */
package zentatia;

public class MyApplicationPagerFragment extends zentatia.NCFragment
	implements
		mono.android.IGCUserPeer
{
	/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		// Registration happens before the first constructor runs, because static initialisers
		// finish before any instance is created.
		mono.android.Runtime.register ("NCMobile.Droid.Fragments.MyApplicationPagerFragment, NCMobile.Droid", MyApplicationPagerFragment.class, __md_methods);
	}


	public MyApplicationPagerFragment ()
	{
		super ();
		if (getClass () == MyApplicationPagerFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.MyApplicationPagerFragment, NCMobile.Droid", "", this, new java.lang.Object[] {  });
	}


	public MyApplicationPagerFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == MyApplicationPagerFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.MyApplicationPagerFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { contentLayoutId });
	}


	public MyApplicationPagerFragment (int first, int second, int third)
	{
		super ();
		// The three ints are forwarded only to the managed constructor, typed as three Int32
		// entries in the colon-separated signature.
		if (getClass () == MyApplicationPagerFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.MyApplicationPagerFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { first, second, third });
	}

	// Java-side references kept alive for the managed peer
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Objects are kept in insertion order and never removed one by one; only a full clear
		// drops them.
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
