/*
 * Fragment that extends androidx Fragment directly rather than NCFragment and sends onCreate and
 * onCreateView into native code. Unlike the NCFragment subclasses, it offers only the no-argument
 * and layout-id constructors.
 */
package zentatia;

public class MessagesFragment extends androidx.fragment.app.Fragment
	implements
		mono.android.IGCUserPeer
{

	public MessagesFragment ()
	{
		super ();
		if (getClass () == MessagesFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.MessagesFragment, NCMobile.Droid", "", this, new java.lang.Object[] {  });
	}


	public MessagesFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == MessagesFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.MessagesFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { contentLayoutId });
	}


	@Override
	public void onCreate (android.os.Bundle bundle)
	{
		// The saved-state bundle is passed on as received, so it is null on a first creation.
		n_onCreate (bundle);
	}

	private native void n_onCreate (android.os.Bundle bundle);


	@Override
	public android.view.View onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup group, android.os.Bundle bundle)
	{
		// The view returned by native code becomes the fragment's root. A null result leaves the
		// fragment without a view.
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
