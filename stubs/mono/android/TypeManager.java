// Stand-in for the Mono runtime's mono.android.TypeManager. The real one creates the managed (C#) object
// behind a Java peer; without the Mono runtime there is none, so this one records which managed type and
// constructor each peer asked for.
package mono.android;

import java.util.Map;
import java.util.WeakHashMap;

public final class TypeManager {
    private static final Map<Object, String> activated = new WeakHashMap<>();

    private TypeManager() {
    }

    public static synchronized void Activate(String typeName, String signature, Object instance, Object[] args) {
        activated.put(instance, typeName + "(" + signature + ")");
    }

    /** The managed type and constructor signature that {@code instance} was activated as, or null. */
    public static synchronized String activationOf(Object instance) {
        return activated.get(instance);
    }
}
