/*
 * Checked exception for joint failures, with a message or a message plus cause;
 * MultiDataChannelHelper throws it when no enabled channel exists.
 */
package kd.scm.common.helper.multisystemjoint.exception;

/**
 * Checked failure of a multi-system joint step, such as a wrong scheme configuration.
 */
public class MultiSystemJointError extends Exception {

    private static final long serialVersionUID = 1L;

    public MultiSystemJointError(String message) {
        super(message);
    }

    public MultiSystemJointError(String message, Throwable cause) {
        super(message, cause);
    }
}
