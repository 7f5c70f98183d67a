/*
 * Passes AutofitHelper's text-size change callback, both floats in the same order, to a native
 * method, and the constructor asks mono.android.TypeManager to activate a matching managed peer.
 */
package mono.com.valrorio.meridian.views;

public class AutofitHelper_OnTextSizeChangeListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.valrorio.meridian.views.AutofitHelper.OnTextSizeChangeListener
{
	
	public AutofitHelper_OnTextSizeChangeListenerImplementor ()
	{
		super ();
		if (getClass () == AutofitHelper_OnTextSizeChangeListenerImplementor.class) {
			mono.android.TypeManager.Activate ("Com.Valrorio.Meridian.Views.AutofitHelper+IOnTextSizeChangeListenerImplementor, libMeridianAndroid", "", this, new java.lang.Object[] {  });
		}
	}
	
	@Override
	public void onTextSizeChange (float p0, float p1)
	{
		n_onTextSizeChange (p0, p1);
	}
	
	private native void n_onTextSizeChange (float p0, float p1);
	
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Created lazily on the first added reference, so an instance that never adds one
		// allocates nothing and clearing is skipped.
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
