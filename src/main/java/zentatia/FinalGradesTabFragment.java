/*
 * Fragment whose options menu and tab labelling run in managed code. Each Android callback calls a
 * private native counterpart with the same arguments and returns its result unchanged. As a
 * TabLayoutMediator.TabConfigurationStrategy it is called once for each tab with that tab's
 * position. The constructors activate the managed peer only when this exact class is built.
 */
package zentatia;

public class FinalGradesTabFragment extends zentatia.NCFragment
	implements
		mono.android.IGCUserPeer,
		com.google.android.material.tabs.TabLayoutMediator.TabConfigurationStrategy
{

	public FinalGradesTabFragment ()
	{
		super ();
		if (getClass () == FinalGradesTabFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.FinalGradesTabFragment, NCMobile.Droid", "", this, new java.lang.Object[] {  });
	}


	public FinalGradesTabFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == FinalGradesTabFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.FinalGradesTabFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { contentLayoutId });
	}


	public FinalGradesTabFragment (int first, int second, int third)
	{
		super ();
		if (getClass () == FinalGradesTabFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.FinalGradesTabFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { first, second, third });
	}


	@Override
	public void onCreateOptionsMenu (android.view.Menu menu, android.view.MenuInflater inflater)
	{
		// Menu and inflater pass through untouched, so any items that appear are added by the
		// native implementation.
		n_onCreateOptionsMenu (menu, inflater);
	}

	private native void n_onCreateOptionsMenu (android.view.Menu menu, android.view.MenuInflater inflater);


	@Override
	public void onPrepareOptionsMenu (android.view.Menu menu)
	{
		n_onPrepareOptionsMenu (menu);
	}

	private native void n_onPrepareOptionsMenu (android.view.Menu menu);


	@Override
	public boolean onOptionsItemSelected (android.view.MenuItem item)
	{
		// The boolean is returned as is, so the native side decides whether the selection counts
		// as handled.
		return n_onOptionsItemSelected (item);
	}

	private native boolean n_onOptionsItemSelected (android.view.MenuItem item);


	@Override
	public void onConfigureTab (com.google.android.material.tabs.TabLayout.Tab tab, int position)
	{
		// position is the tab's zero-based index in the mediator's order. Any label or icon is set
		// on tab by the native side.
		n_onConfigureTab (tab, position);
	}

	private native void n_onConfigureTab (com.google.android.material.tabs.TabLayout.Tab tab, int position);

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
