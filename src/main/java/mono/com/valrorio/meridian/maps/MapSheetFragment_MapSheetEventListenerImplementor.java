/*
 * Relays MapSheetFragment.MapSheetEventListener callbacks to the .NET type named in the
 * constructor. One callback returns a boolean from native code and the other returns nothing.
 * refList keeps runtime-registered objects reachable.
 */
package mono.com.valrorio.meridian.maps;

public class MapSheetFragment_MapSheetEventListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.valrorio.meridian.maps.MapSheetFragment.MapSheetEventListener
{
	public MapSheetFragment_MapSheetEventListenerImplementor ()
	{
		// A subclass instance skips this activation.
		if (getClass () == MapSheetFragment_MapSheetEventListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Valrorio.Meridian.Maps.MapSheetFragment+IMapSheetEventListenerImplementor, libMeridianAndroid", "", this, new java.lang.Object[] {  });
	}

	/**
	 * The caller gets back the native method's boolean exactly as returned. Java adds no default
	 * value and no fallback.
	 */
	public boolean onCallPermissionRequested ()
	{
		return n_onCallPermissionRequested ();
	}

	private native boolean n_onCallPermissionRequested ();


	public void onSheetLoaded ()
	{
		n_onSheetLoaded ();
	}

	private native void n_onSheetLoaded ();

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
