/*
 * Fragment that acts as its own options-menu handler, list selection listener and click listener,
 * and forwards every one of those callbacks to a private native method. Apart from refList it
 * keeps no state. Because one object serves every view and list it is attached to, the native side
 * must tell sources apart by the view or parent argument.
 */
package zentatia;

public class ProfileFragment extends zentatia.NCFragment
	implements
		mono.android.IGCUserPeer,
		android.widget.AdapterView.OnItemSelectedListener,
		android.view.View.OnClickListener
{

	public ProfileFragment ()
	{
		super ();
		if (getClass () == ProfileFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.ProfileFragment, NCMobile.Droid", "", this, new java.lang.Object[] {  });
	}


	public ProfileFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == ProfileFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.ProfileFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { contentLayoutId });
	}


	public ProfileFragment (int first, int second, int third)
	{
		super ();
		if (getClass () == ProfileFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.ProfileFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { first, second, third });
	}


	@Override
	public void onCreateOptionsMenu (android.view.Menu menu, android.view.MenuInflater inflater)
	{
		// Menu items are created by the native side. Android calls this only for fragments that
		// report having an options menu.
		n_onCreateOptionsMenu (menu, inflater);
	}

	private native void n_onCreateOptionsMenu (android.view.Menu menu, android.view.MenuInflater inflater);


	@Override
	public boolean onOptionsItemSelected (android.view.MenuItem item)
	{
		// The native result is the handled flag: true stops further dispatch of the item.
		return n_onOptionsItemSelected (item);
	}

	private native boolean n_onOptionsItemSelected (android.view.MenuItem item);


	@Override
	public void onItemSelected (android.widget.AdapterView parent, android.view.View view, int position, long id)
	{
		// position is the index in the adapter and id is its row id. Both pass through
		// unconverted, and id stays a long.
		n_onItemSelected (parent, view, position, id);
	}

	private native void n_onItemSelected (android.widget.AdapterView parent, android.view.View view, int position, long id);


	@Override
	public void onNothingSelected (android.widget.AdapterView parent)
	{
		// Called when the selection disappears, for example when the adapter becomes empty.
		n_onNothingSelected (parent);
	}

	private native void n_onNothingSelected (android.widget.AdapterView parent);


	@Override
	public void onClick (android.view.View view)
	{
		// The same handler serves every view this fragment is registered on, so the native side
		// distinguishes clicks by view.
		n_onClick (view);
	}

	private native void n_onClick (android.view.View view);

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
