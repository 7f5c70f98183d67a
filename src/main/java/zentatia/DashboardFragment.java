/*
 * Java peer for a managed dashboard fragment that listens for list item clicks and
 * swipe-to-refresh gestures. Both callbacks go straight to native methods implemented in managed
 * code. The constructors activate that managed object only for this exact class, and refList keeps
 * runtime-supplied objects reachable until they are cleared.
 */
package zentatia;

public class DashboardFragment
	extends zentatia.NCFragment
	implements
		mono.android.IGCUserPeer,
		android.widget.AdapterView.OnItemClickListener,
		androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
{

	public DashboardFragment ()
	{
		super ();
		if (getClass () == DashboardFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.DashboardFragment, NCMobile.Droid", "", this, new java.lang.Object[] {  });
	}


	public DashboardFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == DashboardFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.DashboardFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { contentLayoutId });
	}


	public DashboardFragment (int firstValue, int secondValue, int thirdValue)
	{
		super ();
		if (getClass () == DashboardFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.DashboardFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { firstValue, secondValue, thirdValue });
	}


	@Override
	public void onItemClick (android.widget.AdapterView parent, android.view.View view, int position, long id)
	{
		// position and id identify the clicked row within the adapter and are forwarded unchanged.
		n_onItemClick (parent, view, position, id);
	}

	private native void n_onItemClick (android.widget.AdapterView parent, android.view.View view, int position, long id);


	@Override
	public void onRefresh ()
	{
		// SwipeRefreshLayout calls this when the user pulls down. Its indicator stays visible
		// until setRefreshing(false) is called, which this class never does itself.
		n_onRefresh ();
	}

	private native void n_onRefresh ();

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
		// The list is emptied but not discarded, and nothing happens if it was never created.
		if (refList != null)
			refList.clear ();
	}
}
