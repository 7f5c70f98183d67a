/*
 * Relays MapControls.MapControlsListener events to the .NET type named in the constructor. Most
 * callbacks take no arguments. onMapChange and onRouteStepChange also pass along a MapInfo or a
 * RouteStep. Every public method does nothing but call its private native twin, and refList holds
 * objects the Mono runtime registers until they are cleared.
 */
package mono.com.valrorio.meridian.maps;

public class MapControls_MapControlsListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.valrorio.meridian.maps.MapControls.MapControlsListener
{
	public MapControls_MapControlsListenerImplementor ()
	{
		// Binding happens only for direct instances of this class. A subclass instance bypasses
		// it.
		if (getClass () == MapControls_MapControlsListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Valrorio.Meridian.Maps.MapControls+IMapControlsListenerImplementor, libMeridianAndroid", "", this, new java.lang.Object[] {  });
	}

	public void onAccessibilityButtonClick ()
	{
		n_onAccessibilityButtonClick ();
	}

	private native void n_onAccessibilityButtonClick ();


	public void onCalloutClick ()
	{
		n_onCalloutClick ();
	}

	private native void n_onCalloutClick ();


	public void onCurrentLevelReselected ()
	{
		n_onCurrentLevelReselected ();
	}

	private native void n_onCurrentLevelReselected ();


	public void onDirectionsButtonClick ()
	{
		n_onDirectionsButtonClick ();
	}

	private native void n_onDirectionsButtonClick ();


	public void onEndButtonClick ()
	{
		n_onEndButtonClick ();
	}

	private native void n_onEndButtonClick ();


	public void onLocationButtonClick ()
	{
		n_onLocationButtonClick ();
	}

	private native void n_onLocationButtonClick ();


	/**
	 * The MapInfo reference is forwarded as given, including null, because this method does no
	 * check of its own.
	 */
	public void onMapChange (com.valrorio.meridian.maps.MapInfo info)
	{
		n_onMapChange (info);
	}

	private native void n_onMapChange (com.valrorio.meridian.maps.MapInfo info);


	public void onOverviewMapButtonClick ()
	{
		n_onOverviewMapButtonClick ();
	}

	private native void n_onOverviewMapButtonClick ();


	public void onRouteOverviewButtonClick ()
	{
		n_onRouteOverviewButtonClick ();
	}

	private native void n_onRouteOverviewButtonClick ();


	public void onRouteResumeButtonClick ()
	{
		n_onRouteResumeButtonClick ();
	}

	private native void n_onRouteResumeButtonClick ();


	/**
	 * Like onMapChange, this passes the RouteStep through untouched, with no null check in Java.
	 */
	public void onRouteStepChange (com.valrorio.meridian.maps.directions.RouteStep step)
	{
		n_onRouteStepChange (step);
	}

	private native void n_onRouteStepChange (com.valrorio.meridian.maps.directions.RouteStep step);

	/**
	 * Keeps each object passed to monodroidAddReference strongly referenced. It stays null until
	 * the first add.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Does nothing when no reference was ever added, because the list was never created.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
