// Stand-in for the Mono runtime's mono.android.IGCUserPeer: the Java peer side of a managed object.
// Only the Mono/.NET for Android runtime gives it meaning; here it only declares what the peers override.
package mono.android;

public interface IGCUserPeer {
    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
