/*
 * Wraps one static pool, named scm-common-threadpool, that is created when the class loads.
 * Instances hold no state, so every instance submits to that same pool.
 */
package kd.scm.common.thread;

import kd.bos.context.RequestContext;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

/**
 * Runs tasks on one thread pool shared by every instance. The pool binds a request context on
 * the pool thread for the time of each task.
 */
public final class ThreadPoolService {

    private static final ThreadPool POOL = ThreadPools.newCachedThreadPool("scm-common-threadpool", 8, 64);

    /**
     * Package-private, so code outside kd.scm.common.thread gets the service through
     * ThreadPoolServiceFactory.
     */
    ThreadPoolService() {
    }

    /**
     * Runs task on a pool thread with the caller's request context. taskName only labels the
     * call site; the pool does not use it.
     */
    public void execute(Runnable task, String taskName) {
        POOL.execute(task);
    }

    /**
     * Runs task on a pool thread with requestContext bound, or the caller's context when it is
     * null. taskName and attachment are not used.
     */
    public void execute(Runnable task, String taskName, RequestContext requestContext, Object attachment) {
        POOL.execute(task, requestContext);
    }
}
