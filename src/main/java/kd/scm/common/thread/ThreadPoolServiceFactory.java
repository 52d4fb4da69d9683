/*
 * Holds one ThreadPoolService created at class load; create returns it every time and never builds
 * another.
 */
package kd.scm.common.thread;

/**
 * Hands out the thread pool service.
 */
public final class ThreadPoolServiceFactory {

    private static final ThreadPoolService SERVICE = new ThreadPoolService();

    private ThreadPoolServiceFactory() {
    }

    /**
     * Returns the service; every call gives the same instance over the same shared pool.
     */
    public static ThreadPoolService create() {
        return SERVICE;
    }
}
