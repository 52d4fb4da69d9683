/*
 * Status-update contract whose execute does nothing unless an implementation overrides it.
 */
package kd.scm.common.helper.pmapply;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 业务状态变更接口
 */
@SdkDeprecated
public interface PmApplyStatusUpdate
{
    default void execute(){}
}
