package kd.scm.common.helper.scdatahandle;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Service that handles a batch of bills for a handle key.
 */
public interface IScDataHandleService {

    /**
     * Handles dataEntities by the flow that dataHandleKey selects.
     */
    ScDataHandleResult excuteDataHandle(String dataHandleKey, DynamicObject[] dataEntities);
}
