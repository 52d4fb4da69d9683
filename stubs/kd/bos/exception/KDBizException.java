/* Stand-in for the host platform (stubs/): business exception with a plain message. */
package kd.bos.exception;

/** A business exception; its error code has an empty code and the message. */
public class KDBizException extends KDException {

    private static final long serialVersionUID = 1L;

    public KDBizException(String message) {
        super(new ErrorCode("", message));
    }
}
