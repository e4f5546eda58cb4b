// Stand-in for the host platform: values cached for the life of the current thread.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class ThreadCache {

    private static final ThreadLocal<Map<String, Object>> CACHE = ThreadLocal.withInitial(HashMap::new);

    /** The value cached under the key in this thread, loaded once by the supplier. */
    public static Object get(String key, Supplier<?> loader) {
        return CACHE.get().computeIfAbsent(key, k -> loader.get());
    }
}
