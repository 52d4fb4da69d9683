/* Stand-in for the host platform (stubs/): per-thread request context. */
package kd.bos.context;

import java.util.UUID;

/** The request context bound to the current thread. */
public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<RequestContext>();

    private final String traceId = UUID.randomUUID().toString().replace("-", "");
    /**
     * Fixed at 1 in this stub, whereas the platform gives the id of the requesting user.
     */
    private final long currUserId = 1L;

    /** Returns the current thread's context, creating and binding one on first use. */
    public static RequestContext get() {
        RequestContext ctx = CURRENT.get();
        if (ctx == null) {
            ctx = new RequestContext();
            CURRENT.set(ctx);
        }
        return ctx;
    }

    /** Binds ctx to the current thread; null unbinds. */
    public static void set(RequestContext ctx) {
        if (ctx == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(ctx);
        }
    }

    public String getTraceId() {
        return traceId;
    }

    public long getCurrUserId() {
        return currUserId;
    }
}
