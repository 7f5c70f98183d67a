/*
 * Java-side peer for the managed wayfinding screen. It receives fragment lifecycle and
 * options-menu calls from Android, plus map, directions, location and location-request callbacks
 * from the Meridian SDK. Each call is handed unchanged to a matching native method implemented in
 * managed code. Apart from the reference list, no logic or state lives here, so every behaviour,
 * including the value of each boolean result, is decided on the managed side.
 */
package zentatia;

public class WayfindingFragment
	extends zentatia.NCFragment
	implements
		mono.android.IGCUserPeer,
		com.valrorio.meridian.maps.directions.Directions.DirectionsRequestListener,
		com.valrorio.meridian.maps.MapView.DirectionsEventListener,
		com.valrorio.meridian.maps.MapView.MapClickEventListener,
		com.valrorio.meridian.maps.MapView.MapEventListener,
		com.valrorio.meridian.location.MeridianLocationManager.LocationUpdateListener,
		com.valrorio.meridian.location.LocationRequest.LocationRequestListener
{

	public WayfindingFragment ()
	{
		super ();
		// Guarding on the exact class keeps a subclass from activating a second managed object.
		// The empty signature string matches the empty argument array.
		if (getClass () == WayfindingFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.WayfindingFragment, NCMobile.Droid", "", this, new java.lang.Object[] {  });
	}

	public WayfindingFragment (int p0)
	{
		super (p0);
		// The signature string names one .NET type per element of the argument array: here the
		// single int that is also passed to the base constructor.
		if (getClass () == WayfindingFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.WayfindingFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { p0 });
	}

	public WayfindingFragment (int p0, int p1, int p2)
	{
		// The base gets no arguments, and the three ints travel only to the managed constructor.
		// Its colon-separated signature lists one Int32 per value, in argument order.
		super ();
		if (getClass () == WayfindingFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.WayfindingFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { p0, p1, p2 });
	}


	/**
	 * Android passes the saved state, which is null on a fresh creation; the managed side receives
	 * the same Bundle.
	 */
	public void onCreate (android.os.Bundle p0)
	{
		n_onCreate (p0);
	}

	private native void n_onCreate (android.os.Bundle p0);


	public void onPause ()
	{
		n_onPause ();
	}

	private native void n_onPause ();


	public void onResume ()
	{
		n_onResume ();
	}

	private native void n_onResume ();


	public void onDestroy ()
	{
		n_onDestroy ();
	}

	private native void n_onDestroy ();


	/**
	 * Menu inflation is handled entirely by the managed side; nothing is added here before or
	 * after the native call.
	 */
	public void onCreateOptionsMenu (android.view.Menu p0, android.view.MenuInflater p1)
	{
		n_onCreateOptionsMenu (p0, p1);
	}

	private native void n_onCreateOptionsMenu (android.view.Menu p0, android.view.MenuInflater p1);


	/**
	 * Android treats a true result as the item having been consumed, so the managed handler's
	 * return value decides whether other handlers still see the selection.
	 */
	public boolean onOptionsItemSelected (android.view.MenuItem p0)
	{
		return n_onOptionsItemSelected (p0);
	}

	private native boolean n_onOptionsItemSelected (android.view.MenuItem p0);


	/**
	 * Each of the four directions-request callbacks (start, complete, error, canceled) maps to its
	 * own native method, and any response or Throwable is passed through as is.
	 */
	public void onDirectionsRequestCanceled ()
	{
		n_onDirectionsRequestCanceled ();
	}

	private native void n_onDirectionsRequestCanceled ();


	public void onDirectionsRequestComplete (com.valrorio.meridian.maps.directions.DirectionsResponse p0)
	{
		n_onDirectionsRequestComplete (p0);
	}

	private native void n_onDirectionsRequestComplete (com.valrorio.meridian.maps.directions.DirectionsResponse p0);


	public void onDirectionsRequestError (java.lang.Throwable p0)
	{
		n_onDirectionsRequestError (p0);
	}

	private native void n_onDirectionsRequestError (java.lang.Throwable p0);


	public void onDirectionsRequestStart ()
	{
		n_onDirectionsRequestStart ();
	}

	private native void n_onDirectionsRequestStart ();


	/**
	 * The MapView directions callbacks return booleans that go back to the map unchanged; only the
	 * managed implementation decides their values.
	 */
	public boolean onDirectionsClick (com.valrorio.meridian.maps.Marker p0)
	{
		return n_onDirectionsClick (p0);
	}

	private native boolean n_onDirectionsClick (com.valrorio.meridian.maps.Marker p0);


	public boolean onDirectionsClosed ()
	{
		return n_onDirectionsClosed ();
	}

	private native boolean n_onDirectionsClosed ();


	public boolean onDirectionsError (java.lang.Throwable p0)
	{
		return n_onDirectionsError (p0);
	}

	private native boolean n_onDirectionsError (java.lang.Throwable p0);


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


	public boolean onRouteStepIndexChange (int p0)
	{
		return n_onRouteStepIndexChange (p0);
	}

	private native boolean n_onRouteStepIndexChange (int p0);


	public void onUseAccessiblePathsChange ()
	{
		n_onUseAccessiblePathsChange ();
	}

	private native void n_onUseAccessiblePathsChange ();


	public boolean onLocationButtonClick ()
	{
		return n_onLocationButtonClick ();
	}

	private native boolean n_onLocationButtonClick ();


	/**
	 * The long-press coordinates arrive as floats and are forwarded without any conversion.
	 */
	public boolean onLongPress (float p0, float p1)
	{
		return n_onLongPress (p0, p1);
	}

	private native boolean n_onLongPress (float p0, float p1);


	public boolean onMapClick ()
	{
		return n_onMapClick ();
	}

	private native boolean n_onMapClick ();


	public boolean onOverviewButtonClick ()
	{
		return n_onOverviewButtonClick ();
	}

	private native boolean n_onOverviewButtonClick ();


	/**
	 * onLocationUpdated here and onLocationUpdate further down are separate callbacks with
	 * separate native methods, so a location can reach the managed side through either path.
	 */
	public void onLocationUpdated (com.valrorio.meridian.location.MeridianLocation p0)
	{
		n_onLocationUpdated (p0);
	}

	private native void n_onLocationUpdated (com.valrorio.meridian.location.MeridianLocation p0);


	public void onMapLoadFail (java.lang.Throwable p0)
	{
		n_onMapLoadFail (p0);
	}

	private native void n_onMapLoadFail (java.lang.Throwable p0);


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
	 * The Matrix is forwarded as the same object the map passed in; no copy is made on this side.
	 */
	public void onMapTransformChange (android.graphics.Matrix p0)
	{
		n_onMapTransformChange (p0);
	}

	private native void n_onMapTransformChange (android.graphics.Matrix p0);


	public void onOrientationUpdated (com.valrorio.meridian.location.MeridianOrientation p0)
	{
		n_onOrientationUpdated (p0);
	}

	private native void n_onOrientationUpdated (com.valrorio.meridian.location.MeridianOrientation p0);


	public void onPlacemarksLoadFinish ()
	{
		n_onPlacemarksLoadFinish ();
	}

	private native void n_onPlacemarksLoadFinish ();


	/**
	 * The Bluetooth, GPS and Wi-Fi enable requests carry no data; only the call itself is
	 * forwarded.
	 */
	public void onEnableBluetoothRequest ()
	{
		n_onEnableBluetoothRequest ();
	}

	private native void n_onEnableBluetoothRequest ();


	public void onEnableGPSRequest ()
	{
		n_onEnableGPSRequest ();
	}

	private native void n_onEnableGPSRequest ();


	public void onEnableWiFiRequest ()
	{
		n_onEnableWiFiRequest ();
	}

	private native void n_onEnableWiFiRequest ();


	public void onLocationError (java.lang.Throwable p0)
	{
		n_onLocationError (p0);
	}

	private native void n_onLocationError (java.lang.Throwable p0);


	public void onLocationUpdate (com.valrorio.meridian.location.MeridianLocation p0)
	{
		n_onLocationUpdate (p0);
	}

	private native void n_onLocationUpdate (com.valrorio.meridian.location.MeridianLocation p0);


	/**
	 * WayfindingFragment_LocalSearchLocationListener implements the same onError and onResult pair
	 * separately, so a request's outcome reaches whichever of the two objects was registered for
	 * it.
	 */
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
	 * Entries stay strongly reachable from this fragment until monodroidClearReferences empties
	 * the list. The list exists only after the first add.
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
