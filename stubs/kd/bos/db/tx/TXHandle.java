/* Stand-in for the host platform (stubs/): handle of a transaction scope (no real transaction). */
package kd.bos.db.tx;

/** A transaction scope; closing it does nothing. */
public class TXHandle implements AutoCloseable {

    @Override
    public void close() {
    }
}
