/*
 * Unchecked exception that packs the code and message into an ErrorCode for KDException and keeps
 * the cause for the stack trace.
 */
package kd.scm.common.helper.scdatahandle.args;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

/**
 * Unchecked failure of a data-handle call, carrying an error code and message.
 */
public class ScDataHandleException extends KDException {

    private static final long serialVersionUID = 1L;

    public ScDataHandleException(String code, String message, Throwable cause) {
        super(new ErrorCode(code, message), cause);
    }
}
