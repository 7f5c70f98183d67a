/*
 * Relays MapView.DirectionsEventListener callbacks to the .NET type named in the constructor. Five
 * of the seven callbacks return the boolean produced by their native method. onDirectionsReroute
 * and onUseAccessiblePathsChange return nothing. Arguments and results cross unchanged, and
 * refList keeps objects registered by the Mono runtime alive.
 */
package mono.com.valrorio.meridian.maps;

public class MapView_DirectionsEventListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.valrorio.meridian.maps.MapView.DirectionsEventListener
{
	public MapView_DirectionsEventListenerImplementor ()
	{
		// Activation applies only when the object is exactly this class.
		if (getClass () == MapView_DirectionsEventListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Valrorio.Meridian.Maps.MapView+IDirectionsEventListenerImplementor, libMeridianAndroid", "", this, new java.lang.Object[] {  });
	}

	/**
	 * The Marker goes to native code as is, and its boolean result comes back unchanged.
	 */
	public boolean onDirectionsClick (com.valrorio.meridian.maps.Marker marker)
	{
		return n_onDirectionsClick (marker);
	}

	private native boolean n_onDirectionsClick (com.valrorio.meridian.maps.Marker marker);


	public boolean onDirectionsClosed ()
	{
		return n_onDirectionsClosed ();
	}

	private native boolean n_onDirectionsClosed ();


	public boolean onDirectionsError (java.lang.Throwable error)
	{
		return n_onDirectionsError (error);
	}

	private native boolean n_onDirectionsError (java.lang.Throwable error);


	/**
	 * This callback, like onUseAccessiblePathsChange, returns no value, so native code cannot
	 * report a result here.
	 */
	public void onDirectionsReroute ()
	{
		n_onDirectionsReroute ();
	}

	private native void n_onDirectionsReroute ();


	public boolean onDirectionsStart ()
	{
		return n_onDirectionsStart ();
	}

	private native boolean n_onDirectionsStart ();


	/**
	 * The int index is forwarded without any range check in Java.
	 */
	public boolean onRouteStepIndexChange (int index)
	{
		return n_onRouteStepIndexChange (index);
	}

	private native boolean n_onRouteStepIndexChange (int index);


	public void onUseAccessiblePathsChange ()
	{
		n_onUseAccessiblePathsChange ();
	}

	private native void n_onUseAccessiblePathsChange ();

	/**
	 * Holds added objects in insertion order, with duplicates kept. The list is created on the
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
