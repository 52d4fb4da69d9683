package kd.scm.common.helper.pmapply;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Builds the status update that a bill operation sends to its source apply bills.
 */
public interface PmApplyStatusUpdateFactory
{
    /**
     * @param entityKey bill entity key
     * @param operaKey operation key, such as audit, unaudit or terminate
     * @param targetStatus status sent to ids that no current status claims
     * @param data bills whose entry rows give the source ids
     */
    PmApplyStatusUpdate create(String entityKey, String operaKey, String targetStatus, DynamicObject[] data);
}
