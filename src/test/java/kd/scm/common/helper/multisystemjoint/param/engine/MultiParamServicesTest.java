/*
 * Exercises the param services that turn a scheme entry's JSON config into push args, and the push
 * handlers that run those args. Each test registers Svc in DispatchServiceHelper so dispatched
 * calls land in its calls list. The push helper then follows the order of a real run: assemble
 * args from the service's bills, then pass them with a fresh result to the service's handler.
 * Returned values come back JSON-encoded in the message, so a returned string such as list shows
 * as quoted text. The HTTP test instead runs a local server that always answers 500.
 */
package kd.scm.common.helper.multisystemjoint.param.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.InMemoryStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.helper.multisystemjoint.MultiDataHandleResult;
import kd.scm.common.helper.multisystemjoint.entity.ScMultiExecuteSchemeEntryInfo;
import kd.scm.common.helper.multisystemjoint.exception.MultiSystemJointError;
import kd.scm.common.helper.multisystemjoint.param.ScMultiCosmicStdParamArgs;
import kd.scm.common.helper.multisystemjoint.param.ScMultiCustomHttpParamArgs;
import kd.scm.common.helper.multisystemjoint.param.ScMultiParamArgs;
import kd.scm.common.helper.multisystemjoint.param.api.IMultiParamDefineService;
import kd.scm.common.helper.multisystemjoint.param.plugin.AbstractCustomParamPlugin;
import kd.scm.common.helper.scdatahandle.args.ScDataHandleException;

public class MultiParamServicesTest {

    private static final String BILL = "scm_jointbill";

    /**
     * Registered as the dispatched service: the two run overloads show which argument shape was
     * chosen, and callService records the isc delegate arguments.
     */
    public static class Svc {
        public final List<String> calls = new ArrayList<>();

        /**
         * Reached under PARAMLIST: each paramEntry value becomes one String argument, here entity
         * and then ids.
         */
        public String run(String entity, String ids) {
            calls.add(entity + "," + ids);
            return "list";
        }

        /**
         * Reached under GATHERMAP: the entries are gathered into one map keyed by paramname.
         */
        public String run(Map<String, Object> params) {
            calls.add(String.valueOf(params.get("entity")));
            return "map";
        }

        public String callService(String service, String source, Map<String, Object> data, String user) {
            calls.add(service + "," + source + "," + data + "," + user);
            return "schema";
        }
    }

    /**
     * Builds cosmic standard args from the first bill's billno, so the push dispatches to
     * Svc.run(Map) with that billno; an empty bill list would fail on get(0).
     */
    public static class StdPlugin extends AbstractCustomParamPlugin {
        @Override
        protected ScMultiParamArgs assembleJointParam(List<DynamicObject> bills) {
            ScMultiCosmicStdParamArgs args = new ScMultiCosmicStdParamArgs();
            args.setCloudId("scm");
            args.setAppId("pur");
            args.setServiceName("PurService");
            args.setMethodName("run");
            args.setParamMap(Collections.<String, Object>singletonMap("entity", bills.get(0).getString("billno")));
            return args;
        }
    }

    /**
     * JUnit makes a new instance for each test, so calls starts empty every time.
     */
    private final Svc svc = new Svc();

    @Before
    public void setUp() {
        InMemoryStore.clear();
        // Clears earlier registrations so only this test's services answer dispatches.
        DispatchServiceHelper.clear();
        DispatchServiceHelper.register("scm", "pur", "PurService", svc);
    }

    /** PARAMLIST passes the configured values as arguments, GATHERMAP passes one map. */
    @Test
    public void cosmicParamTypeShapesTheCall() throws Exception {
        // The config JSON uses single quotes; rows closes the object that service opens, and
        // paramType is placed between the two when they are joined.
        String rows = "'paramEntry':[{'paramname':'entity','paramtype':'string','paramvalue':'pm_purorder'},"
                + "{'paramname':'ids','paramtype':'string','paramvalue':'1,2'}]}";
        String service = "{'cloudId':'scm','appId':'pur','serviceName':'PurService','methodName':'run',";
        MultiDataHandleResult list = push(new MultiCosmicParamService(BILL,
                entry("cosmic", service + "'paramType':'PARAMLIST'," + rows)));
        MultiDataHandleResult map = push(new MultiCosmicParamService(BILL,
                entry("cosmic", service + "'paramType':'GATHERMAP'," + rows)));
        // Calls are recorded in push order: first the two-argument call, then the map call, which
        // records only the entity value.
        assertEquals(Arrays.asList("pm_purorder,1,2", "pm_purorder"), svc.calls);
        // The message holds the returned value JSON-encoded, hence the quotes.
        assertEquals("\"list\"", list.getMessage());
        assertEquals("\"map\"", map.getMessage());
        assertEquals(Boolean.TRUE, map.getSuccess());
    }

