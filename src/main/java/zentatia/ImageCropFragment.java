/*
 * Fragment that hands its start and stop lifecycle callbacks and view clicks to native code
 * through private n_ methods. It implements View.OnClickListener itself, so it can be registered
 * as the listener on its own views. Activation and reference bookkeeping follow the same pattern
 * as the other NCFragment subclasses.
 */
package zentatia;

public class ImageCropFragment extends zentatia.NCFragment
	implements
		mono.android.IGCUserPeer,
		android.view.View.OnClickListener
{

	public ImageCropFragment ()
	{
		super ();
		if (getClass () == ImageCropFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.ImageCropFragment, NCMobile.Droid", "", this, new java.lang.Object[] {  });
	}


	public ImageCropFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == ImageCropFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.ImageCropFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { contentLayoutId });
	}


	public ImageCropFragment (int first, int second, int third)
	{
		super ();
		if (getClass () == ImageCropFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.ImageCropFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { first, second, third });
	}


	@Override
	public void onStart ()
	{
		// Only the native call runs here. Fragment's own onStart runs only if the native
		// implementation calls it.
		n_onStart ();
	}

	private native void n_onStart ();


	@Override
	public void onStop ()
	{
		// As with onStart, the base Fragment onStop runs only if the native side calls it.
		n_onStop ();
	}

	private native void n_onStop ();


	@Override
	public void onClick (android.view.View view)
	{
		// view is whichever clicked view has this fragment as its listener. Telling those views
		// apart is left to the native side.
		n_onClick (view);
	}

	private native void n_onClick (android.view.View view);

	// Java-side references kept alive for the managed peer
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
