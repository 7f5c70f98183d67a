/*
 * Relays the single MapCallout.MapCalloutListener callback to the .NET type named in the
 * constructor. A private native method handles it, and refList keeps objects registered by the
 * Mono runtime alive.
 */
package mono.com.valrorio.meridian.maps;

public class MapCallout_MapCalloutListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.valrorio.meridian.maps.MapCallout.MapCalloutListener
{
	public MapCallout_MapCalloutListenerImplementor ()
	{
		// Runs only when the exact class is this one, so a subclass instance is not bound here.
		if (getClass () == MapCallout_MapCalloutListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Valrorio.Meridian.Maps.MapCallout+IMapCalloutListenerImplementor, libMeridianAndroid", "", this, new java.lang.Object[] {  });
	}

	public void onCalloutClicked ()
	{
		n_onCalloutClicked ();
	}

	private native void n_onCalloutClicked ();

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
