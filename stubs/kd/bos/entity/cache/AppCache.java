/* Stand-in for the host platform (stubs/): in-memory application caches by name. */
package kd.bos.entity.cache;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/** Gives the in-memory cache of an application. */
public final class AppCache {

    private static final ConcurrentMap<String, IAppCache> CACHES = new ConcurrentHashMap<String, IAppCache>();

    private AppCache() {
    }

    /** Returns the cache for appName (same instance per name). */
    public static IAppCache get(String appName) {
        IAppCache cache = CACHES.get(appName);
        if (cache == null) {
            IAppCache fresh = new MemoryCache();
            cache = CACHES.putIfAbsent(appName, fresh);
            if (cache == null) {
                cache = fresh;
            }
        }
        return cache;
    }

    private static final class MemoryCache implements IAppCache {

        private final ConcurrentMap<String, Object> values = new ConcurrentHashMap<String, Object>();

        @Override
        public void put(String key, Object value) {
            values.put(key, value);
        }

        @Override
        public <T> T get(String key, Class<T> type) {
            return type.cast(values.get(key));
        }
    }
}
