/*
 * Contract for a plugin that builds the push args of a custom scheme entry, with optional hooks
 * before and after the push. The defaults let every push go ahead and ignore the result.
 */
package kd.scm.common.helper.multisystemjoint.param.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.common.helper.multisystemjoint.MultiDataHandleResult;
import kd.scm.common.helper.multisystemjoint.param.ScMultiParamArgs;

/**
 * Plugin that builds the args of a custom scheme entry.
 */
public interface ICustomParamPlugin {

    /**
     * Builds the args to push for dynamicObjects.
     */
    ScMultiParamArgs assembleCallJointParam(List<DynamicObject> dynamicObjects);

    /**
     * Whether the push may go ahead; true by default.
     */
    default Boolean callIdempotentCheck(ScMultiParamArgs scMultiParamArgs) {
        return Boolean.TRUE;
    }

    /**
     * Called with the push result; does nothing by default.
     */
    default void callBack(MultiDataHandleResult result) {
    }
}
