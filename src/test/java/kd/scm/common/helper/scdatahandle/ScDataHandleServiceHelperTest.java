/*
 * Runs ScDataHandleServiceHelper.executeHandle end to end for one operation over three bills.
 * Setup starts a local HTTP server whose /push path records each request body and answers with a
 * JSON code of ok. The test saves two joint data channels, an ISC link to that server and an
 * enabled strategy that routes bills matching billstatus == 'C' to one channel. A bill naming its
 * own channel runs that channel's cosmic and isc entries, and a bill without one is routed by the
 * strategy to the plugin entry that posts over HTTP. A bill matching neither is left out.
 * Dispatched calls land in Svc.
 */
package kd.scm.common.helper.scdatahandle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.InMemoryStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.helper.multisystemjoint.MultiDataHandleResult;
import kd.scm.common.helper.multisystemjoint.param.ScMultiCustomHttpParamArgs;
import kd.scm.common.helper.multisystemjoint.param.ScMultiParamArgs;
import kd.scm.common.helper.multisystemjoint.param.plugin.AbstractCustomParamPlugin;

public class ScDataHandleServiceHelperTest {

    private static final String BILL = "scm_jointbill";
    /**
     * Bodies of the requests to /push, in arrival order.
     */
    private final List<String> posted = new ArrayList<>();
    private HttpServer server;

    public static class Svc {
        public final List<String> calls = new ArrayList<>();

        /**
         * Target of the cosmic GATHERMAP entry; it records the map it gets.
         */
        public String sync(Map<String, Object> params) {
            calls.add("cosmic" + params);
            return "synced";
        }

        /**
         * Target of the isc delegate for a service flow; it gets the source number and a data
         * list.
         */
        public String execute(String source, List<Object> data) {
            calls.add("isc " + source + data);
            return "flowed";
        }
    }

    /**
     * Reads the bills back by id through getDynamicObjects and posts their billnos to the push
     * method of link L1.
     */
    public static class HttpPlugin extends AbstractCustomParamPlugin {
        @Override
        protected ScMultiParamArgs assembleJointParam(List<DynamicObject> bills) {
            // Only the ids are taken from the given bills; the rows are read again, so their
            // values come from the store.
            Long[] ids = new Long[bills.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = bills.get(i).getLong("id");
            }
            List<String> billnos = new ArrayList<>();
            for (DynamicObject row : getDynamicObjects(ids)) {
                billnos.add(row.getString("billno"));
            }
            Map<String, Object> data = new HashMap<>();
            data.put("billnos", billnos);
            ScMultiCustomHttpParamArgs args = new ScMultiCustomHttpParamArgs();
            args.setIscLinkNumber("L1");
            args.setMethod("push");
            args.setCustomMap(data);
            return args;
        }
    }

    @Before
    public void setUp() throws Exception {
        InMemoryStore.clear();
        DispatchServiceHelper.clear();
        EntityMetadataCache.declare(BILL, "billno", "billstatus", "materialentry.jointdatachannelid");
        // Port 0 lets the system pick a free port; the link url is later built from the bound
        // port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/push", ex -> {
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // Reads the body one byte at a time until the end of the stream.
                for (int b = in.read(); b >= 0; b = in.read()) {
                    body.write(b);
                }
                posted.add(new String(body.toByteArray(), StandardCharsets.UTF_8));
            }
            byte[] answer = "{\"code\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            // The content length must equal the answer's size, and it is sent before the body is
            // written.
            ex.sendResponseHeaders(200, answer.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Stops at once so each test's server frees its port.
        server.stop(0);
    }

