/*
 * Relays the four Transaction.Listener outcome callbacks to the .NET type named in the
 * constructor. Each one forwards to a private native method with no arguments. refList holds
 * references registered by the Mono runtime until they are cleared.
 */
package mono.com.valrorio.meridian.maps;

public class Transaction_ListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.valrorio.meridian.maps.Transaction.Listener
{
	public Transaction_ListenerImplementor ()
	{
		// A subclass instance does not activate a peer here.
		if (getClass () == Transaction_ListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Valrorio.Meridian.Maps.Transaction+IListenerImplementor, libMeridianAndroid", "", this, new java.lang.Object[] {  });
	}

	/**
	 * Like the other three outcome callbacks, this one makes no check on call order. Whatever
	 * order Java uses to call them is the order native code sees.
	 */
	public void onTransactionAnimationComplete ()
	{
		n_onTransactionAnimationComplete ();
	}

	private native void n_onTransactionAnimationComplete ();


	public void onTransactionCanceled ()
	{
		n_onTransactionCanceled ();
	}

	private native void n_onTransactionCanceled ();


	public void onTransactionComplete ()
	{
		n_onTransactionComplete ();
	}

	private native void n_onTransactionComplete ();


	public void onTransactionFailed ()
	{
		n_onTransactionFailed ();
	}

	private native void n_onTransactionFailed ();

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Safe to call before any add, because the null check skips the clear.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
