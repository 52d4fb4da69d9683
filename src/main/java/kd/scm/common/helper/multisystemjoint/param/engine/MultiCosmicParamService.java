/*
 * Builds standard-service call arguments from the scheme entry's stored configuration and pairs
 * them with a MultiCosmicPushHandler. assembleMultiParamArgs parses the configuration JSON, turns
 * its parameter entries into an ordered name-to-value map, and copies the scheme's log,
 * transaction and sync flags onto the result. The business-object methods neither store nor return
 * objects here.
 */
package kd.scm.common.helper.multisystemjoint.param.engine;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.common.helper.multisystemjoint.entity.ScMultiExecuteSchemeEntryInfo;
import kd.scm.common.helper.multisystemjoint.param.ScMultiCosmicStdParamArgs;
import kd.scm.common.helper.multisystemjoint.param.ScMultiParamArgs;
import kd.scm.common.helper.multisystemjoint.param.api.IMultiParamDefineService;

/**
 * <p>云星统一实现类</p>
 */
public final class MultiCosmicParamService implements IMultiParamDefineService {

    private final ScMultiExecuteSchemeEntryInfo schemeEntryInfo;
    private final String executeEntityNumber;
    /**
     * Created together with the service, so getMultiPushDataHandler returns the same handler
     * before and after assembly.
     */
    private final AbstractMultiPushHandler multiPushHandler = new MultiCosmicPushHandler();

    public MultiCosmicParamService(String executeEntityNumber, ScMultiExecuteSchemeEntryInfo schemeEntryInfo) {
        this.executeEntityNumber = executeEntityNumber;
        this.schemeEntryInfo = schemeEntryInfo;
    }

    @Override
    public ScMultiParamArgs assembleMultiParamArgs(List<DynamicObject> dynamicObjects) {
        ScMultiCosmicStdParamArgs scMultiCosmicStdParamArgs = JSONObject.parseObject(getExecuteServiceConfig().getExecuteServiceConfig(), ScMultiCosmicStdParamArgs.class);
        List<Map<String, String>> paramArgsParamEntry = scMultiCosmicStdParamArgs.getParamEntry();
        // LinkedHashMap keeps the configured entry order, which becomes the argument order when
        // the push handler uses PARAMLIST; a repeated paramname keeps its first position but takes
        // the later value.
        Map<String, Object> customMap = new LinkedHashMap<>(paramArgsParamEntry.size());
        for (Map<String, String> map : paramArgsParamEntry) {
            Object customParamValue = null;
            String paramname = map.get("paramname");
            String paramtype = map.get("paramtype");
            // Each value starts from a type default: an empty string for string, an empty list for
            // listlong, an empty set for setlong, and null for any other or missing type.
            if ("string".equals(paramtype)) {
                customParamValue = "";
            }else if ("listlong".equals(paramtype)) {
                customParamValue = new ArrayList<>();
            }else if ("setlong".equals(paramtype)) {
                customParamValue = new HashSet<>();
            }
            String paramvalue = map.get("paramvalue");
            // ${*} 形式为自定义公式，不作为字面值使用
            if (paramvalue != null && (!paramvalue.startsWith("${") || !paramvalue.endsWith("}"))){
                customParamValue = paramvalue;
            }
            customMap.put(paramname, customParamValue);
        }
        scMultiCosmicStdParamArgs.setParamMap(customMap);
        if(schemeEntryInfo != null){
            scMultiCosmicStdParamArgs.setLog(schemeEntryInfo.isLog());
            scMultiCosmicStdParamArgs.setIsnewTx(schemeEntryInfo.isTX());
            scMultiCosmicStdParamArgs.setIssync(schemeEntryInfo.isIssync());
        }
        return scMultiCosmicStdParamArgs;
    }

    @Override
    public ScMultiExecuteSchemeEntryInfo getExecuteServiceConfig() {
        return schemeEntryInfo;
    }

    @Override
    public void addAllDynamicObject(List<DynamicObject> dynamicObjects) {

    }

    @Override
    public List<DynamicObject> getDynamicObject() {
        return null;
    }

    @Override
    public List<DynamicObject> queryDynamicObject(Long[] ids) {
        return null;
    }

    @Override
    public AbstractMultiPushHandler getMultiPushDataHandler() {
        return multiPushHandler;
    }

    @Override
    public IMultiParamDefineService getInstance() {
        return this;
    }
}