    /** Own channel: cosmic and isc entries; the others by strategy formula: a plugin posting over HTTP; both channels answer. */
    @Test
    public void executeHandleRunsEachChannelsEntriesForItsBills() {
        // L1 matches the link number that HttpPlugin's args ask for.
        DynamicObject link = BusinessDataServiceHelper.newDynamicObject("isc_database_link");
        link.set("number", "L1");
        link.set("url", "http://127.0.0.1:" + server.getAddress().getPort());
        Svc svc = new Svc();
        DispatchServiceHelper.register("scm", "pur", "PurSyncService", svc);
        DispatchServiceHelper.register("isc", "iscb", "IscFlowService", svc);
        // The own channel has two audit entries, a cosmic one and an isc service-flow one, and the
        // recorded calls follow their order.
        DynamicObject own = channel("own",
                "cosmic", "{'cloudId':'scm','appId':'pur','serviceName':'PurSyncService','methodName':'sync',"
                        + "'paramType':'GATHERMAP','paramEntry':[{'paramname':'op','paramtype':'string','paramvalue':'audit'}]}",
                "isc", "{'iscSourceType':'isc_service_flow','iscSourceNumber':'SF01','paramEntry':[],'customMap':{'data':{'k':'v'}},"
                        + "'stdDelegate':{'cloudId':'isc','appId':'iscb','serviceName':'IscFlowService','methodName':'execute'}}");
        // This channel is reached only through the strategy below.
        DynamicObject byRule = channel("byrule", "plugin",
                "{'executePlugin':'" + HttpPlugin.class.getName() + "','customConfigMap':{}}");
        DynamicObject entity = BusinessDataServiceHelper.newDynamicObject("bos_entityobject");
        entity.set("id", BILL);
        DynamicObject strategy = BusinessDataServiceHelper.newDynamicObject("pbd_strategyconfig");
        strategy.set("entity", entity);
        strategy.set("enable", true);
        strategy.set("filterformula_tag", "billstatus == 'C'");
        strategy.set("group", byRule);
        // The channels were already saved inside channel(); the link and strategy are saved here.
        SaveServiceHelper.save(new DynamicObject[]{link, strategy});
        // PO-1 names own by its primary key; PO-2 has a blank channel and billstatus C, so the
        // formula routes it to byRule; PO-3 has no channel and status A, so no channel handles it.
        DynamicObject[] bills = {bill("PO-1", "C", own.getPkValue()), bill("PO-2", "C", ""), bill("PO-3", "A", null)};
        SaveServiceHelper.save(bills);

        // The operation key audit selects the channel entries whose operatekey is audit.
        ScDataHandleResult result = ScDataHandleServiceHelper.executeHandle("audit", bills);

        // Both dispatched calls come from PO-1's channel: the cosmic one gets op=audit, and the
        // isc one gets source SF01 with the data wrapped in a list.
        assertEquals(2, svc.calls.size());
        assertEquals("cosmic{op=audit}", svc.calls.get(0));
        assertEquals("isc SF01[{\"k\":\"v\"}]", svc.calls.get(1));
        // Only PO-2 is posted; PO-3 never reaches the HTTP plugin.
        assertEquals(1, posted.size());
        assertEquals("{\"billnos\":[\"PO-2\"]}", posted.get(0));
        // The combined message carries both the HTTP answer and the isc call's result.
        assertTrue(result.getMessage(), result.getMessage().contains("ok") && result.getMessage().contains("flowed"));
        assertEquals(Boolean.TRUE, result.getSuccess());
        // The result is a MultiDataHandleResult that also records the request parameters.
        assertNotNull(((MultiDataHandleResult) result).getReqParams());
    }

    /**
     * Builds and saves an enabled channel with one entry row per type and config pair, each
     * running on audit for BILL as both execute and scene entity, synchronously; an odd number of
     * arguments would index past the array.
     */
    private DynamicObject channel(String name, String... typeAndConfig) {
        DynamicObject entity = BusinessDataServiceHelper.newDynamicObject("bos_entityobject");
        entity.set("id", BILL);
        entity.set("number", BILL);
        DynamicObject channel = BusinessDataServiceHelper.newDynamicObject("pbd_jointdatachannel");
        channel.set("number", name);
        channel.set("name", name);
        channel.set("enable", true);
        for (int i = 0; i < typeAndConfig.length; i += 2) {
            DynamicObject row = channel.getDynamicObjectCollection("entryentity").addNew();
            row.set("executeentity", entity);
            row.set("sceneentity", entity);
            row.set("operatekey", "audit");
            row.set("servicetype", typeAndConfig[i]);
            row.set("executeserviceconfig", typeAndConfig[i + 1]);
            row.set("issync", true);
        }
        SaveServiceHelper.save(new DynamicObject[]{channel});
        return channel;
    }

    /**
     * One materialentry row holding the given channel id, which may be a key, blank or null.
     */
    private static DynamicObject bill(String billno, String status, Object channelId) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(BILL);
        bill.set("billno", billno);
        bill.set("billstatus", status);
        bill.getDynamicObjectCollection("materialentry").addNew().set("jointdatachannelid", channelId);
        return bill;
    }
}
