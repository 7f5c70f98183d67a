/*
 * Java peer for a managed fragment that handles item clicks on a list. The constructors activate
 * the managed object only when this exact class is built, and onItemClick hands each click to
 * native managed code. refList keeps objects the runtime hands over reachable from the peer.
 */
package zentatia;

public class ConsentToDiscloseHistoryFragment
	extends zentatia.NCFragment
	implements
		mono.android.IGCUserPeer,
		android.widget.AdapterView.OnItemClickListener
{

	public ConsentToDiscloseHistoryFragment ()
	{
		super ();
		// The exact-class check means a Java subclass built through super() does not activate this
		// managed type.
		if (getClass () == ConsentToDiscloseHistoryFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.ConsentToDiscloseHistoryFragment, NCMobile.Droid", "", this, new java.lang.Object[] {  });
	}


	public ConsentToDiscloseHistoryFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == ConsentToDiscloseHistoryFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.ConsentToDiscloseHistoryFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { contentLayoutId });
	}


	public ConsentToDiscloseHistoryFragment (int firstValue, int secondValue, int thirdValue)
	{
		super ();
		if (getClass () == ConsentToDiscloseHistoryFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.ConsentToDiscloseHistoryFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { firstValue, secondValue, thirdValue });
	}


	@Override
	public void onItemClick (android.widget.AdapterView parent, android.view.View view, int position, long id)
	{
		// Each click arrives with the clicked row's position and adapter id, and both go to
		// managed code unchanged. Nothing is returned because list item clicks carry no handled
		// flag.
		n_onItemClick (parent, view, position, id);
	}

	private native void n_onItemClick (android.widget.AdapterView parent, android.view.View view, int position, long id);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// References are only appended here, so the list grows until monodroidClearReferences
		// empties it.
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
