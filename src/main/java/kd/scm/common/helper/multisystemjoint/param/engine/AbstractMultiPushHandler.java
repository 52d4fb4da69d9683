/*
 * Base for handlers that push args. execute is final and fixes the logging and the choice between
 * running on the caller's thread and on a pool thread, so subclasses supply only doExecute. On the
 * async path execute returns before doExecute runs, so the caller's result may still be unfilled
 * when it is next read.
 */
package kd.scm.common.helper.multisystemjoint.param.engine;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.helper.multisystemjoint.MultiDataHandleResult;
import kd.scm.common.helper.multisystemjoint.param.ScMultiParamArgs;
import kd.scm.common.thread.ThreadPoolServiceFactory;

/**
 * <p>封装引擎-推送处理器</p>
 * Sends assembled args to the other system. A synchronous push runs on the caller's thread, any
 * other on a pool thread.
 */
public abstract class AbstractMultiPushHandler {

    protected Log log = LogFactory.getLog(getClass());

    public final void execute(MultiDataHandleResult scDataHandleResult, ScMultiParamArgs multiParamArgs) {
        // The whole args are serialized to JSON only when the args ask for logging, so the cost is
        // skipped otherwise.
        if (multiParamArgs.isLog()) {
            log.info("AbstractMultiPushHandler#multiParamArgs:{}", SerializationUtils.toJsonString(multiParamArgs));
        }
        if (multiParamArgs.isIssync()) {
            doExecute(scDataHandleResult, multiParamArgs);
        } else {
            ThreadPoolServiceFactory.create().execute(() -> doExecute(scDataHandleResult, multiParamArgs),
                    "scm.common.SCM_MULTI_PUSH_HANDLER");
        }
    }

    /**
     * For async args this runs on a pool thread, so an exception thrown here never reaches the
     * caller of execute.
     */
    protected abstract void doExecute(MultiDataHandleResult scDataHandleResult, ScMultiParamArgs multiParamArgs);
}
