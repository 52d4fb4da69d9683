package kd.scm.common.helper.scdatahandle.handleplugin;

import java.util.Map;

import kd.scm.common.helper.scdatahandle.ScDataHandleResult;
import kd.scm.common.helper.scdatahandle.args.ScHandleParamProxy;

/**
 * Data-handle plugin.
 */
public interface IDataHandlePlugin {

    /**
     * Sets the config id, the config map keyed by config id, and the parameter proxy.
     */
    void setContext(String scDataConfigId, Map<String, Object> scDataConfig, ScHandleParamProxy scHandleParamProxy);

    /**
     * Reads the handle config from its JSON text.
     */
    void initializeHandleConfig(String handleConfig);

    /**
     * Sets the result object the plugin fills.
     */
    void initializeOperationResult(ScDataHandleResult scDataHandleResult);
}
