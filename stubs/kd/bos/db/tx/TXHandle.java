/* Stand-in for the host platform (stubs/): handle of a transaction scope (no real transaction). */
package kd.bos.db.tx;

/** A transaction scope; closing it or marking it for rollback does nothing. */
public class TXHandle implements AutoCloseable {

    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
