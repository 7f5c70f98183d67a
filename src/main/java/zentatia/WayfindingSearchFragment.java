/*
 * Java peer of the managed wayfinding search screen. It takes SearchView text events, Meridian
 * local-search and search callbacks, and list item clicks. Each one is forwarded to a native
 * method implemented on the managed side; this class keeps no search state of its own.
 */
package zentatia;

public class WayfindingSearchFragment
	extends zentatia.NCFragment
	implements
		mono.android.IGCUserPeer,
		androidx.appcompat.widget.SearchView.OnQueryTextListener,
		com.valrorio.meridian.search.LocalSearch.LocalSearchListener,
		com.valrorio.meridian.search.Search.SearchListener,
		android.widget.AdapterView.OnItemClickListener
{

	public WayfindingSearchFragment ()
	{
		super ();
		if (getClass () == WayfindingSearchFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.WayfindingSearchFragment, NCMobile.Droid", "", this, new java.lang.Object[] {  });
	}

	public WayfindingSearchFragment (int p0)
	{
		super (p0);
		if (getClass () == WayfindingSearchFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.WayfindingSearchFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { p0 });
	}

	public WayfindingSearchFragment (int p0, int p1, int p2)
	{
		super ();
		if (getClass () == WayfindingSearchFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.WayfindingSearchFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { p0, p1, p2 });
	}


	/**
	 * For the androidx SearchView, a true result means the listener handled the change itself. The
	 * managed handler's value is returned as is.
	 */
	public boolean onQueryTextChange (java.lang.String p0)
	{
		return n_onQueryTextChange (p0);
	}

	private native boolean n_onQueryTextChange (java.lang.String p0);


	/**
	 * A false result lets SearchView perform its default action for the submitted query; true
	 * tells it the listener handled the submit.
	 */
	public boolean onQueryTextSubmit (java.lang.String p0)
	{
		return n_onQueryTextSubmit (p0);
	}

	private native boolean n_onQueryTextSubmit (java.lang.String p0);


	public void onSearchComplete (com.valrorio.meridian.search.LocalSearchResponse p0)
	{
		n_onSearchComplete (p0);
	}

	private native void n_onSearchComplete (com.valrorio.meridian.search.LocalSearchResponse p0);


	public void onSearchError (java.lang.Throwable p0)
	{
		n_onSearchError (p0);
	}

	private native void n_onSearchError (java.lang.Throwable p0);


	/**
	 * This argument-free onSearchComplete overloads the one taking a LocalSearchResponse. Each
	 * overload has its own native method, so the managed side tells the two callbacks apart by
	 * signature.
	 */
	public void onSearchComplete ()
	{
		n_onSearchComplete ();
	}

	private native void n_onSearchComplete ();


	public void onSearchResult (com.valrorio.meridian.search.SearchResponse p0)
	{
		n_onSearchResult (p0);
	}

	private native void n_onSearchResult (com.valrorio.meridian.search.SearchResponse p0);


	/**
	 * p2 is the clicked row's position in the adapter and p3 its row id; both are passed through
	 * unchanged.
	 */
	public void onItemClick (android.widget.AdapterView p0, android.view.View p1, int p2, long p3)
	{
		n_onItemClick (p0, p1, p2, p3);
	}

	private native void n_onItemClick (android.widget.AdapterView p0, android.view.View p1, int p2, long p3);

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
