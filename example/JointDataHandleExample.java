/*
 * Example: joint data handling by channel, run on the host platform's stand-in (stubs/). Saves a
 * channel and a purchase order that names it, registers the microservice the channel's scheme
 * calls, runs ScDataHandleServiceHelper.executeHandle and prints the result.
 */
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.helper.scdatahandle.ScDataHandleResult;
import kd.scm.common.helper.scdatahandle.ScDataHandleServiceHelper;

public class JointDataHandleExample {

    /** The microservice the channel's scheme calls: it answers with what it was sent. */
    public static class PurOrderSyncService {
        /**
         * Copies the params into a new map before adding synced=true, so the caller's map stays
         * unchanged and the answer holds every sent key plus that flag.
         */
        public Map<String, Object> sync(Map<String, Object> params) {
            Map<String, Object> answer = new HashMap<>(params);
            answer.put("synced", Boolean.TRUE);
            return answer;
        }
    }

    public static void main(String[] args) {
        // Declares pur_order with its bill number and the entry-level channel id field that the
        // order below fills in; it runs before any pur_order object is built.
        EntityMetadataCache.declare("pur_order", "billno", "materialentry.jointdatachannelid");

        DynamicObject channel = BusinessDataServiceHelper.newDynamicObject("pbd_jointdatachannel");
        channel.set("number", "CH-001");
        channel.set("name", "ERP order sync");
        channel.set("enable", "1");
        // One scheme row: when a pur_order is audited, call a cosmic microservice synchronously,
        // as configured in executeserviceconfig.
        DynamicObject scheme = channel.getDynamicObjectCollection("entryentity").addNew();
        scheme.set("executeentity", "pur_order");
        scheme.set("operatekey", "audit");
        scheme.set("servicetype", "cosmic");
        scheme.set("issync", "1");
        // The service config names the cloud, app, service and method registered below, passes the
        // params as one gathered map, and carries one billno parameter whose value equals the
        // order's bill number.
        scheme.set("executeserviceconfig", "{\"cloudId\":\"scm\",\"appId\":\"pur\",\"serviceName\":\"PurOrderSyncService\","
                + "\"methodName\":\"sync\",\"paramType\":\"GATHERMAP\","
                + "\"paramEntry\":[{\"paramname\":\"billno\",\"paramtype\":\"string\",\"paramvalue\":\"PO-0001\"}]}");
        SaveServiceHelper.save(new DynamicObject[] {channel});

        DynamicObject order = BusinessDataServiceHelper.newDynamicObject("pur_order");
        order.set("billno", "PO-0001");
        // The material entry row stores the saved channel's id in the field declared above.
        order.getDynamicObjectCollection("materialentry").addNew().set("jointdatachannelid", channel.getString("id"));
        SaveServiceHelper.save(new DynamicObject[] {order});

        // Registered under the same cloud, app and service name as the scheme config, before
        // executeHandle runs.
        DispatchServiceHelper.register("scm", "pur", "PurOrderSyncService", new PurOrderSyncService());

        // "audit" is the operation key the scheme row was set up for.
        ScDataHandleResult result = ScDataHandleServiceHelper.executeHandle("audit", new DynamicObject[] {order});
        System.out.println("success: " + result.getSuccess() + ", answer: " + result.getMessage());
    }
}
