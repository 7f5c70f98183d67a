// Stand-in for the Mono runtime's mono.android.Runtime. The real one binds a peer's native n_* methods to
// managed code; without the Mono runtime they stay unbound, so this one only records what was registered.
package mono.android;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Runtime {
    private static final Map<Class<?>, String> registered = new ConcurrentHashMap<>();

    private Runtime() {
    }

    public static void register(String managedType, Class<?> javaClass, String methods) {
        registered.put(javaClass, managedType + "\n" + methods);
    }

    /** The managed type and method list registered for {@code javaClass}, or null. */
    public static String registrationOf(Class<?> javaClass) {
        return registered.get(javaClass);
    }
}
