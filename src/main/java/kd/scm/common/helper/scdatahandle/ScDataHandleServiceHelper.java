package kd.scm.common.helper.scdatahandle;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.annotation.SdkDeprecated;

/**
 * <pre>
 * 数据处理服务辅助类
 * 提供协同流程数据处理相关的方法
 * 使用：
 * {@link #executeHandle(java.lang.String, kd.bos.dataentity.entity.DynamicObject[]) }
 * </pre>
 */
@SdkDeprecated
public final class ScDataHandleServiceHelper {


    /**
     * 数据协同处理入口
     * @param dataHandleKey    协同流程的关键参数（处理键）
     * @param dataEntities 协同数据对象
     * @return 返回调用结果
     */
    @Deprecated
    public static ScDataHandleResult executeHandle(String dataHandleKey, DynamicObject[] dataEntities){

        // A new service is created per call. Failures usually come back in the result message
        // rather than as exceptions, since excuteDataHandle catches them.
        JointDataHandleService scDataHandleService = new JointDataHandleService();

        ScDataHandleResult	scDataHandleResult =scDataHandleService.excuteDataHandle(dataHandleKey, dataEntities);

        return scDataHandleResult;
    }


}
