/*
 * Binds a Java fragment subclass to a managed peer. Class loading registers the pair, the
 * constructors activate the managed object, and the add/clear pair keeps Java references alive on
 * its behalf. View creation is inherited from NCFragment, which forwards it into native code.
 */
package zentatia;

public class FinalGradesAwardsGradFragment extends zentatia.NCFragment
	implements
		mono.android.IGCUserPeer
{
	/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("NCMobile.Droid.Fragments.FinalGradesAwardsGradFragment, NCMobile.Droid", FinalGradesAwardsGradFragment.class, __md_methods);
	}


	public FinalGradesAwardsGradFragment ()
	{
		super ();
		if (getClass () == FinalGradesAwardsGradFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.FinalGradesAwardsGradFragment, NCMobile.Droid", "", this, new java.lang.Object[] {  });
	}


	public FinalGradesAwardsGradFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == FinalGradesAwardsGradFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.FinalGradesAwardsGradFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { contentLayoutId });
	}


	public FinalGradesAwardsGradFragment (int first, int second, int third)
	{
		super ();
		// The three ints go only to the managed constructor. The Java superclass is built with its
		// no-argument constructor, so no layout id reaches Fragment.
		if (getClass () == FinalGradesAwardsGradFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.FinalGradesAwardsGradFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { first, second, third });
	}

	// Java-side references kept alive for the managed peer
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on first use, so a peer that never stores a reference allocates
		// nothing. Adding the same object twice keeps two entries.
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
