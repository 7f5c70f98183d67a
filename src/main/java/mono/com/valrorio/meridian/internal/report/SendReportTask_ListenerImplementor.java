/*
 * Implements SendReportTask.Listener by forwarding both callbacks to native methods that the
 * static block registers with the Mono runtime. The instance also keeps a list of references it is
 * handed, which can later be emptied.
 */
package mono.com.valrorio.meridian.internal.report;

public class SendReportTask_ListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.valrorio.meridian.internal.report.SendReportTask.Listener
{
/** @hide */
	public static final String __md_methods;
	// Registers the native method bindings with the Mono runtime.
	static {
		// Each newline-ended entry gives a native method name, its JNI signature, a handler name
		// and an invoker type, and the final empty string closes the list.
		__md_methods = 
			"n_onProgress:(Ljava/lang/String;)V:GetOnProgress_Ljava_lang_String_Handler:Com.Valrorio.Meridian.Internal.Report.SendReportTask/IListenerInvoker, libMeridianAndroid\n" +
			"n_onResult:(Z)V:GetOnResult_ZHandler:Com.Valrorio.Meridian.Internal.Report.SendReportTask/IListenerInvoker, libMeridianAndroid\n" +
			"";
		mono.android.Runtime.register ("Com.Valrorio.Meridian.Internal.Report.SendReportTask+IListenerImplementor, libMeridianAndroid", SendReportTask_ListenerImplementor.class, __md_methods);
	}
	public SendReportTask_ListenerImplementor () { 
		super ();
		// Activation runs only when this exact class is constructed, so subclasses skip it here.
		if (getClass () == SendReportTask_ListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Valrorio.Meridian.Internal.Report.SendReportTask+IListenerImplementor, libMeridianAndroid", "", this, new java.lang.Object[] {  });
	}
	public void onProgress (java.lang.String p0)
	{
		// The progress string is passed on unchanged, including null.
		n_onProgress (p0);
	}
	private native void n_onProgress (java.lang.String p0);
	public void onResult (boolean p0)
	{
		n_onResult (p0);
	}
	private native void n_onResult (boolean p0);
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on the first added reference, so clearing before any add does
		// nothing.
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
