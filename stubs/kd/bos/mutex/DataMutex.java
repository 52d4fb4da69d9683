/* Stand-in for the host platform (stubs/): in-process table of data locks held per request context. */
package kd.bos.mutex;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;

/**
 * Data locks keyed by entityKey|dataObjId|operationKey. The holder is the
 * current RequestContext instance.
 */
public class DataMutex {

    /**
     * Locks live only in this static table inside one JVM, so they hold only within this process,
     * whereas the platform's data mutex is shared by all servers.
     */
    private static final Map<String, RequestContext> HELD = new HashMap<String, RequestContext>();

    /** Returns a mutex handle over the shared table. */
    public static DataMutex create() {
        return new DataMutex();
    }

    /** Takes each lock; maps each dataObjId to whether it was obtained. */
    public Map<String, Boolean> batchrequire(List<Map<String, Object>> lockInfos) {
        RequestContext holder = RequestContext.get();
        Map<String, Boolean> result = new LinkedHashMap<String, Boolean>();
        synchronized (HELD) {
            for (Map<String, Object> info : lockInfos) {
                String key = keyOf(info.get("entityKey"), info.get("dataObjId"), info.get("operationKey"));
                RequestContext current = HELD.get(key);
                boolean got = current == null || current == holder;
                if (got) {
                    HELD.put(key, holder);
                }
                result.put(String.valueOf(info.get("dataObjId")), got);
            }
        }
        return result;
    }

    /** Releases the given locks that the current holder holds. */
    public void batchRelease(List<Map<String, Object>> lockInfos) {
        RequestContext holder = RequestContext.get();
        synchronized (HELD) {
            for (Map<String, Object> info : lockInfos) {
                String key = keyOf(info.get("entityKey"), info.get("dataObjId"), info.get("operationKey"));
                if (HELD.get(key) == holder) {
                    HELD.remove(key);
                }
            }
        }
    }

    /** Releases the lock whoever holds it; returns whether something was released. */
    public boolean forcerelease(String dataObjId, String entityKey, String operationKey) {
        synchronized (HELD) {
            return HELD.remove(keyOf(entityKey, dataObjId, operationKey)) != null;
        }
    }

    private static String keyOf(Object entityKey, Object dataObjId, Object operationKey) {
        return entityKey + "|" + dataObjId + "|" + operationKey;
    }
}
