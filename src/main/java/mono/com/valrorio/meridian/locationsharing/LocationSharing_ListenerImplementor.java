/*
 * Relays LocationSharing.Listener callbacks from Java to the .NET type named in the constructor.
 * Each public callback passes its argument, if any, unchanged to a private native method. refList
 * keeps objects handed in by the Mono runtime reachable until they are cleared.
 */
package mono.com.valrorio.meridian.locationsharing;

public class LocationSharing_ListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.valrorio.meridian.locationsharing.LocationSharing.Listener
{
	public LocationSharing_ListenerImplementor ()
	{
		// Activation runs only when the runtime class is exactly this one, so an instance of a
		// subclass skips it here.
		if (getClass () == LocationSharing_ListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Valrorio.Meridian.Locationsharing.LocationSharing+IListenerImplementor, libMeridianAndroid", "", this, new java.lang.Object[] {  });
	}

	public void onFriendsUpdated (java.util.List list)
	{
		n_onFriendsUpdated (list);
	}

	private native void n_onFriendsUpdated (java.util.List list);


	public void onPostingLocationUpdatesStarted ()
	{
		n_onPostingLocationUpdatesStarted ();
	}

	private native void n_onPostingLocationUpdatesStarted ();


	public void onPostingLocationUpdatesStopped ()
	{
		n_onPostingLocationUpdatesStopped ();
	}

	private native void n_onPostingLocationUpdatesStopped ();

	/**
	 * The list is created on the first add. Clearing it empties it but keeps it allocated.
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
