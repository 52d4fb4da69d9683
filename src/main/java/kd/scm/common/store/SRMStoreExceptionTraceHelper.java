/*
 * Static helpers that write a throwable's full stack trace, causes included, to this class's
 * logger at error or warn level. The private constructor stops the class from being instantiated.
 */
package kd.scm.common.store;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.util.ExceptionUtil;

/**
 * Records caught exceptions in the log with their stack traces.
 */
public final class SRMStoreExceptionTraceHelper {

    private static final Log log = LogFactory.getLog(SRMStoreExceptionTraceHelper.class);

    private SRMStoreExceptionTraceHelper() {
    }

    /**
     * Logs the stack trace of throwable at error level.
     */
    public static void saveExceptionData(Throwable throwable) {
        log.error(ExceptionUtil.getStackTrace(throwable));
    }

    /**
     * Logs the stack trace of throwable at warn level.
     */
    public static void saveWarnData(Throwable throwable) {
        log.warn(ExceptionUtil.getStackTrace(throwable));
    }
}
