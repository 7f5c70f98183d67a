/*
 * Relays MapView.MapEventListener callbacks to the .NET type named in the constructor. The
 * callbacks cover location and orientation updates, map and placemark loading, rendering and
 * transform changes. All of them return nothing and only call their private native counterpart.
 * refList keeps objects the Mono runtime adds reachable from this peer.
 */
package mono.com.valrorio.meridian.maps;

public class MapView_MapEventListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.valrorio.meridian.maps.MapView.MapEventListener
{
	public MapView_MapEventListenerImplementor ()
	{
		// Skipped for subclass instances, so only an object of exactly this class is activated
		// here.
		if (getClass () == MapView_MapEventListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Valrorio.Meridian.Maps.MapView+IMapEventListenerImplementor, libMeridianAndroid", "", this, new java.lang.Object[] {  });
	}

	/**
	 * The MeridianLocation reference is handed over as received. onOrientationUpdated does the
	 * same with its MeridianOrientation.
	 */
	public void onLocationUpdated (com.valrorio.meridian.location.MeridianLocation location)
	{
		n_onLocationUpdated (location);
	}

	private native void n_onLocationUpdated (com.valrorio.meridian.location.MeridianLocation location);


	/**
	 * The Throwable is passed as an argument, not thrown, so this call ends normally unless native
	 * code itself throws.
	 */
	public void onMapLoadFail (java.lang.Throwable error)
	{
		n_onMapLoadFail (error);
	}

	private native void n_onMapLoadFail (java.lang.Throwable error);


	public void onMapLoadFinish ()
	{
		n_onMapLoadFinish ();
	}

	private native void n_onMapLoadFinish ();


	public void onMapLoadStart ()
	{
		n_onMapLoadStart ();
	}

	private native void n_onMapLoadStart ();


	public void onMapRenderFinish ()
	{
		n_onMapRenderFinish ();
	}

	private native void n_onMapRenderFinish ();


	/**
	 * Forwards the same Matrix object that the caller passed in.
	 */
	public void onMapTransformChange (android.graphics.Matrix matrix)
	{
		n_onMapTransformChange (matrix);
	}

	private native void n_onMapTransformChange (android.graphics.Matrix matrix);


	public void onOrientationUpdated (com.valrorio.meridian.location.MeridianOrientation orientation)
	{
		n_onOrientationUpdated (orientation);
	}

	private native void n_onOrientationUpdated (com.valrorio.meridian.location.MeridianOrientation orientation);


	public void onPlacemarksLoadFinish ()
	{
		n_onPlacemarksLoadFinish ();
	}

	private native void n_onPlacemarksLoadFinish ();

	/**
	 * Added objects are held until monodroidClearReferences runs. The list is created lazily.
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
