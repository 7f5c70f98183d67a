/*
 * Forwards TagStream's removed and updated tag lists unchanged to native methods, and the
 * constructor asks mono.android.TypeManager to activate a matching managed peer. refList holds
 * strong Java references to objects passed in until they are cleared.
 */
package mono.com.valrorio.meridian.tags;

public class TagStream_ListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.valrorio.meridian.tags.TagStream.Listener
{
	
	public TagStream_ListenerImplementor ()
	{
		super ();
		// Subclasses skip this, so only a direct instance triggers activation here.
		if (getClass () == TagStream_ListenerImplementor.class) {
			mono.android.TypeManager.Activate ("Com.Valrorio.Meridian.Tags.TagStream+IListenerImplementor, libMeridianAndroid", "", this, new java.lang.Object[] {  });
		}
	}
	
	@Override
	public void onTagsRemoved (java.util.List p0)
	{
		n_onTagsRemoved (p0);
	}
	
	private native void n_onTagsRemoved (java.util.List p0);
	
	@Override
	public void onTagsUpdated (java.util.List p0)
	{
		n_onTagsUpdated (p0);
	}
	
	private native void n_onTagsUpdated (java.util.List p0);
	
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
