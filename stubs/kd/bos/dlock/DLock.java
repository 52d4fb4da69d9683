/* Stand-in for the host platform (stubs/): in-process lock shared by key. */
package kd.bos.dlock;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/** A lock on a key; all instances with the same key share one lock. */
public class DLock implements AutoCloseable {

    private static final ConcurrentMap<String, Semaphore> LOCKS = new ConcurrentHashMap<String, Semaphore>();

    private final Semaphore semaphore;
    private boolean held;

    private DLock(Semaphore semaphore) {
        this.semaphore = semaphore;
    }

    /** Returns a lock object for key. */
    public static DLock create(String key) {
        Semaphore s = LOCKS.get(key);
        if (s == null) {
            Semaphore fresh = new Semaphore(1);
            s = LOCKS.putIfAbsent(key, fresh);
            if (s == null) {
                s = fresh;
            }
        }
        return new DLock(s);
    }

    /** Takes the key's lock, waiting up to waitMillis; returns whether it was obtained. */
    public boolean tryLock(long waitMillis) {
        boolean got;
        try {
            got = semaphore.tryAcquire(waitMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        if (got) {
            synchronized (this) {
                held = true;
            }
        }
        return got;
    }

    /** Releases the key's lock if this instance holds it. */
    public void unlock() {
        synchronized (this) {
            if (!held) {
                return;
            }
            held = false;
        }
        semaphore.release();
    }

    @Override
    public void close() {
        unlock();
    }
}
