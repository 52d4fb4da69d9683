/*
 * Creates a CompareStatusUpdate and sets only its data, entity key, target status and operation
 * key before returning it.
 */
package kd.scm.common.helper.pmapply;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.annotation.SdkDeprecated;

public class CompareFactory implements PmApplyStatusUpdateFactory
{
    @SdkDeprecated
    @Override
    public PmApplyStatusUpdate create(String entityKey, String operaKey ,String targetStatus, DynamicObject[] data) {

        AbstractPmApplyStatusUpdate pmApplyStatusUpdate = new CompareStatusUpdate();
        pmApplyStatusUpdate.SetData(data);
        pmApplyStatusUpdate.SetEntityKey(entityKey);
        pmApplyStatusUpdate.SetTargetStatus(targetStatus);
        pmApplyStatusUpdate.SetOperaKey(operaKey);
        return pmApplyStatusUpdate;
    }
}
