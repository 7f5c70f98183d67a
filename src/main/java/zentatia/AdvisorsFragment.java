/*
 * Java peer for a managed fragment. Its constructors activate the managed counterpart only when
 * this exact class is instantiated. onCreate hands its saved-state bundle to native code, and
 * refList keeps objects supplied by the runtime reachable.
 */
package zentatia;

public class AdvisorsFragment
	extends zentatia.NCFragment
	implements
		mono.android.IGCUserPeer
{

	public AdvisorsFragment ()
	{
		super ();
		if (getClass () == AdvisorsFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.AdvisorsFragment, NCMobile.Droid", "", this, new java.lang.Object[] {  });
	}


	public AdvisorsFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		// The signature string names one .NET Int32 parameter, which matches the single
		// contentLayoutId value in the argument array.
		if (getClass () == AdvisorsFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.AdvisorsFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { contentLayoutId });
	}


	public AdvisorsFragment (int firstValue, int secondValue, int thirdValue)
	{
		super ();
		if (getClass () == AdvisorsFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.AdvisorsFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { firstValue, secondValue, thirdValue });
	}


	@Override
	public void onCreate (android.os.Bundle savedInstanceState)
	{
		// savedInstanceState is forwarded as it is, including null on a first creation that has no
		// saved state.
		n_onCreate (savedInstanceState);
	}

	private native void n_onCreate (android.os.Bundle savedInstanceState);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created lazily, so a peer that never receives a reference allocates nothing.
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
