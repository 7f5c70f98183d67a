/*
 * Java peer for a managed fragment that acts as the listener for spinner selection, view clicks
 * and date-picker results, and also handles onCreate and the options menu. Each override forwards
 * its arguments unchanged to a native method implemented in managed code, and returns that
 * method's result where one exists. The constructors activate the managed object only for this
 * exact class. refList pins runtime-supplied objects until they are cleared.
 */
package zentatia;

public class ConsentToDiscloseFragment
	extends zentatia.NCFragment
	implements
		mono.android.IGCUserPeer,
		android.widget.AdapterView.OnItemSelectedListener,
		android.view.View.OnClickListener,
		android.app.DatePickerDialog.OnDateSetListener
{

	public ConsentToDiscloseFragment ()
	{
		super ();
		// The empty signature string matches the empty argument array used for the no-argument
		// managed constructor.
		if (getClass () == ConsentToDiscloseFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.ConsentToDiscloseFragment, NCMobile.Droid", "", this, new java.lang.Object[] {  });
	}


	public ConsentToDiscloseFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == ConsentToDiscloseFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.ConsentToDiscloseFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { contentLayoutId });
	}


	public ConsentToDiscloseFragment (int firstValue, int secondValue, int thirdValue)
	{
		super ();
		if (getClass () == ConsentToDiscloseFragment.class)
			mono.android.TypeManager.Activate ("NCMobile.Droid.Fragments.ConsentToDiscloseFragment, NCMobile.Droid", "System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib:System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { firstValue, secondValue, thirdValue });
	}


	@Override
	public void onCreate (android.os.Bundle savedInstanceState)
	{
		// A null bundle, which means a first creation, is passed through unchanged.
		n_onCreate (savedInstanceState);
	}

	private native void n_onCreate (android.os.Bundle savedInstanceState);


	@Override
	public void onCreateOptionsMenu (android.view.Menu menu, android.view.MenuInflater inflater)
	{
		n_onCreateOptionsMenu (menu, inflater);
	}

	private native void n_onCreateOptionsMenu (android.view.Menu menu, android.view.MenuInflater inflater);


	@Override
	public boolean onOptionsItemSelected (android.view.MenuItem item)
	{
		// The return value comes from managed code. True tells Android the item was handled, and
		// false lets other handlers see it.
		return n_onOptionsItemSelected (item);
	}

	private native boolean n_onOptionsItemSelected (android.view.MenuItem item);


	@Override
	public void onItemSelected (android.widget.AdapterView parent, android.view.View view, int position, long id)
	{
		// position is the index within the adapter, and id is the adapter's row id for that index.
		// Both are forwarded without checks.
		n_onItemSelected (parent, view, position, id);
	}

	private native void n_onItemSelected (android.widget.AdapterView parent, android.view.View view, int position, long id);


	@Override
	public void onNothingSelected (android.widget.AdapterView parent)
	{
		// Android calls this when the selection disappears, for example when the spinner's adapter
		// becomes empty.
		n_onNothingSelected (parent);
	}

	private native void n_onNothingSelected (android.widget.AdapterView parent);


	@Override
	public void onClick (android.view.View view)
	{
		n_onClick (view);
	}

	private native void n_onClick (android.view.View view);


	@Override
	public void onDateSet (android.widget.DatePicker picker, int year, int month, int dayOfMonth)
	{
		// month is zero-based under the DatePickerDialog contract, so picking March arrives as
		// month 2, while dayOfMonth is one-based. The values are forwarded unadjusted.
		n_onDateSet (picker, year, month, dayOfMonth);
	}

	private native void n_onDateSet (android.widget.DatePicker picker, int year, int month, int dayOfMonth);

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
		// The null check covers a peer that never received a reference.
		if (refList != null)
			refList.clear ();
	}
}