    /** An isc entry calls its delegate with the arguments of its source type. */
    @Test
    public void iscArgsCallTheDelegateService() throws Exception {
        DispatchServiceHelper.register("isc", "iscb", "IscMetaSchemaService", svc);
        // With source type isc_metadata_schema, callService gets the execute service number, the
        // source number, the customMap data and the proxy user, in that order; the data shows up
        // as JSON text.
        MultiDataHandleResult result = push(new MultiIscCosmicParamService(BILL, entry("isc",
                "{'iscSourceType':'isc_metadata_schema','iscSourceNumber':'BD01','iscExecuteServiceNumber':'S1',"
                        + "'proxyUser':'u1','paramEntry':[],'customMap':{'data':{'k':'v'}},'stdDelegate':{'cloudId':'isc',"
                        + "'appId':'iscb','serviceName':'IscMetaSchemaService','methodName':'callService'}}")));
        assertEquals(Collections.singletonList("S1,BD01,{\"k\":\"v\"},u1"), svc.calls);
        assertEquals("\"schema\"", result.getMessage());
    }

    /** A plugin's args pick the push handler; here a microservice call with the bills' data. */
    @Test
    public void pluginArgsPickTheirPushHandler() throws Exception {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(BILL);
        bill.set("billno", "PO-7");
        // Saved first so the bill has an id; addAllDynamicObject then makes it one of the bills
        // that getDynamicObject returns for the push.
        SaveServiceHelper.save(new DynamicObject[]{bill});
        // executePlugin holds the plugin's full class name, so the service can build StdPlugin
        // from the config.
        MultiCustomPluginParamService service = new MultiCustomPluginParamService(BILL,
                entry("plugin", "{'executePlugin':'" + StdPlugin.class.getName() + "','customConfigMap':{}}"));
        service.addAllDynamicObject(Collections.singletonList(bill));
        MultiDataHandleResult result = push(service);
        // Cosmic standard args pick the cosmic push handler, so the handler follows the type of
        // the args and not the entry's plugin service type.
        assertTrue(service.getMultiPushDataHandler() instanceof MultiCosmicPushHandler);
        assertEquals(Collections.singletonList("PO-7"), svc.calls);
        assertEquals("\"map\"", result.getMessage());
    }

    /** A plugin entry without a plugin class fails naming its scheme. */
    @Test
    public void unconfiguredPluginIsErrorNamingScheme() {
        try {
            // A missing executePlugin already fails in the constructor, so fail() is reached only
            // if nothing is thrown.
            new MultiCustomPluginParamService(BILL, entry("plugin", "{'customConfigMap':{}}"));
            fail();
        } catch (MultiSystemJointError e) {
            // The message starts with the scheme name that entry sets, scheme1.
            assertTrue(e.getMessage(), e.getMessage().startsWith("scheme1"));
        }
    }

    /** A push answered with an HTTP error is a ScDataHandleException and an unsuccessful result. */
    @Test
    public void failingHttpPushIsScDataHandleException() throws Exception {
        // Port 0 lets the system pick a free port; every path is answered with 500 and no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        server.start();
        // The args name link L9, which resolves to this saved link's url.
        DynamicObject link = BusinessDataServiceHelper.newDynamicObject("isc_database_link");
        link.set("number", "L9");
        link.set("url", "http://127.0.0.1:" + server.getAddress().getPort());
        SaveServiceHelper.save(new DynamicObject[]{link});
        ScMultiCustomHttpParamArgs args = new ScMultiCustomHttpParamArgs();
        args.setIscLinkNumber("L9");
        args.setMethod("push");
        args.setCustomMap(new HashMap<String, Object>());
        MultiDataHandleResult result = new MultiDataHandleResult();
        try {
            // The handler must both throw with 500 in its message and mark the passed result
            // unsuccessful.
            new MultiCustomHttpPushHandler().execute(result, args);
            fail();
        } catch (ScDataHandleException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("500"));
            assertEquals(Boolean.FALSE, result.getSuccess());
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            server.stop(0);
        }
    }

    /**
     * Same order as a real push; throws MultiSystemJointError when the args cannot be built.
     */
    private static MultiDataHandleResult push(IMultiParamDefineService service) throws MultiSystemJointError {
        MultiDataHandleResult result = new MultiDataHandleResult();
        ScMultiParamArgs args = service.assembleMultiParamArgs(service.getDynamicObject());
        service.getMultiPushDataHandler().execute(result, args);
        return result;
    }

    /**
     * Every entry uses BILL as both execute and scene entity, runs synchronously and carries the
     * scheme name scheme1 that error messages use.
     */
    private static ScMultiExecuteSchemeEntryInfo entry(String type, String config) {
        ScMultiExecuteSchemeEntryInfo entry = new ScMultiExecuteSchemeEntryInfo();
        entry.setExecuteEntityNumber(BILL);
        entry.setSceneEntityNumber(BILL);
        entry.setServiceType(type);
        entry.setExecuteServiceConfig(config);
        entry.setExecuteSchemeName("scheme1");
        entry.setIssync(true);
        return entry;
    }
}
