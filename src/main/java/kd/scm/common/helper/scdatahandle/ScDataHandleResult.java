/*
 * Serializable result with three nullable fields. success is a Boolean, so an unset result reads
 * null, not false. The Date is held by reference.
 */
package kd.scm.common.helper.scdatahandle;

import java.io.Serializable;
import java.util.Date;

/**
 * Outcome of a data-handle call: message, success flag and finish time.
 */
public class ScDataHandleResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String message;

    private Boolean success;

    private Date finishedTime;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public Date getFinishedTime() {
        return finishedTime;
    }

    public void setFinishedTime(Date finishedTime) {
        this.finishedTime = finishedTime;
    }
}
