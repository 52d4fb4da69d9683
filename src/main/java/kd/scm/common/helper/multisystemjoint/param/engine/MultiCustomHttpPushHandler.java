/*
 * Sends a custom HTTP request through an IerpIscK3CloudSend sender for ScMultiCustomHttpParamArgs
 * and writes the outcome onto the shared result. doExecute mirrors the standard-service handler:
 * any other argument type is only logged. With the new-transaction flag, the send runs inside
 * TX.required, and the handle is marked for rollback when the send throws.
 */
package kd.scm.common.helper.multisystemjoint.param.engine;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.helper.multisystemjoint.MultiDataHandleResult;
import kd.scm.common.helper.multisystemjoint.param.ScMultiCustomHttpParamArgs;
import kd.scm.common.helper.multisystemjoint.param.ScMultiParamArgs;
import kd.scm.common.helper.scdatahandle.args.ScDataHandleException;
import kd.scm.common.isc.util.IIscSend;
import kd.scm.common.isc.util.IerpIscK3CloudSend;
import kd.scm.common.util.ExceptionUtil;

public class MultiCustomHttpPushHandler extends AbstractMultiPushHandler {

    @Override
    protected final void doExecute(MultiDataHandleResult scDataHandleResult, ScMultiParamArgs multiParamArgs) {
        if (multiParamArgs instanceof ScMultiCustomHttpParamArgs){
            ScMultiCustomHttpParamArgs multiCustomHttpParamArgs = (ScMultiCustomHttpParamArgs) multiParamArgs;
            if (multiParamArgs.isIsnewTx()){
                try (TXHandle t = TX.required()) {
                    try {
                        execute(scDataHandleResult, multiCustomHttpParamArgs);
                    } catch (Throwable e) {
                        t.markRollback();
                        throw e;
                    }
                }finally {
                    log.debug("MultiCosmicPushHandler execute done.");
                }
            }else{
                execute(scDataHandleResult, multiCustomHttpParamArgs);
            }

        }else{
            log.warn("scDataHandleArgs not instanceof CosmicParamArgs");
        }
    }

    private void execute(MultiDataHandleResult scDataHandleResult, ScMultiCustomHttpParamArgs multiCustomHttpParamArgs) {

        IIscSend isend = new IerpIscK3CloudSend();

        //发送数据并处理结果
        Map<String, Object> objectMap = new HashMap<>(1);
        String iscDataLinkNumber = multiCustomHttpParamArgs.getIscLinkNumber();
        // The link number is sent under the key number only when it is non-null and non-empty;
        // otherwise the options map stays empty.
        if (iscDataLinkNumber != null && !iscDataLinkNumber.isEmpty()) {
            objectMap.put("number", iscDataLinkNumber);
        }

        String object = "";
        try {
            object = isend.doExec(multiCustomHttpParamArgs.getCustomMap(), multiCustomHttpParamArgs.getMethod(), null, objectMap);
            // The string returned by the sender is serialized to JSON as the result message.
            scDataHandleResult.setMessage(SerializationUtils.toJsonString(object));
            scDataHandleResult.setSuccess(Boolean.TRUE);
            scDataHandleResult.setFinishedTime(TimeServiceHelper.now());
            scDataHandleResult.setReqParams(multiCustomHttpParamArgs);
        } catch (RuntimeException e) {
            scDataHandleResult.setMessage(e.getMessage());
            scDataHandleResult.setSuccess(Boolean.FALSE);
            scDataHandleResult.setFinishedTime(TimeServiceHelper.now());
            log.warn(ExceptionUtil.getStackTrace(e));
            throw new ScDataHandleException("", e.getMessage(), e);
        }



    }

}
