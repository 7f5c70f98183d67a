/*
 * Relays every GLMapViewListener callback to the .NET type named in the constructor. Each public
 * method hands its arguments straight to a private native method of the same name with an "n_"
 * prefix. There is no buffering, filtering or reordering, so events reach native code in the order
 * and on the thread Java delivers them. refList holds references the Mono runtime asks this object
 * to keep alive.
 */
package mono.com.valrorio.meridian.maprender;

public class GLMapViewListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.valrorio.meridian.maprender.GLMapViewListener
{
	public GLMapViewListenerImplementor ()
	{
		// The instance is bound to its .NET peer only when it was created as exactly this class. A
		// subclass instance skips this call.
		if (getClass () == GLMapViewListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Valrorio.Meridian.Maprender.IGLMapViewListenerImplementor, libMeridianAndroid", "", this, new java.lang.Object[] {  });
	}

	public void onCollision (java.lang.String value)
	{
		n_onCollision (value);
	}

	private native void n_onCollision (java.lang.String value);


	/**
	 * The x and y floats pass through as received, with no scaling or conversion in Java.
	 */
	public void onDoubleTap (float x, float y)
	{
		n_onDoubleTap (x, y);
	}

	private native void n_onDoubleTap (float x, float y);


	public void onMapClick ()
	{
		n_onMapClick ();
	}

	private native void n_onMapClick ();


	public void onMapFinishedLoading ()
	{
		n_onMapFinishedLoading ();
	}

	private native void n_onMapFinishedLoading ();


	public void onMapParsingError ()
	{
		n_onMapParsingError ();
	}

	private native void n_onMapParsingError ();


	public void onMarkerClick (com.valrorio.meridian.maps.Marker marker)
	{
		n_onMarkerClick (marker);
	}

	private native void n_onMarkerClick (com.valrorio.meridian.maps.Marker marker);


	public void onOneFingerLongPress (float x, float y)
	{
		n_onOneFingerLongPress (x, y);
	}

	private native void n_onOneFingerLongPress (float x, float y);


	public void onThreeFingerLongPress ()
	{
		n_onThreeFingerLongPress ();
	}

	private native void n_onThreeFingerLongPress ();


	/**
	 * The same Matrix reference is passed on, so any change to it after this call is visible to
	 * whoever holds it.
	 */
	public void onTransformUpdated (android.graphics.Matrix matrix)
	{
		n_onTransformUpdated (matrix);
	}

	private native void n_onTransformUpdated (android.graphics.Matrix matrix);


	public void onTwoFingerLongPress ()
	{
		n_onTwoFingerLongPress ();
	}

	private native void n_onTwoFingerLongPress ();


	public void onTwoFingerTap (float x, float y)
	{
		n_onTwoFingerTap (x, y);
	}

	private native void n_onTwoFingerTap (float x, float y);

	/**
	 * Each added object stays strongly reachable from this instance until monodroidClearReferences
	 * runs. An object added twice is stored twice.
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
