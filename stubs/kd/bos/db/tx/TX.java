/* Stand-in for the host platform (stubs/): transaction scope entry point (no real transaction). */
package kd.bos.db.tx;

/** Opens transaction scopes. */
public final class TX {

    private TX() {
    }

    /** Returns a handle for a required transaction scope. */
    public static TXHandle required() {
        return new TXHandle();
    }
}
