/* Stand-in for the host platform (stubs/): thread pool that carries the request context to its tasks. */
package kd.bos.threads;

import java.util.concurrent.ExecutorService;

import kd.bos.context.RequestContext;

/** Runs tasks on pool threads with a request context bound during each task. */
public class ThreadPool {

    private final ExecutorService executor;

    ThreadPool(ExecutorService executor) {
        this.executor = executor;
    }

    /** Runs task with the caller's request context. */
    public void execute(Runnable task) {
        execute(task, null);
    }

    /** Runs task with ctx bound (the caller's context when ctx is null). */
    public void execute(final Runnable task, RequestContext ctx) {
        final RequestContext bound = ctx != null ? ctx : RequestContext.get();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RequestContext.set(bound);
                try {
                    task.run();
                } finally {
                    RequestContext.set(null);
                }
            }
        });
    }
}
