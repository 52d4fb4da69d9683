/*
 * Extends the data-handle result with the request args sent to the other system, so the outcome
 * and what was pushed travel together; reqParams stays null until set.
 */
package kd.scm.common.helper.multisystemjoint;

import kd.scm.common.helper.multisystemjoint.param.ScMultiParamArgs;
import kd.scm.common.helper.scdatahandle.ScDataHandleResult;

/**
 * Outcome of a multi-system push, with the args that were sent.
 */
public class MultiDataHandleResult extends ScDataHandleResult {

    private static final long serialVersionUID = 1L;

    private ScMultiParamArgs reqParams;

    public ScMultiParamArgs getReqParams() {
        return reqParams;
    }

    public void setReqParams(ScMultiParamArgs reqParams) {
        this.reqParams = reqParams;
    }
}
