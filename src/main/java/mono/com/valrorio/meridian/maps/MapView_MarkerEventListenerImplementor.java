/*
 * Relays MapView.MarkerEventListener callbacks to the .NET type named in the constructor. Two
 * methods ask native code to supply a Marker, for a Placemark or for a selected marker, and return
 * whatever it gives back. The other three return the native boolean. refList keeps objects
 * registered by the Mono runtime reachable.
 */
package mono.com.valrorio.meridian.maps;

public class MapView_MarkerEventListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.valrorio.meridian.maps.MapView.MarkerEventListener
{
	public MapView_MarkerEventListenerImplementor ()
	{
		// Only an instance of exactly this class is bound here. Subclass instances skip it.
		if (getClass () == MapView_MarkerEventListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Valrorio.Meridian.Maps.MapView+IMarkerEventListenerImplementor, libMeridianAndroid", "", this, new java.lang.Object[] {  });
	}

	/**
	 * The Marker that comes back is the native method's result, returned without a null check or a
	 * substitute.
	 */
	public com.valrorio.meridian.maps.Marker markerForPlacemark (com.valrorio.meridian.editor.Placemark placemark)
	{
		return n_markerForPlacemark (placemark);
	}

	private native com.valrorio.meridian.maps.Marker n_markerForPlacemark (com.valrorio.meridian.editor.Placemark placemark);


	/**
	 * Passes the selected Marker in and returns the Marker that native code chooses, which can be
	 * a different object.
	 */
	public com.valrorio.meridian.maps.Marker markerForSelectedMarker (com.valrorio.meridian.maps.Marker marker)
	{
		return n_markerForSelectedMarker (marker);
	}

	private native com.valrorio.meridian.maps.Marker n_markerForSelectedMarker (com.valrorio.meridian.maps.Marker marker);


	/**
	 * This method, like onMarkerDeselect and onMarkerSelect, returns the native boolean unchanged.
	 */
	public boolean onCalloutClick (com.valrorio.meridian.maps.Marker marker)
	{
		return n_onCalloutClick (marker);
	}

	private native boolean n_onCalloutClick (com.valrorio.meridian.maps.Marker marker);


	public boolean onMarkerDeselect (com.valrorio.meridian.maps.Marker marker)
	{
		return n_onMarkerDeselect (marker);
	}

	private native boolean n_onMarkerDeselect (com.valrorio.meridian.maps.Marker marker);


	public boolean onMarkerSelect (com.valrorio.meridian.maps.Marker marker)
	{
		return n_onMarkerSelect (marker);
	}

	private native boolean n_onMarkerSelect (com.valrorio.meridian.maps.Marker marker);

	/**
	 * Strong references to added objects live here until cleared. The list stays null until the
	 * first add.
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
