/*
 * Standalone Java peer of a listener type nested inside the managed wayfinding fragment. It
 * receives location-request results and errors and forwards each one to a native method
 * implemented on the managed side.
 */
package zentatia;

public class WayfindingFragment_LocalSearchLocationListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.valrorio.meridian.location.LocationRequest.LocationRequestListener
{

	public WayfindingFragment_LocalSearchLocationListener ()
	{
		super ();
		// This no-argument form activates a managed listener without passing any fragment to it.
		if (getClass () == WayfindingFragment_LocalSearchLocationListener.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.WayfindingFragment+LocalSearchLocationListener, NCMobile.Droid", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The fragment argument is not stored on the Java side. It goes only to the managed
	 * constructor, whose signature string names the fragment's .NET type.
	 */
	public WayfindingFragment_LocalSearchLocationListener (zentatia.WayfindingFragment p0)
	{
		super ();
		if (getClass () == WayfindingFragment_LocalSearchLocationListener.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.WayfindingFragment+LocalSearchLocationListener, NCMobile.Droid", "NCMobile.Droid.Fragments.WayfindingFragment, NCMobile.Droid", this, new java.lang.Object[] { p0 });
	}


	public void onError (com.valrorio.meridian.location.LocationRequest.ErrorType p0)
	{
		n_onError (p0);
	}

	private native void n_onError (com.valrorio.meridian.location.LocationRequest.ErrorType p0);


	public void onResult (com.valrorio.meridian.location.MeridianLocation p0)
	{
		n_onResult (p0);
	}

	private native void n_onResult (com.valrorio.meridian.location.MeridianLocation p0);

	/**
	 * This is the same pinning list as in the fragments: lazily created on the first add and
	 * cleared in place.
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
