/*
 * Fragment peer with no callbacks of its own. It registers with the mono runtime, activates its
 * managed type when built, and uses NCFragment's forwarded onCreateView for its view.
 */
package zentatia;

public class LabStatGroupFragment extends zentatia.NCFragment
	implements
		mono.android.IGCUserPeer
{
	/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("NCMobile.Droid.Fragments.LabStatGroupFragment, NCMobile.Droid", LabStatGroupFragment.class, __md_methods);
	}


	public LabStatGroupFragment ()
	{
		super ();
		// For example, new LabStatGroupFragment() first runs NCFragment(). There getClass() is
		// LabStatGroupFragment.class, so that check fails. Control then returns here, where the
		// check passes, so exactly one managed object is activated.
		if (getClass () == LabStatGroupFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.LabStatGroupFragment, NCMobile.Droid", "", this, new java.lang.Object[] {  });
	}


	public LabStatGroupFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == LabStatGroupFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.LabStatGroupFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { contentLayoutId });
	}


	public LabStatGroupFragment (int first, int second, int third)
	{
		super ();
		if (getClass () == LabStatGroupFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.LabStatGroupFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { first, second, third });
	}

	// Java-side references kept alive for the managed peer
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Each stored object stays strongly reachable until monodroidClearReferences empties the
		// list.
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
