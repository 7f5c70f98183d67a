/*
 * Java peer for a managed fragment that exposes no callbacks of its own. Class loading registers
 * it with an empty method list. Constructors create the managed counterpart only for this exact
 * class, and refList keeps the references the runtime adds alive until they are cleared.
 */
package zentatia;

public class ApplicationTranscriptsFragment
	extends zentatia.NCFragment
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		// Registration ties this Java class to the managed type named in the assembly-qualified
		// string. With no methods listed, no overrides are bound.
		mono.android.Runtime.register ("NCMobile.Droid.Fragments.ApplicationTranscriptsFragment, NCMobile.Droid", ApplicationTranscriptsFragment.class, __md_methods);
	}


	public ApplicationTranscriptsFragment ()
	{
		super ();
		if (getClass () == ApplicationTranscriptsFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.ApplicationTranscriptsFragment, NCMobile.Droid", "", this, new java.lang.Object[] {  });
	}


	public ApplicationTranscriptsFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		// contentLayoutId goes both to the base constructor and to the managed constructor, so
		// both sides see the same layout id.
		if (getClass () == ApplicationTranscriptsFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.ApplicationTranscriptsFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { contentLayoutId });
	}


	public ApplicationTranscriptsFragment (int firstValue, int secondValue, int thirdValue)
	{
		super ();
		if (getClass () == ApplicationTranscriptsFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.ApplicationTranscriptsFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { firstValue, secondValue, thirdValue });
	}

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Duplicates are kept, so adding the same object twice stores two entries until the list
		// is cleared.
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
