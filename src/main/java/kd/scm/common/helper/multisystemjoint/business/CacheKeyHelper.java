/*
 * Prefixes keys with "scm_": "channel" becomes "scm_channel", and a null key gives "scm_null".
 */
package kd.scm.common.helper.multisystemjoint.business;

/**
 * Builds cache keys in the scm namespace.
 */
public final class CacheKeyHelper {

    private CacheKeyHelper() {
    }

    /**
     * Returns key prefixed with "scm_".
     */
    public static String makeCacheKey(String key) {
        return "scm_" + key;
    }
}
