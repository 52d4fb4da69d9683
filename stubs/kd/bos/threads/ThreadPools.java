/* Stand-in for the host platform (stubs/): factory for named daemon thread pools. */
package kd.bos.threads;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Creates thread pools. */
public final class ThreadPools {

    private ThreadPools() {
    }

    /** A pool of up to maxSize daemon threads named name-n; extra tasks wait in an unbounded queue. */
    public static ThreadPool newCachedThreadPool(final String name, int coreSize, int maxSize) {
        final AtomicInteger counter = new AtomicInteger();
        ThreadFactory factory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name + "-" + counter.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
        int size = Math.max(coreSize, maxSize);
        ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), factory);
        executor.allowCoreThreadTimeOut(true);
        return new ThreadPool(executor);
    }
}
