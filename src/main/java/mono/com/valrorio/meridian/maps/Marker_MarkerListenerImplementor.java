/*
 * Relays the single Marker.MarkerListener tap callback to the .NET type named in the constructor.
 * It does so through a private native method, and refList keeps objects registered by the Mono
 * runtime alive.
 */
package mono.com.valrorio.meridian.maps;

public class Marker_MarkerListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.valrorio.meridian.maps.Marker.MarkerListener
{
	public Marker_MarkerListenerImplementor ()
	{
		// Activates the peer only when the runtime class is exactly this one.
		if (getClass () == Marker_MarkerListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Valrorio.Meridian.Maps.Marker+IMarkerListenerImplementor, libMeridianAndroid", "", this, new java.lang.Object[] {  });
	}

	public void onMarkerTapped (com.valrorio.meridian.maps.Marker marker)
	{
		n_onMarkerTapped (marker);
	}

	private native void n_onMarkerTapped (com.valrorio.meridian.maps.Marker marker);

	/**
	 * Created on the first add. An object added more than once appears more than once.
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
