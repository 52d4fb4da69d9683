/*
 * Builds ISC integration parameters from the scheme entry's stored JSON configuration and supplies
 * one ISC push handler created when the service is constructed. assembleMultiParamArgs parses the
 * configured service config into ScMultiCosmicIscParamArgs, then turns each declared custom
 * parameter into an empty placeholder value keyed by its name and attaches that map under
 * "custommap". getInstance and getMultiPushDataHandler hand back the same service and handler
 * objects on every call.
 */
package kd.scm.common.helper.multisystemjoint.param.engine;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.common.helper.multisystemjoint.entity.ScMultiExecuteSchemeEntryInfo;
import kd.scm.common.helper.multisystemjoint.param.ScMultiCosmicIscParamArgs;
import kd.scm.common.helper.multisystemjoint.param.ScMultiParamArgs;
import kd.scm.common.helper.multisystemjoint.param.api.IMultiParamDefineService;

/**
 * 封装引擎-ISC参数服务实现
 *
 */
public final class MultiIscCosmicParamService implements IMultiParamDefineService {
    // 单据标识
    private final String executeEntityNumber;
    // 第三方系统执行数据
    private final ScMultiExecuteSchemeEntryInfo schemeEntryInfo;
    // 推送处理器
    private final AbstractMultiPushHandler multiPushHandler;

    /**
     * The handler is built once here, so every getMultiPushDataHandler call on this service shares
     * it; the entity number and scheme entry are stored as given.
     */
    public MultiIscCosmicParamService(String executeEntityNumber, ScMultiExecuteSchemeEntryInfo schemeEntryInfo) {
        this.multiPushHandler=new MultiIscCosmicPushHandler();
        this.executeEntityNumber = executeEntityNumber;
        this.schemeEntryInfo = schemeEntryInfo;
    }

    @Override
    public ScMultiParamArgs assembleMultiParamArgs(List<DynamicObject> dynamicObjects) {
        //自定义参数
        ScMultiCosmicIscParamArgs scMultiCosmicIscParamArgs = JSONObject.parseObject(this.getExecuteServiceConfig()
                .getExecuteServiceConfig(), ScMultiCosmicIscParamArgs.class);
        List<Map<String, String>> paramArgsParamEntry = scMultiCosmicIscParamArgs.getParamEntry();
        Map<String, Object> customMap = new HashMap<>(paramArgsParamEntry.size());

        // A later entry with the same paramname overwrites an earlier one; for example
        // {paramname:"ids",paramtype:"listlong"} and {paramname:"no",paramtype:"string"} give
        // {"ids":[], "no":""}.
        for (Map<String, String> map : paramArgsParamEntry) {
            // An entry whose paramtype is none of the three below gets null.
            Object customParamValue = null;
            String paramname = map.get("paramname");
            String paramtype = map.get("paramtype");

            if ("string".equals(paramtype)) {
                customParamValue = "";
            } else if ("listlong".equals(paramtype)) {
                customParamValue = new ArrayList<>(16);
            } else if ("setlong".equals(paramtype)) {
                customParamValue = new HashSet<>(16);
            }

            // HashMap accepts a null key, so an entry without paramname is stored under null
            // rather than rejected.
            customMap.put(paramname, customParamValue);
        }

        // The placeholders reach the ISC call only through this custom map on the returned
        // argument object.
        scMultiCosmicIscParamArgs.putCustomMap("custommap", customMap);
        return scMultiCosmicIscParamArgs;
    }

    @Override
    public ScMultiExecuteSchemeEntryInfo getExecuteServiceConfig() {
        return this.schemeEntryInfo;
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
        return this.multiPushHandler;
    }

    @Override
    public IMultiParamDefineService getInstance() {
		return this;
    }
}
