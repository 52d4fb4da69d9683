/*
 * Contract for the param service of one scheme entry. ScChannelHandleService calls it in a fixed
 * order: initializeOperationResult with a fresh result, then addAllDynamicObject, then
 * assembleMultiParamArgs. When the args are non-null and callIdempotentCheck passes, it calls
 * getMultiPushDataHandler().execute. callBack always comes last, with that same result. The
 * defaults give a service that only builds and pushes.
 */
package kd.scm.common.helper.multisystemjoint.param.api;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.common.helper.multisystemjoint.MultiDataHandleResult;
import kd.scm.common.helper.multisystemjoint.entity.ScDataMultiJointChannelInfo;
import kd.scm.common.helper.multisystemjoint.entity.ScMultiExecuteSchemeEntryInfo;
import kd.scm.common.helper.multisystemjoint.exception.MultiSystemJointError;
import kd.scm.common.helper.multisystemjoint.param.MultiCustomParam;
import kd.scm.common.helper.multisystemjoint.param.ScMultiParamArgs;
import kd.scm.common.helper.multisystemjoint.param.engine.AbstractMultiPushHandler;

/**
 * Builds the args of one scheme entry and names the push handler that sends them.
 */
public interface IMultiParamDefineService {

    /**
     * Builds the args to push for dynamicObjects.
     */
    ScMultiParamArgs assembleMultiParamArgs(List<DynamicObject> dynamicObjects) throws MultiSystemJointError;

    ScMultiExecuteSchemeEntryInfo getExecuteServiceConfig();

    /**
     * ScChannelHandleService passes the same list here that it then hands to
     * assembleMultiParamArgs.
     */
    void addAllDynamicObject(List<DynamicObject> dynamicObjects);

    List<DynamicObject> getDynamicObject();

    List<DynamicObject> queryDynamicObject(Long[] ids);

    /**
     * Used only after assembleMultiParamArgs gave non-null args and callIdempotentCheck returned
     * true.
     */
    AbstractMultiPushHandler getMultiPushDataHandler();

    IMultiParamDefineService getInstance();

    /**
     * Whether linked bills must be loaded; false by default.
     */
    default Boolean needLoadRefEntity() {
        return Boolean.FALSE;
    }

    /**
     * Called with the push result; does nothing by default.
     */
    default void callBack(MultiDataHandleResult result) {
    }

    /**
     * Whether the push may go ahead; true by default.
     */
    default Boolean callIdempotentCheck(ScMultiParamArgs scMultiParamArgs) {
        return Boolean.TRUE;
    }

    /**
     * Hands over the channel, the result and the custom config; does nothing by default.
     */
    default void initializeOperationResult(ScDataMultiJointChannelInfo scDataMultiJointChannelInfo,
            MultiDataHandleResult result, MultiCustomParam multiCustomParam) {
    }
}
