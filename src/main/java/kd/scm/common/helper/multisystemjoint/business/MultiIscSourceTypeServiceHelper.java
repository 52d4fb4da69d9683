/*
 * Maps an integration source type string to the service name and method name to call for it. It
 * returns them as a small map with the keys "servicename" and "methodname".
 */
package kd.scm.common.helper.multisystemjoint.business;

import java.util.HashMap;
import java.util.Map;

/**
 * 元数据serivice类型映射
 */
public final class MultiIscSourceTypeServiceHelper {

    /**
     * These are the five source type values that getMServiceDefine recognises; each matching case
     * fills both keys.
     */
    public static final String ISC_METADATA_SCHEMA = "isc_metadata_schema";
    public static final String ISC_DATA_COPY = "isc_data_copy";
    public static final String ISC_SERVICE_FLOW = "isc_service_flow";
    public static final String ISC_DATA_COPY_TRIGGER = "isc_data_copy_trigger";
    public static final String ISC_APIC_SERVICE = "isc_apic_service";

    /**
     * An unknown type falls to the default case and gets an empty map, so callers must check for
     * missing keys. A null type throws NullPointerException, because a switch on a null String
     * throws. For example, "isc_service_flow" gives IscFlowService with execute, and
     * "isc_apic_service" gives IscApicService with invokeScriptApi.
     */
    public static Map<String,String> getMServiceDefine(String iscsourcetype){
        Map<String,String> iscMServiceDefineMap = new HashMap<>(2);
        switch (iscsourcetype){
            case ISC_METADATA_SCHEMA:
                iscMServiceDefineMap.put("servicename","IscMetaSchemaService");
                iscMServiceDefineMap.put("methodname","callService");
                break;
            case ISC_DATA_COPY:
                iscMServiceDefineMap.put("servicename","IscIntegrateSchemaService");
                iscMServiceDefineMap.put("methodname","execute");
                break;
            case ISC_SERVICE_FLOW:
                iscMServiceDefineMap.put("servicename","IscFlowService");
                iscMServiceDefineMap.put("methodname","execute");
                break;
            case ISC_DATA_COPY_TRIGGER:
                iscMServiceDefineMap.put("servicename","ISCDataCopyService");
                iscMServiceDefineMap.put("methodname","execute");
                break;
            case ISC_APIC_SERVICE:
                iscMServiceDefineMap.put("servicename","IscApicService");
                iscMServiceDefineMap.put("methodname","invokeScriptApi");
                break;
            default:
                break;
        }
        return iscMServiceDefineMap;
    }
}
