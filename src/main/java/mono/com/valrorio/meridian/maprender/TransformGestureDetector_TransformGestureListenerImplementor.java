/*
 * Relays TransformGestureDetector.TransformGestureListener events to the .NET type named in the
 * constructor. Each public method only calls its private native counterpart with the same
 * coordinates or Matrix, so any gesture logic lives on the native side. refList keeps objects the
 * Mono runtime registers reachable from this peer.
 */
package mono.com.valrorio.meridian.maprender;

public class TransformGestureDetector_TransformGestureListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.valrorio.meridian.maprender.TransformGestureDetector.TransformGestureListener
{
	public TransformGestureDetector_TransformGestureListenerImplementor ()
	{
		// An instance created as a subclass does not activate a peer here.
		if (getClass () == TransformGestureDetector_TransformGestureListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Valrorio.Meridian.Maprender.TransformGestureDetector+ITransformGestureListenerImplementor, libMeridianAndroid", "", this, new java.lang.Object[] {  });
	}

	/**
	 * Every coordinate callback in this file forwards its two floats unchanged and in the same
	 * order.
	 */
	public void onDoubleTap (float x, float y)
	{
		n_onDoubleTap (x, y);
	}

	private native void n_onDoubleTap (float x, float y);


	public void onDown (float x, float y)
	{
		n_onDown (x, y);
	}

	private native void n_onDown (float x, float y);


	public void onOneFingerLongPress (float x, float y)
	{
		n_onOneFingerLongPress (x, y);
	}

	private native void n_onOneFingerLongPress (float x, float y);


	public void onTap (float x, float y)
	{
		n_onTap (x, y);
	}

	private native void n_onTap (float x, float y);


	public void onThreeFingerLongPress (float x, float y)
	{
		n_onThreeFingerLongPress (x, y);
	}

	private native void n_onThreeFingerLongPress (float x, float y);


	/**
	 * The Matrix is passed as the same object, not a copy.
	 */
	public void onTransformChange (android.graphics.Matrix matrix)
	{
		n_onTransformChange (matrix);
	}

	private native void n_onTransformChange (android.graphics.Matrix matrix);


	public void onTwoFingerLongPress (float x, float y)
	{
		n_onTwoFingerLongPress (x, y);
	}

	private native void n_onTwoFingerLongPress (float x, float y);


	public void onTwoFingerTap (float x, float y)
	{
		n_onTwoFingerTap (x, y);
	}

	private native void n_onTwoFingerTap (float x, float y);

	/**
	 * Created lazily on the first monodroidAddReference call, so it stays null until something is
	 * added.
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
