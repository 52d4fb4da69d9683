/*
 * Runs a standard service call described by ScMultiCosmicStdParamArgs and records the outcome on
 * the shared result object. doExecute checks the argument type, optionally opens a required
 * transaction, and delegates to execute. execute shapes the parameter map into call arguments
 * according to the parameter type and invokes SystemJointServiceHelper.executeStdMService. It then
 * fills the result's message, success flag, finish time and request parameters.
 */
package kd.scm.common.helper.multisystemjoint.param.engine;

import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.helper.multisystemjoint.MultiDataHandleResult;
import kd.scm.common.helper.multisystemjoint.constant.MServiceParamType;
import kd.scm.common.helper.multisystemjoint.param.ScMultiCosmicStdParamArgs;
import kd.scm.common.helper.multisystemjoint.param.ScMultiParamArgs;
import kd.scm.common.systemjoint.SystemJointServiceHelper;

public class MultiCosmicPushHandler extends AbstractMultiPushHandler {

    @Override
    protected final void doExecute(MultiDataHandleResult scDataHandleResult, ScMultiParamArgs multiParamArgs) {
        // Any other argument type is only logged as a warning; the result is left untouched and
        // nothing is thrown.
        if (multiParamArgs instanceof ScMultiCosmicStdParamArgs){
            ScMultiCosmicStdParamArgs multiCosmicStdParamArgs = (ScMultiCosmicStdParamArgs) multiParamArgs;
            if (multiCosmicStdParamArgs.isIsnewTx()){
                // execute runs while the handle from TX.required is open. The handle is closed by
                // try-with-resources whether execute returns or throws; when it throws, the
                // handle is first marked for rollback.
                try(TXHandle t = TX.required()) {
                    try {
                        execute(multiCosmicStdParamArgs, scDataHandleResult);
                    } catch (Throwable e) {
                        t.markRollback();
                        throw e;
                    }
                }finally {
                    // Logged after the handle is closed, both on normal return and on rethrow.
                    log.debug("MultiCosmicPushHandler execute done.");
                }
            }else{
                execute(multiCosmicStdParamArgs, scDataHandleResult);
            }

        }else{
            log.warn("scDataHandleArgs not instanceof CosmicParamArgs");
        }
    }

    private void execute(ScMultiCosmicStdParamArgs multiCosmicStdParamArgs, MultiDataHandleResult scDataHandleResult) {
        Object object = null;
        //1.2 获取参数格式
        MServiceParamType mServiceParamType = multiCosmicStdParamArgs.getParamType();
        // A missing parameter type falls back to GATHERMAP, so the whole map is sent as one
        // argument.
        if (mServiceParamType == null) {
            mServiceParamType = MServiceParamType.GATHERMAP;
        }
        //1.1 获取参数
        Map<String, Object> paramMap = multiCosmicStdParamArgs.getParamMap();
        Object[] objParams = new Object[paramMap.size()];
        // Types are compared by getValue, not by enum identity. With PARAMLIST the map values
        // become positional arguments in map order, so {orgId=1, ids=[]} gives [1, []]. For a type
        // that is neither PARAMLIST nor GATHERMAP, no service is called and object stays null.
        if (Objects.equals(MServiceParamType.PARAMLIST.getValue(), mServiceParamType.getValue())) {
            int i = 0;
            for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
                objParams[i] = entry.getValue();
                i++;
            }
            object = SystemJointServiceHelper.executeStdMService("self", multiCosmicStdParamArgs.getCloudId(), multiCosmicStdParamArgs.getAppId(), multiCosmicStdParamArgs.getServiceName(), multiCosmicStdParamArgs.getMethodName(), objParams);
        } else if (Objects.equals(MServiceParamType.GATHERMAP.getValue(), mServiceParamType.getValue())) {
            // GATHERMAP wraps the entire map as the single element of the argument array.
            object = SystemJointServiceHelper.executeStdMService("self", multiCosmicStdParamArgs.getCloudId(), multiCosmicStdParamArgs.getAppId(), multiCosmicStdParamArgs.getServiceName(), multiCosmicStdParamArgs.getMethodName(), new Object[]{paramMap});
        }

        // Reached only when the call returns normally; an exception from the service skips these
        // updates and propagates to doExecute.
        scDataHandleResult.setMessage(SerializationUtils.toJsonString(object));
        scDataHandleResult.setSuccess(Boolean.TRUE);
        scDataHandleResult.setFinishedTime(TimeServiceHelper.now());
        scDataHandleResult.setReqParams(multiCosmicStdParamArgs);
    }
}
