/*
 * Java-side peer of a managed fragment. Each constructor creates the managed counterpart through
 * TypeManager.Activate. Expandable-list child clicks go to a native method implemented by that
 * managed code. Objects the managed side hands over stay pinned in a list until it asks for them
 * to be released.
 */
package zentatia;

public class TransferCreditsFragment
	extends zentatia.NCFragment
	implements
		mono.android.IGCUserPeer,
		android.widget.ExpandableListView.OnChildClickListener
{

	public TransferCreditsFragment ()
	{
		super ();
		// Activation runs only when this exact class is being built. A subclass performs its own
		// activation, so the check avoids creating two managed objects for one Java instance.
		if (getClass () == TransferCreditsFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.TransferCreditsFragment, NCMobile.Droid", "", this, new java.lang.Object[] {  });
	}

	public TransferCreditsFragment (int p0)
	{
		super (p0);
		if (getClass () == TransferCreditsFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.TransferCreditsFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { p0 });
	}

	public TransferCreditsFragment (int p0, int p1, int p2)
	{
		super ();
		// The three ints reach only the managed constructor; the Java base is built with no
		// arguments.
		if (getClass () == TransferCreditsFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.TransferCreditsFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { p0, p1, p2 });
	}


	public boolean onChildClick (android.widget.ExpandableListView p0, android.view.View p1, int p2, int p3, long p4)
	{
		return n_onChildClick (p0, p1, p2, p3, p4);
	}

	private native boolean n_onChildClick (android.widget.ExpandableListView p0, android.view.View p1, int p2, int p3, long p4);

	/**
	 * Holds strong references for the managed side. It is created lazily on the first add, and
	 * monodroidClearReferences empties it rather than discarding it.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
