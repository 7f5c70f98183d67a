/*
 * Java peer for a managed fragment that overrides no callbacks. Loading the class registers it
 * with the Mono runtime, and the constructors activate the managed object. refList keeps the
 * objects the runtime hands over reachable until monodroidClearReferences empties it.
 */
package zentatia;

public class ApplicantImportantLinksFragment
	extends zentatia.NCFragment
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// The method list is empty because this class binds no native methods, so registration
		// only ties the class to its managed type name.
		__md_methods = 
			"";
		mono.android.Runtime.register ("NCMobile.Droid.Fragments.ApplicantImportantLinksFragment, NCMobile.Droid", ApplicantImportantLinksFragment.class, __md_methods);
	}


	public ApplicantImportantLinksFragment ()
	{
		super ();
		// Activation runs only for this exact class. A subclass that calls super() skips it here.
		if (getClass () == ApplicantImportantLinksFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.ApplicantImportantLinksFragment, NCMobile.Droid", "", this, new java.lang.Object[] {  });
	}


	public ApplicantImportantLinksFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == ApplicantImportantLinksFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.ApplicantImportantLinksFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { contentLayoutId });
	}


	public ApplicantImportantLinksFragment (int firstValue, int secondValue, int thirdValue)
	{
		super ();
		if (getClass () == ApplicantImportantLinksFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.ApplicantImportantLinksFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { firstValue, secondValue, thirdValue });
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
		// Clearing keeps the list allocated for reuse. If nothing was ever added, the list is
		// still null and the call does nothing.
		if (refList != null)
			refList.clear ();
	}
}
