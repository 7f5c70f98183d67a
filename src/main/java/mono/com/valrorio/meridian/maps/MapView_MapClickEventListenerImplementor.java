/*
 * Relays MapView.MapClickEventListener callbacks to the .NET type named in the constructor. Every
 * method returns the boolean its native counterpart produces, and refList holds references
 * registered by the Mono runtime.
 */
package mono.com.valrorio.meridian.maps;

public class MapView_MapClickEventListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.valrorio.meridian.maps.MapView.MapClickEventListener
{
	public MapView_MapClickEventListenerImplementor ()
	{
		// Binds a .NET peer only for direct instances, not for subclasses.
		if (getClass () == MapView_MapClickEventListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Valrorio.Meridian.Maps.MapView+IMapClickEventListenerImplementor, libMeridianAndroid", "", this, new java.lang.Object[] {  });
	}

	public boolean onLocationButtonClick ()
	{
		return n_onLocationButtonClick ();
	}

	private native boolean n_onLocationButtonClick ();


	/**
	 * Both coordinates go across unchanged, and the native boolean is returned as is.
	 */
	public boolean onLongPress (float x, float y)
	{
		return n_onLongPress (x, y);
	}

	private native boolean n_onLongPress (float x, float y);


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
