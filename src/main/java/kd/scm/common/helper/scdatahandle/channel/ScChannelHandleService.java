/*
 * Runs a channel's scheme entries for one batch of bills. initialize must come first. It takes the
 * entity from the first bill and keeps the entries whose execute entity and operate key match.
 * excute then builds a param service for each kept entry and drives it through the
 * IMultiParamDefineService call order. Each entry gets a fresh result.
 */
package kd.scm.common.helper.scdatahandle.channel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.common.helper.multisystemjoint.MultiDataHandleResult;
import kd.scm.common.helper.multisystemjoint.entity.ScDataMultiJointChannelInfo;
import kd.scm.common.helper.multisystemjoint.entity.ScMultiExecuteSchemeEntryInfo;
import kd.scm.common.helper.multisystemjoint.exception.MultiSystemJointError;
import kd.scm.common.helper.multisystemjoint.param.MultiCustomParam;
import kd.scm.common.helper.multisystemjoint.param.ScMultiParamArgs;
import kd.scm.common.helper.multisystemjoint.param.api.IMultiParamDefineService;
import kd.scm.common.helper.scdatahandle.ScDataHandleResult;

/**
 * 协同通道处理服务：执行通道中与单据实体、处理键匹配的方案分录
 */
public class ScChannelHandleService {

    private ScDataMultiJointChannelInfo scDataChannelInfo;

    private String executeEntityNumber;

    /**
     * Only ever added to, never cleared, so calling initialize twice on one instance keeps the
     * entries from both calls.
     */
    private final List<ScMultiExecuteSchemeEntryInfo> schemeEntries = new ArrayList<>();

    /**
     * Keeps the channel's entries for the bills' entity and the handle key.
     */
    public void initialize(ScDataMultiJointChannelInfo scDataChannelInfo, String dataHandleKey, DynamicObject[] dataEntities) {
        this.scDataChannelInfo = scDataChannelInfo;
        // Only the first bill is read, so dataEntities must be non-empty and all of one entity; an
        // empty array throws ArrayIndexOutOfBoundsException.
        this.executeEntityNumber = dataEntities[0].getDynamicObjectType().getName();
        for (ScMultiExecuteSchemeEntryInfo schemeEntry : scDataChannelInfo.getSchemeEntries()) {
            // Calling equals on the known string means an entry with a null entity or operate key
            // is skipped. A null dataHandleKey throws once some entry's entity matches.
            if (executeEntityNumber.equals(schemeEntry.getExecuteEntityNumber()) && dataHandleKey.equals(schemeEntry.getOperateKey())) {
                schemeEntries.add(schemeEntry);
            }
        }
    }

    /**
     * Runs each kept entry through its param service and push handler; returns the last result,
     * an empty one when no entry matched.
     */
    public ScDataHandleResult excute(DynamicObject[] dataEntities) throws MultiSystemJointError {
        MultiDataHandleResult result = new MultiDataHandleResult();
        List<DynamicObject> dynamicObjects = Arrays.asList(dataEntities);
        for (ScMultiExecuteSchemeEntryInfo schemeEntry : schemeEntries) {
            IMultiParamDefineService paramService = ScDataHandleChannelServiceTypes.createParamService(executeEntityNumber, schemeEntry);
            // Each entry starts from a new result and only the last is returned. Example: with
            // entries E1 and E2, E1's outcome reaches only E1's callBack.
            result = new MultiDataHandleResult();
            paramService.initializeOperationResult(scDataChannelInfo, result, new MultiCustomParam());
            paramService.addAllDynamicObject(dynamicObjects);
            ScMultiParamArgs multiParamArgs = paramService.assembleMultiParamArgs(dynamicObjects);
            // Null args or a failed check skip the push, but callBack below still runs, with the
            // result untouched.
            if (multiParamArgs != null && paramService.callIdempotentCheck(multiParamArgs)) {
                paramService.getMultiPushDataHandler().execute(result, multiParamArgs);
            }
            // For async args the pool thread may not have filled the result yet when this runs.
            paramService.callBack(result);
        }
        return result;
    }
}
