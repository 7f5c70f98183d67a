/*
 * Abstract base for the app's fragments. It routes onCreateView into native code, so subclasses
 * that do not override it get their view from the managed side. Its constructors set the pattern
 * that the subclasses repeat: each activates a managed peer only when getClass() matches the
 * declaring class.
 */
package zentatia;

public abstract class NCFragment extends androidx.fragment.app.Fragment
	implements
		mono.android.IGCUserPeer
{

	public NCFragment ()
	{
		super ();
		if (getClass () == NCFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.NCFragment, NCMobile.Droid", "", this, new java.lang.Object[] {  });
	}


	public NCFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == NCFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.NCFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { contentLayoutId });
	}


	public NCFragment (int first, int second, int third)
	{
		super ();
		// The ints are not passed to super, so Fragment is built without a layout id.
		if (getClass () == NCFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.NCFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { first, second, third });
	}


	@Override
	public android.view.View onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup group, android.os.Bundle bundle)
	{
		// Inflater, container and saved state pass through unchanged, and the returned view is
		// whatever the native method builds.
		return n_onCreateView (inflater, group, bundle);
	}

	private native android.view.View n_onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup group, android.os.Bundle bundle);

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
