/*
 * Fragment that extends androidx Fragment directly and forwards onCreate and onCreateView to
 * native methods. It has no NCFragment base and only two constructors.
 */
package zentatia;

public class NewsDetailFragment extends androidx.fragment.app.Fragment
	implements
		mono.android.IGCUserPeer
{

	public NewsDetailFragment ()
	{
		super ();
		if (getClass () == NewsDetailFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.NewsDetailFragment, NCMobile.Droid", "", this, new java.lang.Object[] {  });
	}


	public NewsDetailFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == NewsDetailFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.NewsDetailFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { contentLayoutId });
	}


	@Override
	public void onCreate (android.os.Bundle bundle)
	{
		// bundle is null on a first creation and holds the saved state when the fragment is
		// recreated.
		n_onCreate (bundle);
	}

	private native void n_onCreate (android.os.Bundle bundle);


	@Override
	public android.view.View onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup group, android.os.Bundle bundle)
	{
		// The native method decides the layout and may return null for a fragment without a view.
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
