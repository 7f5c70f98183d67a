/*
 * Java peer of a managed fragment. Each constructor builds the NCFragment base and then asks the
 * Mono runtime to create the matching managed object. Every Android callback it receives, for the
 * options menu and spinner selection, goes straight to a native method whose body is supplied by
 * that managed code. Objects the runtime hands over are held in refList, which keeps them
 * reachable from this peer until they are cleared.
 */
package zentatia;

public class AddressFragment
	extends zentatia.NCFragment
	implements
		mono.android.IGCUserPeer,
		android.widget.AdapterView.OnItemSelectedListener
{

	public AddressFragment ()
	{
		super ();
		// The exact-class check skips activation when a Java subclass runs this constructor
		// through super(), so that subclass can activate its own managed type instead.
		if (getClass () == AddressFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.AddressFragment, NCMobile.Droid", "", this, new java.lang.Object[] {  });
	}


	public AddressFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == AddressFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.AddressFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { contentLayoutId });
	}


	public AddressFragment (int firstValue, int secondValue, int thirdValue)
	{
		super ();
		// The three ints are not passed to super(). They reach only the managed constructor, whose
		// parameter types are listed in the colon-separated signature string.
		if (getClass () == AddressFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.AddressFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { firstValue, secondValue, thirdValue });
	}


	@Override
	public void onCreateOptionsMenu (android.view.Menu menu, android.view.MenuInflater inflater)
	{
		n_onCreateOptionsMenu (menu, inflater);
	}

	private native void n_onCreateOptionsMenu (android.view.Menu menu, android.view.MenuInflater inflater);


	@Override
	public boolean onOptionsItemSelected (android.view.MenuItem item)
	{
		// The boolean comes back unchanged from managed code. Under the Android menu contract,
		// true means the item was handled.
		return n_onOptionsItemSelected (item);
	}

	private native boolean n_onOptionsItemSelected (android.view.MenuItem item);


	@Override
	public void onItemSelected (android.widget.AdapterView parent, android.view.View view, int position, long id)
	{
		n_onItemSelected (parent, view, position, id);
	}

	private native void n_onItemSelected (android.widget.AdapterView parent, android.view.View view, int position, long id);


	@Override
	public void onNothingSelected (android.widget.AdapterView parent)
	{
		n_onNothingSelected (parent);
	}

	private native void n_onNothingSelected (android.widget.AdapterView parent);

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
