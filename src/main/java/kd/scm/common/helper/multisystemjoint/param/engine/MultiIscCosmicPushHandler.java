/*
 * Runs an ISC service call for integration parameters and records the outcome in the shared result
 * object. doExecute handles only ScMultiCosmicIscParamArgs; for any other argument type it logs a
 * warning and leaves the result untouched. When isIsnewTx is true the call runs inside a
 * TX.required() handle, otherwise it runs directly; both paths then store the JSON-serialized
 * return value, success, finish time and request parameters. invokeServiceByIscSourceType picks
 * the argument layout by ISC source type, taking the target service coordinates from the std
 * delegate and the payload from the custom map's "data" entry.
 */
package kd.scm.common.helper.multisystemjoint.param.engine;

import java.util.ArrayList;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.helper.multisystemjoint.MultiDataHandleResult;
import kd.scm.common.helper.multisystemjoint.param.ScMultiCosmicIscParamArgs;
import kd.scm.common.helper.multisystemjoint.param.ScMultiParamArgs;
import kd.scm.common.systemjoint.SystemJointServiceHelper;

/**
 * 封装引擎-ISC数据推送服务
 * 
 */
public class MultiIscCosmicPushHandler extends AbstractMultiPushHandler {

    @Override
    protected final void doExecute(MultiDataHandleResult scDataHandleResult, ScMultiParamArgs multiParamArgs) {
        if (multiParamArgs instanceof ScMultiCosmicIscParamArgs) {
            ScMultiCosmicIscParamArgs cosmicParamArgs = (ScMultiCosmicIscParamArgs) multiParamArgs;
            if (cosmicParamArgs.isIsnewTx()) {
                // The handle is closed when the block ends, whether the call returns or throws.
                try (TXHandle t = TX.required()) {
                    Object object = this.invokeServiceByIscSourceType(cosmicParamArgs.getIscSourceType(),
                            cosmicParamArgs);
                    // Result fields are set only after the call returns, so an exception from the
                    // service propagates with the result left as it was.
                    scDataHandleResult.setMessage(SerializationUtils.toJsonString(object));
                    scDataHandleResult.setSuccess(Boolean.TRUE);
                    scDataHandleResult.setFinishedTime(TimeServiceHelper.now());
                    scDataHandleResult.setReqParams(multiParamArgs);

                } finally {
                    // The finally block only logs; it does not catch, so failures still reach the
                    // caller.
                    this.log.debug("MultiIscCosmicPushHandler execute done.");
                }
            } else {
                Object object = this.invokeServiceByIscSourceType(cosmicParamArgs.getIscSourceType(), cosmicParamArgs);
                scDataHandleResult.setMessage(SerializationUtils.toJsonString(object));
                scDataHandleResult.setSuccess(Boolean.TRUE);
                scDataHandleResult.setFinishedTime(TimeServiceHelper.now());
                scDataHandleResult.setReqParams(multiParamArgs);
            }
        } else {
            this.log.warn("scDataHandleArgs not instanceof CosmicParamArgs");
        }
    }

    /**
     * 通过数据源类型，进行对应的接口调用
     * 
     * @param type 数据源类型
     * @param cosmicParamArgs ISC集成参数
     * @return 接口调用结果
     */
    private Object invokeServiceByIscSourceType(String type, ScMultiCosmicIscParamArgs cosmicParamArgs) {
        // All four service coordinates come from the std delegate, so it must be present for every
        // source type.
        String cloudId = cosmicParamArgs.getStdDelegate().getCloudId();
        String appId = cosmicParamArgs.getStdDelegate().getAppId();
        String serviceName = cosmicParamArgs.getStdDelegate().getServiceName();
        String methodName = cosmicParamArgs.getStdDelegate().getMethodName();
        // ISC数据源标识
        String iscSourceNumber = cosmicParamArgs.getIscSourceNumber();
        // Unchecked cast of the "data" entry; if that entry is absent, a null payload is passed on
        // to the service.
        Map<String, Object> cusParams =
            (Map<String, Object>) cosmicParamArgs.getCustomMap().get("data");
        String iscExecuteServiceNumber = cosmicParamArgs.getIscExecuteServiceNumber();
        String iscSourceFullName = cosmicParamArgs.getIscSourceFullName();
        String proxyUser = cosmicParamArgs.getProxyUser();
        // Comparing constant-first means a null type falls through to the final branch;
        // metadata-schema calls pass service number, source number, payload and proxy user, while
        // data-copy-trigger and APIC calls pass source number, payload and a null third argument.
        if ("isc_metadata_schema".equals(type)) {
            // 元数据实体模型
            return SystemJointServiceHelper.executeStdMService("self", cloudId, appId, serviceName, methodName,
                    new Object[] {iscExecuteServiceNumber, iscSourceNumber, cusParams, proxyUser});
        } else if ("isc_data_copy".equals(type)) {
            // 数据复制
            return null;
        } else if ("isc_data_copy_trigger".equals(type)) {
            // 数据推送
            return SystemJointServiceHelper.executeStdMService("self", cloudId, appId, serviceName, methodName,
                    new Object[] {iscSourceNumber, cusParams, null});
        } else if ("isc_apic_service".equals(type)) {
            // APIC服务
            return SystemJointServiceHelper.executeStdMService("self", cloudId, appId, serviceName, methodName,
                    new Object[] {iscSourceNumber, cusParams, null});
        } else if ("isc_service_flow".equals(type)) {
            // 服务流编排
            return SystemJointServiceHelper.executeStdMService("self", cloudId, appId, serviceName, methodName,
                    new Object[] {iscSourceNumber, new ArrayList<Object>() {
                        {
                            // Service-flow calls wrap the payload in a one-element list built by
                            // an anonymous ArrayList subclass with an instance initializer.
                            add(cusParams);
                        }
                    }});
        } else {
            // 其他数据源类型
            return SystemJointServiceHelper.executeISCMService("eas", cloudId, appId, serviceName, methodName,
                    iscExecuteServiceNumber, iscSourceFullName, cosmicParamArgs.getCustomMap(), proxyUser);
        }
    }
}
