/*
 * Page source for a ViewPager. FragmentPagerAdapter asks it for the page count, the fragment at
 * each position and each page title, and every answer comes from a native method. Construction
 * passes the FragmentManager, and optionally the behavior flag, both to the Java superclass and to
 * the managed constructor.
 */
package zentatia;

public class MyApplicationPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter
	implements
		mono.android.IGCUserPeer
{

	public MyApplicationPagerAdapter (androidx.fragment.app.FragmentManager fragmentManager)
	{
		super (fragmentManager);
		if (getClass () == MyApplicationPagerAdapter.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.MyApplicationPagerAdapter, NCMobile.Droid", "AndroidX.Fragment.App.FragmentManager, Xamarin.AndroidX.Fragment", this, new java.lang.Object[] { fragmentManager });
	}


	public MyApplicationPagerAdapter (androidx.fragment.app.FragmentManager fragmentManager, int behavior)
	{
		// behavior goes unchanged to FragmentPagerAdapter, which uses it to decide how off-screen
		// fragments are treated in the lifecycle.
		super (fragmentManager, behavior);
		if (getClass () == MyApplicationPagerAdapter.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.MyApplicationPagerAdapter, NCMobile.Droid", "AndroidX.Fragment.App.FragmentManager, Xamarin.AndroidX.Fragment:System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { fragmentManager, behavior });
	}


	@Override
	public androidx.fragment.app.Fragment getItem (int position)
	{
		// Positions run from 0 to getCount() - 1, and the adapter attaches the returned fragment
		// itself.
		return n_getItem (position);
	}

	private native androidx.fragment.app.Fragment n_getItem (int position);


	@Override
	public int getCount ()
	{
		// This count bounds every position passed to getItem and getPageTitle. For example, a
		// value of 3 allows positions 0, 1 and 2.
		return n_getCount ();
	}

	private native int n_getCount ();


	@Override
	public java.lang.CharSequence getPageTitle (int position)
	{
		// A null title is allowed by the pager and results in a blank label.
		return n_getPageTitle (position);
	}

	private native java.lang.CharSequence n_getPageTitle (int position);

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
